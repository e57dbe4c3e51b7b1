package com.me.dconpremise.server.admin;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The on-premise server's customers: the server's CustomerInfoUtil with the lookups by name, the
 * creation of a customer and the customers a login holds.
 */
public class CustomerInfoUtil extends com.adventnet.sym.server.admin.CustomerInfoUtil {

    private static Logger logger = Logger.getLogger("SoMLogger");
    private static CustomerInfoUtil customerInfoUtil = null;

    public static synchronized CustomerInfoUtil getInstance() {
        if (customerInfoUtil == null) {
            customerInfoUtil = new CustomerInfoUtil();
        }
        return customerInfoUtil;
    }

    /** The id of the customer of that name (in any case), -1 when there is none. */
    public Long getCustomerId(String customerName) {
        Properties customerInfo = getCustomerInfo(customerName);
        return customerInfo == null ? Long.valueOf(-1L) : (Long) customerInfo.get("CUSTOMER_ID");
    }

    /** The CustomerInfo columns of the customer of that name, null when there is none. */
    public Properties getCustomerInfo(String customerName) {
        for (Properties customer : getCustomerInfoList()) {
            if (customerName != null && customerName.equalsIgnoreCase((String) customer.get("CUSTOMER_NAME"))) {
                return customer;
            }
        }
        return null;
    }

    public List<Long> getAllCustomerIDs() {
        return new ArrayList<>(Arrays.asList(getCustomerIdsFromDB()));
    }

    /**
     * Adds the customer and its default replication policy, which the customer's new remote
     * offices take; returns the new customer's id.
     */
    public Long addCustomer(String customerName, Properties customerInfo) throws Exception {
        long customerID;
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO CustomerInfo (CUSTOMER_NAME, ADDED_TIME) VALUES (?, ?)", new String[]{"CUSTOMER_ID"})) {
                statement.setString(1, customerName);
                statement.setLong(2, System.currentTimeMillis());
                statement.executeUpdate();
                try (ResultSet keys = statement.getGeneratedKeys()) {
                    keys.next();
                    customerID = keys.getLong(1);
                }
            }
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO ReplicationPolicy (CUSTOMER_ID, POLICY_NAME, IS_DEFAULT) VALUES (?, ?, ?)")) {
                statement.setLong(1, customerID);
                statement.setString(2, "Default Policy");
                statement.setBoolean(3, true);
                statement.executeUpdate();
            }
        }
        logger.log(Level.INFO, "Customer {0} added with id {1}", new Object[]{customerName, customerID});
        return customerID;
    }

    /** The customer's root certificate: made by the framework's certificate handling for the customer. */
    public void generateRootCertificateForCustomer(Long customerID) throws Exception {
        com.me.dconpremise.server.util.SecurityUtil.generateCustomerRootCertificate(customerID);
    }

    /**
     * The customers of the login at the scope: 0 all of them, 1 those mapped to the login and
     * not to the help desk integration, 2 those mapped to the login through the help desk
     * integration (IntegratedProductCustomerMapping).
     */
    public List<Long> getCustomerIDsForScope(Long loginID, int scope) {
        List<Long> customerIDs = new ArrayList<>();
        String sql = "SELECT m.CUSTOMER_ID FROM LoginUserCustomerMapping m, AaaLogin l WHERE m.DC_USER_ID = l.USER_ID AND l.LOGIN_ID = ?";
        if (scope == 1) {
            sql += " AND m.CUSTOMER_ID NOT IN (SELECT CUSTOMER_ID FROM IntegratedProductCustomerMapping WHERE IS_ACTIVE = TRUE)";
        } else if (scope == 2) {
            sql += " AND m.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM IntegratedProductCustomerMapping WHERE IS_ACTIVE = TRUE)";
        }
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, loginID);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    customerIDs.add(resultSet.getLong(1));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the customers of login " + loginID, ex);
        }
        return customerIDs;
    }
}
