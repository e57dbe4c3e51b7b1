/*
 * Keeps the single offline security advisory record, a comma-separated list of email addresses
 * with its last update time, in the OfflineBreachNotification table. Callers save a list through
 * updateOfflineNotifyMailIdsDetails or updateOfflineMailServiceDB, which works out the advisory
 * status before writing and logs an event matching that earlier status. The read methods derive
 * the same status from the stored row: add when no addresses exist, otherwise review or modify
 * depending on BreachNotificationCoreUtil's review check on the stored time. getInstance hands out
 * one shared instance.
 */
package com.me.ems.framework.security.breachnotification.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OfflineBreachNotificationCoreUtil {
	public static Logger logger = Logger.getLogger("SecurityLogger");
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static OfflineBreachNotificationCoreUtil instance=null;
	
	public static OfflineBreachNotificationCoreUtil getInstance() {
        if (instance == null) {
            instance = new OfflineBreachNotificationCoreUtil();
        }
        return instance;
    }
	
	/**
	 * This method updates the offline breach notification email addresses
	 * @param emailAddressList ArrayList
	 * @return void
	 * @throws APIException
	 */
	public void updateOfflineNotifyMailIdsDetails(ArrayList emailAddressList) throws APIException{
		try{
		 	// Joins the list into the stored form, so [a@x, b@y] becomes "a@x,b@y". An empty list
		 	// stores an empty string, which later reads back as the add status, and a null list
		 	// fails here and is reported as APIException.
		 	String emailAddress = String.join(",",emailAddressList);
	        updateOfflineMailServiceDB(emailAddress);
		}
		catch(Exception exp){
		    logger.log(Level.SEVERE,"Exception occured in updateOfflineNotifyMailIdsDetails()", exp);
		    // Every failure, including one from the database write, reaches the caller as
		    // GENERIC0005 with the original message.
		    throw new APIException("GENERIC0005",exp.getMessage());
		}
	}
	
	public String getOfflineAdvisoryMailIds() throws Exception {
		String csoEmailIDs = "";
		try {
			// A null criteria reads the whole table, and only the row that getRow returns is used,
			// so the table is treated as one record.
			DataObject DO = SyMUtil.getPersistence().get("OfflineBreachNotification", (Criteria) null);
			if (!DO.isEmpty()) {
				Row row = DO.getRow("OfflineBreachNotification");
				// May be null if the column is empty; the empty-string default applies only when
				// there is no row.
				csoEmailIDs = (String) row.get("EMAIL_ID");
			}
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "Exception Occured While getting CSO mail IDs : ",exception);
			throw exception;
		}
		return csoEmailIDs;
	}
	
	/**
	 * This method gets the email address for the offline breach notification
	 * @return Map
	 * @throws APIException
	 */
	public Map getOfflineBreachNotifyInfo() throws APIException{
				
		try{
		      Map offlineMailInfo = new HashMap();
		    
		      DataObject DO = SyMUtil.getPersistence().get("OfflineBreachNotification", (Criteria) null);
		      if (!DO.isEmpty()) {
		          Row row = DO.getRow("OfflineBreachNotification");	      
		          String emailID = (String) row.get("EMAIL_ID");		         
		          if((emailID!=null) && (emailID.length()!=0)){
		        	  String[] emailArray = emailID.split(",");
		        	  // Probe servers receive only the status, never the address list.
		        	  if(!SyMUtil.isProbeServer()) {
		        	      offlineMailInfo.put(BreachNotificationConstants.JSON_KEY_EMAIL, emailArray);
		        	  }
		        	  // Unboxes the stored time; a null value throws, and the catch below turns
		        	  // that into APIException.
		        	  long lastUserUpdateTime = (Long)row.get("LAST_UPDATED_TIME");
		        	  if(BreachNotificationCoreUtil.getInstance().getReviewStatus(lastUserUpdateTime)) {
		        		  offlineMailInfo.put(BreachNotificationConstants.JSON_KEY_SECURITY_ADVISORY_STATUS, BreachNotificationConstants.SECURITY_ADVISORY_STATUS_REVIEW);
		        	  }
		        	  else {
		        	      offlineMailInfo.put(BreachNotificationConstants.JSON_KEY_SECURITY_ADVISORY_STATUS, BreachNotificationConstants.SECURITY_ADVISORY_STATUS_MODIFY);
		        	  }
		          }
		          else {
		        	  // A row with a null or empty address list counts as not yet added, the same
		        	  // as no row at all.
		        	  offlineMailInfo.put(BreachNotificationConstants.JSON_KEY_SECURITY_ADVISORY_STATUS, BreachNotificationConstants.SECURITY_ADVISORY_STATUS_ADD);
		          }
		      }
		      else {
		    	  offlineMailInfo.put(BreachNotificationConstants.JSON_KEY_SECURITY_ADVISORY_STATUS, BreachNotificationConstants.SECURITY_ADVISORY_STATUS_ADD);
		      }
		      return offlineMailInfo;
		}
		catch(Exception exp){
			logger.log(Level.SEVERE,BreachNotificationConstants.FRAMEWORK_EXCEPTION_STRING, exp);
			throw new APIException("GENERIC0005",exp.getMessage());
		}	
	}
	
	/**
	 * Builds tracking data without throwing despite its signature: mailIDsProvided starts false,
	 * and any failure is logged before returning whatever was set so far.
	 */
	public JSONObject getOfflineBreachNotifyMETrackInfo() throws APIException{
		JSONObject offlineAdvisoryMailInfo = new JSONObject();				
		try{
			      offlineAdvisoryMailInfo.put(BreachNotificationConstants.OFFLINE_SECURITY_ADVISORY_MAIL_PROVIDED,false);
		    
			      DataObject DO = SyMUtil.getPersistence().get("OfflineBreachNotification", (Criteria) null);
			      if (!DO.isEmpty()) {
			          Row row = DO.getRow("OfflineBreachNotification");	      
			          String emailID = (String) row.get("EMAIL_ID");		         
			          if((emailID!=null) && (emailID.length()>0)){
			        	  String[] emailArray = emailID.split(",");
			        	  // The length check matters because split drops trailing empty strings: a
			        	  // stored "," gives zero elements and leaves mailIDsProvided false, while
			        	  // "a@x,b@y" sets it true with a count of 2.
			        	  if(emailArray.length>0) {
				        	  offlineAdvisoryMailInfo.put(BreachNotificationConstants.OFFLINE_SECURITY_ADVISORY_MAIL_PROVIDED,true);
				        	  offlineAdvisoryMailInfo.put(BreachNotificationConstants.OFFLINE_SECURITY_ADVISORY_MAIL_COUNT,emailArray.length);
			        	  }
			          }			          
			      }
			      
		}
	    catch(Exception exp){
		      logger.log(Level.SEVERE,"Exception Occured while getting Offline Security Advisory METrack data", exp);
		}		
	    return offlineAdvisoryMailInfo;
	}
	
	/**
	 * Returns the same status that getOfflineBreachNotifyInfo puts in its map, as a plain int. It
	 * falls back to ADD when reading fails, so callers never see an exception.
	 */
	public int getOfflineSecurityAdvisoryMailStatus(){
		try {
			DataObject DO = SyMUtil.getPersistence().get("OfflineBreachNotification", (Criteria) null);
			if (DO.isEmpty()) {
			    return BreachNotificationConstants.SECURITY_ADVISORY_STATUS_ADD;
			}
			Row row = DO.getRow("OfflineBreachNotification");	      
		    String emailID = (String) row.get("EMAIL_ID");
		    if((emailID==null) || (emailID.length()==0)){
		    	return BreachNotificationConstants.SECURITY_ADVISORY_STATUS_ADD;
		    }
	        long lastUserUpdateTime = (Long)row.get("LAST_UPDATED_TIME");
	        if(!BreachNotificationCoreUtil.getInstance().getReviewStatus(lastUserUpdateTime)) {
	        	return BreachNotificationConstants.SECURITY_ADVISORY_STATUS_MODIFY;
	        }
	        return BreachNotificationConstants.SECURITY_ADVISORY_STATUS_REVIEW;
		}
		catch(Exception ex){
			logger.log(Level.SEVERE,BreachNotificationConstants.FRAMEWORK_EXCEPTION_STRING, ex);
			return BreachNotificationConstants.SECURITY_ADVISORY_STATUS_ADD;
		}
	}
	
	/**
	 * Maps ADD to 11104 and REVIEW to 11106; any other value, including MODIFY, falls to 11105.
	 */
	private int getEventIDForOfflineAdvisoryMail(int offlineSecurityAdvisoryStatus) {
		if(offlineSecurityAdvisoryStatus == BreachNotificationConstants.SECURITY_ADVISORY_STATUS_ADD) {
		    return BreachNotificationConstants.OFFLINE_ADVISORY_MAIL_ADD_EVENT_ID;
		}
		else if(offlineSecurityAdvisoryStatus == BreachNotificationConstants.SECURITY_ADVISORY_STATUS_REVIEW) {
			return BreachNotificationConstants.OFFLINE_ADVISORY_MAIL_REVIEW_EVENT_ID;
		}
		else {
			return BreachNotificationConstants.OFFLINE_ADVISORY_MAIL_UPDATE_EVENT_ID;
		}
	}
	
	/**
	 * Picks the event remark key with the same branching as the event ID, so the two always
	 * describe the same status.
	 */
	private String getEventRemarkForOfflineAdvisoryMail(int offlineSecurityAdvisoryStatus) {
		if(offlineSecurityAdvisoryStatus == BreachNotificationConstants.SECURITY_ADVISORY_STATUS_ADD) {
		    return "dc.common.security.offline.breachnotification.db.added";
		}
		else if(offlineSecurityAdvisoryStatus == BreachNotificationConstants.SECURITY_ADVISORY_STATUS_REVIEW) {
			return "dc.common.security.offline.breachnotification.db.reviewed";
		}
		else {
			return "dc.common.security.offline.breachnotification.db.updated";
		}
	}
	
	/**
	 * This method updates the mail address to the OFFLINEBREACHNOTIFICATION
	 * @param emailAddress
	 * @return void
	 * @throws APIException
	 */
	public void updateOfflineMailServiceDB(String emailAddress)  throws APIException{
	

		try{
		    // The status is read before the write, because afterwards the row would exist with a
		    // fresh time and the event would describe the new state. A first save with no row
		    // therefore logs 11104 with the added remark.
		    int offlineSecurityAdvisoryStatus = getOfflineSecurityAdvisoryMailStatus();
			DataObject DO = SyMUtil.getPersistence().get("OfflineBreachNotification", (Criteria) null);
			// Inserts the row the first time and updates it in place afterwards, keeping a single
			// record.
			if (DO.isEmpty()) {
	            Row row = new Row("OfflineBreachNotification");
	            row.set("EMAIL_ID", emailAddress);		            
	            // The stored time is what the review check reads on later status lookups.
	            row.set("LAST_UPDATED_TIME", Long.valueOf(SyMUtil.getCurrentTime()));
	            DO.addRow(row);
	            SyMUtil.getPersistence().add(DO);		            
	        }
			else {
				Row row = DO.getRow("OfflineBreachNotification");
				row.set("EMAIL_ID", emailAddress);
		        row.set("LAST_UPDATED_TIME", Long.valueOf(SyMUtil.getCurrentTime()));
		        DO.updateRow(row);
		        SyMUtil.getPersistence().update(DO);		            
			}
			int eventID = getEventIDForOfflineAdvisoryMail(offlineSecurityAdvisoryStatus);
			String eventRemark = getEventRemarkForOfflineAdvisoryMail(offlineSecurityAdvisoryStatus);
			// The event is logged only after the add or update succeeds, attributed to the user
			// name from BreachNotificationCoreUtil.
			DCEventLogUtil.getInstance().addEvent(eventID,BreachNotificationCoreUtil.getInstance().getUserName(), (HashMap)null, eventRemark, null, true);
		}
		catch (Exception exp) {
           logger.log(Level.SEVERE,"Exception Occured while updating mail address to OFFLINEBREACHNOTIFICATION in updateOfflineMailServiceDB()",exp);
           throw new APIException("GENERIC0005",exp.getMessage());
        }
		
	}

}
