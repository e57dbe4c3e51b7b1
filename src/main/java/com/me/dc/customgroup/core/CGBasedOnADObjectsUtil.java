package com.me.dc.customgroup.core;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for custom groups, including those built from directory objects.
 */
public class CGBasedOnADObjectsUtil {
    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");

    /** The group's name (its Resource NAME), null when there is no such group. */
    public String getCGNameForID(Long groupId) {
        try {
            DataObject resource = DataAccess.get("Resource", groupId);
            return resource.isEmpty() ? null : (String) resource.getFirstValue("Resource", "NAME");
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception while getting the name of custom group " + groupId, e);
            return null;
        }
    }
}
