package com.me.dc.core.featureflags;

import java.util.logging.Logger;

public class PatchFeatureFlags {

    private static final Logger LOGGER = Logger.getLogger(PatchFeatureFlags.class.getName());
    private static PatchFeatureFlags instance = null;

    public static synchronized PatchFeatureFlags getInstance() {
        if (instance == null) {
            instance = new PatchFeatureFlags();
        }
        return instance;
    }
}
