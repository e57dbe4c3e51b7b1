package com.me.mdm.server.profiles.config;

/** The configuration handlers of the profiles' payloads, by payload name. */
public class ProfileConfigurationUtil {

    private static ProfileConfigurationUtil util = null;

    public static synchronized ProfileConfigurationUtil getInstance() {
        if (util == null) {
            util = new ProfileConfigurationUtil();
        }
        return util;
    }

    /** The handler of the payload; only the kiosk home screen ("androidkioskhomescreenpolicy") has one. */
    public Object getPayloadConfigurationHandler(String payloadName) {
        return "androidkioskhomescreenpolicy".equals(payloadName) ? new ConfigHandler() : null;
    }
}
