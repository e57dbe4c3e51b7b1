package com.me.ems.framework.uac.api.v1;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The user notification policy: whether it is active (UserNotificationPolicy), its events
 * (UserNotification) and the administrators it notifies by mail (UserNotificationMail) and in
 * the mobile app (UserNotificationMobile).
 */
public class NotificationPolicyUtil {
    private static final String[] POLICY_TABLES = {"UserNotification", "UserNotificationMail", "UserNotificationMobile"};

    public DataObject getNotificationPolicyDO() throws Exception {
        DataObject policyDO = SyMUtil.getPersistence().get("UserNotificationPolicy", (Criteria) null);
        for (String table : POLICY_TABLES) {
            policyDO.merge(SyMUtil.getPersistence().get(table, (Criteria) null));
        }
        return policyDO;
    }

    /**
     * When a user's administrator role is revoked, the user's mail address and user id leave the
     * notification lists, which hold administrators only; a user that gains the role is added by
     * an administrator's choice, not here.
     */
    public void updateNotificationListOnRoleChange(String emailId, Long userId, boolean isAdminRoleRevoked) throws Exception {
        if (!isAdminRoleRevoked) {
            return;
        }
        if (emailId != null) {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("UserNotificationMail", "EMAIL_ADDRESS"), emailId, QueryConstants.EQUAL));
        }
        if (userId != null) {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("UserNotificationMobile", "USER_ID"), userId, QueryConstants.EQUAL));
        }
    }
}
