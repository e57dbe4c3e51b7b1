/*
 * Turns a request's field map into persisted configuration collections and edits them.
 * persistConfiguration builds the Collection, CollectionStatus, ConfigData, link and target rows
 * in one DataObject and adds them together. It then sets targets and logs the action, and for
 * patch collections it records the patches and may start a download task.
 * persistModifiedSingleConfig instead updates an existing collection's name, description, config
 * data and target row through separate updates. log is shared with ConfigService and
 * ConfigTrashService, so their status log rows are written the same way.
 */
package com.me.dc.configuration.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.configuration.api.v1.model.OldDeploymentSettings;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtil;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Saving configurations from the API: a collection with its configuration (the request's fields kept
 * as JSON in ConfigData) and targets, saved as a draft ("Save": status 9, incomplete) or for
 * deployment (status 1; patch install and uninstall collections 13, with their patches in CollectionToPatch, an install
 * collection's also in InstallPatchConfig against its config data; an install collection deployed downloads them through
 * the patch task at once, 14/15 after); each action is logged in CollectionStatusLog.
 */
public class ConfigDeployService {

    /**
     * Same logger name as the other configuration services.
     */
    private static final Logger LOGGER = Logger.getLogger("ConfigurationLogger");
    /**
     * Chosen when deployAction is Save and passed to both DO builders; it also decides that the
     * status-13 override, the download task and the "Deploy" log action are skipped.
     */
    public static final int STATUS_DRAFT = 9;

