/*
 * Decides when the notification server executable is treated as hung and gets killed or turned
 * off. A lazily created single instance loads its limits from SoM parameters once, and trackNSHang
 * then counts a hang on each call. isPreviousLiveUpdateSuccess is public and is only ever set
 * false here, so the hang count resets only when something sets it true between calls. Both counts
 * reset when the nsExeKillDuration window runs out, and too many kills in one window disable NS.
 */
package com.me.dconpremise.server.nsserver;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.server.nsserver.task.NSMonitorTask;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NSServiceTrackUtil {

    private final Logger logger = Logger.getLogger("NSControllerLogger");

    public static final String NS_HANG_RESTART_ENABLED = "NS_HANG_RESTART_ENABLED";
    public static final String NS_MAXIMUM_HANG_COUNT = "NS_MAXIMUM_HANG_COUNT";
    public static final String NS_MAXIMUM_EXE_KILL_DURATION = "NS_MAXIMUM_EXE_KILL_DURATION";
    public static final String NS_MAXIMUM_RESTART_COUNT = "NS_MAXIMUM_KILL_COUNT";

    /**
     * These defaults apply when a SoM parameter is missing or empty. Both limits are checked with
     * >=, so with 3 the third counted hang triggers a kill, and after three kills the next limit
     * hit disables NS.
     */
    public boolean nsHangRestartEnabled = true;
    public int currentHangCount = 0;
    public int maxHangCount = 3;
    public int currentExeKillCount = 0;
    public int maxExeKillCount = 3;
    public long nsExeKillDuration = 86400000L; //24 hours
    /**
     * Start of the current window in epoch milliseconds. It is 0 until initialization succeeds and
     * is restarted by trackNSHang when the window expires.
     */
    public long trackingStartedTime = 0;
    /**
     * Starts true, so the first tracking call clears the hang count.
     */
    public boolean isPreviousLiveUpdateSuccess = true;

    private static NSServiceTrackUtil instance = null;

    private NSServiceTrackUtil() {
        initializeFieldsFromSoMParams();
    }

    /**
     * Creating the instance runs initializeFieldsFromSoMParams; later calls return the same
     * object.
     */
    public static NSServiceTrackUtil getInstance() {
        if (instance == null) {
            instance = new NSServiceTrackUtil();
        }
        return instance;
    }

    /**
     * A value that fails to parse throws, which skips the assignments after it, the cache write
     * and the window start; the error is only logged.
     */
    public void initializeFieldsFromSoMParams() {
        try {
            String isNSHangRestartEnabled = SoMUtil.getSoMParameter(NS_HANG_RESTART_ENABLED);
            String nsMaximumHangCount = SoMUtil.getSoMParameter(NS_MAXIMUM_HANG_COUNT);
            String nsMaximumExeKillDuration = SoMUtil.getSoMParameter(NS_MAXIMUM_EXE_KILL_DURATION);
            String nsMaximumRestartCount = SoMUtil.getSoMParameter(NS_MAXIMUM_RESTART_COUNT);
            
            if(isNSHangRestartEnabled != null && !isNSHangRestartEnabled.isEmpty()){
                // Boolean.parseBoolean yields false for anything except "true", ignoring case.
                nsHangRestartEnabled = Boolean.parseBoolean(isNSHangRestartEnabled);
            }
            
            if(nsMaximumHangCount != null && !nsMaximumHangCount.isEmpty()){
                maxHangCount = Integer.parseInt(nsMaximumHangCount);
            }
            
            if(nsMaximumExeKillDuration != null && !nsMaximumExeKillDuration.isEmpty()){
                nsExeKillDuration = Long.parseLong(nsMaximumExeKillDuration);
            }
            
            if(nsMaximumRestartCount != null && !nsMaximumRestartCount.isEmpty()){
                maxExeKillCount = Integer.parseInt(nsMaximumRestartCount);
            }

            ApiFactory.getCacheAccessAPI().putCache(NSConstants.CRASH_TYPE, NSConstants.NS_ITSELF_CRASH);
            trackingStartedTime = System.currentTimeMillis();
            logger.log(Level.INFO, "Successfully loaded the NS Hang properties from SoM Params... "
                    + "NS_HANG_RESTART_ENABLED : {0}, NS_MAXIMUM_HANG_COUNT : {1}, NS_MAXIMUM_EXE_KILL_DURATION : {2}, NS_MAXIMUM_RESTART_COUNT : {3}",
                    new Object[]{nsHangRestartEnabled, maxHangCount, nsExeKillDuration, maxExeKillCount});
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while initializing NS hang properties...", e);
        }
    }

    public void trackNSHang() {
        try {
            if (nsHangRestartEnabled && DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled()) {
                long currentTime = System.currentTimeMillis();
                // With the 24 hour default, a call 25 hours after trackingStartedTime clears both
                // counts and starts a new window at the current time.
                if (currentTime - trackingStartedTime > nsExeKillDuration) {
                    logger.log(Level.INFO, "Resetting the tracking params since it is exceeds the NS EXE kill duration!");
                    currentExeKillCount = 0;
                    currentHangCount = 0;
                    trackingStartedTime = currentTime;
                }
                else if(isPreviousLiveUpdateSuccess){
                    logger.log(Level.INFO, "Resetting the currentHangCount to 0 since last live status update is success!");
                    currentHangCount = 0;
                }
                // Incremented after any reset, so the current call always counts as at least one
                // hang.
                currentHangCount++;

                logger.log(Level.INFO, "NS Hang Count {0}", currentHangCount);
                // With maxHangCount 3 and no live updates, the counts go 1, 2, 3, and the third
                // call reaches this branch.
                if (currentHangCount >= maxHangCount) {
                    ApiFactory.getCacheAccessAPI().putCache(NSConstants.CRASH_TYPE, NSConstants.NS_CRASH_AUTO_RESTART);

                    // Once maxExeKillCount kills have happened in this window, the next limit hit
                    // disables NS, suspends the monitor task and kills the executable instead of
                    // restarting it.
                    if (currentExeKillCount >= maxExeKillCount) {
                        try {
                            logger.log(Level.SEVERE, "Disabling NS. due to kill count exceeds the maximum limit.");
                            NSUtil.getInstance().disableNS();
                            NSMonitorTask.getInstance().suspendTask();
                            DCApiFactoryProvider.getNotificationServiceAPI().killNSExeIfRunning();
                        } catch (SyMException ex) {
                            logger.log(Level.SEVERE, "Exception occured while Disabling NS", ex);
                        }
                        // Returning skips the window log below, but the finally block still runs.
                        return;
                    } else {
                        // The hang count starts over after each kill, so another maxHangCount
                        // calls are needed before the next kill.
                        currentHangCount = 0;
                        logger.log(Level.INFO, "Going to kill the NS EXE since NS hang count exceeds the maximum limit");
                        DCApiFactoryProvider.getNotificationServiceAPI().killNSExeIfRunning();
                        currentExeKillCount++;
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                logger.log(Level.INFO, "NS exe Kill count : {0} from {1} to {2} ", new Object[]{currentExeKillCount, sdf.format(new Timestamp(trackingStartedTime)), sdf.format(new Timestamp(currentTime))});
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Execption occured in tracking NS Hang...", e);
        }finally{
            // Cleared after every call, including exceptions, the disabled path and early return.
            // The next call therefore counts a hang unless other code sets this true first.
            isPreviousLiveUpdateSuccess = false;
        }

    }

}
