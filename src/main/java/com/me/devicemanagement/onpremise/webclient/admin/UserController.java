package com.me.devicemanagement.onpremise.webclient.admin;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Console users as the web client manages them.
 */
public class UserController {

    private static final Logger LOGGER = Logger.getLogger("UserManagementLogger");

    /**
     * The directory domains users can sign in with (managed Active Directory domains): NetBIOS
     * name to DNS name; null when there are none.
     */
    public static TreeMap<String, String> getADDomainNamesForLoginPage() {
        String sql = "SELECT r.NAME, d.AD_DOMAIN_NAME FROM ManagedDomain d JOIN Resource r ON r.RESOURCE_ID = d.RESOURCE_ID WHERE d.IS_AD_DOMAIN = ?";
        TreeMap<String, String> domains = new TreeMap<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setBoolean(1, true);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    domains.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the directory domains", e);
        }
        return domains.isEmpty() ? null : domains;
    }
}
