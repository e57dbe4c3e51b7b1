/*
 * Gathers server scalability data into one Properties for the tracker. getTrackerProperties calls
 * one helper per area: health check, features, license counts and threshold, maintenance, data
 * deletion, system queries, wintre, support type, RocksDB, nginx debug, upgrade type and SQL
 * Server. It sets each result as a JSON string under its own key; Features_field and
 * PurchasedLicenseDetails are always set, and the others only when present. Several helpers also
 * save their object through ScalabilityOnPremiseUtil.storeMETrackData, while the health check and
 * RocksDB fallback read saved data back with getMETrackData. The Properties is an instance field
 * reused across calls, so a key skipped on a later call keeps its earlier value.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.me.dconpremise.server.serverrequirements.manager.SystemRequirementsManager;
import com.me.dconpremise.server.util.ServerProfileUtil;
import com.me.dcop.maintenance.core.MaintenanceUtil;
import com.me.dcop.maintenance.metrack.MaintenanceMETrackDataHandler;
import com.me.devicemanagement.framework.server.customersupport.util.SupportTypeDetectionHelper;
import com.me.devicemanagement.onpremise.server.customersupport.upgrade.metrack.UpgradeTypeMETrackHandler;
import com.me.devicemanagement.onpremise.server.dbtuning.mssql.metrack.SQLServerMETrackHandler;
import com.me.devicemanagement.onpremise.server.license.factory.thresholdvalidator.LicenseThresholdValidatorFactoryProvider;
import com.me.devicemanagement.onpremise.server.rocksdb.RocksDBStartupUtil;
import com.me.devicemanagement.onpremise.server.rocksdb.RocksMETrackHandler;
import com.me.devicemanagement.onpremise.server.scalability.DeletionTaskMetrack;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;
import com.me.devicemanagement.onpremise.server.scalability.monitoring.DBConnectionMonitor;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackHandler;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.metrack.WintreMetrack;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Collects scalability related tracking details of the server.
 *
 */

public class METrackerScalabilityImpl implements MEDCTracker {

    /**
     * Logs under the shared "METrackLog" name, not this class's name.
     */
    private static final Logger LOGGER = Logger.getLogger("METrackLog");
    /**
     * Created once per instance and returned directly. Each call overwrites the keys it sets but
     * never clears the others.
     */
    private final Properties meTrackScalabilityProps = new Properties();

