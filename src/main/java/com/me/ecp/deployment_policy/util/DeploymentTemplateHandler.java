/*
 * Reads and maintains deployment policies. Static lookups fetch a policy row by TEMPLATE_ID or a
 * collection's mapping from CollnToDeployTemplate. Instance methods derive reboot flags,
 * per-customer lists, wake-on-LAN tasks, the next window start and default-policy creation times,
 * and write the per-customer XML that agents read. Every query goes through DataAccess with
 * equality criteria built by eq. The XML is rebuilt wholly from the rows present when
 * generateDeploymentSettingsXMLs runs, so it reflects only changes made before that call.
 */
package com.me.ecp.deployment_policy.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deployment policies (DeploymentTemplates: name, customer, owner USER_ID, platform, wake-on-LAN
 * (ENABLE_WOL 1), reboot before (PRE_REBOOT) and forced reboot after (POST_FORCE_REBOOT) deployment,
 * the daily window start WINDOW_START_MINUTE, default policies IS_DEFAULT) and the policy of each
 * collection (CollnToDeployTemplate). Agents read a customer's policies from
 * client-data/&lt;customer&gt;/deployment-policies/deployment-policies.xml.
 */
public class DeploymentTemplateHandler {

    private static final Logger LOGGER = Logger.getLogger("DeploymentPolicyLogger");
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static DeploymentTemplateHandler instance = null;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized DeploymentTemplateHandler getInstance() {
        if (instance == null) {
            instance = new DeploymentTemplateHandler();
        }
        return instance;
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    private static Row template(Long templateId) throws Exception {
        DataObject templateDO = DataAccess.get("DeploymentTemplates", eq("DeploymentTemplates", "TEMPLATE_ID", templateId));
        // Null when no policy has this id, which makes the getters below answer null or false for
        // an unknown id.
        return templateDO.isEmpty() ? null : templateDO.getFirstRow("DeploymentTemplates");
    }

    public static DataObject getCollectionToTemplateDO(Long collectionId) throws Exception {
        return DataAccess.get("CollnToDeployTemplate", eq("CollnToDeployTemplate", "COLLECTION_ID", collectionId));
    }

    public static Long getDeployTemplateMapped(Long collectionId) throws Exception {
        DataObject mapDO = getCollectionToTemplateDO(collectionId);
        // Only the first mapping row is read. The result is null when the collection has no
        // policy.
        return mapDO.isEmpty() ? null : (Long) mapDO.getFirstRow("CollnToDeployTemplate").get("TEMPLATE_ID");
    }

    public static String getTemplateName(Long templateId) throws Exception {
        Row template = template(templateId);
        return template == null ? null : (String) template.get("TEMPLATE_NAME");
    }

    public Long getTemplateUser(Long templateId) throws Exception {
        Row template = template(templateId);
        return template == null ? null : (Long) template.get("USER_ID");
    }

    /** 1: reboot before deployment, 2: forced reboot after it. */
    public boolean isRebootEnabled(long templateId, int rebootType) throws Exception {
        Row template = template(templateId);
        // Any rebootType other than 1 reads POST_FORCE_REBOOT, so 2 and 5 both do.
        // Boolean.TRUE.equals treats a null or non-Boolean value as false.
        return template != null && Boolean.TRUE.equals(template.get(rebootType == 1 ? "PRE_REBOOT" : "POST_FORCE_REBOOT"));
    }

    public List getTemplatesList(Long customerId) throws Exception {
        List templates = new ArrayList();
        // Each map carries templateId, templateName and platformId. A customer with no policies
        // gives an empty list.
        Iterator rows = DataAccess.get("DeploymentTemplates", eq("DeploymentTemplates", "CUSTOMER_ID", customerId)).getRows("DeploymentTemplates");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Map template = new HashMap();
            template.put("templateId", row.get("TEMPLATE_ID"));
            template.put("templateName", row.get("TEMPLATE_NAME"));
            template.put("platformId", row.get("PLATFORM_ID"));
            templates.add(template);
        }
        return templates;
    }

