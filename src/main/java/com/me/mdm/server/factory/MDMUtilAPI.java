package com.me.mdm.server.factory;

/**
 * MDM helpers whose answer depends on the kind of installation.
 */
public interface MDMUtilAPI {

    /** Whether the feature is switched on for this installation's users. */
    boolean isFeatureAllowedForUser(String featureName);
}