    /**
     * Runs the helpers in a fixed order. Calls with no local try, such as the license threshold,
     * deletion, system requirement, nginx and SQL Server calls, propagate any exception and end
     * the method without returning.
     */
    @Override
    public Properties getTrackerProperties() {
        JSONObject healthCheckJSON = getHealthCheckMETrackJSON();
        if (healthCheckJSON != null) {
            meTrackScalabilityProps.setProperty("HealthCheck", healthCheckJSON.toString());
        }

        JSONObject enabledFeaturesJSON = getEnabledFeaturesSON();
        // No null check is needed because the helper always returns an object, only partly filled
        // if it failed.
        meTrackScalabilityProps.setProperty("Features_field", enabledFeaturesJSON.toString());

        JSONObject licThresholdJSON = LicenseThresholdValidatorFactoryProvider.getLicenseThresholdValidatorImpl().getLicenseThresholdMETrackData();
        if(licThresholdJSON != null){
            meTrackScalabilityProps.setProperty("LicenseThreshold", licThresholdJSON.toString());
        }
        
        JSONObject maintenanceMETrackJSON = getMaintenanceMETrackJSON();
        if (maintenanceMETrackJSON != null) {
            meTrackScalabilityProps.setProperty("ServerMaintenance", maintenanceMETrackJSON.toString());
        }
        
        JSONObject licenseDetails = getPurchasedLicenseDetailsJSON();
        // The license helper has no try, so a failure there leaves this method.
        meTrackScalabilityProps.setProperty("PurchasedLicenseDetails", licenseDetails.toString());
        String dbDataDeletionJson = DeletionTaskMetrack.getDeletionMeTrackData();
        if(dbDataDeletionJson != null && !dbDataDeletionJson.isEmpty()) {
        	meTrackScalabilityProps.setProperty("Db_Background_Data_Deletion", dbDataDeletionJson);
        }
        String systemInfoJson = SystemRequirementsManager.getMeTrackData();
        if(systemInfoJson != null && !systemInfoJson.isEmpty()) {
        	meTrackScalabilityProps.setProperty("System_Info_Queries", systemInfoJson);
        }
        JSONObject wintreJson = getWintreMetrack();
        // A JSONObject's text is at least "{}", so the isEmpty test only ever filters out the null
        // case.
        String wintreMetrack = wintreJson != null ? wintreJson.toString() : null;
        if(wintreMetrack != null && !wintreMetrack.isEmpty()) {
            meTrackScalabilityProps.setProperty("wintre", wintreMetrack);
        }
        
        String supportTypeDetailsJSON = getSupportTypeDetailsJSON();
        if (supportTypeDetailsJSON != null) {
            meTrackScalabilityProps.setProperty("SupportTypeDetails", supportTypeDetailsJSON);
        }
        
        JSONObject rocksMETrackJson = getRocksDBDetailsJSON();
        // Skips the empty object that getRocksDBDetailsJSON returns when RocksDB is off and
        // nothing was saved.
        if (rocksMETrackJson != null && rocksMETrackJson.length() > 0) {
            meTrackScalabilityProps.setProperty("RocksDB", rocksMETrackJson.toString());
        }
        JSONObject nginxMETrackJson = getNginxDebugMETrack();
        if(nginxMETrackJson != null && nginxMETrackJson.length() > 0){
            meTrackScalabilityProps.setProperty("NginxDebug", nginxMETrackJson.toString());
        }
        JSONObject upgradeTypeDetailsJSON = getUpgradeTypeDetailsJSON();
        if (upgradeTypeDetailsJSON != null) {
            meTrackScalabilityProps.setProperty("UpgradeTypeDetails", upgradeTypeDetailsJSON.toString());
        }
        JSONObject sqlServerDetails = getSQLServerDetailsJSON();
        if (sqlServerDetails != null) {
            meTrackScalabilityProps.setProperty("SQLServerDetails", sqlServerDetails.toString());
        }
        return meTrackScalabilityProps;
    }
    
    private JSONObject getSQLServerDetailsJSON(){
        SQLServerMETrackHandler sqlServerMETrackHandler = new SQLServerMETrackHandler();
        return sqlServerMETrackHandler.getSQLServerMETrackData();
    }
    
    private JSONObject getNginxDebugMETrack(){
        return NginxDebugMETrackHandler.getNginxDebugMETrackJSON();
    }

