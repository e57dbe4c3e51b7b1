/*
 * Adapts the framework's Analytics Plus deletion handling for MDM. A static block fills the
 * inherited reportBIBaseTable map with the report names that each base table feeds. Integration
 * depends on a feature flag, and deletion notifications are switched off. Loading primary key
 * column aliases runs the parent's logic first, then adds entries from a JSON file under the
 * server home.
 */
package com.me.mdm.uem.integration.analyticsplus;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.integration.AnalyticsPlusDeletionHandlingImpl;
import com.me.devicemanagement.framework.utils.JsonUtils;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AnalyticsPlusDeletionHandling extends AnalyticsPlusDeletionHandlingImpl {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsPlusDeletionHandling.class.getName());
    /**
     * If the server.home property is unset, string concatenation makes the path start with "null",
     * so the existence check below only logs the file as missing.
     */
    private static final String TABLE_COLUMNALIAS_FILE_PATH = System.getProperty("server.home") + File.separator + "conf" + File.separator + "MDM" + File.separator
            + "analyticsinteg" + File.separator
            + "deletion_basetable_columnalias.json";

    static{
        // One table can feed several reports; for example, a change in ManagedDevice concerns the
        // three restriction reports and Managed Devices.
        reportBIBaseTable.put("ManagedDevice", Arrays.asList("Android Restriction","iOS Restriction","Windows Restriction","Managed Devices"));
        reportBIBaseTable.put("MdDeviceLocationDetails", Arrays.asList("Device Location"));
        reportBIBaseTable.put("Resource", Arrays.asList("Group"));
        reportBIBaseTable.put("CustomGroupMemberRel", Arrays.asList("Group and Device Relation"));
        reportBIBaseTable.put("Profile", Arrays.asList("Profiles"));
        reportBIBaseTable.put("MdAppDetails", Arrays.asList("Apps"));
        reportBIBaseTable.put("MdPackage", Arrays.asList("Repository Apps"));
        reportBIBaseTable.put("DocumentDetails", Arrays.asList("Document"));
        reportBIBaseTable.put("RecentProfileForResource", Arrays.asList("Profile and Device Relation","Repository App and Device Relation"));
        reportBIBaseTable.put("MdInstalledAppResourceRel", Arrays.asList("Scanned App and Device Relation"));
        reportBIBaseTable.put("DocumentManagedDeviceRel", Arrays.asList("Document and Device Relation"));
        reportBIBaseTable.put("RecentProfileForGroup", Arrays.asList("Profile and Group Relation","Repository App and Group Relation"));
        reportBIBaseTable.put("DocumentToDeviceGroup", Arrays.asList("Document and Group Relation"));
    }

    @Override
    public boolean isAnalyticsPlusIntegrated(){
        // Integration is reported only while the IsUEMAnalyticsPlusEnabled feature param is
        // enabled.
        return MDMFeatureParamsHandler.getInstance().isFeatureEnabled("IsUEMAnalyticsPlusEnabled");
    }

    @Override
    public boolean isDeletionNotificationNeeded() {
        // Returns false whether or not integration is enabled.
        return false;
    }

    @Override
    public void getAnalyticTableColumnAlias() {
        try {
            // Runs first so that the JSON file's entries are put into PK_COLUMN_ALIAS after the
            // parent's entries.
            super.getAnalyticTableColumnAlias();

            File jsonFilePath = new File(TABLE_COLUMNALIAS_FILE_PATH);
            // A missing file is not treated as an error; only the parent's entries are loaded.
            if(!jsonFilePath.exists()){
                LOGGER.log(Level.INFO, "table column alias file does not exist");
            }else{
                JSONObject columnAliasConfigurations = JsonUtils.loadJsonFile(jsonFilePath);
                if(columnAliasConfigurations != null){
                    for (Iterator<String> subKeys = columnAliasConfigurations.keys(); subKeys.hasNext(); ) {
                        String key = subKeys.next();
                        // A non-string value throws ClassCastException, caught below, which ends
                        // the loop; keys cached before it stay in the cache.
                        String value = (String) columnAliasConfigurations.get(key);
                        // Key is the table name and value its primary key column alias.
                        ApiFactoryProvider.getCacheAccessAPI().putIntoHashMap("PK_COLUMN_ALIAS", key,value,1);
                        LOGGER.log(Level.INFO, "Entry newly added in cache for PK_COLUMN from json file. Table: {0}, PK_COLUMN_ALIAS: {1}", new Object[]{key, value});
                    }
                }
            }

        } catch (Exception e) {
            // Every exception, including one from the parent call, is logged here and not
            // rethrown, so callers never see the failure.
            LOGGER.log(Level.SEVERE, "Exception in retrieving data from selectTable:", e);
        }
    }
}
