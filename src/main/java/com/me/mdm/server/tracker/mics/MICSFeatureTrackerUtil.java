package com.me.mdm.server.tracker.mics;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Usage tracking of single actions: one tracking record an action.
 */
public class MICSFeatureTrackerUtil {

    private static final Logger LOGGER = Logger.getLogger("MICSTrackingLogger");

    /** The public key of an Apple Business Manager token was downloaded. */
    public static void abmPublicTokenDownloaded() {
        LOGGER.log(Level.INFO, "Tracking data {0}", new JSONObject().put("feature", "ABM").put("operation", "PUBLIC_KEY_DOWNLOADED"));
    }
}
