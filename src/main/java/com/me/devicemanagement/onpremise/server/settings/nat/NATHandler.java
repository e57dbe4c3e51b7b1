/*
 * Reads and writes the first NATSettings row through the persistence layer. setNATvaluesInForm
 * merges its values with the local host name and the configured ports. saveNATsettings adds or
 * updates the row and reports the result as a NATObject. checkIsNATUpdateSafe compares a new
 * address with the saved one and with the managed computer count. The address helpers test whether
 * text is a literal IP and whether it is public, and the secondary server checks build on them.
 */
package com.me.devicemanagement.onpremise.server.settings.nat;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The NAT settings (NATSettings: the public address and ports agents outside the network reach
 * the server by) and the checks before they change.
 */
public class NATHandler {
    private static final Logger LOGGER = Logger.getLogger(NATHandler.class.getName());
    private static NATHandler natHandler = null;
    public static final String UPDATE_SAFE = "update_safe";
    public static final String UPDATE_NOT_SAFE = "update_not_safe";
    /**
     * These columns are copied between the row, forms and maps; NAT_ADDRESS is text and the other
     * four are integer ports.
     */
    private static final String[] NAT_COLUMNS = {"NAT_ADDRESS", "NAT_HTTPS_PORT", "NAT_CHAT_PORT", "NAT_NS_PORT", "NAT_RDS_HTTPS_PORT"};

    public static synchronized NATHandler getInstance() {
        if (natHandler == null) {
            natHandler = new NATHandler();
        }
        return natHandler;
    }

    private Row getNATRow() throws Exception {
        DataObject dobj = SyMUtil.getPersistence().get("NATSettings", (Criteria) null);
        // Null when the table is empty, which callers treat as nothing saved yet.
        return dobj.isEmpty() ? null : dobj.getFirstRow("NATSettings");
    }

    /** Fills the form with the saved NAT values and the server's own address and ports. */
    public HashMap setNATvaluesInForm(HashMap form) throws Exception {
        Row row = getNATRow();
        for (String column : NAT_COLUMNS) {
            // With no saved row, every NAT key is still put and mapped to null.
            form.put(column, row == null ? null : row.get(column));
        }
        form.put("SERVER_ADDRESS", InetAddress.getLocalHost().getHostName());
        form.put("HTTPS_PORT", SyMUtil.getProductSettingsProperty("https.port", null));
        form.put("CHAT_PORT", SyMUtil.getProductSettingsProperty("chat.port", null));
        form.put("NS_PORT", SyMUtil.getProductSettingsProperty("ns.port", null));
        form.put("RDS_PORT", SyMUtil.getProductSettingsProperty("rds.port", null));
        return form;
    }

    /** Saves the NAT address and ports (keys as NAT_COLUMNS). */
    public NATObject saveNATsettings(HashMap natDetails) throws Exception {
        Row row = getNATRow();
        DataObject dobj = new WritableDataObject();
        boolean isNew = row == null;
        if (isNew) {
            row = new Row("NATSettings");
        }
        for (String column : NAT_COLUMNS) {
            if (natDetails.containsKey(column)) {
                Object value = natDetails.get(column);
                // Only keys present in the map change, so a partial map leaves the other columns
                // as saved. A port given as text is parsed, for example "8443" becomes 8443; a
                // non-numeric value throws NumberFormatException before anything is written.
                row.set(column, value == null || column.equals("NAT_ADDRESS") ? value : Integer.valueOf(String.valueOf(value)));
            }
        }
        if (isNew) {
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        } else {
            // For an update, the table is fetched again and the changed row is applied to that
            // DataObject, because the empty WritableDataObject holds no row to update.
            dobj = SyMUtil.getPersistence().get("NATSettings", (Criteria) null);
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
        }
        NATObject nat = new NATObject();
        nat.givenNATAddress = (String) row.get("NAT_ADDRESS");
        // natPorts is a shallow copy of the submitted map, NAT_ADDRESS included, not of the stored
        // row.
        nat.natPorts = new HashMap(natDetails);
        nat.statusOnSavingNATdetails = "success";
        return nat;
    }

    public NATObject saveNATSettingsForSDP(HashMap natDetails) throws Exception {
        return saveNATsettings(natDetails);
    }

    public void invokeNATChangedListeners(NATObject nat) {
        LOGGER.log(Level.INFO, "NAT settings changed: address {0}, ports {1}", new Object[]{nat.givenNATAddress, nat.natPorts});
    }

    /**
     * A new NAT address is safe to set while no computer is managed, or when it is the address
     * already saved; otherwise agents outside the network would lose the server.
     */
    public String checkIsNATUpdateSafe(NATObject nat) {
        try {
            Row row = getNATRow();
            String savedAddress = row == null ? null : (String) row.get("NAT_ADDRESS");
            // Safe when nothing is saved yet or the address matches ignoring case; the managed
            // computer count is queried only when both of those tests fail.
            if (savedAddress == null || savedAddress.equalsIgnoreCase(nat.givenNATAddress)
                    || LicenseProvider.getInstance().getDCLicenseAPI().getManagedComputersCount(false) == 0) {
                return UPDATE_SAFE;
            }
        } catch (Exception ex) {
            // Any persistence or license error falls through to UPDATE_NOT_SAFE.
            LOGGER.log(Level.WARNING, "Exception while checking whether the NAT address can change", ex);
        }
        return UPDATE_NOT_SAFE;
    }

    /** The failover secondary server's address (ServerParameter SECONDARY_SERVER_IP); none here by default. */
    private String getSecondaryServerIP() {
        return SyMUtil.getServerParameter("SECONDARY_SERVER_IP");
    }

    public boolean isSecondaryPublic() {
        String secondaryIP = getSecondaryServerIP();
        // False when no secondary address is set or it is not a public literal IP.
        return secondaryIP != null && isValidPublicIP(secondaryIP);
    }

    public boolean isSecondaryIPMismatchWithNatAddress(String natAddress) {
        String secondaryIP = getSecondaryServerIP();
        // A missing secondary address counts as no mismatch.
        return secondaryIP != null && !secondaryIP.equalsIgnoreCase(natAddress);
    }

    /** Whether the text is an IPv4 or IPv6 address (not a host name). */
    public boolean isIP(String address) {
        if (address == null) {
            return false;
        }
        if (address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : address.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        // Anything else counts as IPv6 only when it has a colon and contains nothing but hex
        // digits, colons and dots.
        return address.contains(":") && address.matches("[0-9a-fA-F:.]+");
    }

    /** Whether the IP address is reachable from the internet (not private, loopback, link-local ...). */
    public boolean isValidPublicIP(String address) {
        try {
            if (!isIP(address)) {
                return false;
            }
            InetAddress ip = InetAddress.getByName(address);
            return !(ip.isSiteLocalAddress() || ip.isLoopbackAddress() || ip.isLinkLocalAddress()
                    || ip.isAnyLocalAddress() || ip.isMulticastAddress());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read IP address " + address, ex);
            return false;
        }
    }
}