    /**
     * Reads back the saved "HealthCheck" entry. It returns null on error, and the caller then
     * skips the key.
     */
    private JSONObject getHealthCheckMETrackJSON() {
        JSONObject meTrackJSON = null;
        try {
                meTrackJSON = ScalabilityOnPremiseUtil.getMETrackData("HealthCheck"); // NO I18N              
            }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while getHealthCheckMETrackJSON", e);
        }
        return meTrackJSON;
    }

    /**
     * Http2Enabled is true only when "enable.http2" equals "http2" ignoring case, so "HTTP2" gives
     * true while "true" or a missing key gives false. On an exception, such as null settings, the
     * partly filled object is returned without being saved.
     */
    private JSONObject getEnabledFeaturesSON() {
        JSONObject enabledFeaturesJSON = new JSONObject();
        try {
            Properties webSettingsProps = ServerProfileUtil.getWebsettingsProps();
            String http2Str = webSettingsProps.getProperty("enable.http2"); //NO I18N
            boolean isHttp2Enabled = false;
            if(http2Str != null){
                isHttp2Enabled=  http2Str.equalsIgnoreCase("http2"); //NO I18N
            }
            enabledFeaturesJSON.put("Http2Enabled", isHttp2Enabled);
            enabledFeaturesJSON.put("DBConnectionMonitoring", DBConnectionMonitor.getInstance().metrack.getJson());
            ScalabilityOnPremiseUtil.storeMETrackData("Features_field", enabledFeaturesJSON);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting enabledFeaturesJSON : ", e);
        }
        return enabledFeaturesJSON;
    }
    
    private JSONObject getMaintenanceMETrackJSON() {
          JSONObject maintenanceMETrackJSON = MaintenanceMETrackDataHandler.getMaintenanceMETrackJSON();
          //for every run getting current status as maintenance configuartion may change over time
          if(maintenanceMETrackJSON != null){
              // True only when maintenance is scheduled and the schedule state also reports true.
              // It is recomputed each run, so it replaces the value in the saved object.
              boolean currMaintenanceStatus =  MaintenanceUtil.isMaintenanceScheduled() && MaintenanceUtil.maintenanceScheduleState();
              maintenanceMETrackJSON.put("maintenanceEnabled", currMaintenanceStatus);
              LOGGER.log(Level.INFO, "Server Maintenance current status : {0}", currMaintenanceStatus);
          }
          return maintenanceMETrackJSON;
    }
    
    /**
     * Has no try, so an exception from the license handler propagates into getTrackerProperties.
     */
    private JSONObject getPurchasedLicenseDetailsJSON(){
    	JSONObject licenseDetails = new JSONObject();
    	licenseDetails.put("NumberOfEndpointMachines", DCLicenseHandler.getInstance().getNoOfComutersManaged());
    	licenseDetails.put("NumberOfTechnicians", DCLicenseHandler.getInstance().getNoOfTechnicians());
    	ScalabilityOnPremiseUtil.storeMETrackData("PurchasedLicenseDetails", licenseDetails);
    	return licenseDetails;
    }
    
    /**
     * Store the MeTrack data for a scalability metrics and return the JSONObject as a String.
     *
     * @return
     */
    private String getSupportTypeDetailsJSON() {
        // Copies the support-type parameters from the database into JSON, adds the feature flag,
        // saves it and returns its text. It returns null on error, and the caller then skips the
        // key.
        try {
            Map<String, String> supportTypeDetails = SupportTypeDetectionHelper.getSupportTypeParamsFromDB();
            JSONObject supportTypeJSON = new JSONObject(supportTypeDetails);
            supportTypeJSON.put("isFeatureEnabled", SupportTypeDetectionHelper.isSupportTypeDetectionEnabled());
            ScalabilityOnPremiseUtil.storeMETrackData("SupportTypeDetails", supportTypeJSON);
            return supportTypeJSON.toString();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception in getSupportTypeDetailsJSON..:", e);
            return null;
        }
    }
    
    private JSONObject getUpgradeTypeDetailsJSON(){
        try {
            return UpgradeTypeMETrackHandler.getUpgradeTypeMETrackData();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getUpgradeTypeDetailsJSON", e);
            return null;
        }
    }
    
    /**
     * Uses live data when RocksDB is enabled. Otherwise it falls back to the saved "RocksDB"
     * entry, which it reads twice, and failing that it returns an empty object.
     */
    private JSONObject getRocksDBDetailsJSON() {
        JSONObject rocksMETrackJson = new JSONObject();
        if(RocksDBStartupUtil.getInstance().isRocksEnabled()) {
            rocksMETrackJson =  RocksMETrackHandler.getMETrackData();
        }else if(ScalabilityOnPremiseUtil.getMETrackData("RocksDB") != null){
            rocksMETrackJson = ScalabilityOnPremiseUtil.getMETrackData("RocksDB"); // NO I18N 
        }
        
        return rocksMETrackJson;
    }

    /**
     * Public, unlike the other helpers. It saves the wintre data before returning it and returns
     * null on any exception.
     */
    public JSONObject getWintreMetrack() {
        try {
            JSONObject json = WintreMetrack.getMetrackData();
            ScalabilityOnPremiseUtil.storeMETrackData("wintre", json);
            return json;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in getting wintre metrack", ex);
        }
        return null;
    }

}
