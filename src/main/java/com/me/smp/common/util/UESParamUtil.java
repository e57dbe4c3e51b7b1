package com.me.smp.common.util;

import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parameters of the security add-ons (UESParams, a value per name).
 */
public class UESParamUtil {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");

    /** The parameter's value; null when it is not set. */
    public static String getUESParameterFromDB(String paramName) {
        try {
            return (String) DBUtil.getValueFromDB("UESParams", "PARAM_NAME", paramName, "PARAM_VALUE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the parameter " + paramName, e);
            return null;
        }
    }
}
