/*
 * Gathers failover (FOS) status and replication error counts for tracking and stores them as two
 * JSON strings in one static Properties object, which addFosDetails fills and returns. It reads
 * license and trial flags, sums takeover counts from the FosParams table, and, only when failover
 * is enabled, adds node role, tracker-file values and network checks. The node role comes from
 * comparing the local address with the primary IP in a conf file. It then adds a configured flag
 * and, from a separate query, maps each replication error code to its frequency.
 */
package com.me.ems.onpremise.metracking.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.fos.FOS;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.fos.FosUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.ems.onpremise.server.core.FosTrialLicense;
import com.me.ems.onpremise.server.util.FailoverServerUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class METrackUtil {

    private static Logger logger = Logger.getLogger("METrackLog");
    /**
     * Every call writes into and returns this same instance, so all callers share it and values
     * set by earlier calls stay until they are overwritten.
     */
    private static Properties generalSettingsTrackerProperties = new Properties();
    /**
     * Built once at class load from the server.home system property.
     */
    public static String UPDMGR_TRACKER_JSONFILE = System.getProperty("server.home") + File.separator + "Patch" + File.separator + "UpdMgrTracker.json";
    
    /**
     * FOS_DETAILS and REPLICATION_ERRORS name entries of the Properties object; the other
     * constants are keys inside the FOS_DETAILS JSON.
     */
    public static final String IS_FOS_ENABLED = "FosStatus";
    public static final String IS_FOS_TRIALED = "IsFosTrialed";
    public static final String FOS_TRAIL_VALIDITY = "FosTrialValidity";
    public static final String FOS_TAKEOVER = "TakeOverCount";
    public static final String TAKEOVER_TIME_BY_SLAVE = "takeOverTimeBySlave";
    public static final String IS_FOS_CONFIGURED_BEFORE = "isFOSConfiguredBefore";
    public static final String FOS_CONFIGURED_COUNT = "fosConfiguredBeforeCount";
    public static final String FOS_LAST_TAKEOVER_TIME = "LatestFosTakeOverTime";
    public static final String FOS_DETAILS = "FOS_Details";
    public static final String REPLICATION_ERRORS = "FOS_Replication_Errors";
    public static final String IS_DB_IN_SAME_NETWORK = "IsDBInSameNetwork";
    public static final String IS_FOS_IN_SAME_NETWORK = "IsFOSInSameNetwork";
    public static final String CURRENTLY_SERVING_NODE = "CurrentServingNode";
    public static final String IS_FOS_CONFIGURED = "IsFosConfigured";

    /**
     * Any Exception inside is logged at WARNING and the shared Properties object is still
     * returned, so callers never see a checked failure.
     */
    public static Properties addFosDetails() {

        try {
            JSONObject FosDetailsJSON = new JSONObject();

            Boolean isFOSEnabled = FOS.isEnabled();
                        
                FosDetailsJSON.put(IS_FOS_ENABLED, isFOSEnabled ? "Enabled" : "Disabled");
                     
            Boolean isFosTrialed = FosTrialLicense.isFosTrialFlagEnabled();
            
                FosDetailsJSON.put(IS_FOS_TRIALED, isFosTrialed.toString());
            
                FosDetailsJSON.put(FOS_TRAIL_VALIDITY, FosTrialLicense.getFosTrialValidity());
            
            
            // Both aggregates run over every FosParams row with no criteria. For example, two node
            // rows with counts 2 and 3 give a takeover count of 5, paired with the latest takeover
            // time of either row.
            Object TakeOver_Count = DBUtil.getSumOfValue("FosParams", "TAKEOVER_COUNT", (Criteria) null);
            Object Last_TakeOver_Time = DBUtil.getMaxOfValue("FosParams", "LAST_TAKEOVER_TIME", (Criteria) null);
            
                // Both values are written only when the sum is non-null, and each is parsed from
                // its toString form into a Long.
                if(TakeOver_Count != null) {

                    FosDetailsJSON.put(FOS_TAKEOVER, Long.valueOf(TakeOver_Count.toString()));
                    FosDetailsJSON.put(FOS_LAST_TAKEOVER_TIME,Long.valueOf(Last_TakeOver_Time.toString()));
                }
            if(isFOSEnabled) {
                
                // Stays an empty string when the conf file, its properties or PrimaryServerIP are
                // missing.
                String currentlyServingNode="";
                
                String confFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "fos_user.conf";
                if(new File(confFile).exists()) {
                    Properties fosProps = StartupUtil.getProperties(confFile);
                    if(fosProps != null) {
                        String primaryServerIP = fosProps.getProperty("PrimaryServerIP");
                        if(primaryServerIP != null) {
                            // An exact string match of the local host address against
                            // PrimaryServerIP gives PrimaryServer; any other address gives
                            // SecondaryServer.
                            InetAddress serverAddress=InetAddress.getLocalHost();
                            String currentServerAddress=serverAddress.getHostAddress();
                            if(currentServerAddress.equals(primaryServerIP))
                                currentlyServingNode="PrimaryServer";
                            else
                                currentlyServingNode="SecondaryServer";
                        }
                      }
                }
                
                // Each tracker value is cast to String, so it must be stored as a JSON string.
                // Absent or empty entries are simply left out.
                org.json.simple.JSONObject updMgrTrackerJObj = FileAccessUtil.secureReadJSON(UPDMGR_TRACKER_JSONFILE);
                
                String fosConfigured =  (String) updMgrTrackerJObj.get("FOSConfigured");
                if(fosConfigured != null && !fosConfigured.isEmpty()) {
                    FosDetailsJSON.put(IS_FOS_CONFIGURED_BEFORE, fosConfigured);
                }
                    
                String fosConfCount = (String) updMgrTrackerJObj.get("FOSConfiguredCount");
                if(fosConfCount != null && !fosConfCount.isEmpty()) {
                    FosDetailsJSON.put(FOS_CONFIGURED_COUNT, fosConfCount);
                }
                    
                String aveSalveTakeOverTime = (String) updMgrTrackerJObj.get("AveSalveTakeOverTime");
                if(aveSalveTakeOverTime != null && !aveSalveTakeOverTime.isEmpty()) {
                    // The unit is appended, so "12" is stored as "12sec".
                    FosDetailsJSON.put(TAKEOVER_TIME_BY_SLAVE,aveSalveTakeOverTime+"sec");
                }
                
                // Boolean.toString gives lowercase "true" or "false", unlike the capitalised
                // "True"/"False" used for IS_FOS_CONFIGURED below.
                String isDBInSameNetwork=Boolean.toString(FailoverServerUtil.isDBInSameNetwork());
                String isFosinSameNetwork=Boolean.toString(FosUtil.isFOSInSameNetwork());
                FosDetailsJSON.put(IS_DB_IN_SAME_NETWORK,isDBInSameNetwork);
                FosDetailsJSON.put(IS_FOS_IN_SAME_NETWORK,isFosinSameNetwork);
                FosDetailsJSON.put(CURRENTLY_SERVING_NODE,currentlyServingNode);
            }
            
            // Computed whether or not failover is enabled.
            String isFosConfigured="False";
            if(FailoverServerUtil.isFosConfigured()){
                isFosConfigured="True";
            }
            FosDetailsJSON.put(IS_FOS_CONFIGURED,isFosConfigured);
            
            // Stored before the replication query runs, so a failure there still leaves
            // FOS_DETAILS updated for this call.
            generalSettingsTrackerProperties.setProperty(FOS_DETAILS, FosDetailsJSON.toString());
            
            JSONObject ReplicationErrorsJson = new JSONObject();
            
            DataObject ReplicationDO = SyMUtil.getPersistence().get("FosReplicationErrorCodes", (Criteria) null);
            
            Iterator ReplicationItr = ReplicationDO.getRows("FosReplicationErrorCodes");
            
            while(ReplicationItr.hasNext()) {
                Row ErrorRow = (Row)ReplicationItr.next();
                // JSONObject.put replaces an existing key, so a repeated ERROR_CODE keeps only the
                // last row's frequency.
                ReplicationErrorsJson.put(ErrorRow.get("ERROR_CODE").toString(),ErrorRow.get("ERROR_FREQUENCY"));
            }
            
            generalSettingsTrackerProperties.setProperty(REPLICATION_ERRORS, ReplicationErrorsJson.toString());
            
        }
        catch(Exception ex) {
            // Any property not yet set in this call keeps the value from an earlier call, or stays
            // absent.
            logger.log(Level.WARNING,"Exception in addFosDetails",ex);
        }
        return generalSettingsTrackerProperties;   
    }
}
