/*
 * Reads and writes console user data with SQL over connections from RelationalAPI, each method
 * opening and closing its own connection. isEmailAlreadyExists and getAdminRoleIds only query;
 * updateUserModificationDetails updates the audit row of a login and inserts one when none exists;
 * notifyAdminOverUserCreation queues one mail to all administrator addresses and logs any failure
 * rather than throwing. No state is shared apart from the logger.
 */
package com.me.ems.onpremise.uac.core;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Console users of the on-premise server: e-mail uniqueness, who created and last changed a
 * user, the administrator roles, and the mail to administrators about a new user.
 */
public class CoreUserUtil {

    private static Logger logger = Logger.getLogger("UserManagementLogger");

    /** True when a user other than the given login already has this e-mail address. */
    public boolean isEmailAlreadyExists(String emailId, Long loginID) throws Exception {
        String sql = "SELECT COUNT(*) FROM AaaContactInfo c JOIN AaaUserContactInfo uc ON uc.CONTACTINFO_ID = c.CONTACTINFO_ID"
                + " JOIN AaaLogin l ON l.USER_ID = uc.USER_ID WHERE LOWER(c.EMAILID) = LOWER(?) AND l.LOGIN_ID <> ?";
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, emailId);
            // A null login becomes -1, because "<> NULL" would exclude every row; with -1, every
            // login holding the address counts, so long as no login has ID -1.
            statement.setLong(2, loginID == null ? -1L : loginID);
            try (ResultSet resultSet = statement.executeQuery()) {
                // COUNT(*) returns one row; the next() guard only protects against an empty
                // result.
                return resultSet.next() && resultSet.getLong(1) > 0;
            }
        }
    }

    /** Records the user who created (isNewUser) or last changed the given login, and when. */
    public static void updateUserModificationDetails(Long loginID, Long modifierUserID, boolean isNewUser) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            int updated;
            try (PreparedStatement update = connection.prepareStatement(
                    "UPDATE UserModificationDetails SET MODIFIED_BY = ?, MODIFIED_TIME = ?" + (isNewUser ? ", CREATED_BY = ?" : "") + " WHERE LOGIN_ID = ?")) {
                // The running index keeps placeholders in step with the SQL: for a new user, login
                // ID is parameter 4, otherwise parameter 3.
                int index = 1;
                update.setLong(index++, modifierUserID);
                update.setLong(index++, System.currentTimeMillis());
                if (isNewUser) {
                    update.setLong(index++, modifierUserID);
                }
                update.setLong(index, loginID);
                updated = update.executeUpdate();
            }
            // No row matched, so the login has no record yet and one is inserted on the same
            // connection.
            if (updated == 0) {
                try (PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO UserModificationDetails (LOGIN_ID, CREATED_BY, MODIFIED_BY, MODIFIED_TIME) VALUES (?, ?, ?, ?)")) {
                    insert.setLong(1, loginID);
                    if (isNewUser) {
                        insert.setLong(2, modifierUserID);
                    } else {
                        // When the login is only being changed, its creator is unknown, so
                        // CREATED_BY is stored as NULL.
                        insert.setNull(2, java.sql.Types.BIGINT);
                    }
                    insert.setLong(3, modifierUserID);
                    insert.setLong(4, System.currentTimeMillis());
                    insert.executeUpdate();
                }
            }
        }
    }

    /** IDs (as text) of the user roles that grant Common_Admin, the administrator roles. */
    public static List<String> getAdminRoleIds() throws Exception {
        List<String> roleIds = new ArrayList<>();
        // Administrator roles are the user roles linked, through UMRoleAaaRoleRel, to the AaaRole
        // named Common_Admin.
        String sql = "SELECT rel.UM_ROLE_ID FROM UMRoleAaaRoleRel rel JOIN AaaRole r ON r.ROLE_ID = rel.ROLE_ID WHERE r.NAME = ?";
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, "Common_Admin");
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    roleIds.add(String.valueOf(resultSet.getLong(1)));
                }
            }
        }
        return roleIds;
    }

    /** Mails the administrators that the user of notifyDetails (NAME, domainName) was added. */
    public void notifyAdminOverUserCreation(Map notifyDetails) {
        try {
            List<String> adminMails = DMUserHandler.getAdminUsersEmails();
            // With no administrator address there is no one to mail, so the method logs and
            // returns.
            if (adminMails.isEmpty()) {
                logger.log(Level.INFO, "No administrator e-mail address; no mail about the new user");
                return;
            }
            Hashtable<String, String> sender = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails();
            // currentUserID must be a Long; another type throws ClassCastException, which the
            // catch below logs. Without it, the creator appears as "-".
            Long creatorID = (Long) notifyDetails.get("currentUserID");
            String creatorName = creatorID == null ? "-" : DMUserHandler.getUserName(DMUserHandler.getLoginIdForUserId(creatorID));
            // All administrator addresses are joined with commas into one mail, not one mail each.
            MailDetails mail = new MailDetails(sender.get("mail.fromAddress"), String.join(",", adminMails));
            mail.senderDisplayName = sender.get("mail.fromName");
            mail.subject = I18N.getMsg("ems.admin.admin.user_added.mail.subject", new Object[0]);
            mail.bodyContent = I18N.getMsg("ems.admin.admin.user_added.mail.message",
                    new Object[]{notifyDetails.get("NAME"), notifyDetails.get("domainName"), creatorName});
            ApiFactoryProvider.getMailSettingAPI().addToMailQueue(mail, 0);
        } catch (Exception e) {
            // Every failure ends here, so the method never throws to its caller.
            logger.log(Level.WARNING, "Exception while mailing the administrators about a new user", e);
        }
    }
}
