/*
 * Serves target operations for configuration collections: it suggests target values for a scope,
 * narrows a user's mapped domains to a requested list, reads a collection's platform and target
 * data, and replaces a collection's targets. The update path turns the incoming target payload
 * into a JSON string and validates it, including technician scope. It then passes the targets to
 * ConfigHandler, adjusts draft status, records who changed the targets and when, and logs an
 * event. Technician scope is also checked before any suggestions are computed.
 */
package com.me.dc.configuration.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.configuration.core.TargetUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefineTargetService {

    /**
     * Shared instance, created on the first getInstance call and returned on every later one.
     */
    private static DefineTargetService targetService = null;
    private static java.util.logging.Logger out = java.util.logging.Logger.getLogger("ConfigActionLogger");
    /**
     * Event log helper, used only after a target update succeeds.
     */
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();

    public static DefineTargetService getInstance() {
        if (targetService == null) {
            targetService = new DefineTargetService();
        }
        return targetService;
    }

    /**
     * Reads scopeList (an ArrayList), configID, platformID, targetType and scopeType from the
     * request map and returns a map whose only key is valueList. A missing key or non-numeric
     * value throws inside the try and is reported as an internal error.
     */
    public Map getTargetSuggestionList(Map targetParamsMap, Long loginID) throws Exception {

        HashMap configParamsMap = new HashMap();
        try {
            TargetUtil.validateTargetSuggestionScopeForTechnician(targetParamsMap, loginID);
            JSONArray scopeList = new JSONArray((ArrayList) targetParamsMap.get("scopeList"));
            // An empty configID string leaves configID at 0, so suggestions can be computed before
            // a configuration exists.
            Integer configID = 0;
            String configIDString = targetParamsMap.get("configID").toString();
            if (!configIDString.isEmpty()) {
                configID = Integer.parseInt(configIDString);
            }
            Integer platformID = Integer.parseInt(targetParamsMap.get("platformID").toString());
            Integer targetType = Integer.parseInt(targetParamsMap.get("targetType").toString());
            Integer scopeType = Integer.parseInt(targetParamsMap.get("scopeType").toString());
            configParamsMap.put("valueList", SingleConfigUtil.toMap(TargetGenerationUtil.getValues(scopeType, scopeList, targetType, platformID, configID)));

            return configParamsMap;
        } catch (DCAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            out.log(Level.WARNING, "exception while retriving target suggestion", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
    }

    /**
     * Keeps only the domains mapped to the user that also appear, ignoring case, in the requested
     * domainsList. The result is the user's mapping list, not the request list, so the returned
     * names keep the mapping's casing.
     */
    public Map getDomainsInScope(Map domainListsMap, Long userId) {
        Map finalDomainListsMap = new HashMap();
        List domainsList = (ArrayList) domainListsMap.get("domainsList");
        List scopeDomainList = DCCoreUserHandler.getUserMappingDomainNameList(userId);
        int domainListCount = scopeDomainList.size();
        int i = 0, j, k;
        // k counts the original entries while i indexes the shrinking list; a removal is followed
        // by i-- so the i++ below lands on the element that shifted into the same slot. Example:
        // mapping [A, B, C] and request [c]. At k=0, A is removed and i stays 0. At k=1, B (now at
        // 0) is removed. At k=2, C is kept, and the result is [C].
        for (k = 0; k < domainListCount; k++) {
            String domainName = (String) scopeDomainList.get(i);
            boolean isDomainInScope = false;
            for (j = 0; j < domainsList.size(); j++) {
                if (String.valueOf(domainsList.get(j)).equalsIgnoreCase(domainName)) {
                    isDomainInScope = true;
                }
            }
            if (isDomainInScope == false) {
                scopeDomainList.remove(i);
                i--;
            }
            i++;
        }
        finalDomainListsMap.put("domainsList", scopeDomainList);
        return finalDomainListsMap;
    }

    /**
     * Returns collectionId, platformId and targetData. If the platform lookup fails, it is only
     * logged and platformId is left out, but the target data is still fetched and returned.
     */
    public HashMap getTargetDetails(Long collectionID, DCUser dcUser) {
        out.log(java.util.logging.Level.INFO, "Getting the Target Details of collection ID: {0}", collectionID);
        HashMap returnMap = new HashMap();
        Long loginID = dcUser.getLoginID();
        returnMap.put("collectionId", collectionID);
        try {
            int platformID = (int) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collectionID, "PLATFORM_ID");
            returnMap.put("platformId", platformID);
        } catch (Exception e) {
            out.log(Level.SEVERE, "Error while fetching the platform ID in getTargetDetails method", e);
        }
        out.log(java.util.logging.Level.INFO, "Getting the target data");
        // Target data is read through the FilterToCollection mapping keyed by COLLECTION_ID, with
        // the caller's login ID passed along.
        returnMap.put("targetData", SingleConfigUtil.toMap(TargetGenerationUtil.getTargetData(collectionID, "FilterToCollection", "COLLECTION_ID", loginID)));
        out.log(java.util.logging.Level.INFO, "Fetched the target details successfully, returning the HashMap");
        return returnMap;
    }

    /**
     * Proceeds only when the collection's status is not Expired and CollectionUtil reports it
     * alive; otherwise it throws an internal-error DCAPIException. It returns the caller's own
     * map, with collectionName added.
     */
    public HashMap updateTargetData(Long collectionID, Long customerID, HashMap targetData, DCUser dcUser) throws Exception {
        String collectionStatus = CollectionUtil.getConfigurationStatusDefn(collectionID);
        if(!collectionStatus.equalsIgnoreCase("Expired") && CollectionUtil.isCollectionAlive(collectionID)){
            out.log(java.util.logging.Level.INFO, "Updating the target data for the collection ID: {0}", collectionID);
            String targetDataInString = "";
            // The payload may arrive as a LinkedHashMap, a raw String or a JSONObject; each is
            // reduced to the same JSON string. Any other type, or a missing value, is rejected.
            if (targetData.get("targetData") instanceof LinkedHashMap) {
                LinkedHashMap targetMap = (LinkedHashMap) targetData.get("targetData");
                targetDataInString = (new JSONObject(targetMap)).toString();
            } else if (targetData.get("targetData") instanceof String) {
                targetDataInString = (String) targetData.get("targetData");
            } else if (targetData.get("targetData") instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) targetData.get("targetData");
                targetDataInString = jsonObject.toString();
            } else {
                out.log(Level.SEVERE, "Error in class " + this.getClass().getName() + " Method : updateTargetData " + " Message: " + "Invalid target data");
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid target data");
            }

            Long loginID = dcUser.getLoginID();

            ConfigCollection configColl = new ConfigCollection();
            int collectionType = CollectionUtil.getCollectionType(collectionID);
            String configType = null;
            // Collection type 1 maps to Computer and 2 to User; any other type leaves configType
            // null.
            if (collectionType == 1) {
                configType = "Computer";
            } else if (collectionType == 2) {
                configType = "User";
            }

            configColl.configType = configType;
            configColl.targetData = targetDataInString;

            // Validation runs on the original request map, while the technician scope check runs
            // on the serialized targets. The Boolean result is kept for the draft status step
            // after the targets are saved.
            Boolean isTargetValid = TargetUtil.validateTarget(targetData);
            TargetUtil.validateTargetforTechnicianScope(configColl, loginID);

            out.log(java.util.logging.Level.INFO, "Target validation successful for collection id: " + collectionID);

            DataObject collectionDO = CollectionUtil.getCollection(collectionID);
            String collectionName = (String) collectionDO.getFirstValue("Collection", "COLLECTION_NAME");
            // Added to the map that is returned to the caller, so the response carries the
            // collection name.
            targetData.put("collectionName", collectionName);

            Properties targetProps = new Properties();
            targetProps.put("collectionId", collectionID);
            targetProps.put("collectionDO", collectionDO);

            // Draft collections (Incomplete or Yet To Deploy) skip XML generation; every other
            // status regenerates it.
            Boolean areXmlsToBeGenerated = true;
            if (collectionStatus.equalsIgnoreCase("Incomplete") || collectionStatus.equalsIgnoreCase("Yet To Deploy")) {
                areXmlsToBeGenerated = false;
            }
            // Targets are written before the status check and the last-modified record, so those
            // steps run only if the save did not throw.
            ConfigHandler.getInstance().updateCollectionTargets(collectionID, loginID, configColl, targetProps, true, customerID, areXmlsToBeGenerated);
            checkAndUpdateConfigStatus(isTargetValid, collectionID);
            updateTargetLastModifiedDetails(dcUser, collectionID);
            dcEventLogUtil.addEvent(148, dcUser.getName(), null, "dc.config.modify_targets_success_msg_with_name", collectionName, false, customerID);

            out.log(java.util.logging.Level.INFO, "Updated the target data successfully, returning the updated HashMap");
            return targetData;
        } else {
            out.log(java.util.logging.Level.WARNING, "The given collection ID is not valid {0}", collectionID);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
    }
    
    /**
     * Upserts the UpdatedTargets row for the collection: it updates the existing row's time and
     * user, or inserts a new one. Any failure is only logged, so a target update already saved is
     * not reported as failed.
     */
    private void updateTargetLastModifiedDetails(DCUser dcUser, Long collectionID) {
        try {
            // The existence check reads COLLECTION_ID back; a null result means no row exists yet,
            // so the else branch inserts one.
            if (DBUtil.getValueFromDB("UpdatedTargets", "COLLECTION_ID", collectionID, "COLLECTION_ID") != null) {
                UpdateQuery updateQuery = (UpdateQuery) (new UpdateQueryImpl("UpdatedTargets"));
                Criteria criteria = new Criteria(new Column("UpdatedTargets", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
                updateQuery.setCriteria(criteria);
                updateQuery.setUpdateColumn("TARGET_UPDATED_TIME", System.currentTimeMillis());
                updateQuery.setUpdateColumn("TARGET_UPDATED_USER_ID", dcUser.getUserID());
                SyMUtil.getPersistence().update(updateQuery);
            } else {
                DataObject newTargetDO = SyMUtil.getPersistence().constructDataObject();
                Row newTargetRow = new Row("UpdatedTargets");
                newTargetRow.set("COLLECTION_ID", collectionID);
                newTargetRow.set("TARGET_UPDATED_USER_ID", dcUser.getUserID());
                newTargetRow.set("TARGET_UPDATED_TIME", System.currentTimeMillis());
                newTargetDO.addRow(newTargetRow);
                SyMUtil.getPersistence().add(newTargetDO);
            }
            out.log(Level.INFO, "Updated the Target Last Modified Details for the collection ID : {0}", collectionID);
        } catch (Exception e) {
            out.log(Level.WARNING, "Error while updating the target last modified user and time: {0}", e);
        }
    }

    /**
     * Adjusts draft status after a target change. An Incomplete collection with valid targets gets
     * STATUS 1, and a Yet To Deploy collection with invalid targets gets STATUS 9. Non-draft
     * collections are left untouched.
     */
    private void checkAndUpdateConfigStatus(Boolean isTargetValid, Long collectionID) throws Exception {
        DataObject configStatusDefnDO = CollectionUtil.getConfigurationStatusDefnDO(collectionID);
        // The status is re-read from the database here rather than reusing the value read in
        // updateTargetData. Lookup errors on these two lines are outside the try and propagate to
        // the caller.
        String configStatus = (String) configStatusDefnDO.getFirstValue("ConfigStatusDefn", "STATUS_NAME");
        try {
            if (configStatus.equalsIgnoreCase("Incomplete") || configStatus.equalsIgnoreCase("Yet To Deploy")) {
                UpdateQuery updateConfigStatus = (UpdateQuery) new UpdateQueryImpl("CollectionStatus");
                Criteria collectionCriteria = new Criteria(new Column("CollectionStatus", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
                updateConfigStatus.setCriteria(collectionCriteria);
                if (configStatus.equalsIgnoreCase("Incomplete") && isTargetValid) {
                    updateConfigStatus.setUpdateColumn("STATUS", 1);
                } else if (configStatus.equalsIgnoreCase("Yet To Deploy") && !isTargetValid) {
                    updateConfigStatus.setUpdateColumn("STATUS", 9);
                }
                // Runs for both draft statuses even when neither branch above set STATUS, so a
                // draft whose validity did not change still gets its DB_UPDATED_TIME refreshed.
                updateConfigStatus.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
                SyMUtil.getPersistence().update(updateConfigStatus);
                out.log(java.util.logging.Level.INFO, "Updated the config status for draft for the collection ID : {0}", collectionID);
            }
        } catch (DataAccessException e) {
            out.log(java.util.logging.Level.WARNING, "Error while updating the config status for Draft: {0}", e);
        }
    }
}
