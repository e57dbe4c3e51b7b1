package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Properties;

/**
 * A usage tracker: the usage figures of one area, as properties to upload.
 */
public interface MEDMTracker {
    Properties getTrackerProperties();
}
