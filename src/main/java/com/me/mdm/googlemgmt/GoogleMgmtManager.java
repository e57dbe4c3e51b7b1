package com.me.mdm.googlemgmt;

import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.queue.AndroidMgmtQueueProcessor;
import com.me.mdm.googlemgmt.queue.BaseQueueProcessor;
import com.me.mdm.server.apps.android.afw.queue.PlayEMMQueueProcessor;

import java.util.logging.Logger;

/**
 * Manager for Android enterprise operations and also to access Android enterprise service provider classes
 */
public class GoogleMgmtManager {
    public static GoogleMgmtManager googleMgmtManager = null;
    Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Return GoogleMgmtManager instance
     * @return the shared GoogleMgmtManager instance
     */
    public static GoogleMgmtManager getInstance() {
        if(googleMgmtManager==null){
            googleMgmtManager = new GoogleMgmtManager();
        }
        return googleMgmtManager;
    }

    /**
     * Return queue processor instance of specified queue data type
     * @param queueDataType the type of the queue data to configure queue processor
     * @return Instance of Queue processor, null if type not present
     */
    public BaseQueueProcessor getQueueProcessor(int queueDataType) {
        // A new processor is created on every call, never cached. Only AMAPI_MGMT and PLAYEMM_MGMT
        // are handled; CHROME_MGMT or any other value gets null, so callers must null-check.
        if (queueDataType == GoogleMgmtConstants.AMAPI_MGMT) {
            return new AndroidMgmtQueueProcessor();
        } else if (queueDataType == GoogleMgmtConstants.PLAYEMM_MGMT){
            return new PlayEMMQueueProcessor();
        }
        return null;
    }
}
