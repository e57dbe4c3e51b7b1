// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): a branch office's OSD
// settings for the console's modify form (empty when none was saved).
package com.me.osd.server.util;

import org.json.JSONObject;

public class OSDWebClientUtil {

    private static OSDWebClientUtil instance = null;

    public static synchronized OSDWebClientUtil getInstance() {
        if (instance == null) {
            instance = new OSDWebClientUtil();
        }
        return instance;
    }

    public JSONObject getOSDRODetailsForModify(Long remoteOfficeID) {
        JSONObject details = OSDRemoteOfficeUtil.getInstance().remoteOffices.get(remoteOfficeID);
        return details == null ? new JSONObject() : new JSONObject(details.toString());
    }
}
