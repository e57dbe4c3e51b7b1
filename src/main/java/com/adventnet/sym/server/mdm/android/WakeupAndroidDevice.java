/*
 * Collects Android push tokens for a list of resource IDs and hides three console messages about
 * failed wakeups. Details come from the push notification handler one resource at a time.
 * Resources whose token is the "--" placeholder are removed from the caller's list in place.
 */
package com.adventnet.sym.server.mdm.android;

import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.server.notification.PushNotificationHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public interface WakeupAndroidDevice {
	
	 static final String COLLAPSE_KEY = "dc_mdm_android";
     static final String gcmWakeupTimestamp = "WakeupTimestamp";
     Logger logger = Logger.getLogger("MDMLogger");
     
	/**
	 * Resources with null details are skipped but stay in resourceList. For example, IDs 1, 2 and
	 * 3 with tokens "a", "--" and no details give ["a"] and leave resourceList as [1, 3].
	 */
	default List<String> getRegistrtionList(final List resourceList, int notificationType) throws SQLException {
		final List<String> registrationList = new ArrayList<String>();
		final List<Long> resourceWithNoCommunicationDetails = new ArrayList<Long>();
		try {
			for (int i = 0; i < resourceList.size(); i++) {
	        	Long resourceId = (Long) resourceList.get(i);
	        	JSONObject notificationDetails = PushNotificationHandler.getInstance().getNotificationDetails(resourceId,notificationType);
	        	if(notificationDetails != null){
	        		String gcmDeviceToken = String.valueOf(notificationDetails.get("NOTIFICATION_TOKEN_ENCRYPTED"));
	        		if (gcmDeviceToken == null || (gcmDeviceToken != null && gcmDeviceToken.equals("--"))) {
	        			resourceWithNoCommunicationDetails.add(resourceId);
	        		} else {
	        			registrationList.add(gcmDeviceToken);
	        		}
	        	}
			}
			logger.log(Level.SEVERE, "Resources with no communicaiton details {0}", resourceWithNoCommunicationDetails);
			// resourceList must be mutable, since this edits the caller's list.
			resourceList.removeAll(resourceWithNoCommunicationDetails);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting registration list", e);
			// Any failure, including a missing token key, comes out as a bare SQLException; its
			// cause is only logged.
			throw new SQLException();
		}
		return registrationList;
	}
	
    
	default void hideGCMUnreachableMessageBox(){
        MessageProvider.getInstance().hideMessage("GCM_PORT_OR_DOMAIN_BLOCK");
 		MessageProvider.getInstance().hideMessage("GCM_URL_PROXY_AUTH_FAILED");
 		MessageProvider.getInstance().hideMessage("GCM_WAKEUP_FAILED_CONTACT_SUPPORT");
	}
}
