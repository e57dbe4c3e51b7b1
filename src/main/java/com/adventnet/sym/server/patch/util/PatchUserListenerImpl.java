/*
 * Turns user and scope change events into JSON messages on the patch listener queue, each tagged
 * with a numeric type. Added users use 1, deletions use 2 (regular and admin alike),
 * managed-computer changes use 3, and modifications use 4. Every handler catches and logs its own
 * exceptions, so a failure to build or queue a message never reaches the caller, and that event is
 * simply not queued.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.patch.data.PatchListenerDataProcessor;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.ScopeEvent;
import com.me.devicemanagement.framework.server.authentication.UserEvent;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchUserListenerImpl extends AbstractUserListener
{
    static private Logger logger = Logger.getLogger(PatchUserListenerImpl.class.getName());
    
    @Override
    public void userAdded(UserEvent event) {
        try {
            JSONObject jObject = new JSONObject();
            // The added-user message carries only the login ID.
            jObject.put("login_id", event.loginID);
            PatchListenerDataProcessor.addToPatchListenerQueue(jObject, 1);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in userAdded ", e);
        }
    }
    
    @Override
    public void userDeleted(UserEvent event) {
        deleteAllEmailIdsofuser(event);
    }
    
    @Override
    public void adminUserDeleted(final UserEvent userEvent) {
        this.deleteAllEmailIdsofuser(userEvent);
    }
    
    @Override
    public void userModified(UserEvent event) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("login_id", event.loginID);
            // Both change flags travel with the login ID, so the queued message tells whether the
            // role, the scope, or both changed.
            jObject.put("isUserRoleChanged", event.isUserRoleChanged);
            jObject.put("isUserScopeChanged", event.isUserScopeChanged);
            PatchListenerDataProcessor.addToPatchListenerQueue(jObject, 4);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in userModified ", e);
        }
    }
    
    @Override
    public void userManagedComputerChanged(ScopeEvent scopeEvent) {
        try {
            JSONObject jObject = new JSONObject();
            JSONArray jarray = new JSONArray();
            // Each login ID is copied into the array in the order the event gives them; this
            // message has a loginIds array and no login_id key.
            for (long user : scopeEvent.loginIds) {
                jarray.put(user);
            }
            jObject.put("loginIds", jarray);
            PatchListenerDataProcessor.addToPatchListenerQueue(jObject, 3);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in userManagedComputerChanged ", e);
        }
    }
    
    /**
     * Both delete handlers share this method, so a regular deletion and an admin deletion queue
     * the same type-2 payload. It reads EMAILID, additionalEmailIDsList and alternateEmail from
     * the event's contact map. If the map or the list is null, the NullPointerException is caught
     * and logged, and nothing is queued.
     */
    public void deleteAllEmailIdsofuser(UserEvent event) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("login_id", event.loginID);
            // org.json drops a key when it is put with a null value, so a user with no primary
            // email produces a message without email_id.
            jObject.put("email_id", (String)event.userContactInfo.get("EMAILID"));
            JSONArray addEmailIdList = new JSONArray();
            // The additional emails must be stored as an ArrayList; any other type raises a
            // ClassCastException, which the catch below logs.
            for (Object addEmailId : (ArrayList)event.userContactInfo.get("additionalEmailIDsList")) {
                addEmailIdList.put(addEmailId);
            }
            jObject.put("additionalEmailIDsList", addEmailIdList);
            jObject.put("alternateEmail", (String)event.userContactInfo.get("alternateEmail"));
            PatchListenerDataProcessor.addToPatchListenerQueue(jObject, 2);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in deleteAllEmailIdsofuser ", e);
        }
    }
}
