package com.me.dc.pushnotification.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Push notifications of the server's modules to the users' mobile app.
 */
public class PushNotificationUtil {
    private static final Logger LOGGER = Logger.getLogger("PushNotificationLogger");

    /** Push notifications can be sent once the push service is set (fcm.url). */
    public boolean isPushNotificationEnabled() {
        return SyMUtil.getProductSettingsProperty("fcm.url", null) != null;
    }

    /**
     * The users who can be picked to get the module's notifications (userID, userName): every
     * login but the server's own user.
     */
    public List<Hashtable> getPushNotifyUsersList(int moduleId, Long customerId) {
        List<Hashtable> users = new ArrayList<Hashtable>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), "DC-SYSTEM-USER", QueryConstants.NOT_EQUAL);
            for (Iterator it = DataAccess.get("AaaLogin", criteria).getRows("AaaLogin"); it.hasNext();) {
                Row login = (Row) it.next();
                Hashtable user = new Hashtable();
                user.put("userID", login.get("USER_ID"));
                user.put("userName", login.get("NAME"));
                users.add(user);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while listing the users for push notifications of module " + moduleId, e);
        }
        return users;
    }
}
