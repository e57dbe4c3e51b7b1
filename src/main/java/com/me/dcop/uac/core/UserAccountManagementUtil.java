/*
 * Imports console users from a CSV file one record at a time. processCSVFile checks the headers,
 * then validates each record against the role table, existing logins, existing e-mail addresses
 * and the user limit, and hands each valid record to addUser. addUser writes the user's rows in
 * one transaction, using insert to get each generated key for the next row. A record that fails is
 * collected with a reason key and the import goes on, while an unreadable file or a missing header
 * aborts it with a DCAPIException.
 */
package com.me.dcop.uac.core;

import com.adventnet.db.api.RelationalAPI;
import com.csvreader.CsvReader;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.ems.onpremise.uac.core.CoreUserUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ws.rs.core.Response;

/**
 * Adds console users listed in a CSV file with the columns UserName, Domain (empty or "-" for a
 * local user), Role (the name of a user role) and EmailID (optional).
 */
public class UserAccountManagementUtil {

    private static Logger logger = Logger.getLogger("UserManagementLogger");
    /**
     * Every one of these columns must be in the header row, EmailID included, even though its
     * values may be empty.
     */
    private static final String[] HEADERS = {"UserName", "Domain", "Role", "EmailID"};

    /** {totalCount, successCount, failureCount, failedUsers: [{userName, reason}]} */
    public Map processCSVFile(File userListCSVFile) throws DCAPIException {
        List<Map<String, String>> failedUsers = new ArrayList<>();
        int total = 0;
        CsvReader reader = null;
        try {
            reader = new CsvReader(userListCSVFile.getPath(), ',', StandardCharsets.UTF_8);
            reader.readHeaders();
            for (String header : HEADERS) {
                // The first missing header ends the import with a 400 naming that header, before
                // any record is read.
                if (reader.getIndex(header) < 0) {
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.rest.api.admin.csv_header_missing", header);
                }
            }
            CoreUserUtil coreUserUtil = new CoreUserUtil();
            while (reader.readRecord()) {
                String userName = reader.get("UserName").trim();
                // An empty domain becomes "-", so a blank domain and a dash both mean a local
                // user.
                String domain = reader.get("Domain").trim().isEmpty() ? "-" : reader.get("Domain").trim();
                String emailID = reader.get("EmailID").trim();
                // Every record counts toward the total, failed ones too.
                total++;
                String reason = null;
                Long roleID = getRoleID(reader.get("Role").trim());
                // The checks run in this order, and the first that fails gives the reason: a
                // record with an empty user name and an unknown role is reported only as missing
                // its user name.
                if (userName.isEmpty()) {
                    reason = "dc.rest.api.admin.csv_user_name_missing";
                } else if (roleID == null) {
                    reason = "dc.rest.api.admin.csv_invalid_role";
                } else if (DMUserHandler.getLoginIdForUser(userName, domain) != null) {
                    reason = "dc.rest.api.admin.csv_user_exists";
                } else if (!emailID.isEmpty() && coreUserUtil.isEmailAlreadyExists(emailID, null)) {
                    reason = "ems.admin.admin.email_already_exists";
                } else if (LicenseProvider.getInstance().isUserLimitReached()) {
                    reason = "dc.rest.api.admin.csv_user_limit_reached";
                }
                if (reason != null) {
                    Map<String, String> failed = new HashMap<>();
                    failed.put("userName", userName);
                    failed.put("reason", reason);
                    failedUsers.add(failed);
                } else {
                    try {
                        addUser(userName, domain, roleID, emailID);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "UserMgmt: Exception while adding user " + userName + " from CSV", e);
                        Map<String, String> failed = new HashMap<>();
                        failed.put("userName", userName);
                        failed.put("reason", "dc.rest.api_internal_error");
                        failedUsers.add(failed);
                    }
                }
            }
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.WARNING, "UserMgmt: Exception while importing users from CSV", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("totalCount", total);
        // Success is whatever did not fail: 5 records with 2 failures give successCount 3 and
        // failureCount 2.
        result.put("successCount", total - failedUsers.size());
        result.put("failureCount", failedUsers.size());
        result.put("failedUsers", failedUsers);
        logger.log(Level.INFO, "UserMgmt: CSV import {0}", result);
        return result;
    }

    /**
     * Exact match on UM_ROLE_NAME; the first row found wins, and no row gives null.
     */
    private Long getRoleID(String roleName) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT UM_ROLE_ID FROM UMRole WHERE UM_ROLE_NAME = ?")) {
            statement.setString(1, roleName);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getLong(1) : null;
            }
        }
    }

    /**
     * Inserts one row with the values bound in order and returns the generated key of the named
     * column, which the next insert in addUser uses as its foreign key.
     */
    private static long insert(Connection connection, String sql, String key, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql, new String[]{key})) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                return keys.getLong(1);
            }
        }
    }

    /**
     * emailID must not be null; an empty string means no contact rows.
     */
    public void addUser(String userName, String domain, Long roleID, String emailID) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // Turning auto-commit off makes the user, login, account, role and contact rows one
            // transaction, so a failure midway leaves none of them.
            connection.setAutoCommit(false);
            try {
                long userID = insert(connection, "INSERT INTO AaaUser (FIRST_NAME, STATUS) VALUES (?, ?)", "USER_ID", userName, "ACTIVE");
                long loginID = insert(connection, "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) VALUES (?, ?, ?)", "LOGIN_ID", userID, userName, domain);
                long accountID = insert(connection, "INSERT INTO AaaAccount (LOGIN_ID) VALUES (?)", "ACCOUNT_ID", loginID);
                try (PreparedStatement statement = connection.prepareStatement("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) VALUES (?, ?)")) {
                    statement.setLong(1, loginID);
                    statement.setLong(2, roleID);
                    statement.executeUpdate();
                }
                // Grants every Aaa role linked to the chosen role through UMRoleAaaRoleRel; a role
                // with no linked rows grants none and raises no error.
                try (PreparedStatement statement = connection.prepareStatement(
                        "INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) SELECT ?, ROLE_ID FROM UMRoleAaaRoleRel WHERE UM_ROLE_ID = ?")) {
                    statement.setLong(1, accountID);
                    statement.setLong(2, roleID);
                    statement.executeUpdate();
                }
                if (!emailID.isEmpty()) {
                    long contactID = insert(connection, "INSERT INTO AaaContactInfo (EMAILID) VALUES (?)", "CONTACTINFO_ID", emailID);
                    try (PreparedStatement statement = connection.prepareStatement("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)")) {
                        statement.setLong(1, userID);
                        statement.setLong(2, contactID);
                        statement.executeUpdate();
                    }
                }
                connection.commit();
            } catch (Exception e) {
                // Undoes every insert of this call and rethrows, so processCSVFile records the
                // user as failed.
                connection.rollback();
                throw e;
            } finally {
                // Auto-commit is restored on success and failure alike, before the connection is
                // closed.
                connection.setAutoCommit(true);
            }
        }
    }
}
