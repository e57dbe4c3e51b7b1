// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): a deployment is known by
// the boot resource (MAC address and boot time) that OSDUtil registered for it.
package com.me.osd.server.util;

public class OSDDeploymentUtil {

    private static OSDDeploymentUtil instance = null;

    public static synchronized OSDDeploymentUtil getInstance() {
        if (instance == null) {
            instance = new OSDDeploymentUtil();
        }
        return instance;
    }

    /** The deployment of the machine booted at that time; null when none. */
    public Long getDeploymentID(Long timestamp, String macAddress, Long deploymentID, String deploymentName) {
        return OSDUtil.getInstance().bootResources.get(OSDUtil.bootKey(macAddress, timestamp));
    }
}
