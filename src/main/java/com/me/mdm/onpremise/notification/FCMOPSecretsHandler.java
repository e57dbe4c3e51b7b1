/*
 * Keeps the FCM service-account credentials stored for a mobile app in step with the credentials
 * held in the cloud. checkForFCMProjectKeyInCloud compares a SHA-256 hash of the stored
 * private_key_id with a hash supplied by the caller. When the stored record is missing or the
 * hashes differ, it calls addOrUpdateFCMProjectKeysInDB. That method gets three encrypted key sets
 * through getFCMKeysFromCloud, merges them, and decrypts each field. It then either inserts a new
 * FCMProjectDetails row with its app mapping or updates the existing row, and a successful write
 * hides the FCM_PROJECT_KEYS_NOT_CONFIGURED message.
 */
package com.me.mdm.onpremise.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.fcm.FCMNotificationUtils;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.notification.pushnotification.FCMAppDetailsHandler;
import com.me.mdm.server.util.CloudAPIDataPost;
import com.me.mdm.server.util.MDMCheckSumProvider;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class FCMOPSecretsHandler {
	
	private static Logger logger = Logger.getLogger("MDMLogger");
	/**
	 * One shared instance is returned by getInstance, and the class keeps no per-instance state.
	 */
	private static FCMOPSecretsHandler handler = new FCMOPSecretsHandler();
	// Key used to decrypt the FCM secrets received from the cloud
	private static final String FCM_DECRYPTION_KEY = "<FCM_DECRYPTION_KEY>";
	public static FCMOPSecretsHandler getInstance() {
        return handler;
    }

	 /**
	  * Returns one of three things: the merged credentials, an object holding only error and
	  * error_code, or an empty object when any exception is thrown inside the try. Exceptions are
	  * logged here and not rethrown.
	  */
	 private JSONObject getFCMKeysFromCloud(int appCode) throws Exception {
	        JSONObject fcmCredentials = new JSONObject();

	        // The map gives a name prefix per app code. If appCode has no entry, get returns null
	        // and toString throws, which the catch below turns into an empty result.
	        HashMap appDetailsMap = FCMAppDetailsHandler.getAppDetails();

	        try {
	            String postUrl = "https://cloud.example/api/v1/mdm/secretkeys"; 
	            // Each requested key name is the app prefix plus a fixed suffix. For example, a
	            // prefix ABC asks for ABC_PROJECT_KEYS, ABC_CLIENT_KEYS and ABC_PRIVATE_KEY in
	            // three separate posts.
	            String ProjectKey = appDetailsMap.get(appCode).toString()+"_PROJECT_KEYS";
	            String ClientKey = appDetailsMap.get(appCode).toString()+"_CLIENT_KEYS";
	            String PrivateKey = appDetailsMap.get(appCode).toString()+"_PRIVATE_KEY";
	            
	            // Each request gets its own CloudAPIDataPost, because the status and response of a
	            // call are read from that instance's fields after it returns.
	            CloudAPIDataPost projectDetails = new CloudAPIDataPost();
	            JSONObject submitJSONObjectSet1 = new JSONObject();
	            submitJSONObjectSet1.put("keys",ProjectKey);
				projectDetails.encryptAndPostDataToCloud(postUrl,submitJSONObjectSet1,"keys");

	            CloudAPIDataPost clientDetails = new CloudAPIDataPost();
	            JSONObject submitJSONObjectSet2 = new JSONObject();
	            submitJSONObjectSet2.put("keys",ClientKey);
	            clientDetails.encryptAndPostDataToCloud(postUrl,submitJSONObjectSet2,"keys");

	            CloudAPIDataPost sd = new CloudAPIDataPost();
	            JSONObject submitJSONObjectSet3 = new JSONObject();
	            submitJSONObjectSet3.put("keys",PrivateKey);
	            sd.encryptAndPostDataToCloud(postUrl,submitJSONObjectSet3,"keys");

	            // All three calls must return HTTP 200 and all three bodies must be valid JSON. If
	            // any one fails, no partial credentials are returned.
	            if (projectDetails.status.equals(Response.Status.OK.getStatusCode()) && clientDetails.status.equals(Response.Status.OK.getStatusCode()) && sd.status.equals(Response.Status.OK.getStatusCode())) {
	                String responseContent1 = projectDetails.response;
	                String responseContent2 = clientDetails.response;
	                String responseContent3 = sd.response;
	                if (SyMUtil.isValidJSON(responseContent1) && SyMUtil.isValidJSON(responseContent2) && SyMUtil.isValidJSON(responseContent3)) {
	                    logger.log(Level.INFO, "[getFCMKeysFromCloud] Data for FCM ServiceAccount Keys obtained from cloud successfully.");                    
	                    // The project, client and private-key parts are merged in that order into
	                    // one object. Later lookups expect project_sender_id, project_id,
	                    // private_key_id, private_key, client_email and client_id in it.
	                    fcmCredentials = JSONUtil.mergeJSONObjects(new JSONObject(responseContent1), new JSONObject(responseContent2));
	                    fcmCredentials = JSONUtil.mergeJSONObjects(fcmCredentials, new JSONObject(responseContent3));
	                } else {
	                    logger.log(Level.INFO, "[getFCMKeysFromCloud] Failed due to Some Error in Cloud Response JSON is Not valid ");
	                    // Both failure branches use the same error_code, COM0015, and differ only
	                    // in the error text.
	                    fcmCredentials.put("error", "JSON from Cloud is not valid");
	                    fcmCredentials.put("error_code","COM0015");
	                }
	            } else {
	                logger.log(Level.INFO, "[getFCMKeysFromCloud] Failed due to Some Error in cloud unable to download the creator data");
	                fcmCredentials.put("error", "Unable to download JSON from Cloud");
	                fcmCredentials.put("error_code","COM0015");
	            }

	        } catch (Exception e) {
	            logger.log(Level.INFO, "[getFCMKeysFromCloud] Exception occurred in getting FCM ServiceAccount keys from creator: ",e);
	        }

	        return fcmCredentials;
	    }

	 /**
	  * Writes one UEMSAppToFCMProjectRel row linking appCode to the given details id. A
	  * DataAccessException is thrown to the caller.
	  */
	 private void addAppToFCMProjectMapping(long fcmProjectDetailsId, int appCode) throws DataAccessException {
	        DataObject dataObjectDO = MDMUtil.getPersistence().constructDataObject();
	        Row row = new Row("UEMSAppToFCMProjectRel");
	        row.set("UEMS_APP_CODE", appCode);
	        row.set("FCM_PROJECT_DETAILS_ID", fcmProjectDetailsId);
	        dataObjectDO.addRow(row);
	        MDMUtil.getPersistence().add(dataObjectDO);
	    }

	 /**
	  * There are three outcomes. With no stored record, keys are fetched and inserted. With a
	  * stored hash that differs from hashFromCloud, ignoring case, the existing row is updated.
	  * When hashFromCloud is null or the hashes match, nothing is done. Errors are only logged.
	  */
	 public void checkForFCMProjectKeyInCloud(String hashFromCloud, int appCode) {
	        try {
	            boolean updateFCMProjectKeys = false;
	            boolean isFCMProjectKeysFromDBNull = false;
	            JSONObject fcmProjectKeysFromDB = MDMApiFactoryProvider.getSecureKeyProviderAPI().getFCMProjectDetails(appCode);
	            if (fcmProjectKeysFromDB == null || fcmProjectKeysFromDB.length() == 0) {
	                updateFCMProjectKeys = true;
	                isFCMProjectKeysFromDBNull = true;
	            } else {
	                // Only private_key_id is hashed, so the caller's hash must be of the same
	                // field for a match. A non-string value makes the cast throw, which is caught
	                // below.
	                String hashFromDB = MDMCheckSumProvider.getInstance().getSHA256HashFromString((String) fcmProjectKeysFromDB.get("private_key_id"));
	                if(hashFromCloud != null) {
	                    if(!hashFromDB.equalsIgnoreCase(hashFromCloud)) {
	                        updateFCMProjectKeys = true;
	                    }
	                }
	            }
	            if(updateFCMProjectKeys) {  
	                // The flag tells the next method whether to insert a new row or update the
	                // existing one.
	                addOrUpdateFCMProjectKeysInDB(appCode, isFCMProjectKeysFromDBNull);
	            }
	        } catch (Exception e) {
	            logger.log(Level.INFO, "[checkForFCMProjectKeyInCloud] Exception in checkForFCMKeyInCloud ",e);
	        }
	    }

	 /**
	  * Returns true only when a database write completed. An empty object from the cloud fetch
	  * returns false at once without touching the database.
	  */
	 public boolean addOrUpdateFCMProjectKeysInDB(int appCode, boolean isFCMprojectKeysFromDBNull) {
	        boolean isFCMKeysUpdated = false;
	        try {
	            JSONObject fcmKeysFromCloud = getFCMKeysFromCloud(appCode);
	            if (fcmKeysFromCloud == null || fcmKeysFromCloud.length() <= 0) {
	                logger.log(Level.INFO, "[addOrUpdateFCMProjectKeysInDB] Exception while getting the FCM keys from cloud");
	                return isFCMKeysUpdated;
	            }
	            if(isFCMprojectKeysFromDBNull){
	                isFCMKeysUpdated = updateFCMKeysInDB(fcmKeysFromCloud, appCode);
	            } else {
	        		// Finds the id of the details row already linked to this app, and the update
	        		// criteria matches on that id.
	        		String fcmProjectDetailsId = new FCMNotificationUtils().getProjectDetailsID(appCode);
	                UpdateQuery updateQuery = new UpdateQueryImpl("FCMProjectDetails");
	                updateQuery.setCriteria(new Criteria(new Column("FCMProjectDetails", "FCM_PROJECT_DETAILS_ID"), fcmProjectDetailsId, QueryConstants.EQUAL));
	                // Every cloud value is decrypted with FCM_DECRYPTION_KEY before it is stored.
	                // A missing field makes getString throw before update runs, so either all six
	                // columns are written or the row is not updated.
	                updateQuery.setUpdateColumn("FCM_PROJECT_SENDER_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("project_sender_id"),FCM_DECRYPTION_KEY));
	                updateQuery.setUpdateColumn("FCM_PROJECT_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("project_id"),FCM_DECRYPTION_KEY));
	                updateQuery.setUpdateColumn("PRIVATE_KEY_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("private_key_id"),FCM_DECRYPTION_KEY));
	                updateQuery.setUpdateColumn("PRIVATE_KEY", CryptoUtil.decrypt(fcmKeysFromCloud.getString("private_key"),FCM_DECRYPTION_KEY));
	                updateQuery.setUpdateColumn("CLIENT_EMAIL", CryptoUtil.decrypt(fcmKeysFromCloud.getString("client_email"),FCM_DECRYPTION_KEY));
	                updateQuery.setUpdateColumn("CLIENT_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("client_id"),FCM_DECRYPTION_KEY));
	                MDMUtil.getPersistence().update(updateQuery);
	                isFCMKeysUpdated = true;
	                logger.log(Level.INFO, "[addOrUpdateFCMProjectKeysInDB] Successfully updated the FCM details in the DB");

	            }
	        } catch (Exception e){
	            logger.log(Level.SEVERE, "[addOrUpdateFCMProjectKeysInDB] Exception in addOrUpdateFCMProjectKeysInDB ", e);
	        }
	        // The not-configured message is hidden after a successful insert or update alike.
	        if (isFCMKeysUpdated) {
	            MessageProvider.getInstance().hideMessage("FCM_PROJECT_KEYS_NOT_CONFIGURED");
	            logger.log(Level.INFO, "[addOrUpdateFCMProjectKeysInDB] FCM keys updated successfully");
	        }
	        return isFCMKeysUpdated;
	    }

	 /**
	  * Inserts a new details row and then its app mapping, returning false on any exception. If
	  * the mapping insert fails, the details row added before it is not removed here.
	  */
	 public boolean updateFCMKeysInDB(JSONObject fcmKeysFromCloud, int appCode) {
	        try {
	            logger.log(Level.INFO, "[updateFCMKeysInDB] Addition of FCM details in DB starts...");
	            DataObject dataObject = MDMUtil.getPersistence().constructDataObject();
	            Row row = new Row("FCMProjectDetails");

	            row.set("FCM_PROJECT_SENDER_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("project_sender_id"),FCM_DECRYPTION_KEY));
	            row.set("FCM_PROJECT_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("project_id"),FCM_DECRYPTION_KEY));
	            row.set("PRIVATE_KEY_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("private_key_id"),FCM_DECRYPTION_KEY));
	            row.set("PRIVATE_KEY", CryptoUtil.decrypt(fcmKeysFromCloud.getString("private_key"),FCM_DECRYPTION_KEY));
	            row.set("CLIENT_EMAIL", CryptoUtil.decrypt(fcmKeysFromCloud.getString("client_email"),FCM_DECRYPTION_KEY));
	            row.set("CLIENT_ID", CryptoUtil.decrypt(fcmKeysFromCloud.getString("client_id"),FCM_DECRYPTION_KEY));

	            dataObject.addRow(row);
	            MDMUtil.getPersistence().add(dataObject);
	            // FCM_PROJECT_DETAILS_ID is assigned during the persistence add, so it can only be
	            // read from the row after that call. The mapping needs this id.
	            long fcmProjectDetailsId = (Long) row.get("FCM_PROJECT_DETAILS_ID");
	            logger.log(Level.INFO, "[updateFCMKeysInDB] Successfully added FCM details in the DB");
	            addAppToFCMProjectMapping(fcmProjectDetailsId, appCode);
	            logger.log(Level.INFO, "[updateFCMKeysInDB] Successfully added the mapping between the FCM details and its corresponding mobile app in the DB");
	            return true;
	        } catch (Exception e) {
	            logger.log(Level.WARNING, "[updateFCMKeysInDB] Exception while adding FCM keys in the DB {0)", e);
	            return false;
	        }
	    }
}
