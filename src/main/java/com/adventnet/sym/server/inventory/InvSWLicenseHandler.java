/*
 * Stores a software's licence records through plain JDBC on one connection, then recomputes the
 * software's licence total. Each map in the list either inserts a new InvLicenseDetails row, whose
 * generated key is then linked to the software in InvLicenseToSWRel, or updates the existing row
 * by its id. After the loop, one MERGE writes the sum of copies over every licence linked to the
 * software into InvSWLicense. That total covers all linked licences, not only those passed in. The
 * customerID argument is read only by the closing log line.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The licences bought for a software (InvLicenseDetails, InvLicenseToSWRel); the software's
 * licence count (InvSWLicense) is the sum of their copies.
 */
public class InvSWLicenseHandler {

    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Column order shared by the INSERT text, the UPDATE text and the binding loop. Parameter i +
     * 1 takes the map's value under COLUMNS[i], so editing this array changes all three together.
     */
    private static final String[] COLUMNS = {"LICENSENAME", "NO_OF_COPIES", "CUSTOMER_ID", "LICENSED_TO", "PURCHASE_DATE", "EXPIRY_DATE", "REMARKS", "LICENSE_KEY", "LICENSEOWNER"};

    /** Adds each licence (LICENSE_DETAILS_ID null) or updates it, for the software. */
    public void addOrUpdateLicenseInfo(List licenseInfoList, Long softwareID, Long customerID) throws Exception {
        // Every statement runs on this one connection, which try-with-resources closes when the
        // block ends, also on an exception.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (Object item : licenseInfoList) {
                Map license = (Map) item;
                Object licenseID = license.get("LICENSE_DETAILS_ID");
                // With nine columns the INSERT has nine placeholders. The UPDATE reads "SET
                // LICENSENAME = ?, ..., LICENSEOWNER = ? WHERE LICENSE_DETAILS_ID = ?", so the id
                // becomes parameter 10.
                String sql = licenseID == null
                        ? "INSERT INTO InvLicenseDetails (" + String.join(", ", COLUMNS) + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                        : "UPDATE InvLicenseDetails SET " + String.join(" = ?, ", COLUMNS) + " = ? WHERE LICENSE_DETAILS_ID = ?";
                // Naming LICENSE_DETAILS_ID asks the driver to return the key generated by an
                // insert. It is requested for updates too, but read only after inserts.
                try (PreparedStatement statement = connection.prepareStatement(sql, new String[]{"LICENSE_DETAILS_ID"})) {
                    for (int i = 0; i < COLUMNS.length; i++) {
                        statement.setObject(i + 1, license.get(COLUMNS[i]));
                    }
                    if (licenseID != null) {
                        statement.setObject(COLUMNS.length + 1, licenseID);
                    }
                    statement.executeUpdate();
                    if (licenseID == null) {
                        // The new row's generated key replaces the null licenseID, so the link row
                        // below can reference it.
                        try (ResultSet keys = statement.getGeneratedKeys()) {
                            keys.next();
                            licenseID = keys.getLong(1);
                        }
                        // Only a newly inserted licence is linked to the software here. An updated
                        // licence's existing link rows are not touched.
                        try (PreparedStatement link = connection.prepareStatement("INSERT INTO InvLicenseToSWRel (LICENSE_DETAILS_ID, MANAGED_SW_ID) VALUES (?, ?)")) {
                            link.setObject(1, licenseID);
                            link.setLong(2, softwareID);
                            link.executeUpdate();
                        }
                    }
                }
            }
            // One row per SOFTWARE_ID is inserted or overwritten. COALESCE turns the sum into 0
            // when no licence is linked. For example, linked licences of 5 and 3 copies give
            // LICENSE_COUNT 8. It also runs for an empty list.
            try (PreparedStatement statement = connection.prepareStatement(
                    "MERGE INTO InvSWLicense (SOFTWARE_ID, LICENSE_COUNT) KEY (SOFTWARE_ID) SELECT ?, COALESCE(SUM(d.NO_OF_COPIES), 0) FROM InvLicenseDetails d JOIN InvLicenseToSWRel r ON r.LICENSE_DETAILS_ID = d.LICENSE_DETAILS_ID WHERE r.MANAGED_SW_ID = ?")) {
                // The same id fills both the written key and the link filter.
                statement.setLong(1, softwareID);
                statement.setLong(2, softwareID);
                statement.executeUpdate();
            }
        }
        logger.log(Level.INFO, "Licences of software {0} of customer {1} saved", new Object[]{softwareID, customerID});
    }
}
