/*
 * Loads the implementation class named in instanceClass by reflection on first use, then forwards
 * each settings call to it.
 */
package com.me.devicemanagement.framework.start.util;

import java.util.Properties;

/**
 * Web container settings through the deployment's WebServerUtilAPI, whose class the service
 * names at start (setInstanceClass).
 */
public class WebServerUtil {

    private static String instanceClass = "com.me.dconpremise.start.util.WebServerUtilImpl";
    private static WebServerUtilAPI instance = null;

    public static synchronized void setInstanceClass(String className) {
        instanceClass = className;
        // Dropping the instance makes the next call load the newly named class.
        instance = null;
    }

    private static synchronized WebServerUtilAPI getInstance() throws Exception {
        if (instance == null) {
            // Needs a no-argument constructor; a wrong name, or a class that does not implement
            // WebServerUtilAPI, throws on the first call here and not in setInstanceClass.
            instance = (WebServerUtilAPI) Class.forName(instanceClass).getDeclaredConstructor().newInstance();
        }
        return instance;
    }

    public static Properties getWebServerSettings() throws Exception {
        return getInstance().getWebServerSettings(Boolean.TRUE);
    }

    public static Properties getWebServerSettings(Boolean fromCache) throws Exception {
        return getInstance().getWebServerSettings(fromCache);
    }

    public static Properties getWSSettingsProps() throws Exception {
        return getInstance().getWSSettingsProps();
    }
}
