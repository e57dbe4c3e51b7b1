package com.me.dconpremise.webclient.sdp.util;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Console users that come from the integrated help desk: a help desk technician is a console
 * user with an IntegratedApplicationUsers row, STATUS 1 while hidden from the user
 * administration and 2 once shown there.
 */
public class DCRequestHandlerUtil {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static final int HIDDEN_USER = 1;
    private static final int ACTIVE_USER = 2;
    private static DCRequestHandlerUtil instance = null;

    public DCRequestHandlerUtil() {
    }

    public static synchronized DCRequestHandlerUtil getInstance() {
        if (instance == null) {
            instance = new DCRequestHandlerUtil();
        }
        return instance;
    }

    /** Sets the user's account status and whether the help desk user stays hidden. */
    public void changeSDPUser(Long loginID, String status, boolean isHiddenUser, String domainName) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(
                    "UPDATE AaaUser SET STATUS = ? WHERE USER_ID = (SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?)")) {
                statement.setString(1, status);
                statement.setLong(2, loginID);
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement(
                    "UPDATE IntegratedApplicationUsers SET STATUS = ? WHERE LOGIN_ID = ?")) {
                statement.setInt(1, isHiddenUser ? HIDDEN_USER : ACTIVE_USER);
                statement.setLong(2, loginID);
                statement.executeUpdate();
            }
        }
        logger.log(Level.INFO, "Help desk user {0} set to {1}, hidden: {2}", new Object[]{loginID, status, isHiddenUser});
    }

    /** Gives the help desk user the user role roleID and the e-mail address emailID. */
    public void modifyHiddenRole(Long loginID, String status, String roleID, String emailID, boolean isHiddenUser) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            long umRoleID = Long.parseLong(roleID);
            try (PreparedStatement statement = connection.prepareStatement("MERGE INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) KEY (LOGIN_ID) VALUES (?, ?)")) {
                statement.setLong(1, loginID);
                statement.setLong(2, umRoleID);
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement(
                    "DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID IN (SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID = ?)")) {
                statement.setLong(1, loginID);
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID)"
                    + " SELECT a.ACCOUNT_ID, rel.ROLE_ID FROM AaaAccount a, UMRoleAaaRoleRel rel WHERE a.LOGIN_ID = ? AND rel.UM_ROLE_ID = ?")) {
                statement.setLong(1, loginID);
                statement.setLong(2, umRoleID);
                statement.executeUpdate();
            }
            Long userID = null;
            try (PreparedStatement statement = connection.prepareStatement("SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?")) {
                statement.setLong(1, loginID);
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        userID = resultSet.getLong(1);
                    }
                }
            }
            int updated;
            try (PreparedStatement statement = connection.prepareStatement("UPDATE AaaContactInfo SET EMAILID = ?"
                    + " WHERE CONTACTINFO_ID IN (SELECT CONTACTINFO_ID FROM AaaUserContactInfo WHERE USER_ID = ?)")) {
                statement.setString(1, emailID);
                statement.setLong(2, userID);
                updated = statement.executeUpdate();
            }
            if (updated == 0) {
                long contactID;
                try (PreparedStatement statement = connection.prepareStatement("INSERT INTO AaaContactInfo (EMAILID) VALUES (?)", new String[]{"CONTACTINFO_ID"})) {
                    statement.setString(1, emailID);
                    statement.executeUpdate();
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        keys.next();
                        contactID = keys.getLong(1);
                    }
                }
                try (PreparedStatement statement = connection.prepareStatement("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)")) {
                    statement.setLong(1, userID);
                    statement.setLong(2, contactID);
                    statement.executeUpdate();
                }
            }
        }
        changeSDPUser(loginID, status, isHiddenUser, null);
    }
}
