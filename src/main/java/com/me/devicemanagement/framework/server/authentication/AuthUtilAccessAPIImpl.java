/*
 * Answers who is signed in from a per-thread User slot filled by setCurrentUser, and derives the
 * account, roles, locale and time zone from it through DMUserHandler and the AaaUserProfile table.
 * Each derived answer starts from getLoginID or getUserID, so with no user set the answers fall
 * back to null, an empty role list or the server's time zone. Any read failure is logged and gives
 * the same fallback.
 */
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.ems.framework.uac.api.v1.model.User;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user signed in on the current request: the authentication of the request sets it with
 * setCurrentUser for the request's thread; with none set, every answer is null (a background task).
 */
public class AuthUtilAccessAPIImpl implements AuthUtilAccessAPI {
    private static final Logger LOGGER = Logger.getLogger(AuthUtilAccessAPIImpl.class.getName());
    private static final ThreadLocal<User> CURRENT_USER = new ThreadLocal<User>();

    /**
     * A value set here stays with the thread until it is replaced or cleared, so a pooled thread
     * keeps it for its next task unless it is set again; null removes the entry rather than
     * storing null.
     */
    public static void setCurrentUser(User user) {
        if (user == null) {
            CURRENT_USER.remove();
        } else {
            CURRENT_USER.set(user);
        }
    }

    @Override
    public Long getLoginID() {
        User user = CURRENT_USER.get();
        return user == null ? null : user.getLoginID();
    }

    @Override
    public Long getUserID() {
        User user = CURRENT_USER.get();
        return user == null ? null : user.getUserID();
    }

    @Override
    public Long getAccountID() {
        try {
            // The account is read from AaaAccount by login, so a login with no account row also
            // gives null.
            Long loginId = getLoginID();
            return loginId == null ? null : DMUserHandler.getAccountIdForLoginId(loginId);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the account of the current user", ex);
            return null;
        }
    }

    @Override
    public String getLoginName() {
        User user = CURRENT_USER.get();
        return user == null ? null : user.getName();
    }

    @Override
    public List<String> getRoles() {
        try {
            Long accountId = getAccountID();
            // Role names are the keys of the TreeMap, so the list comes back sorted by name; it is
            // a new list, so callers may change it.
            return accountId == null ? new ArrayList<String>() : new ArrayList<String>(DMUserHandler.getAuthorizedRolesForAccId(accountId).keySet());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the roles of the current user", ex);
            return new ArrayList<String>();
        }
    }

    @Override
    public Locale getUserLocale() {
        try {
            Long userId = getUserID();
            // getUserLocaleFromDB already falls back to the server's locale when the profile has
            // no language, so null here means only no user or a failed read.
            return userId == null ? null : DMUserHandler.getUserLocaleFromDB(userId);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the locale of the current user", ex);
            return null;
        }
    }

    /** The user's time zone (AaaUserProfile TIMEZONE), else the server's. */
    @Override
    public TimeZone getUserTimeZone() {
        try {
            Long userId = getUserID();
            Row row = userId == null ? null : DBUtil.getRowFromDB("AaaUserProfile", "USER_ID", userId);
            if (row != null && row.get("TIMEZONE") != null) {
                // TimeZone.getTimeZone gives GMT for an ID it does not recognise, so an
                // unrecognised stored value yields GMT, not the server's zone.
                return TimeZone.getTimeZone((String) row.get("TIMEZONE"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the time zone of the current user", ex);
        }
        return TimeZone.getDefault();
    }
}