    /** The wake-on-LAN tasks (TASK_ID, COLLECTION_ID as text) of the collections using the policy. */
    public ArrayList getWOLConfigDetails(Long templateId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
        // The inner join keeps only collections that both use the policy and have a row in
        // CollnToWOLTaskRel.
        query.addJoin(new Join("CollnToDeployTemplate", "CollnToWOLTaskRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CollnToDeployTemplate", "*"));
        query.addSelectColumn(Column.getColumn("CollnToWOLTaskRel", "*"));
        query.setCriteria(eq("CollnToDeployTemplate", "TEMPLATE_ID", templateId));
        ArrayList details = new ArrayList();
        Iterator rows = DataAccess.get(query).getRows("CollnToWOLTaskRel");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Properties task = new Properties();
            // String.valueOf turns a null column into the text "null".
            task.put("TASK_ID", String.valueOf(row.get("TASK_ID")));
            task.put("COLLECTION_ID", String.valueOf(row.get("COLLECTION_ID")));
            details.add(task);
        }
        return details;
    }

    /** The next start of the policy's daily window, in server time shifted by the offset. */
    public long getNextDeploymentTime(Long templateId, long serverOffset) throws Exception {
        Row template = template(templateId);
        // now is on the clock shifted by serverOffset.
        long now = System.currentTimeMillis() + serverOffset;
        if (template == null || template.get("WINDOW_START_MINUTE") == null) {
            // This branch returns the shifted time as it stands, with serverOffset still added.
            return now;
        }
        // floorMod gives the milliseconds since the start of the shifted epoch day, and it stays
        // non-negative even for negative times. Example: now = 129,600,000 gives 43,200,000, so
        // that day's midnight is 86,400,000; WINDOW_START_MINUTE 60 then gives start = 90,000,000.
        long start = now - Math.floorMod(now, DAY_MILLIS) + ((Integer) template.get("WINDOW_START_MINUTE")) * 60000L;
        // A start that has already passed moves to the next day, and the offset is then taken back
        // out. Continuing the example: 90,000,000 < 129,600,000, so the result is 176,400,000 −
        // serverOffset.
        return (start < now ? start + DAY_MILLIS : start) - serverOffset;
    }

    public void updateDefaultPoliciesCreationTime(Long customerId) throws Exception {
        // Only the customer's default policies are read.
        DataObject templateDO = DataAccess.get("DeploymentTemplates", eq("DeploymentTemplates", "CUSTOMER_ID", customerId).and(eq("DeploymentTemplates", "IS_DEFAULT", true)));
        Iterator rows = templateDO.getRows("DeploymentTemplates");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // A row that already has a creation time keeps it, and only empty ones get the current
            // time. The single DataAccess.update after the loop writes all the changes.
            if (row.get("CREATION_TIME") == null) {
                row.set("CREATION_TIME", System.currentTimeMillis());
                templateDO.updateRow(row);
            }
        }
        DataAccess.update(templateDO);
    }

    public void generateDeploymentSettingsXMLs(Long customerId) {
        try {
            // Row values are appended through their text form, so a null column is written as
            // "null".
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeploymentPolicies>\n");
            Iterator rows = DataAccess.get("DeploymentTemplates", eq("DeploymentTemplates", "CUSTOMER_ID", customerId)).getRows("DeploymentTemplates");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                xml.append("  <Policy TEMPLATE_ID=\"").append(row.get("TEMPLATE_ID"))
                        .append("\" ENABLE_WOL=\"").append(row.get("ENABLE_WOL"))
                        .append("\" PRE_REBOOT=\"").append(row.get("PRE_REBOOT"))
                        .append("\" POST_FORCE_REBOOT=\"").append(row.get("POST_FORCE_REBOOT"))
                        .append("\" WINDOW_START_MINUTE=\"").append(row.get("WINDOW_START_MINUTE")).append("\"/>\n");
            }
            xml.append("</DeploymentPolicies>\n");
            // The file goes under the customer's client-data directory, as DCMetaDataUtil reports
            // it.
            File file = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "deployment-policies" + File.separator + "deployment-policies.xml");
            // The result of mkdirs is not checked. If a folder cannot be made, the write below
            // fails and lands in the catch.
            file.getParentFile().mkdirs();
            // Files.write with no options creates the file or truncates the existing one, so the
            // whole policy list is replaced.
            Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the file was not written.
            LOGGER.log(Level.WARNING, "Exception while writing deployment policies of customer " + customerId, e);
        }
    }
}
