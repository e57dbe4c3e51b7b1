/*
 * Feature flags for user management: a basic-auth whitelist check and two boolean parameters read
 * from stored settings. The whitelist lives in static fields shared by all callers. The
 * cache_users_with_basic_auth product setting decides whether it is reloaded on each call or kept
 * after the first load.
 */
package com.me.ems.framework.featureflags;

import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UMFlags {
    private static Logger logger = Logger.getLogger("UserManagementLogger");
    
    private static HashSet<String> usersWithBasicAuth = null;
    private static Boolean isLoginWhitelistActive = null;
    private static Boolean shouldLoginWhitelistBeCached = null;
    
    private static final String IS_STATIC_GROUP_SCOPE_FEATURE_APPLICABLE = "isStaticGroupScopeFeatureApplicable";
    
    public static boolean isBasicAuthAllowedForUser(String usernameWithDomain) {
        
        if (usernameWithDomain == null) {
            return true;
        }
        
        boolean isUserAllowed = true;

        // The caching choice is read once and then kept; if the read fails, caching is used.
        if (shouldLoginWhitelistBeCached == null) {
            try {
                shouldLoginWhitelistBeCached = Boolean.valueOf(SyMUtil.getProductSettingsProperty("cache_users_with_basic_auth", "true"));
            }
            catch (Exception e) {
                shouldLoginWhitelistBeCached = true;
            }
        }

        // With caching on, the list loads once and later setting changes are not seen. With
        // caching off, it reloads on every call, and a missing setting turns the restriction off
        // so every user is allowed.
        if (!shouldLoginWhitelistBeCached || isLoginWhitelistActive == null) {
            String usersWithBasicAuthStr = SyMUtil.getProductSettingsProperty("users_with_basic_auth", null);
            if (usersWithBasicAuthStr != null) {
                usersWithBasicAuth = new HashSet<String>(Arrays.asList(usersWithBasicAuthStr.split(","))); // No I18N
                isLoginWhitelistActive = true;
            }
            else {
                isLoginWhitelistActive = false;
            }
            logger.log(Level.INFO, "DMUserHandler - BasicAuthRestriction - Restrict basic authentication = " + isLoginWhitelistActive); // No I18N
        }

        if (isLoginWhitelistActive) {
            // Entries are trimmed and compared case-insensitively; for example, the setting
            // "admin, ops" allows a user named OPS.
            isUserAllowed = usersWithBasicAuth.stream().anyMatch(user -> user.trim().equalsIgnoreCase(usernameWithDomain));
        }

        if (!isUserAllowed) {
            logger.log(Level.FINE, "DMUserHandler - BasicAuthRestriction - Basic auth is not allowed for the user {0}. Allowed users: {1}", new Object[] { usernameWithDomain, usersWithBasicAuth.toString() }); // No I18N
        }

        return isUserAllowed;
    }
    
    public static boolean isStaticGroupScopeSupported() {
        // Only the string true, in any case, gives true; a missing parameter gives false.
        return Boolean.parseBoolean(UserMgmtUtil.getUserMgmtParameter(IS_STATIC_GROUP_SCOPE_FEATURE_APPLICABLE));
    }
    
	public static boolean isLicensePromoted() {
		return Boolean.parseBoolean(SyMUtil.getSyMParameter("IS_LICENSE_PROMOTED"));
	}
}
