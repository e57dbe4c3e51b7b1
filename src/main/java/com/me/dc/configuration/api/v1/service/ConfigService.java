/*
 * Serves configuration collections and the templates saved from them as Hashtables for the API,
 * and starts a redeploy. getCollectionDetails gathers a Collection row, its status, each linked
 * ConfigData parsed back from the JSON that ConfigDeployService stores, and its targets.
 * getTemplateDetails lays the template's fields and then the request's map over those details.
 * Publishing, revoking and deleting act on CollectionTemplate rows picked by an IN criterion built
 * from a list of IDs. Failures become internal-error API exceptions, except in revoke, which
 * reports failure in its result instead.
 */
package com.me.dc.configuration.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Reading and managing configuration collections and the templates saved from them
 * (CollectionTemplate), publishing templates to the help desk (PUBLISHED_TO_SDP) and deploying a
 * collection again (CollectionStatus 1, logged in CollectionStatusLog, its configuration written
 * for the agents by the patch task's deploy, operation 7).
 */
public class ConfigService {

    private static final Logger LOGGER = Logger.getLogger("ConfigurationLogger");
    /**
     * Also used by ConfigDeployService as the status of every collection that is not saved as a
     * draft.
     */
    public static final int STATUS_DEPLOYED = 1;

    /**
     * Logs and returns, so callers write throw internalError(e).
     */
    private static DCAPIException internalError(Exception e) {
        LOGGER.log(Level.WARNING, "Exception in configuration service", e);
        return new DCAPIException(e, DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.rest.api_internal_error");
    }

    private static Criteria eq(String table, String column, Object value) {
        // An array selects IN and any other value selects EQUAL: new Long[]{4, 9} gives IN (4, 9).
        // Callers therefore turn their lists into arrays, since a List would be compared with
        // EQUAL.
        return new Criteria(Column.getColumn(table, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    /**
     * An unknown collection yields an empty Hashtable rather than a not-found error.
     */
    public Hashtable getCollectionDetails(Long collectionId, Hashtable configFieldsMap, DCUser user) {
        try {
            Hashtable details = new Hashtable();
            DataObject collectionDO = DataAccess.get("Collection", eq("Collection", "COLLECTION_ID", collectionId));
            if (collectionDO.isEmpty()) {
                return details;
            }
            Row collection = collectionDO.getFirstRow("Collection");
            details.put("collectionId", collectionId);
            putIfSet(details, "collectionName", collection.get("COLLECTION_NAME"));
            putIfSet(details, "description", collection.get("DESCRIPTION"));
            putIfSet(details, "configType", collection.get("CONFIG_TYPE"));
            // Hashtable rejects null values, so absent columns are left out of the result instead
            // of being stored.
            putIfSet(details, "platformId", collection.get("PLATFORM_ID"));
            putIfSet(details, "is_repwindow_enabled", collection.get("IS_REPWINDOW_ENABLED"));
            DataObject statusDO = DataAccess.get("CollectionStatus", eq("CollectionStatus", "COLLECTION_ID", collectionId));
            if (!statusDO.isEmpty()) {
                // A collection without a status row simply has no "status" key.
                details.put("status", statusDO.getFirstRow("CollectionStatus").get("STATUS"));
            }
            List configs = new ArrayList();
            Iterator links = DataAccess.get("CfgDataToCollection", eq("CfgDataToCollection", "COLLECTION_ID", collectionId)).getRows("CfgDataToCollection");
            while (links.hasNext()) {
                Object configDataId = ((Row) links.next()).get("CONFIG_DATA_ID");
                DataObject configDO = DataAccess.get("ConfigData", eq("ConfigData", "CONFIG_DATA_ID", configDataId));
                if (!configDO.isEmpty()) {
                    Row config = configDO.getFirstRow("ConfigData");
                    Hashtable configEntry = new Hashtable();
                    configEntry.put("configId", config.get("CONFIG_ID"));
                    Object data = config.get("CONFIG_DATA");
                    // CONFIG_DATA text is parsed back into a map, with null giving an empty map;
                    // text that is not JSON throws and surfaces as an internal error.
                    configEntry.put("configData", data == null ? new Hashtable() : new JSONObject((String) data).toMap());
                    configs.add(configEntry);
                }
            }
            details.put("configs", configs);
            DataObject targetDO = DataAccess.get("CollectionTargetData", eq("CollectionTargetData", "COLLECTION_ID", collectionId));
            if (!targetDO.isEmpty() && targetDO.getFirstRow("CollectionTargetData").get("TARGET_DATA") != null) {
                String targets = (String) targetDO.getFirstRow("CollectionTargetData").get("TARGET_DATA");
                // The empty string stored for absent targets becomes an empty map instead of
                // failing to parse.
                details.put("targetData", targets.isEmpty() ? new Hashtable() : new JSONObject(targets).toMap());
            }
            return details;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    private static void putIfSet(Hashtable table, String key, Object value) {
        // Hashtable.put throws NullPointerException for a null value, hence the check.
        if (value != null) {
            table.put(key, value);
        }
    }

    /**
     * Returns null for an unknown template so the caller decides the response.
     */
    private Row template(Long templateId) throws Exception {
        DataObject templateDO = DataAccess.get("CollectionTemplate", eq("CollectionTemplate", "TEMPLATE_ID", templateId));
        return templateDO.isEmpty() ? null : templateDO.getFirstRow("CollectionTemplate");
    }

    /** The template's collection; without its targets when cloneOption is WithoutTargets. */
    public Hashtable getTemplateDetails(Long templateId, Hashtable configFieldsMap, DCUser user) {
        // Unlike getCollectionDetails, an unknown template is a not-found error.
        try {
            Row template = template(templateId);
            if (template == null) {
                throw new DCAPIException(javax.ws.rs.core.Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_resource_not_found");
            }
            Hashtable details = getCollectionDetails((Long) template.get("COLLECTION_ID"), configFieldsMap, user);
            details.put("templateId", templateId);
            putIfSet(details, "templateName", template.get("TEMPLATE_NAME"));
            // Compared case-sensitively, so only exactly "WithoutTargets" drops the targets.
            if ("WithoutTargets".equals(configFieldsMap.get("cloneOption"))) {
                details.remove("targetData");
            }
            // Applied last, so any request key overrides the stored value of the same name, for
            // example a collectionName sent by the client.
            details.putAll(configFieldsMap);
            return details;
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    private static List<Long> templateIds(Map templateMap) {
        // A missing map, missing key or non-list value gives an empty list. Each element goes
        // through String.valueOf, so 12 and "12" both work, while non-numeric text throws
        // NumberFormatException.
        List<Long> ids = new ArrayList<>();
        Object value = templateMap == null ? null : templateMap.get("templateIds");
        if (value instanceof List) {
            for (Object id : (List) value) {
                ids.add(Long.valueOf(String.valueOf(id)));
            }
        }
        return ids;
    }

    private void setPublished(List<Long> ids, boolean published) throws Exception {
        // IDs with no matching row are skipped without error.
        DataObject templateDO = DataAccess.get("CollectionTemplate", eq("CollectionTemplate", "TEMPLATE_ID", ids.toArray(new Long[0])));
        Iterator rows = templateDO.getRows("CollectionTemplate");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            row.set("PUBLISHED_TO_SDP", published);
            templateDO.updateRow(row);
        }
        DataAccess.update(templateDO);
    }

    public Hashtable publishTemplate(Map templateIdMap, String userName, Long customerId) {
        try {
            List<Long> ids = templateIds(templateIdMap);
            setPublished(ids, true);
            LOGGER.log(Level.INFO, "Templates {0} of customer {1} published by {2}", new Object[]{ids, customerId, userName});
            Hashtable result = new Hashtable();
            result.put("status", "success");
            // Echoes the requested IDs, including any that matched no template.
            result.put("publishedTemplates", ids);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public Hashtable revokePublishedTemplate(Long templateId, String userName, Long customerId) {
        Hashtable result = new Hashtable();
        try {
            List<Long> ids = new ArrayList<>();
            ids.add(templateId);
            // Any failure is logged and returned as a "failure" status instead of an exception.
            setPublished(ids, false);
            LOGGER.log(Level.INFO, "Template {0} of customer {1} revoked by {2}", new Object[]{templateId, customerId, userName});
            result.put("status", "success");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while revoking template " + templateId, e);
            result.put("status", "failure");
        }
        return result;
    }

    public Hashtable deleteUserDefTemplate(Map templateMap, DCUser user, Long customerId) {
        try {
            List<Long> ids = templateIds(templateMap);
            // Only user-defined templates are removed; built-in ones among the IDs stay, yet all
            // requested IDs are echoed back.
            DataAccess.delete(eq("CollectionTemplate", "TEMPLATE_ID", ids.toArray(new Long[0])).and(eq("CollectionTemplate", "IS_USER_DEFINED", true)));
            // user must be non-null here, unlike deployConfig, which falls back to a system user
            // name.
            LOGGER.log(Level.INFO, "Templates {0} of customer {1} deleted by {2}", new Object[]{ids, customerId, user.getName()});
            Hashtable result = new Hashtable();
            result.put("status", "success");
            result.put("deletedTemplates", ids);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public Hashtable getTemplateIDList(Long customerId) {
        try {
            List templates = new ArrayList();
            // Lists only the given customer's templates.
            Iterator rows = DataAccess.get("CollectionTemplate", eq("CollectionTemplate", "CUSTOMER_ID", customerId)).getRows("CollectionTemplate");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Hashtable template = new Hashtable();
                template.put("templateId", row.get("TEMPLATE_ID"));
                putIfSet(template, "templateName", row.get("TEMPLATE_NAME"));
                putIfSet(template, "configType", row.get("CONFIG_TYPE"));
                templates.add(template);
            }
            Hashtable result = new Hashtable();
            result.put("templates", templates);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** Deploys the collection again: status deployed, an entry in its deployment log, then the deploy task (operation 7). */
    public void deployConfig(Long collectionId, Long customerId, DCUser user, Map configFieldsMap) {
        try {
            // A collection without a status row answers not found.
            DataObject statusDO = DataAccess.get("CollectionStatus", eq("CollectionStatus", "COLLECTION_ID", collectionId));
            if (statusDO.isEmpty()) {
                throw new DCAPIException(javax.ws.rs.core.Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_resource_not_found");
            }
            Row status = statusDO.getFirstRow("CollectionStatus");
            // The status is set to deployed whatever it was before, draft included.
            status.set("STATUS", STATUS_DEPLOYED);
            statusDO.updateRow(status);
            // The status is committed and the log written before the task starts, so a task
            // failure surfaces as an internal error while the status stays deployed.
            DataAccess.update(statusDO);
            ConfigDeployService.log(collectionId, "Deploy", user == null ? null : user.getName());
            Properties deploy = new Properties();
            deploy.put("operationType", 7);
            deploy.put("collectionId", collectionId);
            deploy.put("isModified", Boolean.FALSE);
            deploy.put("userName", user == null ? "DC-SYSTEM-USER" : user.getName());
            // Only the collectionId key is given here, and no patch list.
            new DCTaskExecutor().executeNow(deploy);
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            throw internalError(e);
        }
    }
}
