/*
 * Stores and reads the client certificates issued to OS-deployment agents in the
 * OSDClientCertificate table, keyed by OSD resource id and deployment id, with plain JDBC through
 * RelationalAPI connections. Serial numbers are also held in a concurrent in-memory map keyed by
 * resource and deployment. A bulk load fills the map from the table, the serial lookup falls back
 * to the table on a miss and caches a hit, and a successful serial update refreshes the entry.
 * Certificates themselves are always read from the table. A null id becomes -1 in both the map key
 * and the SQL parameters.
 */
package com.me.osdonpremise.server.certificate.client;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client certificates issued to the OS-deployment agents, by OSD resource and deployment
 * (OSDClientCertificate), with their serial numbers held in memory for the request checks.
 */
public class OSDClientCertificateUtil {

    private static Logger logger = Logger.getLogger("AgentServerAuthLogger");
    private static OSDClientCertificateUtil instance = null;
    /**
     * The singleton's one map, shared by every caller; ConcurrentHashMap lets loads, lookups and
     * updates run from different threads.
     */
    private final Map<String, String> serialNumbers = new ConcurrentHashMap<>();

    public static synchronized OSDClientCertificateUtil getInstance() {
        if (instance == null) {
            instance = new OSDClientCertificateUtil();
        }
        return instance;
    }

    /**
     * Worked example: (12, 5) gives "12:5" and (12, null) gives "12:-1". String and Long ids give
     * the same key, so a serial put by updateSerialNumberForOSD with Longs is found by
     * getSerialNumberOfOSDResourceCertificate with Strings.
     */
    private static String key(Object osdResourceID, Object deploymentID) {
        return (osdResourceID == null ? "-1" : osdResourceID.toString()) + ":" + (deploymentID == null ? "-1" : deploymentID.toString());
    }

    /** Reads the serial numbers of all issued certificates into memory. */
    public void storeAllTheClientCertFingerPrintToReddisAndMap() {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT OSD_RESOURCE_ID, DEPLOYMENT_ID, SERIAL_NUMBER FROM OSDClientCertificate WHERE SERIAL_NUMBER IS NOT NULL");
             ResultSet resultSet = statement.executeQuery()) {
            // The map is cleared only after the query has returned, so a failure to connect or
            // query keeps the previous entries; rows without a serial are excluded by the WHERE
            // clause.
            serialNumbers.clear();
            while (resultSet.next()) {
                serialNumbers.put(key(resultSet.getObject(1), resultSet.getObject(2)), resultSet.getString(3));
            }
            logger.log(Level.INFO, "Serial numbers of {0} OSD client certificates read", serialNumbers.size());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the OSD client certificates", ex);
        }
    }

    /** The serial number of the certificate issued for the OSD resource or deployment; null when none. */
    public String getSerialNumberOfOSDResourceCertificate(String osdResourceID, String deploymentID) {
        // A cache hit returns without touching the database; a cached serial is not checked again
        // against the table.
        String cached = serialNumbers.get(key(osdResourceID, deploymentID));
        if (cached != null) {
            return cached;
        }
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT SERIAL_NUMBER FROM OSDClientCertificate WHERE OSD_RESOURCE_ID = ? AND DEPLOYMENT_ID = ?")) {
            // The string ids are parsed as longs; a non-numeric id throws NumberFormatException,
            // which the catch below logs before null is returned.
            statement.setLong(1, osdResourceID == null ? -1L : Long.parseLong(osdResourceID));
            statement.setLong(2, deploymentID == null ? -1L : Long.parseLong(deploymentID));
            try (ResultSet resultSet = statement.executeQuery()) {
                // Only a non-null serial is cached and returned. No row, or a row without a
                // serial, gives null, and that miss is not cached, so the next call queries again.
                if (resultSet.next() && resultSet.getString(1) != null) {
                    serialNumbers.put(key(osdResourceID, deploymentID), resultSet.getString(1));
                    return resultSet.getString(1);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the OSD client certificate of " + osdResourceID, ex);
        }
        return null;
    }
    /** Whether a certificate was issued for the OSD resource and deployment. */
    public boolean isCertificateIssued(Long osdResourceID, Long deploymentID) throws Exception {
        // Issued means a non-null CERTIFICATE value. A database failure is logged inside
        // getIssuedCertificate and reported here as not issued.
        return getIssuedCertificate(osdResourceID, deploymentID) != null;
    }

    /** The certificate issued for the OSD resource and deployment; null when none. */
    public String getIssuedCertificate(Long osdResourceID, Long deploymentID) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT CERTIFICATE FROM OSDClientCertificate WHERE OSD_RESOURCE_ID = ? AND DEPLOYMENT_ID = ?")) {
            statement.setLong(1, osdResourceID == null ? -1L : osdResourceID);
            statement.setLong(2, deploymentID == null ? -1L : deploymentID);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the OSD client certificate of " + osdResourceID, ex);
        }
        return null;
    }

    /** Keeps the agent's signing request and the certificate issued for it. */
    public void addOrUpdateCertificateDetails(Long osdResourceID, Long deploymentID, String csr, String certificate) throws Exception {
        // MERGE with KEY inserts the pair or overwrites CSR and CERTIFICATE on its existing row,
        // so there is one row per resource and deployment. SERIAL_NUMBER is not set and the serial
        // map is left as it is; updateSerialNumberForOSD sets the serial. Unlike the other
        // methods, failures here propagate to the caller.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "MERGE INTO OSDClientCertificate (OSD_RESOURCE_ID, DEPLOYMENT_ID, CSR, CERTIFICATE) KEY (OSD_RESOURCE_ID, DEPLOYMENT_ID) VALUES (?, ?, ?, ?)")) {
            statement.setLong(1, osdResourceID == null ? -1L : osdResourceID);
            statement.setLong(2, deploymentID == null ? -1L : deploymentID);
            statement.setString(3, csr);
            statement.setString(4, certificate);
            statement.executeUpdate();
        }
    }

    /** Keeps the serial number of the certificate issued for the OSD resource and deployment. */
    public void updateSerialNumberForOSD(Long osdResourceID, Long deploymentID, String serialNumber) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "UPDATE OSDClientCertificate SET SERIAL_NUMBER = ? WHERE OSD_RESOURCE_ID = ? AND DEPLOYMENT_ID = ?")) {
            statement.setString(1, serialNumber);
            statement.setLong(2, osdResourceID == null ? -1L : osdResourceID);
            statement.setLong(3, deploymentID == null ? -1L : deploymentID);
            // The map is updated only when a row changed, so a serial for a pair with no stored
            // certificate row is neither saved nor cached. Failures are logged, not thrown.
            if (statement.executeUpdate() > 0) {
                serialNumbers.put(key(osdResourceID, deploymentID), serialNumber);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while storing the OSD client certificate serial of " + osdResourceID, ex);
        }
    }
}
