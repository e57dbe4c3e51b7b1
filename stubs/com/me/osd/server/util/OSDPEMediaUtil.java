// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): no PXE boot media is
// created here.
package com.me.osd.server.util;

import java.util.ArrayList;
import java.util.List;

public class OSDPEMediaUtil {

    private static OSDPEMediaUtil instance = null;

    public static synchronized OSDPEMediaUtil getInstance() {
        if (instance == null) {
            instance = new OSDPEMediaUtil();
        }
        return instance;
    }

    public List getCreatedPXEMediaIDList() {
        return new ArrayList();
    }
}
