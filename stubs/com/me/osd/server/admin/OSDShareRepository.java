// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): the network shares that
// hold its images; none is configured here.
package com.me.osd.server.admin;

import java.util.ArrayList;
import java.util.List;

public class OSDShareRepository {

    private static OSDShareRepository instance = null;

    public static synchronized OSDShareRepository getInstance() {
        if (instance == null) {
            instance = new OSDShareRepository();
        }
        return instance;
    }

    /** Of the share names, those a branch office already uses for OSD: none. */
    public List getExistingShareNames(Long branchID, List shareNames, Integer shareType) {
        return new ArrayList();
    }

    public String[] getNotAllowedShareNames() {
        return new String[0];
    }
}
