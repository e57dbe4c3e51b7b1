/*
 * Writes audit event-log entries for app update policies. Creation, modification and deletion each
 * add one entry built from the policy model's user name, policy name and customer ID. Association
 * and disassociation entries come from queued JSON through addEventLogEntry. For groups, it logs
 * one entry per profile key through ProfileAssociateHandler. Otherwise it builds a
 * ProfileAssociationtoDeviceModel and passes it to the all-device association or disassociation
 * method. Those two methods fetch every profile name in one query, add one event per requested
 * profile ID, and log failures without rethrowing them.
 */
package com.me.mdm.server.apps.appupdatepolicy.eventlogs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.server.audit.AuditLogHandlerInterface;
import com.me.mdm.server.device.api.model.apps.AppUpdatePolicyModel;
import com.me.mdm.server.profiles.api.model.ProfileAssociationtoDeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdatePolicyEventLogHandler implements AuditLogHandlerInterface {

    private static AppUpdatePolicyEventLogHandler appUpdatePolicyEventLogHandler=null;
    Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

    /**
     * The first call creates the instance and later calls return that same object; the null check
     * and assignment are not synchronized.
     */
    public static AppUpdatePolicyEventLogHandler getInstance() {
        if(appUpdatePolicyEventLogHandler == null){
            appUpdatePolicyEventLogHandler = new AppUpdatePolicyEventLogHandler();
        }
        return appUpdatePolicyEventLogHandler;
    }
    
    
    public void addPolicyCreationLog(AppUpdatePolicyModel appUpdatePolicyModel){
            // Passes null as the second argument and the policy name as the value after the
            // message key, so the entry names the policy rather than its ID.
            MDMEventLogHandler.getInstance().MDMEventLogEntry(72525,null,appUpdatePolicyModel.getUserName(),"mdm.app.update.policy_creation",appUpdatePolicyModel.getPolicyName(),appUpdatePolicyModel.getCustomerId());
    }
    
    public void addPolicyModificationLog(AppUpdatePolicyModel appUpdatePolicyModel){
        MDMEventLogHandler.getInstance().MDMEventLogEntry(72526,null,appUpdatePolicyModel.getUserName(),"mdm.app.update.policy_modification",appUpdatePolicyModel.getPolicyName(),appUpdatePolicyModel.getCustomerId());
    }
    
    public void addPolicyDeletionLog(AppUpdatePolicyModel appUpdatePolicyModel){
         MDMEventLogHandler.getInstance().MDMEventLogEntry(72520,null,appUpdatePolicyModel.getUserName(),"mdm.app.update.policy_deletion",appUpdatePolicyModel.getPolicyName(),appUpdatePolicyModel.getCustomerId());   
    }
    
    /**
     * Records an all-device association event per profile, resolving each profile ID to its name
     * with a single query on the Profile table.
     */
    public void addPolicyAllDeviceAssociationLog(ProfileAssociationtoDeviceModel profileAssociationtoDeviceModel){
         try {
            List<Long> profileIds = profileAssociationtoDeviceModel.getProfileIds();
            Map<Long, String> profileNameMap = new HashMap<>();
            SelectQuery sQ = new SelectQueryImpl(Table.getTable("Profile"));
            // An IN criteria over all the requested IDs fetches every name in one round trip
            // instead of one query per profile.
            sQ.setCriteria(new Criteria(new Column("Profile", "PROFILE_ID"), profileIds.toArray(), QueryConstants.IN));
            sQ.addSelectColumn(new Column("Profile", "PROFILE_ID"));
            sQ.addSelectColumn(new Column("Profile", "PROFILE_NAME"));
            DataObject dO = DataAccess.get(sQ);
            // With no matching rows the map stays empty, and the loop below still adds one event
            // per ID, each carrying a null name.
            if(!dO.isEmpty())
            {
                Iterator itr = dO.getRows("Profile");
                while(itr.hasNext())
                {
                    Row row = (Row) itr.next();
                    Long profileId = (Long) row.get("PROFILE_ID");
                    String profileName = (String) row.get("PROFILE_NAME");
                    profileNameMap.put(profileId, profileName);
                }
            }
            
            // Adds one event per list entry, so duplicate IDs give duplicate events; each uses the
            // current time, not any queued EventTimeStamp.
            for (int i=0;i<profileIds.size();i++){
                // Going through String.valueOf and Long.parseLong normalises each element: from
                // addEventLogEntry the list holds JSON key strings such as "42", which become Long
                // 42 and match the PROFILE_ID keys in the map.
                MDMEventLogHandler.getInstance().addEvent(72523, profileAssociationtoDeviceModel.getUserName(), "mdm.app.update.policy_association_all_device", Collections.singletonList(profileNameMap.get(Long.parseLong(String.valueOf(profileIds.get(i))))), profileAssociationtoDeviceModel.getCustomerId(), System.currentTimeMillis());
            }
        }catch(Exception e){
             logger.log(Level.SEVERE,"Exception in addPolicyAllDeviceAssociationLog", e);
        }      
    }
    
    /**
     * Mirrors the association method but uses event code 72524 and the disassociation message key;
     * the name lookup and per-ID loop are the same.
     */
    public void addPolicyAllDeviceDisAssociationLog(ProfileAssociationtoDeviceModel profileAssociationtoDeviceModel){
        try {
            List<Long> profileIds = profileAssociationtoDeviceModel.getProfileIds();
            Map<Long, String> profileNameMap = new HashMap<>();
            SelectQuery sQ = new SelectQueryImpl(Table.getTable("Profile"));
            sQ.setCriteria(new Criteria(new Column("Profile", "PROFILE_ID"), profileIds.toArray(), QueryConstants.IN));
            sQ.addSelectColumn(new Column("Profile", "PROFILE_ID"));
            sQ.addSelectColumn(new Column("Profile", "PROFILE_NAME"));
            DataObject dO = DataAccess.get(sQ);
            if(!dO.isEmpty())
            {
                Iterator itr = dO.getRows("Profile");
                while(itr.hasNext())
                {
                    Row row = (Row) itr.next();
                    Long profileId = (Long) row.get("PROFILE_ID");
                    String profileName = (String) row.get("PROFILE_NAME");
                    profileNameMap.put(profileId, profileName);
                }
            }
            
            for (int i=0;i<profileIds.size();i++){
                MDMEventLogHandler.getInstance().addEvent(72524, profileAssociationtoDeviceModel.getUserName(), "mdm.app.update.policy_disassociation_all_device", Collections.singletonList(profileNameMap.get(Long.parseLong(String.valueOf(profileIds.get(i))))), profileAssociationtoDeviceModel.getCustomerId(), System.currentTimeMillis());
            }
        }catch(Exception e){
             logger.log(Level.SEVERE,"Exception in addPolicyAllDeviceAssociationLog", e);
        }
    }

    @Override
    public void addEventLogEntry(DCQueueData dcQueueData) throws Exception {
        // The queued payload is re-parsed from its string form, so queueData must render as a JSON
        // object.
        JSONObject profileDetailsObject = new JSONObject(dcQueueData.queueData.toString());
        // org.json get throws when a key is absent, so ProfileToCollectionMap, ResourceList,
        // isGroup, Association, AssociatedUserName and CustomerID are all required; the exception
        // propagates to the caller.
        JSONObject profileToCollectionMap = (JSONObject)profileDetailsObject.get("ProfileToCollectionMap");
        List resourceList = JSONUtil.convertJSONArrayToList((JSONArray) profileDetailsObject.get("ResourceList"));
        Boolean isGroup = (Boolean)profileDetailsObject.get("isGroup");
        Boolean isAssociation = (Boolean) profileDetailsObject.get("Association");
        String associatedUserName = (String) profileDetailsObject.get("AssociatedUserName");
        Long customerID = profileDetailsObject.getLong("CustomerID");
        // Only the timestamp is optional: when missing it falls back to the time of processing.
        Long eventTimeStamp = profileDetailsObject.optLong("EventTimeStamp", (new Long(System.currentTimeMillis()).longValue()));
        // isGroup is unboxed here, so a JSON null or a non-Boolean value fails before any entry is
        // written.
        if(isGroup==true){
            Iterator profileIDs = profileToCollectionMap.keys();
            while (profileIDs.hasNext()) {
                // The map's keys are profile IDs held as strings; each is parsed and its mapped
                // value is read as the collection ID.
                Long profileIDString = Long.parseLong((String) profileIDs.next());
                Long collectionID = Long.parseLong(String.valueOf(profileToCollectionMap.get(String.valueOf(profileIDString))));
                // isAssociation picks the message key and the event code together, so the
                // association pair and the disassociation pair are never mixed.
                ProfileAssociateHandler.getInstance().addProfileActionEventLogEntry(customerID.longValue(), resourceList, profileIDString.longValue(), isAssociation ? "mdm.app.update.policy_association" : "mdm.app.update.policy_disassociation", isAssociation ? 72521 : 72522, associatedUserName, "Group", eventTimeStamp);
            }
        }else{
            ProfileAssociationtoDeviceModel profileAssociationtoDeviceModel = new ProfileAssociationtoDeviceModel();
            // keySet yields String keys even though the model treats them as Long IDs; the
            // all-device log methods parse each element to cope with this.
            List profileIDs = new ArrayList<>(profileToCollectionMap.keySet());
            profileAssociationtoDeviceModel.setProfileIds(profileIDs);
            profileAssociationtoDeviceModel.setUserName(associatedUserName);
            profileAssociationtoDeviceModel.setCustomerId(customerID);
            // Only the user, customer and profile IDs are handed on; the queued resource list and
            // timestamp are not used on this path.
            if(isAssociation){
                addPolicyAllDeviceAssociationLog(profileAssociationtoDeviceModel);
            } else {
                addPolicyAllDeviceDisAssociationLog(profileAssociationtoDeviceModel);
            }
        }
    }
}