    /**
     * Logs and returns rather than throws, so callers write throw internalError(e) and keep the
     * compiler's flow checks.
     */
    private static DCAPIException internalError(Exception e) {
        LOGGER.log(Level.WARNING, "Exception while saving a configuration", e);
        return new DCAPIException(e, DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.rest.api_internal_error");
    }

    /**
     * Package-private so ConfigService and ConfigTrashService reuse it. Each call adds one row in
     * its own DataObject, so the entry commits apart from any collection rows. LOGGED_TIME is
     * epoch milliseconds, and userName may be null.
     */
    static void log(Long collectionId, String action, String userName) throws Exception {
        Row row = new Row("CollectionStatusLog");
        row.set("COLLECTION_ID", collectionId);
        row.set("ACTION", action);
        row.set("USER_NAME", userName);
        row.set("LOGGED_TIME", System.currentTimeMillis());
        DataObject logDO = DataAccess.constructDataObject();
        logDO.addRow(row);
        DataAccess.add(logDO);
    }

    /**
     * Null targets become an empty string, which getCollectionDetails reads back as an empty
     * target map. A Map is written as JSON text, and anything else, such as text that is already
     * JSON, goes through toString.
     */
    private static String targetsOf(Object targets) {
        if (targets == null) {
            return "";
        }
        return targets instanceof Map ? new JSONObject((Map) targets).toString() : targets.toString();
    }

    /**
     * Every request field ends up in CONFIG_DATA except targetData, which is stored in its own
     * row, DCUser values and nulls. Nested maps are wrapped so they serialize as JSON objects.
     * Example: {label:"X", targetData:{...}, owner:DCUser, note:null} gives {"label":"X"}.
     */
    private static String configDataOf(Map configFieldsMap) {
        JSONObject data = new JSONObject();
        for (Object key : configFieldsMap.keySet()) {
            Object value = configFieldsMap.get(key);
            if (!"targetData".equals(key) && !(value instanceof DCUser) && value != null) {
                data.put(String.valueOf(key), value instanceof Map ? new JSONObject((Map) value) : value);
            }
        }
        return data.toString();
    }

    public Hashtable persistConfiguration(Long customerId, Map configFieldsMap, DCUser user) {
        try {
            ConfigCollection configColl = new ConfigCollection();
            Object category = configFieldsMap.get("configCategory");
            // Without a label a new name is generated from configCategory, defaulting to 2 when
            // absent. A non-numeric category throws NumberFormatException, which surfaces as an
            // internal error.
            configColl.label = configFieldsMap.get("label") != null ? String.valueOf(configFieldsMap.get("label"))
                    : SingleConfigUtil.getInstance().getNewCollectionName(category == null ? 2 : Integer.parseInt(category.toString()));
            configColl.description = (String) configFieldsMap.get("description");
            configColl.configType = configFieldsMap.get("configType") == null ? "Computer" : String.valueOf(configFieldsMap.get("configType"));
            configColl.customerId = customerId;
            // platformId wins over a platform name; when neither is sent the platform stays null.
            configColl.platform = configFieldsMap.get("platformId") != null ? Integer.valueOf(configFieldsMap.get("platformId").toString())
                    : configFieldsMap.get("platform") != null ? SingleConfigUtil.getInstance().getPlatformIdfromStr(configFieldsMap.get("platform").toString()) : null;
            configColl.targetData = targetsOf(configFieldsMap.get("targetData"));
            // Only a real Boolean true enables these flags; the string "true" leaves them false.
            configColl.enableRetry = Boolean.TRUE.equals(configFieldsMap.get("enableRetry"));
            configColl.isRepwindowEnabled = Boolean.TRUE.equals(configFieldsMap.get("isRepwindowEnabled"));
            // A missing deployAction gives String.valueOf(null), that is "null", so the collection
            // is deployed; only "Save", in any case, makes a draft.
            int status = "Save".equalsIgnoreCase(String.valueOf(configFieldsMap.get("deployAction"))) ? STATUS_DRAFT : ConfigService.STATUS_DEPLOYED;
            // Without a configId the config data is built for ID 0.
            int configId = configFieldsMap.get("configId") == null ? 0 : Integer.parseInt(configFieldsMap.get("configId").toString());

            ConfigCollectionUtil util = ConfigCollectionUtil.getInstance();
            DataObject collectionDO = util.createCollectionDO(configColl, status);
            Row collection = collectionDO.getFirstRow("Collection");
            // The creator is set after the builder runs, so the builder's own value for CREATED_BY
            // is replaced.
            collection.set("CREATED_BY", user == null ? null : user.getLoginID());
            collectionDO.updateRow(collection);
            // Only these four config IDs get the patch handling below; 153 is the one excluded
            // from InstallPatchConfig and from the download.
            boolean patchConfig = configId == 151 || configId == 153 || configId == 401 || configId == 800;
            if (patchConfig && status != STATUS_DRAFT) {
                // patch install and uninstall collections deployed start at 13 (downloading patches), as DeploymentUtils.constructConfigProps sets them
                Row collectionStatus = collectionDO.getFirstRow("CollectionStatus");
                collectionStatus.set("STATUS", 13);
                collectionDO.updateRow(collectionStatus);
            }
            // The config rows are merged in so that the single DataAccess.add below writes the
            // collection and its configuration together.
            DataObject configDO = ConfigCollectionUtil.createConfigDataDO(configColl, configId, status);
            Row configData = configDO.getFirstRow("ConfigData");
            configData.set("CONFIG_DATA", configDataOf(configFieldsMap));
            collectionDO.merge(configDO);
            Row link = new Row("CfgDataToCollection");
            // The link takes both IDs from the uncommitted rows, so it is added in the same
            // DataObject as the two rows it joins.
            link.set("CONFIG_DATA_ID", configData.get("CONFIG_DATA_ID"));
            link.set("COLLECTION_ID", collection.get("COLLECTION_ID"));
            collectionDO.addRow(link);
            // Target rows built by the util are pointed at this collection and moved into the same
            // DataObject.
            List targetDOList = ConfigCollectionUtil.addTargetData(configColl, user == null ? null : user.getLoginID());
            for (Object targetDO : targetDOList) {
                Iterator targets = ((DataObject) targetDO).getRows("CollectionTargetData");
                while (targets.hasNext()) {
                    Row target = (Row) targets.next();
                    target.set("COLLECTION_ID", collection.get("COLLECTION_ID"));
                    collectionDO.addRow(target);
                }
            }
            // add returns the stored DataObject, and COLLECTION_ID is read back from it because
            // the later steps need the persisted id.
            collectionDO = DataAccess.add(collectionDO);
            Long collectionId = (Long) collectionDO.getFirstRow("Collection").get("COLLECTION_ID");
            // Runs only after the add, since it needs the stored collection id.
            ConfigHandler.getInstance().setTargets(collectionId, configColl.targetData, user == null ? null : user.getLoginID(), customerId, configColl.configType);
            log(collectionId, status == STATUS_DRAFT ? "Save" : "Deploy", user == null ? null : user.getName());
            if (patchConfig) {
                // the request's patches (configDetails[].details[].patchIDs) are the collection's, kept in CollectionToPatch as the patch code reads them
                ArrayList patches = new ArrayList();
                // getOrDefault skips missing lists, but entries of any other shape throw
                // ClassCastException and surface as an internal error. Patches are recorded for
                // drafts as well.
                for (Object configDetail : (List) configFieldsMap.getOrDefault("configDetails", new ArrayList())) {
                    for (Object detail : (List) ((Map) configDetail).getOrDefault("details", new ArrayList())) {
                        for (Object patchId : (List) ((Map) detail).getOrDefault("patchIDs", new ArrayList())) {
                            // Parsing through toString accepts both 101 and "101".
                            Long patch = Long.valueOf(patchId.toString());
                            // Repeats across details are recorded once: IDs 5, 5, 7 make two
                            // CollectionToPatch entries, and the same list is later handed to the
                            // download.
                            if (!patches.contains(patch)) {
                                patches.add(patch);
                                new PatchConfigUtil().addPatchToCollection(collectionId, patch);
                                if (configId != 153) {
                                    // an install collection's patches are read through its config data too (InstallPatchConfig)
                                    DBUtil.addRow("InstallPatchConfig", new String[]{"CONFIG_DATA_ID", "PATCH_ID"}, new Object[]{collectionDO.getFirstRow("ConfigData").get("CONFIG_DATA_ID"), patch});
                                }
                            }
                        }
                    }
                }
                if (configId != 153 && status != STATUS_DRAFT) {
                    // an install collection downloads its patches, then deploys: operationType 6, as DeploymentUtils.constructConfigProps gives it
                    try {
                        Properties download = new Properties();
                        download.put("operationType", 6);
                        // The id is put under both key spellings.
                        download.put("collectionID", collectionId);
                        download.put("collectionId", collectionId);
                        download.put("isModified", false);
                        download.put("patches", patches);
                        // Without a user the task runs as DC-SYSTEM-USER.
                        download.put("userName", user == null ? "DC-SYSTEM-USER" : user.getName());
                        new DCTaskExecutor().executeNow(download);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception while downloading the patches of collection " + collectionId, e);
                    }
                }
            }
            Hashtable result = new Hashtable();
            result.put("collectionId", collectionId);
            result.put("collectionName", configColl.label);
            result.put("status", "success");
            return result;
        } catch (DCAPIException e) {
            // API exceptions pass through as they are instead of being wrapped as internal errors.
            throw e;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public Hashtable persistModifiedSingleConfig(Long collectionId, Long customerId, Map configFieldsMap, DCUser user) {
        try {
            // Reads the collection first, so an unknown id answers not found before anything is
            // written.
            DataObject collectionDO = DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            if (collectionDO.isEmpty()) {
                throw new DCAPIException(javax.ws.rs.core.Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_resource_not_found");
            }
            Row collection = collectionDO.getFirstRow("Collection");
            // Only fields present in the request change; a null label or description keeps the
            // stored value.
            if (configFieldsMap.get("label") != null) {
                collection.set("COLLECTION_NAME", String.valueOf(configFieldsMap.get("label")));
            }
            if (configFieldsMap.get("description") != null) {
                collection.set("DESCRIPTION", configFieldsMap.get("description"));
            }
            // MODIFIED_TIME moves on every call, even when no field changed.
            collection.set("MODIFIED_TIME", System.currentTimeMillis());
            collectionDO.updateRow(collection);
            // Committed on its own, before the config data, so a later failure still leaves the
            // new name and description stored.
            DataAccess.update(collectionDO);
            // Each linked ConfigData is rewritten whole from this request: stored {"a":1,"b":2}
            // with a request of {a:3} becomes {"a":3}.
            Iterator links = DataAccess.get("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).getRows("CfgDataToCollection");
            while (links.hasNext()) {
                DataObject configDO = DataAccess.get("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), ((Row) links.next()).get("CONFIG_DATA_ID"), QueryConstants.EQUAL));
                if (!configDO.isEmpty()) {
                    Row configData = configDO.getFirstRow("ConfigData");
                    configData.set("CONFIG_DATA", configDataOf(configFieldsMap));
                    configDO.updateRow(configData);
                    DataAccess.update(configDO);
                }
            }
            // Without targetData the stored targets stay. With it, the first target row is
            // updated, or a new row is added when none exists.
            if (configFieldsMap.get("targetData") != null) {
                DataObject targetDO = DataAccess.get("CollectionTargetData", new Criteria(Column.getColumn("CollectionTargetData", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
                Row target = targetDO.isEmpty() ? new Row("CollectionTargetData") : targetDO.getFirstRow("CollectionTargetData");
                target.set("COLLECTION_ID", collectionId);
                target.set("TARGET_DATA", targetsOf(configFieldsMap.get("targetData")));
                if (targetDO.isEmpty()) {
                    targetDO.addRow(target);
                    DataAccess.add(targetDO);
                } else {
                    targetDO.updateRow(target);
                    DataAccess.update(targetDO);
                }
            }
            // The collection's status is left as it is; only a "Modify" entry is logged.
            log(collectionId, "Modify", user == null ? null : user.getName());
            Hashtable result = new Hashtable();
            result.put("collectionId", collectionId);
            result.put("status", "success");
            return result;
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** Whether the server's folder has room for the files of the configuration (fileSize, in bytes, when given). */
    public boolean checkStorageAvailable(Map configFieldsMap, String storePath) {
        // Without storePath the server.home system property is used, falling back to the working
        // directory.
        File store = new File(storePath != null ? storePath : System.getProperty("server.home", "."));
        long needed = 0;
        Object size = configFieldsMap == null ? null : configFieldsMap.get("fileSize");
        if (size != null) {
            // fileSize may be a number or numeric text; anything else throws NumberFormatException
            // to the caller.
            needed = Long.parseLong(size.toString());
        }
        // The comparison is strict, and getUsableSpace gives 0 for a path that names no partition,
        // so a missing folder with no size needed yields false.
        return store.getUsableSpace() > needed;
    }

    /** The options the collection was deployed with before it is modified. */
    public void setOldPatchConfigCollection(ConfigCollection configColl, HashMap form) {
        // Either key spelling of the id is accepted. A missing id, a missing row or a read failure
        // leaves the properties empty, yet the settings object is still set.
        Properties oldProps = new Properties();
        try {
            Object collectionId = form.get("collectionId") != null ? form.get("collectionId") : form.get("collectionID");
            if (collectionId != null) {
                DataObject collectionDO = DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), Long.valueOf(collectionId.toString()), QueryConstants.EQUAL));
                if (!collectionDO.isEmpty()) {
                    Row collection = collectionDO.getFirstRow("Collection");
                    // Null columns read as false because only a real Boolean true counts.
                    oldProps.put("enableRetry", Boolean.TRUE.equals(collection.get("ENABLE_RETRY")));
                    oldProps.put("isRepwindowEnabled", Boolean.TRUE.equals(collection.get("IS_REPWINDOW_ENABLED")));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the old deployment settings", e);
        }
        configColl.oldDeploymentSettingsObj = new OldDeploymentSettings(oldProps);
    }

    public static Integer getDeploymentPolicyPlatform(Long templateId) {
        try {
            DataObject templateDO = DataAccess.get("DeploymentTemplates", new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
            // Returns null both when the template is absent and when the read fails, so callers
            // cannot tell the two apart.
            return templateDO.isEmpty() ? null : (Integer) templateDO.getFirstRow("DeploymentTemplates").get("PLATFORM_ID");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading deployment policy " + templateId, e);
            return null;
        }
    }
}
