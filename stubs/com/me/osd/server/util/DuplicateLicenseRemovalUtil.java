// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): its licences are held by
// no deployed machine here, so there is no duplicate to remove.
package com.me.osd.server.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DuplicateLicenseRemovalUtil {

    private static final Logger LOGGER = Logger.getLogger("OSDLogger");
    private static DuplicateLicenseRemovalUtil instance = null;

    public static synchronized DuplicateLicenseRemovalUtil getInstance() {
        if (instance == null) {
            instance = new DuplicateLicenseRemovalUtil();
        }
        return instance;
    }

    public void checkAndRemoveDuplicateLicenses(String source) {
        LOGGER.log(Level.INFO, "Duplicate OSD licence check ({0}): none held", source);
    }
}
