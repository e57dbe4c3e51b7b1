/*
 * Clones a kiosk policy configuration into another customer by remapping app group references and
 * rebuilding the web clip and home screen layout data. cloneConfigDO runs the parent clone first.
 * Only when the source and clone customer IDs differ does it rewrite app group IDs in the kiosk
 * app and background app rows, clone the web clips, and regenerate the home screen layout. The web
 * clip step keeps its parent-to-child map in an instance field that the home screen step reads, so
 * those two must run in that order on the same instance.
 */
package com.adventnet.sym.webclient.mdm.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.server.config.MDMConfigUtil;
import com.me.mdm.server.profiles.config.ConfigHandler;
import com.me.mdm.server.profiles.config.ProfileConfigurationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class KioskAPIPolicyFormBeanExtn extends KioskAPIPolicyFormBean {

    private Logger logger = Logger.getLogger("MDMConfigLogger");
    /**
     * Set by cloneWebClipsPolicies and passed to home screen cloning. It stays null when the clone
     * has no WebClipToConfigRel table.
     */
    HashMap<Long, Object> webClipsParentChildMap = null;

    /**
     * Replaces each parent APP_GROUP_ID in the clone rows with its mapped child ID. Rows whose ID
     * has no entry in the map keep their original value.
     */
    private void cloneAppLockPolicyApps(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws Exception {
        
        if (!cloneConfigDO.containsTable("AndroidKioskPolicyApps")) {
            return;
        }
        
        List kioskConfiguredApps = CloneGlobalConfigHandler.getInstance().getProfileConfiguredApps(configDOFromDB, "MdAppGroupDetails", "APP_GROUP_ID");
        HashMap<Long, Object> parentChildUVHMap = CloneGlobalConfigHandler.getInstance().getParentChildAppsUVHMap(cloneConfigDO, kioskConfiguredApps);
        // Only rows belonging to this configuration's data item are rewritten.
        Object configDataItem = CloneGlobalConfigHandler.getInstance().getConfigDataItemId(configID, cloneConfigDO);

        Iterator<Row> iterator = cloneConfigDO.getRows("AndroidKioskPolicyApps", new Criteria(Column.getColumn("AndroidKioskPolicyApps", "CONFIG_DATA_ITEM_ID"), configDataItem, QueryConstants.EQUAL));
        while (iterator.hasNext()) {
            Row appDetailsRow = iterator.next();
            Long parentAppGroupId = (Long) appDetailsRow.get("APP_GROUP_ID");
            Object childAppGroupId = parentChildUVHMap.get(parentAppGroupId);
            if (childAppGroupId != null) {
                appDetailsRow.set("APP_GROUP_ID", childAppGroupId);
                cloneConfigDO.updateRow(appDetailsRow);
            }
        }
        // Returning here skips only the background apps, because the kiosk app rows above are
        // already remapped.
        if (!cloneConfigDO.containsTable("AndroidKioskPolicyBackgroundApps")) {
            return;
        }

        List backgroundApps = CloneGlobalConfigHandler.getInstance().getProfileConfiguredApps(configDOFromDB, "MDBACKGROUNDAPPGROUPDETAILS", "APP_GROUP_ID");
        // The map is rebuilt from the background apps, so the kiosk app mapping does not carry
        // over to these rows.
        parentChildUVHMap = CloneGlobalConfigHandler.getInstance().getParentChildAppsUVHMap(cloneConfigDO, backgroundApps);
        Iterator<Row> iterator1 = cloneConfigDO.getRows("AndroidKioskPolicyBackgroundApps", new Criteria(Column.getColumn("AndroidKioskPolicyBackgroundApps", "CONFIG_DATA_ITEM_ID"), configDataItem, QueryConstants.EQUAL));
        while (iterator1.hasNext()) {
            Row appDetailsRow = iterator1.next();
            Long parentAppGroupId = (Long) appDetailsRow.get("APP_GROUP_ID");
            Object childAppGroupId = parentChildUVHMap.get(parentAppGroupId);
            if (childAppGroupId != null) {
                appDetailsRow.set("APP_GROUP_ID", childAppGroupId);
                cloneConfigDO.updateRow(appDetailsRow);
            }
        }
    }

    /**
     * Returns early without touching the field, so a later home screen step sees null or the value
     * from an earlier call on this instance.
     */
    private void cloneWebClipsPolicies(Integer configId, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        if (!cloneConfigDO.containsTable("WebClipToConfigRel")) {
            return;
        }
        webClipsParentChildMap = new WebClipsPolicyFormBean().cloneWebClipsPolicies(configId, configDOFromDB, cloneConfigDO);
    }


    /**
     * Reads the source layout as API JSON and converts it back to server JSON. It then remaps the
     * app and web clip IDs and retargets the result to the clone's customer, collection and
     * profile name before addScreenLayout writes it into the clone.
     */
    private void cloneHomeScreenLayoutPolicy(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws Exception{
        if (!cloneConfigDO.containsTable("ScreenLayoutSettings")) {
            return;
        }
        
        List homeScreenConfiguredApps = CloneGlobalConfigHandler.getInstance().getProfileConfiguredApps(configDOFromDB, "screenLayoutAppGroup", "APP_GROUP_ID");
        HashMap<Long, Object> parentChildUVHAppsMap = CloneGlobalConfigHandler.getInstance().getParentChildAppsUVHMap(cloneConfigDO, homeScreenConfiguredApps);
        Long parentCollectionID = CloneGlobalConfigHandler.getInstance().getCollectionId(configDOFromDB);
        Long childCollectionId = CloneGlobalConfigHandler.getInstance().getCollectionId(cloneConfigDO);

        // The layout is read from the source collection, not from the clone.
        DataObject configDO = MDMConfigUtil.getConfigDataItemDOByCollectionId(configID,parentCollectionID);
        String payloadName = "androidkioskhomescreenpolicy";
        ConfigHandler configHandler = (ConfigHandler) ProfileConfigurationUtil.getInstance().getPayloadConfigurationHandler(payloadName);
        JSONArray payloadJSON = configHandler.DOToAPIJSON(configDO, payloadName);
        // Uses only the first payload entry. An empty array throws here, and the clone fails.
        JSONObject dynaJSON = configHandler.apiJSONToServerJSON(payloadName, payloadJSON.getJSONObject(0));
        JSONObject homeScreenJSON = dynaJSON.getJSONObject("ScreenLayout");
        CloneGlobalConfigHandler.getInstance().cloneHomeScreenPolicy(homeScreenJSON, parentChildUVHAppsMap, webClipsParentChildMap, "ScreenLayoutPageDetails", "ScreenPageLayout");
        // The remapped layout object is put back under ScreenLayout before the clone's identifiers
        // are set.
        dynaJSON.put("ScreenLayout", homeScreenJSON);
        dynaJSON.put("CUSTOMER_ID", CloneGlobalConfigHandler.getInstance().getCustomerId(cloneConfigDO));
        dynaJSON.put("COLLECTION_ID", childCollectionId);
        dynaJSON.put("PROFILE_NAME", CloneGlobalConfigHandler.getInstance().getProfileName(cloneConfigDO));
        addScreenLayout(cloneConfigDO, dynaJSON, dynaJSON);
    }

    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        super.cloneConfigDO(configID, configDOFromDB, cloneConfigDO);
        Long parentCustomerId = CloneGlobalConfigHandler.getInstance().getCustomerId(configDOFromDB);
        Long childCustomerId = CloneGlobalConfigHandler.getInstance().getCustomerId(cloneConfigDO);
        // When both sides belong to the same customer, only the parent clone runs and no IDs are
        // remapped.
        if (!parentCustomerId.equals(childCustomerId)) {
            try {
                cloneAppLockPolicyApps(configID, configDOFromDB, cloneConfigDO);
                // Must run before the home screen step, which reads webClipsParentChildMap.
                cloneWebClipsPolicies(configID, configDOFromDB, cloneConfigDO);
                cloneHomeScreenLayoutPolicy(configID, configDOFromDB, cloneConfigDO);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in cloneConfigDO of KioskAPIPolicyFormBeanExtn", ex);
                // Wrapping the exception lets the override keep the parent's DataAccessException
                // throws clause.
                throw new DataAccessException(ex);
            }
        }
    }
}
