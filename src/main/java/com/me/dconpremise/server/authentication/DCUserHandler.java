/*
 * Finds console logins and removes a user together with its dependent rows, using plain SQL on one
 * connection. deleteUser reads the user id first, runs the dependent deletes before the login row,
 * and removes the AaaUser row last. The earlier statements reach their rows through AaaLogin, and
 * the user id can no longer be found once the login row is gone.
 */
package com.me.dconpremise.server.authentication;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The on-premise server's console users: their logins, and the removal of a user with what
 * belongs to it.
 */
public class DCUserHandler {

    private static Logger logger = Logger.getLogger("UserManagementLogger");
    private static DCUserHandler dcUserHandler = null;

    public static synchronized DCUserHandler getInstance() {
        if (dcUserHandler == null) {
            dcUserHandler = new DCUserHandler();
        }
        return dcUserHandler;
    }

    /** The AaaLogin rows of the login name (in any case) in the domain (a local user when null). */
    public static DataObject getLoginDO(String loginName, String domainName) throws Exception {
        // A null domain is looked up as -.
        Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName == null ? "-" : domainName, QueryConstants.EQUAL, false));
        return DataAccess.get("AaaLogin", criteria);
    }

    /**
     * Removes the user of userDetails' loginID: its login, account, roles, contact, customer
     * mappings and help desk rows. True when the user was there and is removed.
     */
    public boolean deleteUser(JSONObject userDetails) {
        // This read happens before the try, so userDetails without a numeric loginID throws a
        // JSONException to the caller instead of returning false.
        Long loginID = userDetails.getLong("loginID");
        // Order matters: role grants go before their accounts, contact details before the mapping
        // that links them, and every statement that filters through AaaLogin runs before AaaLogin
        // itself is deleted.
        String[] statements = {
            "DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID = ?)",
            "DELETE FROM AaaAccount WHERE LOGIN_ID = ?",
            "DELETE FROM UsersRoleMapping WHERE LOGIN_ID = ?",
            "DELETE FROM LoginUserCustomerMapping WHERE DC_USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?)",
            "DELETE FROM AaaContactInfo WHERE CONTACTINFO_ID IN (SELECT c.CONTACTINFO_ID FROM AaaUserContactInfo c, AaaLogin l WHERE c.USER_ID = l.USER_ID AND l.LOGIN_ID = ?)",
            "DELETE FROM AaaUserContactInfo WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?)",
            "DELETE FROM IntegratedApplicationUsers WHERE LOGIN_ID = ?",
            "DELETE FROM DCAaaLogin WHERE LOGIN_ID = ?",
            "DELETE FROM AaaLogin WHERE LOGIN_ID = ?"
        };
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            Long userID = null;
            try (PreparedStatement query = connection.prepareStatement("SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?")) {
                query.setLong(1, loginID);
                try (ResultSet resultSet = query.executeQuery()) {
                    if (resultSet.next()) {
                        userID = resultSet.getLong(1);
                    }
                }
            }
            int removed = 0;
            for (String sql : statements) {
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    statement.setLong(1, loginID);
                    // Overwritten by each statement, so after the loop it holds the AaaLogin
                    // delete count, and the result is true only when a login row was actually
                    // removed.
                    removed = statement.executeUpdate();
                }
            }
            // An unknown login leaves userID null, so no AaaUser row is touched.
            if (userID != null) {
                try (PreparedStatement statement = connection.prepareStatement("DELETE FROM AaaUser WHERE USER_ID = ?")) {
                    statement.setLong(1, userID);
                    statement.executeUpdate();
                }
            }
            logger.log(Level.INFO, "User of login {0} deleted: {1}", new Object[]{loginID, removed > 0});
            return removed > 0;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while deleting the user of login " + loginID, ex);
            return false;
        }
    }
}
