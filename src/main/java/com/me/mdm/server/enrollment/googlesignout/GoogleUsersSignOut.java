/*
 * Signs users out of their Google Workspace sessions when their managed devices are deprovisioned,
 * and clears a customer's sign-out re-authentication flag once the needed scope is granted.
 * removeSession first checks a chain of gates: the device list, the deprovision setting, a
 * Workspace domain for the customer and the user-security OAuth scope on that domain. It then
 * queries the managed users linked to those devices, together with each user's directory domain
 * type. removeSessionForUser routes each user by that type: Workspace users are signed out
 * directly, while Okta AD users, and users with no known type when a feature flag is on, are first
 * looked up in Google. The class is a lazily built singleton and keeps no state between calls.
 */
package com.me.mdm.server.enrollment.googlesignout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.logger.DMSecurityLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.idps.core.oauth.OauthUtil;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;
import com.me.mdm.server.apps.android.afw.usermgmt.GoogleUsersDirectory;
import com.me.mdm.server.enrollment.EnrollmentSettingsHandler;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class GoogleUsersSignOut {

    /**
     * Single shared instance, created on the first getInstance call and returned unchanged after
     * that.
     */
    private static GoogleUsersSignOut userSessionRemoval;
    private static final Logger logger = Logger.getLogger("MDMEnrollment");

    private GoogleUsersSignOut() {
    }

    public static GoogleUsersSignOut getInstance() {
        if (userSessionRemoval == null) {
            userSessionRemoval = new GoogleUsersSignOut();
        }
        return userSessionRemoval;
    }

    /**
     * Takes managed device resource ids and the customer that owns them. Any exception, including
     * one from a single user's sign-out, is logged here and not rethrown, so callers never see a
     * failure.
     */
    public void removeSession(List<Long> resourceIds, Long customerId) {
        try {
            JSONObject jsonObject = getGSuiteDomainDetails(customerId);
            // The && chain short-circuits, so an empty list skips every lookup. The length check
            // matters because getGSuiteDomainDetails returns an empty object when the customer has
            // no Workspace domain, and that empty object must not reach the scope check.
            boolean isRemoveSession = !resourceIds.isEmpty() && EnrollmentSettingsHandler.getInstance().deprovisionSettingsStatus(customerId, 2) && jsonObject.length() > 0 && isUserSignOutScopePresent(jsonObject);
            if (!resourceIds.isEmpty()&& isRemoveSession) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedUser"));

                // The inner join keeps only users that are linked to a device. The two left joins
                // keep users without a directory relation, whose DirResRel and DMDomain columns
                // then come back null.
                Join userAndDevice = new Join("ManagedUser", "ManagedUserToDevice", new String[]{"MANAGED_USER_ID"}, new String[]{"MANAGED_USER_ID"}, Join.INNER_JOIN);
                Join userDirRel = new Join("ManagedUser", "DirResRel", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
                Join domainDirRel = new Join("DirResRel", "DMDomain", new String[]{"DM_DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, Join.LEFT_JOIN);
                selectQuery.addJoin(userAndDevice);
                selectQuery.addJoin(userDirRel);
                selectQuery.addJoin(domainDirRel);

                // Matches users on any of the given device ids. Device id is not selected, so with
                // distinct a user linked to two listed devices yields one row.
                Criteria deviceCriteria = new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"), resourceIds.toArray(), QueryConstants.IN);

                selectQuery.setCriteria(deviceCriteria);
                selectQuery.addSelectColumn(Column.getColumn("ManagedUser", "MANAGED_USER_ID"));
                selectQuery.addSelectColumn(Column.getColumn("ManagedUser", "EMAIL_ADDRESS"));
                selectQuery.addSelectColumn(Column.getColumn("DirResRel", "OBJ_ID"));
                selectQuery.addSelectColumn(Column.getColumn("DirResRel", "RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("DirResRel", "DM_DOMAIN_ID"));
                selectQuery.addSelectColumn(Column.getColumn("DMDomain", "DOMAIN_ID"));
                selectQuery.addSelectColumn(Column.getColumn("DMDomain", "CLIENT_ID"));
                selectQuery.setDistinct(true);
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

                if (!dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows("ManagedUser");
                    List<UserDomain> userDomainList = new ArrayList<>();
                    while (iterator.hasNext()) {
                        Row userRow = (Row) iterator.next();
                        // Finds the DMDomain row reached through this user's DirResRel row. It is
                        // null when the left joins found no directory domain for the user.
                        Row dirUser = dataObject.getRow("DMDomain", new Criteria(Column.getColumn("DirResRel", "RESOURCE_ID"), userRow.get("MANAGED_USER_ID"), QueryConstants.EQUAL), domainDirRel);
                        String emailId = userRow.get("EMAIL_ADDRESS").toString();
                        // Stays null for users without a domain row. Such users reach only the
                        // feature-flag branch in removeSessionForUser.
                        Integer domainType = null;
                        if (dirUser != null) {
                            domainType = (Integer) dirUser.get("CLIENT_ID");
                        }
                        userDomainList.add(new UserDomain(emailId, domainType));
                    }
                    removeSessionForUser(customerId, userDomainList);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while removing the user session", e);

        }
    }

    /**
     * Checks whether the Google Workspace domain has the user security (sign-out) OAuth scope granted.
     */
    public boolean isUserSignOutScopePresent(JSONObject jsonObject) {
        // optLong yields 0 when DOMAIN_ID is absent, for example when the object came back empty.
        Long domainId = jsonObject.optLong("DOMAIN_ID");
        return OauthUtil.getInstance().areScopesAvailable(domainId, 101, Collections.singletonList("https://www.googleapis.com/auth/admin.directory.user.security"));
    }
   
    /**
     * Copies DOMAIN_ID, NAME and TENANT_ID from the first matching Workspace domain row only.
     * CLIENT_ID is used in the filter but is not copied, and the result is an empty object when
     * the customer has no such domain.
     */
    public JSONObject getGSuiteDomainDetails(long customerId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DMDomain"));
        selectQuery.addSelectColumn(Column.getColumn("DMDomain", "DOMAIN_ID"));
        selectQuery.addSelectColumn(Column.getColumn("DMDomain", "CLIENT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("DMDomain", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("DMDomain", "TENANT_ID"));
        Criteria customerCriteria = new Criteria(Column.getColumn("DMDomain", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        // 101 is the Google Workspace directory client type
        Criteria domainCriteria = new Criteria(Column.getColumn("DMDomain", "CLIENT_ID"), 101, QueryConstants.EQUAL);
        selectQuery.setCriteria(customerCriteria.and(domainCriteria));
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        JSONObject jsonObject = new JSONObject();
        if (dataObject != null && !dataObject.isEmpty()) {
            jsonObject.put("DOMAIN_ID", dataObject.getFirstValue("DMDomain", "DOMAIN_ID"));
            jsonObject.put("NAME", dataObject.getFirstValue("DMDomain", "NAME"));
            jsonObject.put("TENANT_ID", dataObject.getFirstValue("DMDomain", "TENANT_ID"));
        }
        return jsonObject;
    }

    /**
     * Flips SIGN_OUT_RE_AUTHENTICATE from "true" to "false" only when the scope is now present.
     * Any other stored value, or a missing one, is left untouched. Unlike removeSession, it does
     * not check for an empty domain object first, so domain id 0 can reach the scope check.
     */
    public void updateReAuthenticateStatus(Long customerId) {
        try {
            JSONObject jsonObject = getGSuiteDomainDetails(customerId);
            boolean isUpdateStatus = isUserSignOutScopePresent(jsonObject) && CustomerParamsHandler.getInstance().getParameterValue("SIGN_OUT_RE_AUTHENTICATE", customerId) != null && CustomerParamsHandler.getInstance().getParameterValue("SIGN_OUT_RE_AUTHENTICATE", customerId).equals("true");
            if (isUpdateStatus) {
                Logger.getLogger("MDMEnrollment").log(Level.INFO, "-----SignOut scope is present and status is updated to true, Going to update the status tp false for customer -{0}", customerId);
                CustomerParamsHandler.getInstance().addOrUpdateParameter("SIGN_OUT_RE_AUTHENTICATE", "false", customerId);
            }
        } catch (Exception e) {
            Logger.getLogger("MDMEnrollment").log(Level.INFO, "Exception occurred at updateReAuthenticateStatus {0}", e);
        }

    }

    /**
     * The directory client is initialized once from the Chrome management settings and reused for
     * every user. The feature flag is also read once, so it applies to the whole batch.
     */
    private void removeSessionForUser(Long customerId, List<UserDomain> userDomainList) throws Exception {
        JSONObject googleESADetails = GoogleForWorkSettings.getGoogleForWorkSettings(customerId, GoogleForWorkSettings.SERVICE_TYPE_CHROME_MGMT);
        GoogleUsersDirectory usersDirectory = new GoogleUsersDirectory();
        usersDirectory.initialize(googleESADetails);
        boolean isSignOutAllUserEnabled = MDMFeatureParamsHandler.getInstance().isFeatureEnabled("SignOutGSuiteForAllOnDeprovision");
        // Users are processed in order, and an exception on one user stops the loop. The users
        // after it are not signed out, and the exception surfaces in removeSession's catch.
        for (UserDomain userDomain : userDomainList) {
            String email = userDomain.getMailId();
            Integer domainType = userDomain.getDomainType();
            JSONObject userDetails = new JSONObject();
            userDetails.put("EMAIL_ADDRESS", email);
            userDetails.put("CLIENT_ID", domainType);
            // 101: Google Workspace user, 301: Okta AD user
            if (domainType != null && domainType.equals(101)) {
		        DMSecurityLogger.info(logger, getClass().getName(), "removeSessionForUser", "Session removal begins for GSuite user -{0}", userDetails);
                usersDirectory.signOutUser(email, customerId);
            } else if (domainType != null && domainType.equals(301)) {
		        DMSecurityLogger.info(logger, getClass().getName(), "removeSessionForUser", "Session removal begins for Okta Ad user and verifying user is present in GSuite -{0}", userDetails);
                checkUserPresentInGoogleAndSignOut(email, googleESADetails, usersDirectory, customerId);
            } else if (isSignOutAllUserEnabled) {
                checkUserPresentInGoogleAndSignOut(email, googleESADetails, usersDirectory, customerId);
            }
        }
    }

    /**
     * Signs out only when the Google lookup returns a non-empty object. A null or empty result is
     * treated as the user not existing in Google, so nothing is sent.
     */
    private void checkUserPresentInGoogleAndSignOut(String email, JSONObject googleESADetails, GoogleUsersDirectory usersDirectory, Long customerId) throws Exception {
        JSONObject jsonObject = usersDirectory.getUser(googleESADetails, email);
	    DMSecurityLogger.info(logger, getClass().getName(), "checkUserPresentInGoogleAndSignOut", "User details present in Google -{0}", jsonObject);
        if (jsonObject != null && jsonObject.length() != 0) {
            usersDirectory.signOutUser(email, customerId);
        }
    }

    /**
     * Immutable pair of a user's email and their directory client type. The type may be null when
     * the user has no domain.
     */
    private static class UserDomain {

        private final String mailId;
        private final Integer domainType;

        public UserDomain(String email, Integer domainType) {
            mailId = email;
            this.domainType = domainType;
        }

        public String getMailId() {
            return mailId;
        }

        public Integer getDomainType() {
            return domainType;
        }

    }
}
