package com.adventnet.sym.server.alerts;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns an alert's properties into the variables of its event (mail and notification texts): the
 * alert's own properties, and the name and domain of the computer it is about ($computer_name$,
 * $domain_name$).
 */
public class DCAlertsConvertor {
    private static Logger logger = Logger.getLogger(DCAlertsConvertor.class.getName());

    public static DCAlertsConvertor newInstance() {
        return new DCAlertsConvertor();
    }

    public Properties convertAlertsToEventVariables(Long resId, Properties alertProps) {
        Properties eventVariables = new Properties();
        if (alertProps != null) {
            eventVariables.putAll(alertProps);
        }
        try {
            Row resource = resId == null ? null : DBUtil.getRowFromDB("Resource", "RESOURCE_ID", resId);
            if (resource != null) {
                eventVariables.put("$computer_name$", java.util.Objects.toString(resource.get("NAME"), ""));
                eventVariables.put("$domain_name$", java.util.Objects.toString(resource.get("DOMAIN_NETBIOS_NAME"), ""));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the alert's computer " + resId, e);
        }
        return eventVariables;
    }
}
