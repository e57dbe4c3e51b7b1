// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): each branch office's OSD
// settings as the console saved them, kept in memory; no replication policy exists here.
package com.me.osd.server.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class OSDRemoteOfficeUtil {

    private static OSDRemoteOfficeUtil instance = null;
    final Map<Long, JSONObject> remoteOffices = new ConcurrentHashMap<>();

    public static synchronized OSDRemoteOfficeUtil getInstance() {
        if (instance == null) {
            instance = new OSDRemoteOfficeUtil();
        }
        return instance;
    }

    public void addRemoteOfficeMappingForOSD(Long remoteOfficeID, Long customerID, String roDetails, boolean isModified, boolean isOSDEnabled, Long userID) {
        remoteOffices.put(remoteOfficeID, new JSONObject().put("customerID", customerID).put("isOSDEnabled", isOSDEnabled).put("details", roDetails));
    }

    public void deleteRemoteOffice(Long remoteOfficeID) {
        remoteOffices.remove(remoteOfficeID);
    }

    public void invokeReplicationPolicyModification(Long policyID) {
    }

    public List getPolicyAssociatedRemoteOffices(Long policyID) {
        return new ArrayList();
    }

    public void regenerateROConfigJSON() {
    }
}
