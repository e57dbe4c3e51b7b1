// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): the computers being
// imaged that ask this server for their agent keys. An OSD resource is a named computer of a
// domain; a boot resource is a machine booted from the deployment media, known by its MAC address
// and boot time. Both are kept in memory with ids of their own. No deployment, share or secure
// communication setting of the add-on exists here.
package com.me.osd.server.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OSDUtil {

    private static final Logger LOGGER = Logger.getLogger("OSDLogger");
    private static OSDUtil instance = null;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<String, Long> resources = new ConcurrentHashMap<>();
    final Map<String, Long> bootResources = new ConcurrentHashMap<>();

    public static synchronized OSDUtil getInstance() {
        if (instance == null) {
            instance = new OSDUtil();
        }
        return instance;
    }

    private static String resourceKey(String computerName, String domainName, Long customerID) {
        return (computerName + "\\" + domainName).toLowerCase() + "@" + customerID;
    }

    static String bootKey(String macAddress, Long timestamp) {
        return String.valueOf(macAddress).toUpperCase() + "@" + timestamp;
    }

    public Long addOSDResource(String computerName, String domainName, Long remoteOfficeID, int resourceType, Long customerID) {
        Long id = resources.computeIfAbsent(resourceKey(computerName, domainName, customerID), key -> nextId.getAndIncrement());
        LOGGER.log(Level.INFO, "OSD resource {0} of {1} in branch {2}: {3}", new Object[]{computerName, domainName, remoteOfficeID, id});
        return id;
    }

    public Long getOSDResourceID(String computerName, String domainName, Long customerID) {
        return resources.get(resourceKey(computerName, domainName, customerID));
    }

    public Long addOSDBootResource(String macAddress, Long timestamp, Long remoteOfficeID, Long customerID) {
        Long id = bootResources.computeIfAbsent(bootKey(macAddress, timestamp), key -> nextId.getAndIncrement());
        LOGGER.log(Level.INFO, "OSD boot resource {0} ({1}) in branch {2}: {3}", new Object[]{macAddress, timestamp, remoteOfficeID, id});
        return id;
    }

    public void dcServerInfoModified(Long customerID) {
        LOGGER.log(Level.INFO, "Server details changed for customer {0}", customerID);
    }

    public boolean getSecureCommunicationStatus() {
        return false;
    }

    public boolean removeDomainFromOSD(String domainName, Long customerID) {
        return false;
    }

    public void updateCommunicationMETrack(boolean isOSD, int moduleID, int errorCode, long osdResourceID, long branchOfficeID, long customerID) {
        LOGGER.log(Level.FINE, "OSD communication {0} error {1} of {2}", new Object[]{moduleID, errorCode, osdResourceID});
    }

    public void updateTCEnabledOrEnforcedStatus() {
    }
}
