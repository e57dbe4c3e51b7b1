/*
 * Answers user, login, account and role questions by chaining single-table reads: getValues
 * fetches the matching rows through the persistence layer and collects one column, and getValue
 * keeps the first value or null. Role checks follow login to account to AaaAuthorizedRole to
 * AaaRole names, while the user role follows login to UsersRoleMapping to UMRole. Methods without
 * a throws clause log failures and return null, false or an empty result; the others pass the
 * exception on. Only userLastLogonDetails uses plain SQL, joining accounts to their status rows in
 * one query.
 */
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's users: a user (AaaUser) signs in with a login (AaaLogin: NAME, DOMAINNAME) that has
 * an account (AaaAccount); the account holds the fine-grained roles (AaaAuthorizedRole to AaaRole)
 * and the login one user role (UsersRoleMapping to UMRole, e.g. "Administrator").
 */
public class DMUserHandler {
    private static final Logger LOGGER = Logger.getLogger(DMUserHandler.class.getName());
    public static final String ADMINISTRATOR_ROLE = "Administrator";
    public static final String ALL_MANAGED_COMPUTER_ROLE = "All_Managed_Computer";

    /**
     * Every lookup in this class is an equality match built here on one column of one table.
     */
    private static Criteria equal(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    private static List getValues(String table, Criteria criteria, String column) throws Exception {
        DataObject dobj = SyMUtil.getPersistence().get(table, criteria);
        return DBUtil.getColumnValuesAsList(dobj.getRows(table), column);
    }

    /**
     * When several rows match, only the first value is kept and the rest are ignored; no match
     * gives null rather than an exception.
     */
    private static Object getValue(String table, Criteria criteria, String column) throws Exception {
        List values = getValues(table, criteria, column);
        return values.isEmpty() ? null : values.get(0);
    }

    // ---- the current login ----

    public static Long getLoginId() {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
    }

    // ---- logins and users ----

    public static Long getLoginIdForUser(String loginName, String domainName) {
        try {
            Criteria criteria = equal("AaaLogin", "NAME", loginName);
            // The domain is added to the filter only when it is a real value; null, empty or "-"
            // search the name across all domains and the first matching login wins, e.g. ("admin",
            // "-") matches on NAME alone.
            if (domainName != null && !domainName.isEmpty() && !"-".equals(domainName)) {
                criteria = criteria.and(equal("AaaLogin", "DOMAINNAME", domainName));
            }
            return (Long) getValue("AaaLogin", criteria, "LOGIN_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the login of " + loginName, ex);
            return null;
        }
    }

    /** The login of the name when its user is active (AaaUser STATUS "ACTIVE"); else null. */
    public static Long getLoginIdForUserIfActive(String loginName, String domainName) {
        Long loginId = getLoginIdForUser(loginName, domainName);
        if (loginId == null) {
            return null;
        }
        try {
            // STATUS goes through String.valueOf before a case-insensitive compare, so a missing
            // user row (status null becomes "null") or any state other than ACTIVE gives null.
            Object status = getValue("AaaUser", equal("AaaUser", "USER_ID", getUserID(loginId)), "STATUS");
            return "ACTIVE".equalsIgnoreCase(String.valueOf(status)) ? loginId : null;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the state of login " + loginId, ex);
            return null;
        }
    }

    public static Long getLoginIdForUserId(Long userId) {
        try {
            return (Long) getValue("AaaLogin", equal("AaaLogin", "USER_ID", userId), "LOGIN_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the login of user " + userId, ex);
            return null;
        }
    }

    /** The user of the login; null when unknown or unreadable. */
    public static Long getUserIdForLoginId(Long loginId) {
        try {
            // Wraps the throwing getUserID so that a read failure becomes null, the same answer as
            // an unknown login.
            return getUserID(loginId);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the user of login " + loginId, ex);
            return null;
        }
    }

    /**
     * Throws on a read failure but returns null when no login row matches.
     */
    public static Long getUserID(Long loginId) throws Exception {
        return (Long) getValue("AaaLogin", equal("AaaLogin", "LOGIN_ID", loginId), "USER_ID");
    }

    /** The user of the login name (any domain). */
    public static Long getUserID(String loginName) throws Exception {
        // When the same name exists in several domains, the user of the first matching row is
        // returned.
        return (Long) getValue("AaaLogin", equal("AaaLogin", "NAME", loginName), "USER_ID");
    }

    /**
     * Same answer as getUserID(Long).
     */
    public static Long getDCUserID(Long loginId) throws Exception {
        return getUserID(loginId);
    }

    public static String getUserName(Long loginId) {
        try {
            return (String) getValue("AaaLogin", equal("AaaLogin", "LOGIN_ID", loginId), "NAME");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the user name of login " + loginId, ex);
            return null;
        }
    }

    /** NAME, DOMAINNAME, LOGIN_ID and USER_ID of the login. */
    public static Map<String, Object> getLoginDetails(Long loginId) throws Exception {
        Map<String, Object> details = new HashMap<String, Object>();
        // An unknown login gives an empty map, not null; a column with no value is put with a null
        // value.
        Row row = DBUtil.getRowFromDB("AaaLogin", "LOGIN_ID", loginId);
        if (row != null) {
            for (String column : new String[]{"LOGIN_ID", "USER_ID", "NAME", "DOMAINNAME"}) {
                details.put(column, row.get(column));
            }
        }
        return details;
    }

    public static Long getAccountIdForLoginId(Long loginId) throws Exception {
        return (Long) getValue("AaaAccount", equal("AaaAccount", "LOGIN_ID", loginId), "ACCOUNT_ID");
    }

    public static String getUserEmailID(Long userId) {
        try {
            // Two reads: the user's contact link, then that contact's EMAILID; null when either
            // step finds nothing or a read fails.
            Object contactInfoId = getValue("AaaUserContactInfo", equal("AaaUserContactInfo", "USER_ID", userId), "CONTACTINFO_ID");
            return contactInfoId == null ? null : (String) getValue("AaaContactInfo", equal("AaaContactInfo", "CONTACTINFO_ID", contactInfoId), "EMAILID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the mail address of user " + userId, ex);
            return null;
        }
    }

    /** The user's locale (AaaUserProfile LANGUAGE_CODE, COUNTRY_CODE); the server's when not set. */
    public static Locale getUserLocaleFromDB(Long userId) throws Exception {
        // Falls back to the server's locale only when the language is missing; a language with no
        // country gives a language-only locale, e.g. "fr" and null give the locale fr.
        Row row = DBUtil.getRowFromDB("AaaUserProfile", "USER_ID", userId);
        if (row == null || row.get("LANGUAGE_CODE") == null) {
            return Locale.getDefault();
        }
        String country = (String) row.get("COUNTRY_CODE");
        return new Locale((String) row.get("LANGUAGE_CODE"), country == null ? "" : country);
    }

    /** The logged-in user's date-time format (AaaUserProfile TIME_FORMAT), else the default. */
    public static String getUserTimeFormat() {
        try {
            // Reads the profile of the user on the current thread; the default pattern is returned
            // whenever the row or its TIME_FORMAT is missing or the read throws.
            Row row = DBUtil.getRowFromDB("AaaUserProfile", "USER_ID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            if (row != null && row.get("TIME_FORMAT") != null) {
                return (String) row.get("TIME_FORMAT");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the user's time format", ex);
        }
        return "MMM d, yyyy hh:mm a";
    }

    // ---- roles ----

    /** The account's fine-grained roles, role name to role id. */
    public static TreeMap<String, Long> getAuthorizedRolesForAccId(Long accountId) throws Exception {
        TreeMap<String, Long> roles = new TreeMap<String, Long>();
        // One read for the role ids and then one per role to get its name, so an account with N
        // roles costs N + 1 reads; the TreeMap keeps names sorted.
        for (Object roleId : getValues("AaaAuthorizedRole", equal("AaaAuthorizedRole", "ACCOUNT_ID", accountId), "ROLE_ID")) {
            roles.put((String) getValue("AaaRole", equal("AaaRole", "ROLE_ID", roleId), "NAME"), (Long) roleId);
        }
        return roles;
    }

    /** Whether the login's account holds the fine-grained role. */
    public static boolean isUserInRole(Long loginId, String roleName) {
        try {
            Long accountId = getAccountIdForLoginId(loginId);
            // A login without an account is not in any role, and a read failure also answers
            // false.
            return accountId != null && getAuthorizedRolesForAccId(accountId).containsKey(roleName);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking role " + roleName + " of login " + loginId, ex);
            return false;
        }
    }

    /** Each login's last sign-in time (AaaAccountStatusExtn.LAST_LOGON_TIME), login id to time; empty when unreadable. */
    public HashMap<Long, Long> userLastLogonDetails() {
        HashMap<Long, Long> lastLogons = new HashMap<Long, Long>();
        // The join pairs each login with its account's status row and skips rows without a time;
        // if a login appears twice, the later row read overwrites the earlier in the map.
        String sql = "SELECT a.LOGIN_ID, s.LAST_LOGON_TIME FROM AaaAccount a JOIN AaaAccountStatusExtn s ON s.ACCOUNT_ID = a.ACCOUNT_ID WHERE s.LAST_LOGON_TIME IS NOT NULL";
        // Try-with-resources closes the result set, statement and connection even when reading
        // fails; whatever rows were read before a failure stay in the returned map.
        try (java.sql.Connection connection = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
             java.sql.PreparedStatement statement = connection.prepareStatement(sql);
             java.sql.ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                lastLogons.put(rs.getLong(1), rs.getLong(2));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the users' last sign-in", ex);
        }
        return lastLogons;
    }

    public static boolean isUserManagingAllComputers(Long loginId) {
        // Checks the fine-grained role on the account, not the user role that isUserInAdminRole
        // uses.
        return isUserInRole(loginId, ALL_MANAGED_COMPUTER_ROLE);
    }

    public static boolean isUserInAdminRole(Long loginId) {
        try {
            // Compares the user role name from UMRole; a login with no mapping gives null, which
            // never equals the constant, so the answer is false.
            return ADMINISTRATOR_ROLE.equals(getRoleForUser(loginId));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the admin role of login " + loginId, ex);
            return false;
        }
    }

    /** The login's user role id (UsersRoleMapping). */
    public static Long getRoleIdForUser(Long loginId) throws Exception {
        return (Long) getValue("UsersRoleMapping", equal("UsersRoleMapping", "LOGIN_ID", loginId), "UM_ROLE_ID");
    }

    public static String getRoleNameForRoleId(String umRoleId) throws Exception {
        // The id arrives as text and is parsed, so a non-numeric string throws
        // NumberFormatException.
        return (String) DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", Long.valueOf(umRoleId), "UM_ROLE_NAME");
    }

    /** The login's user role name. */
    public static String getRoleForUser(Long loginId) {
        try {
            Long roleId = getRoleIdForUser(loginId);
            // The Long id goes through String.valueOf only to reuse getRoleNameForRoleId, which
            // parses it back.
            return roleId == null ? null : getRoleNameForRoleId(String.valueOf(roleId));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the role of login " + loginId, ex);
            return null;
        }
    }

    /** The user role name of the login name. */
    public static String getRoleForUser(String loginName) throws Exception {
        // Takes the first login with this name in any domain.
        Long loginId = (Long) getValue("AaaLogin", equal("AaaLogin", "NAME", loginName), "LOGIN_ID");
        return loginId == null ? null : getRoleForUser(loginId);
    }

    /** The fine-grained role names that the user role grants (UMRoleAaaRoleRel). */
    public static ArrayList<String> getRoleList(String umRoleId) throws Exception {
        ArrayList<String> roles = new ArrayList<String>();
        // One read for the role ids and one more per role to get its name; the id string is parsed
        // as in getRoleNameForRoleId.
        for (Object roleId : getValues("UMRoleAaaRoleRel", equal("UMRoleAaaRoleRel", "UM_ROLE_ID", Long.valueOf(umRoleId)), "ROLE_ID")) {
            roles.add((String) getValue("AaaRole", equal("AaaRole", "ROLE_ID", roleId), "NAME"));
        }
        return roles;
    }

    /** The logins whose accounts hold the fine-grained role. */
    public static ArrayList getLoginIDsForAAARoleName(String roleName) throws Exception {
        ArrayList<Long> loginIds = new ArrayList<Long>();
        // An unknown role name leaves the list empty.
        Object roleId = getValue("AaaRole", equal("AaaRole", "NAME", roleName), "ROLE_ID");
        if (roleId != null) {
            for (Object accountId : getValues("AaaAuthorizedRole", equal("AaaAuthorizedRole", "ROLE_ID", roleId), "ACCOUNT_ID")) {
                Long loginId = (Long) getValue("AaaAccount", equal("AaaAccount", "ACCOUNT_ID", accountId), "LOGIN_ID");
                // Several accounts can lead to the same login, so the contains check keeps each
                // login once; it scans the list, so the cost grows with the square of the number
                // of logins.
                if (loginId != null && !loginIds.contains(loginId)) {
                    loginIds.add(loginId);
                }
            }
        }
        return loginIds;
    }

    /** The logins with the Administrator user role, each as LOGIN_ID, USER_ID, NAME, DOMAINNAME. */
    public static ArrayList getDefaultAdministratorRoleUserList() throws Exception {
        ArrayList<Hashtable> users = new ArrayList<Hashtable>();
        Object umRoleId = getValue("UMRole", equal("UMRole", "UM_ROLE_NAME", ADMINISTRATOR_ROLE), "UM_ROLE_ID");
        if (umRoleId != null) {
            for (Object loginId : getValues("UsersRoleMapping", equal("UsersRoleMapping", "UM_ROLE_ID", umRoleId), "LOGIN_ID")) {
                Hashtable<String, Object> user = new Hashtable<String, Object>();
                for (Map.Entry<String, Object> detail : getLoginDetails((Long) loginId).entrySet()) {
                    // Hashtable rejects null values, so columns with no value, such as an unset
                    // DOMAINNAME, are left out instead of making the put throw.
                    if (detail.getValue() != null) {
                        user.put(detail.getKey(), detail.getValue());
                    }
                }
                users.add(user);
            }
        }
        return users;
    }

    public static ArrayList<String> getAdminUsersEmails() throws Exception {
        ArrayList<String> emails = new ArrayList<String>();
        for (Object user : getDefaultAdministratorRoleUserList()) {
            String email = getUserEmailID((Long) ((Hashtable) user).get("USER_ID"));
            // Administrators without a stored address are skipped, so the list can be shorter than
            // the administrator list or empty.
            if (email != null && !email.isEmpty()) {
                emails.add(email);
            }
        }
        return emails;
    }
}
