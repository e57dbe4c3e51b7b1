/*
 * Handles per-customer approval of new computers across three tables. SoMApprovalSettings holds
 * whether devices wait for approval, SoMApprovalCriteria holds criteria such as the prefilled DNS
 * name, and SomYetToApproveComputers lists the computers waiting. An agent's request properties
 * are first renamed by getAgentParamsApprovalParams, then written by
 * addOrUpdateSoMYetToApproveComputers with a status and remarks. The methods that touch the
 * database log failures and fall back to an empty data object, false, -1, 0 or no write, instead
 * of throwing.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import com.adventnet.sym.server.admin.SDPSoMUtil;

import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Approval of new computers per customer: whether devices wait for approval (SoMApprovalSettings)
 * and the criteria that approve them (SoMApprovalCriteria).
 */
public class SoMApprovalUtil {

    private static Logger logger = Logger.getLogger(SoMApprovalUtil.class.getName());
    private static SoMApprovalUtil somApprovalUtil = null;

    public static synchronized SoMApprovalUtil getInstance() {
        if (somApprovalUtil == null) {
            somApprovalUtil = new SoMApprovalUtil();
        }
        return somApprovalUtil;
    }

    /** The customer's approval settings; empty when none are associated (or on a read failure). */
    public DataObject getApprovalSettingsDO(Long customerId) {
        try {
            // Returns every settings row of the customer; callers read only the first.
            return DataAccess.get("SoMApprovalSettings", new Criteria(Column.getColumn("SoMApprovalSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the approval settings of customer " + customerId, ex);
            // On a read failure the new WritableDataObject looks empty to callers, so
            // isDevicesForApprovalEnabled then reports false.
            return new WritableDataObject();
        }
    }

    /** Associates approval settings with the customer; devicesForApproval is "true" or "false". */
    public void associateApprovalSettings(Long customerId, String devicesForApproval) {
        try {
            Row row = new Row("SoMApprovalSettings");
            row.set("CUSTOMER_ID", customerId);
            // Boolean.valueOf gives true only for "true" in any letter case, so null or any other
            // text stores false.
            row.set("DEVICES_FOR_APPROVAL", Boolean.valueOf(devicesForApproval));
            DataObject settingsDO = new WritableDataObject();
            settingsDO.addRow(row);
            DataAccess.add(settingsDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while associating approval settings with customer " + customerId, ex);
        }
    }

    /** Adds a DNS name criterion for the server's own DNS domain, so its computers are approved. */
    public void prefillDnsNameCriteria(Long customerId) {
        try {
            String hostName = InetAddress.getLocalHost().getCanonicalHostName();
            int dot = hostName.indexOf('.');
            // Skips names with no dot, with a dot at the end, or with a digit right after the
            // first dot, as when the lookup yields a bare address such as 10.0.0.5.
            if (dot < 0 || dot == hostName.length() - 1 || Character.isDigit(hostName.charAt(dot + 1))) {
                // The doubled quote is needed because log message formatting treats a single quote
                // as an escape; the log shows one apostrophe.
                logger.log(Level.INFO, "The server''s name {0} has no DNS domain to prefill", hostName);
                return;
            }
            Row row = new Row("SoMApprovalCriteria");
            row.set("CUSTOMER_ID", customerId);
            row.set("CRITERIA_TYPE", "DNS_NAME");
            // The substring keeps the first dot: srv.corp.example.com gives the criterion
            // *.corp.example.com.
            row.set("CRITERIA_VALUE", "*" + hostName.substring(dot));
            DataObject criteriaDO = new WritableDataObject();
            criteriaDO.addRow(row);
            DataAccess.add(criteriaDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while prefilling the DNS name criteria of customer " + customerId, ex);
        }
    }

    /** Whether new computers of the customer wait for approval; false without a customer. */
    public boolean isDevicesForApprovalEnabled(String customerId) {
        if (customerId == null) {
            return false;
        }
        // The parse is outside the try, so a non-numeric customer id throws NumberFormatException
        // to the caller.
        DataObject settingsDO = getApprovalSettingsDO(Long.valueOf(customerId));
        try {
            if (!settingsDO.isEmpty()) {
                // Only the first row counts; Boolean.TRUE.equals turns a null column value into
                // false.
                return Boolean.TRUE.equals(settingsDO.getFirstValue("SoMApprovalSettings", "DEVICES_FOR_APPROVAL"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading devices for approval of customer " + customerId, ex);
        }
        return false;
    }

    /** The approval status of the computer (SomYetToApproveComputers.STATUS), -1 when it waits for none. */
    public int getApprovalStatusOfResource(Long resourceId) {
        try {
            DataObject approveDO = DataAccess.get("SomYetToApproveComputers", new Criteria(Column.getColumn("SomYetToApproveComputers", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!approveDO.isEmpty()) {
                Object status = approveDO.getFirstValue("SomYetToApproveComputers", "STATUS");
                if (status != null) {
                    // The value is read as a Number, so any numeric column type converts to int.
                    return ((Number) status).intValue();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the approval status of resource " + resourceId, ex);
        }
        // -1 also comes back when the lookup fails or STATUS is null.
        return -1;
    }

    /** Computers of the customer waiting for approval (status 3). */
    public int getApprovalPendingCount(String customerId) {
        try {
            // Status 3 marks a pending computer. With a null customer id no customer filter is
            // added, so pending computers of all customers are counted.
            Criteria criteria = new Criteria(Column.getColumn("SomYetToApproveComputers", "STATUS"), 3, QueryConstants.EQUAL);
            if (customerId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("SomYetToApproveComputers", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL));
            }
            return DataAccess.get("SomYetToApproveComputers", criteria).size("SomYetToApproveComputers");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while counting computers waiting for approval of customer " + customerId, ex);
        }
        return 0;
    }

    /** Whether the computer is managed through the help desk. */
    public boolean isSDPSoMComputer(Long resourceId, Long customerId) {
        // The result depends only on SDPSoMUtil.isSDPManaged for the resource id.
        return SDPSoMUtil.isSDPManaged(resourceId);
    }

    /** The agent's request details as a SomYetToApproveComputers entry. */
    public Properties getAgentParamsApprovalParams(Properties agentProps) {
        Properties approvalProps = new Properties();
        copy(agentProps, "RESOURCE_ID", approvalProps, "RESOURCE_ID");
        copy(agentProps, "CUSTOMER_ID", approvalProps, "CUSTOMER_ID");
        copy(agentProps, "NAME", approvalProps, "NAME");
        copy(agentProps, "DOMAIN_NETBIOS_NAME", approvalProps, "DOMAIN_NETBIOS_NAME");
        // Agent keys are renamed to column names: branchId becomes BRANCH_OFFICE_ID and
        // remoteIpAddr becomes REMOTE_IP. The other keys keep their names.
        copy(agentProps, "branchId", approvalProps, "BRANCH_OFFICE_ID");
        copy(agentProps, "remoteIpAddr", approvalProps, "REMOTE_IP");
        return approvalProps;
    }

    private void copy(Properties from, String fromKey, Properties to, String toKey) {
        // Keys missing from the agent's properties are left out rather than set to null.
        if (from.get(fromKey) != null) {
            to.put(toKey, from.get(fromKey));
        }
    }

    /** Adds the computer to those waiting for approval, or sets its status and remarks. */
    public void addOrUpdateSoMYetToApproveComputers(Properties approvalProps, int status, String remarks) {
        try {
            // RESOURCE_ID must be held as a Long object. Any other type throws ClassCastException,
            // which is caught and logged, and nothing is written.
            Long resourceId = (Long) approvalProps.get("RESOURCE_ID");
            DataObject approveDO = DataAccess.get("SomYetToApproveComputers", new Criteria(Column.getColumn("SomYetToApproveComputers", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            boolean isNew = approveDO.isEmpty();
            Row row = isNew ? new Row("SomYetToApproveComputers") : approveDO.getFirstRow("SomYetToApproveComputers");
            for (Object key : approvalProps.keySet()) {
                // Every property key becomes a column name. BRANCH_OFFICE_ID and CUSTOMER_ID are
                // parsed from their string form, so "12" is stored as 12L; other values are stored
                // as given.
                row.set((String) key, "BRANCH_OFFICE_ID".equals(key) || "CUSTOMER_ID".equals(key) ? Long.valueOf(approvalProps.get(key).toString()) : approvalProps.get(key));
            }
            // STATUS and REMARKS are set after the loop, so they override any same-named entries
            // in the properties.
            row.set("STATUS", status);
            row.set("REMARKS", remarks);
            if (isNew) {
                DataObject newDO = new WritableDataObject();
                newDO.addRow(row);
                DataAccess.add(newDO);
            } else {
                approveDO.updateRow(row);
                DataAccess.update(approveDO);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding computer to those waiting for approval", ex);
        }
    }

    /** The agent's request details as the auto approval check reads them from the queue. */
    public JSONObject getAgentParamsAsAutoApprovalParams(Properties agentProps) {
        JSONObject params = new JSONObject();
        for (Object key : agentProps.keySet()) {
            // Copies every pair unchanged; each key must be a String for the cast.
            params.put((String) key, agentProps.get(key));
        }
        return params;
    }
}
