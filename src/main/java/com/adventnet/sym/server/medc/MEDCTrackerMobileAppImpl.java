/*
 * Collects mobile app and notification usage into a Properties object for tracking, and maps
 * mobile API actions to tracking counters. getTrackerProperties gathers per-platform login-user
 * counts from MobileAppUtil and notification data from NotificationMETracking, and stores each as
 * a JSON string under a fixed key. The static incrementMETrackParams path is separate: it fills
 * the shared mobileAppParams map on first use, turns the user agent into an API type, and passes
 * both to MEDCAPIParamsUtil.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.pushnotification.NotificationMETracking;
import com.me.devicemanagement.framework.server.mobapp.MobileAppUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEDCTrackerMobileAppImpl implements MEDCTracker
{
    /**
     * Rebuilt on each getTrackerProperties call that finds it non-empty; the private getter
     * returns this same instance.
     */
    private Properties mobAppUsageTrackerProps = new Properties();
    private static Logger logger = Logger.getLogger("METrackLog");
    private static String sourceClass = "MEDCTrackerMobileAppImpl";
    /**
     * Shared by all instances and threads; maps an incoming meTrackParamName to the tracking
     * counter name, and stays empty until the first increment call fills it.
     */
    public static HashMap<String,String> mobileAppParams = new HashMap<>();

    public static final String MOBAPP_USERS_COUNT = "AppUsingUserCount";
    public static final String MOBAPP_USAGE_SUM = "Usage_Summary";
    public static final String MOBAPP_IOS = "iOS";
    public static final String MOBAPP_ANDROID = "Android";
    public static final String MOBAPP_NOTIFICATION_USAGE_SUM = "NotificationUsageSummary";
    public static final String MOBAPP_NOTIFICATION_MODULE_USAGE = "NotificationModuleUsage";
    int initValue = 0;


    /**
     * Called only under the class lock from incrementMETrackMobileParams; put overwrites, so a
     * repeat call would leave the same seven entries.
     */
    static void initMobileAppParams() {
        mobileAppParams.put("remotecontrol.connect", "RdsConnectFromAPI");
        mobileAppParams.put("remotecontrol.view", "RdsViewFromAPI");
        mobileAppParams.put("som.installagent", "InstallCompEvent");
        mobileAppParams.put("som.uninstallagent", "UnInstallCompEvent");
        mobileAppParams.put("som.removecomputer", "RemoveCompEvent");
        mobileAppParams.put("inventory.scan", "InvScanCompEvent");
        mobileAppParams.put("inventory.scanall", "InvScanAllCompEvent");
    }

    @Override
    public Properties getTrackerProperties() 
    {
        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Mobile App Implementation starts...");
        // A fresh object, rather than clear(), drops keys left from the previous run without
        // changing a Properties returned by an earlier call.
        if (!mobAppUsageTrackerProps.isEmpty()) {
            mobAppUsageTrackerProps = new Properties();
        }
        JSONObject mobAppUsageJSON = new JSONObject();
        mobAppUsageJSON = getMobAppUsersCount(mobAppUsageJSON);
        mobAppUsageTrackerProps.setProperty(MOBAPP_USAGE_SUM, mobAppUsageJSON.toString());
        mobAppUsageTrackerProps.setProperty(MOBAPP_NOTIFICATION_USAGE_SUM, NotificationMETracking.getNotificationUserCount().toString());
        mobAppUsageTrackerProps.setProperty(MOBAPP_NOTIFICATION_MODULE_USAGE, NotificationMETracking.getModuleData().toString());
        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Details Summary : " + getMobAppUsageTrackerProps());
        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Mobile App implementation ends...");
        return getMobAppUsageTrackerProps();
    }

    /**
     * Adds the total and per-platform counts as strings, e.g. Android 3 and iOS 5 give
     * AppUsingUserCount "8", iOS "5", Android "3". If either count call throws, the error is
     * logged and the object comes back without these keys, so the rest of the summary is still
     * built.
     */
    private JSONObject getMobAppUsersCount(JSONObject mobAppUsageTrackJSON){
        try{
            int androidMobAppUsersCount = MobileAppUtil.getInstance().getAndroidMobileAppLogInUsersCount();
            int iosMobAppUsersCount = MobileAppUtil.getInstance().getiOSMobileAppLogInUsersCount();
            int totalCount = iosMobAppUsersCount + androidMobAppUsersCount;
            mobAppUsageTrackJSON.put(MOBAPP_USERS_COUNT, String.valueOf(totalCount));
            mobAppUsageTrackJSON.put(MOBAPP_IOS, String.valueOf(iosMobAppUsersCount));
            mobAppUsageTrackJSON.put(MOBAPP_ANDROID, String.valueOf(androidMobAppUsersCount));
        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "getMobAppUsersCount", "Exception : ",e);
        }
        return mobAppUsageTrackJSON;
    }

    /**
     * Expects String values under userAgent and meTrackParamName; a value of another type fails
     * the cast.
     */
    public static void incrementMETrackParams(Properties meTrackProps) throws Exception {
        String userAgent = (String) meTrackProps.get("userAgent");
        String paramValue = (String)meTrackProps.get("meTrackParamName");
        incrementMETrackMobileParams(paramValue, userAgent);
    }


    public static void incrementMETrackMobileParams(String paramValue, String userAgent) throws Exception {
        // The size check and the fill run under the class lock so two first callers do not both
        // fill the map.
        synchronized (MEDCTrackerMobileAppImpl.class) {
            if(mobileAppParams.size() == 0) {
                initMobileAppParams();
            }
        }
        String apiType;
        // userAgent must not be null, since switching on a null String throws
        // NullPointerException; any agent other than the two mobile app ones counts as GeneralAPI.
        switch (userAgent) {
            case "DCMobileAppAndroid":
                apiType = "Android";
                break;
            case "DCMobileAppiOS":
                apiType = "iOS";
                break;
            default:
                apiType = "GeneralAPI";
        }
        
        MEDCAPIParamsUtil.checkAndIncrementMeTrackParams(mobileAppParams, paramValue, apiType);
    }


    private Properties getMobAppUsageTrackerProps() {
        return mobAppUsageTrackerProps;
    }
}
