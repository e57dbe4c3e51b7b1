/*
 * Manages Red Hat patch settings for an on-premises server: checking and storing Red Hat account
 * credentials, listing eligible computers, saving nominated agents, and reporting their
 * subscription and sync state as maps or JSON for the web client. Account checks go through an
 * external tool, and its Properties result decides whether a RedhatCredentials row is written.
 * Saving nominations rewrites NominatedAgents, regenerates the nomination XML and reloads the
 * nominated-agents cache. Subscription checks for single computers are tracked in a shared cache
 * list of RedhatValidationStatus entries: validateRedhatNomination seeds an entry and asks the
 * agent, updateRedhatValidationStatus records the reply, and getRedhatNominationStatus reads it
 * and marks it timed out.
 */
package com.me.uems.patch_mgmt.redhat_settings.onpremise.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.LiveStatusConstants;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.externalDownloadDLLUtil.ExternalDLLTool;
import com.adventnet.sym.server.patch.util.LinuxPatchUtils;
import com.adventnet.sym.server.patch.util.NominatedRedhatAgentsCache;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.som.core.AgentSettingsDAOUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Reached through getInstance; instance methods read and write the persistence layer and the
 * shared validation cache rather than object state, apart from the agent settings helper.
 */
public class RedHatPatchUtil {

	private static Logger logger = Logger.getLogger("PatchManagementLogger");
	Logger swlogger = Logger.getLogger("SWDeploymentLogger");

    /**
     * Error codes that validateRedhatAccount compares with the errorCode property returned by the
     * credential check, to pick a message and knowledge-base link.
     */
    public static final int UNABLE_TO_REACH = 10500;
    public static final int MISSING_REDHAT_SUBSCRIPTION = 10501;
    public static final int DOWNLOAD_PERMISSION_REQUIRED = 10502;
    
    /**
     * These four paths are built once, when the class loads. The first pair are client-data
     * sources and the second pair are the updatedb targets that getRedhatSyncStatus copies them
     * to. The yum cache path sits under the default customer's folder, not the caller's customer.
     */
    private static final String RH_YUM_CACHE_DETAILS = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + CustomerInfoUtil.getInstance().getDefaultCustomer() + File.separator + "patch" + File.separator + "rh-yum-cache-details.xml";
    private static final String REDHAT_OFFLINE_META_XML_PATH = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources" + File.separator + "redhat-offline-meta.xml";
	private static final String UPDATE_DB_RH_YUM_CACHE_PATH = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "updatedb" + File.separator + "linux" + File.separator + "redhat" + File.separator + "rh-yum-cache-details.xml";
	private static final String UPDATE_DB_REDHAT_OFFLINE_XML = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "updatedb" + File.separator + "linux" + File.separator + "redhat" + File.separator + "redhat-offline-meta.xml";
	/**
	 * Lazily created singleton. getInstance does not synchronize, so concurrent first calls could
	 * each construct an instance.
	 */
	private static RedHatPatchUtil redHatPatchUtil = null;
	/**
	 * Supplies the Linux agent settings that getRedhatAgentStatus uses to decide whether agents
	 * are configured at all.
	 */
	private AgentSettingsDAOUtil agentSettingsDAOUtil = new AgentSettingsDAOUtil();
    
    public static RedHatPatchUtil getInstance(){
        if( redHatPatchUtil == null){
            redHatPatchUtil = new RedHatPatchUtil();
        }
        return redHatPatchUtil;
    }
    
    private RedHatPatchUtil (){
        
    }
    
	/**
	 * Passes the credentials to ExternalDLLTool under the keys redHatUser and redHatPass.
	 * validateRedhatAccount reads the Status, Remarks, errorCode and Cookie entries from the
	 * returned Properties, and treats a null result as a failed validation.
	 */
	public static Properties verifyRedHatCredentials(String username, String password) {

		logger.log(Level.INFO, "RH Nomination Initiated");
		Properties props = new Properties();
		props.put("redHatUser", username);
		props.put("redHatPass", password);
		ExternalDLLTool extDLL = new ExternalDLLTool();
		Properties validationStatusProps = extDLL.validateRHNomination(props);
		logger.log(Level.INFO, "RH Nomination Completed");
		return validationStatusProps;
	}
        
        /**
         * Counts the customer's RedhatCredentials rows. Any exception is logged and reported as
         * false, so callers cannot tell a failed lookup from a missing credential.
         */
        public boolean isRedhatCredentialAdded(Long customerID) {

		boolean isRedhatCredentialAdded = false;
		try {
			int credCount = DBUtil.getRecordCount("RedhatCredentials", "CRED_ID", new Criteria( Column.getColumn("RedhatCredentials", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			if (credCount > 0) {
				isRedhatCredentialAdded = true;
			}
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in isRedhatCredentialAdded " , ex);
		}
		return isRedhatCredentialAdded;
	}
        
        /**
         * Returns an empty map when the customer has no credential row. Otherwise it returns only
         * the username and account status from the first row; the password column is not selected.
         */
        public HashMap getRedhatAccountDetails(Long customerID) throws DataAccessException
	{
		HashMap map = new HashMap();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("RedhatCredentials"));
			query.addSelectColumn(Column.getColumn("RedhatCredentials", "CRED_ID"));
			query.addSelectColumn(Column.getColumn("RedhatCredentials", "RH_USERNAME"));
			query.addSelectColumn(Column.getColumn("RedhatCredentials", "ACCOUNT_STATUS"));
			query.setCriteria(new Criteria(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			DataObject redhatCredentials = SyMUtil.getPersistence().get(query);
			if (!redhatCredentials.isEmpty())
			{
				map.put("redhatUsername", redhatCredentials.getFirstRow("RedhatCredentials").get("RH_USERNAME"));
				map.put("accountStatus", redhatCredentials.getFirstRow("RedhatCredentials").get("ACCOUNT_STATUS"));
			}
		}
		catch (DataAccessException e) {
			logger.log(Level.SEVERE, "EXCEPTION OCCURRED WHILE GETTING REDHAT ACCOUNT DETAILS", e);
			throw e;
		}
		return map;
	}
        
	/**
	 * True when at least one nominated agent of the customer sits on a managed computer whose
	 * MANAGED_STATUS is 61. The inner joins drop nominations whose resource or managed-computer
	 * row is missing. Exceptions give false.
	 */
	public boolean isRedhatComputersNominated(Long customerID) {

		boolean isRedhatComputersNominated = false;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("NominatedAgents"));
			query.addJoin(new Join("NominatedAgents", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			DataObject nominatedDO = SyMUtil.getPersistence().get(query);
			if (!nominatedDO.isEmpty()) {
				isRedhatComputersNominated = true;
			}
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in isRedhatComputersNominated ", ex);
		}
		return isRedhatComputersNominated;
	}
	
	/**
	 * Builds one map per nominated agent of the customer for the nomination table in the UI. Each
	 * map holds the display remarks, live status, formatted sync times and raw status codes. It
	 * may write an advanced NEXT_SYNC_TIME back to the database as a side effect.
	 */
	public List getRedhatNominationDetails(Long customerID, Long loginId) throws Exception {

		HashMap map;
		Long resourceId;
		String remarks;
		String remarksEn;
		Integer errorCode, syncStatus;
		ArrayList rows = new ArrayList();

		SelectQuery query = new SelectQueryImpl(Table.getTable("NominatedAgents"));
		query.addJoin(new Join("NominatedAgents", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		// Selecting every column of the joined tables lets the loop read both the NominatedAgents
		// fields and the ManagedComputer FULL_NAME from this single DataObject.
		query.addSelectColumn(Column.getColumn(null, "*"));
		DataObject nominatedDO = SyMUtil.getPersistence().get(query);

		if (!nominatedDO.isEmpty()) {
			Iterator nominatedAgents = nominatedDO.getRows("NominatedAgents");
			while (nominatedAgents.hasNext()) {
				map = new HashMap();
				Row row = (Row) nominatedAgents.next();
				resourceId = (Long) row.get("RESOURCE_ID");
				remarks = (String) row.get("REMARKS");
				String remarkArgs = (String) row.get("REMARK_ARGS");
				// Remarks are stored as a key with separate arguments; transformRemarks merges
				// them into the display text before any markup is added.
				remarks = I18NUtil.transformRemarks(remarks, remarkArgs);
				syncStatus = (Integer) row.get("SYNC_STATUS");

				// A SYNC_STATUS of 7 is shown in bold red. The knowledge-base text for the error
				// code is then appended whatever the status.
				if ( syncStatus.equals(7)){
					remarks = "<span class='bodyboldred'>"+remarks+"</span>";		
				}
				errorCode = (Integer) row.get("ERROR_CODE");
				remarks = remarks + LinuxPatchUtils.getInstance().getSyncErrorKB(errorCode);
				// The computer name is looked up inside the already fetched DataObject by resource
				// id, so no extra query runs per row.
				String computerName = (String)nominatedDO.getValue("ManagedComputer","FULL_NAME",new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
				HashMap liveInfo = getLiveStatusAttributes(resourceId,loginId);
				String lastSyncTime = Utils.getEventTime((Long) row.get("LAST_SYNC_TIME"));
				String lastSuccessfulSyncTime = Utils.getEventTime((Long) row.get("LAST_SUCCESSFUL_SYNC_TIME"));
				Long nextSyncTime = (Long) row.get("NEXT_SYNC_TIME");
				Long currentTime = System.currentTimeMillis();
				boolean updated = false;
				// Move an overdue next sync time forward in 90 minute steps until it lies in the future
				while(nextSyncTime < currentTime){
					// Each step adds 5,400,000 ms. For example, a next sync time 240 minutes in
					// the past moves to -150, -60 and then +30 minutes, so three steps land it 30
					// minutes ahead, and updated becomes true.
					nextSyncTime = nextSyncTime + 90 * 60 * 1000L;
					updated = true;
				}

				// Only rows whose time was advanced are written back, so reading the list keeps
				// stored next-sync times from staying in the past.
				if(updated){
					UpdateQuery updateQuery = new UpdateQueryImpl("NominatedAgents");
					updateQuery.setUpdateColumn("NEXT_SYNC_TIME", nextSyncTime);
					updateQuery.setCriteria(new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));

					SyMUtil.getPersistence().update(updateQuery);
				}
				String nextSyncTimeStr = Utils.getEventTime(nextSyncTime);
				remarksEn = (String) row.get("REMARKS_EN");
				String osEdition = (String) row.get("OS_EDITION");

				map.put("computerName", computerName);
				map.put("resourceID", resourceId);
				map.put("subscriptionStatus", row.get("SUBSCRIPTION_STATUS"));
				map.put("syncStatus", syncStatus);
				map.put("liveInfo", liveInfo);
				map.put("errorCode", errorCode);
				map.put("nextSyncTime", nextSyncTimeStr);
				map.put("lastSuccessfulSyncTime", lastSuccessfulSyncTime);
				map.put("lastSyncTime", lastSyncTime);
				map.put("remarks", remarks);
				map.put("remarksEn", remarksEn);
				map.put("osEdition", osEdition);

				rows.add(map);
			}
		}
		return rows;
	}
        
	/**
	 * Left joins keep the Resource row even when no live status or live-status settings exist. In
	 * that case the status stays at resourceUnknown with time 0. The login id is copied into the
	 * map as is. On exception the map holds only loginID.
	 */
	private HashMap getLiveStatusAttributes(Long resource_id, Long loginId) {

		HashMap map = new HashMap();
		try {
			map.put("loginID", loginId);

			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addJoin(new Join("Resource", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			query.addJoin(new Join("Resource", "LiveStatusSettings", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"},Join.LEFT_JOIN));
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(Column.getColumn("ResourceLiveStatus", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("ResourceLiveStatus", "STATUS"));
			query.addSelectColumn(Column.getColumn("ResourceLiveStatus", "STATUS_UPDATE_TIME"));
			query.addSelectColumn(Column.getColumn("LiveStatusSettings", "CUSTOMER_ID"));
			query.addSelectColumn(Column.getColumn("LiveStatusSettings", "LAST_SYNC_TIME"));
			query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resource_id, QueryConstants.EQUAL));								

			DataObject liveDO = SyMUtil.getPersistence().get(query);

			if(!liveDO.isEmpty())
			{
				Row resRow = liveDO.getFirstRow("Resource");
				String domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
				long liveStatusTime = 0l;
				int live_status =LiveStatusConstants.resourceUnknown;
				if(liveDO.containsTable("ResourceLiveStatus"))
				{
					liveStatusTime = (Long) liveDO.getFirstValue("ResourceLiveStatus", "STATUS_UPDATE_TIME");
					live_status = (Integer) liveDO.getFirstValue("ResourceLiveStatus", "STATUS");
				}
				if(liveDO.containsTable("LiveStatusSettings"))
				{
					long statusTime = (Long) liveDO.getFirstValue("LiveStatusSettings", "LAST_SYNC_TIME");
					// The later of the resource's own status update time and the customer's
					// live-status last sync time is reported. For example, 1000 versus 2000 gives
					// 2000.
					if(statusTime > liveStatusTime)
					{
						liveStatusTime = statusTime;
					}
				}
				map.put("liveStatus", live_status);
				map.put("statusTime", Utils.getEventTime(Long.valueOf(liveStatusTime)));
				map.put("domainName", domainName);
			}else{
				logger.log(Level.WARNING, "No data found for Redhat Live status");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in getLiveStatusAttributes ", ex);
		}
		return map;
	}
        
	/**
	 * statusType is either all or one of the four section keys, matched ignoring case. all fills
	 * every section plus a fixed subscription reminder, a single key fills only its section, and
	 * any other value returns an empty object. statusType must not be null, since equalsIgnoreCase
	 * is called on it.
	 */
	public JSONObject getRedhatIntroJSON(String statusType,Long customerId) throws Exception
	{
		JSONObject redhatIntroJSON = new JSONObject();        
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("externalToolStatus")){
			redhatIntroJSON.put("externalToolStatus",getExternalDownloadToolStatus());
		}
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("redhatAgentStatus")){
			redhatIntroJSON.put("redhatAgentStatus",getRedhatAgentStatus(customerId));
		}
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("proxyConfigStatus")){
			redhatIntroJSON.put("proxyConfigStatus", LinuxPatchUtils.getInstance().getProxyConfigStatus());
		}
		if(statusType.equalsIgnoreCase("all") || statusType.equalsIgnoreCase("downloadAccessStatus")){
			redhatIntroJSON.put("downloadAccessStatus", LinuxPatchUtils.getInstance().getDownloadAccessStatus());
		}
		if(statusType.equalsIgnoreCase("all")){
			JSONObject redhatSubscriptionJSON = new JSONObject();
			redhatSubscriptionJSON.put("status","info");
			redhatSubscriptionJSON.put("text",I18N.getMsg("dc.patch.redhat.ensure_redhat_subscription_common"));
			redhatIntroJSON.put("redhatSubscription",redhatSubscriptionJSON);
		}
		return redhatIntroJSON;
	}
        
	/**
	 * Returns a warning with a link to the Linux agent settings page when no Linux agent settings
	 * exist. With settings present, it returns a warning and an install link when no computer has
	 * MANAGED_STATUS 61 and OSFLAVOR_ID 32, and info otherwise. If an exception occurs, the
	 * returned object may lack status or text.
	 */
	private JSONObject getRedhatAgentStatus(Long customerId) throws Exception
	{
		JSONObject statusJSON = new JSONObject();
		String status = "success";
		String link = "";
		try {
			Map linuxAgentSettings = agentSettingsDAOUtil.linuxAgentSettings(customerId);
			if(linuxAgentSettings != null && linuxAgentSettings.size() > 0){
				SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

				query.addJoin(new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				query.addJoin(new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, Join.INNER_JOIN));
								
				Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
				Criteria redhatFlavorCriteria = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
				query.setCriteria(managedStatusCriteria.and(redhatFlavorCriteria));
				
				int redhatComputerCount = DBUtil.getRecordCount(query, "ManagedComputer", "RESOURCE_ID");
				if(redhatComputerCount < 1){
					statusJSON.put("status","warning");
					link = " <a href='/webclient#/uems/agent/som/computers' target='_blank' class='bluetxt'>"+I18N.getMsg("dc.patch.redhat.install_agent")+"<a>";
				}
				else{
					statusJSON.put("status","info");
				}
			}
			else{
				statusJSON.put("status","warning");
				link = " <a href='/webclient#/uems/agent/agent-settings/linux' target='_blank' class='bluetxt'> "+I18N.getMsg("dc.patch.redhat.config_install_agent")+"<a>";
			}
			statusJSON.put("text",I18N.getMsg("dc.patch.redhat.ensure_agent_installed_common")+link);
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in getRedhatAgentStatus ", ex);
		}
		return statusJSON;
	}
        
	/**
	 * Always returns status and error_msg. Status is valid only when the external check reports
	 * Status true. Every failure path, including exceptions, ends as invalid with a localized
	 * message.
	 */
	public JSONObject validateRedhatAccount(String username, String password) throws Exception
	{
		
		String status = "invalid";
		String remarks = I18N.getMsg("dc.patch.redhat.unable_to_validate");
		Integer errorCode = 0;
		JSONObject validJSON = new JSONObject();
		String prodUrl = ProductUrlLoader.getInstance().getValue("prodUrl");
		try {
			boolean isValid = false;
			Properties props = RedHatPatchUtil.verifyRedHatCredentials(username, password);
			// A null errorCode in a failed result makes the comparisons below throw on unboxing,
			// and the catch turns that into the generic unable-to-validate reply.
			if(props != null){
				isValid = (Boolean) props.get("Status");
				remarks = (String) props.get("Remarks");
				errorCode = (Integer) props.get("errorCode");
			}
			if (isValid) {
				status = "valid";
				remarks = "";
				String encryptedCookie = (String) props.get("Cookie");
				// Credentials are stored for the customer from CustomerInfoUtil's current context,
				// not one passed in by the caller.
				Criteria custIdCri = new Criteria(new Column("RedhatCredentials", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
				Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				DataObject RHCred = DataAccess.get("RedhatCredentials", custIdCri);

				if (RHCred != null && !RHCred.isEmpty()) {
					Row pwdRow = RHCred.getFirstRow("RedhatCredentials");
					pwdRow.set("CUSTOMER_ID", customerId);
					pwdRow.set("RH_USERNAME", username);
					pwdRow.set("RH_PASSWORD", password);
					pwdRow.set("ACCOUNT_STATUS", 1);
					// COOKIE is reset to a placeholder with version 0 before updateRedHatCookie
					// stores the cookie returned by the validation, so the cookie is written
					// through RedhatSettingsUtil rather than set on this row directly.
					pwdRow.set("COOKIE", "--");
					pwdRow.set("COOKIE_VERSION", 0);

					RHCred.updateRow(pwdRow);
					SyMUtil.getPersistence().update(RHCred);
					RedhatSettingsUtil.getInstance().updateRedHatCookie(encryptedCookie, customerId);
				} else {
					Row pwdRow = new Row("RedhatCredentials");
					pwdRow.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
					pwdRow.set("RH_USERNAME", username);
					pwdRow.set("RH_PASSWORD", password);
					pwdRow.set("ACCOUNT_STATUS", 1);
					pwdRow.set("COOKIE", "--");
					pwdRow.set("COOKIE_VERSION", 0);

					RHCred.addRow(pwdRow);
					DataAccess.add(RHCred);
					RedhatSettingsUtil.getInstance().updateRedHatCookie(encryptedCookie, customerId);
				}
			} else {
				status = "invalid";
				String kbLink = "";
				// Each known code swaps in its own message and sets a knowledge-base link built
				// from the product URL. For unrecognized codes kbLink stays empty, so the append
				// below adds nothing.
				if(errorCode == UNABLE_TO_REACH){
					kbLink = "<a href='"+prodUrl+"/knowledge-base/redhat_login_page_error.html' target='_blank'> "+I18N.getMsg("dc.common.READ_KB")+"</a>";
					remarks = I18N.getMsg("dc.patch.redhat.redhat_not_reachable",new Object[]{kbLink});
				}
				else if(errorCode == MISSING_REDHAT_SUBSCRIPTION){
					kbLink = "<a href='"+prodUrl+"/knowledge-base/inactive_redhat_subscription.html' target='_blank'> "+I18N.getMsg("dc.common.READ_KB")+"</a>";
					remarks = I18N.getMsg("dc.patch.redhat.acc_no_subs");
				}
				else if(errorCode == DOWNLOAD_PERMISSION_REQUIRED){
					kbLink = "<a href='"+prodUrl+"/knowledge-base/redhat_download_permission_required.html' target='_blank'> "+I18N.getMsg("dc.common.READ_KB")+"</a>";
					remarks = I18N.getMsg("dc.patch.redhat.permission_req");
				}
				else{
					remarks = I18N.getMsg("dc.patch.redhat.unable_to_validate");
				}
				remarks += kbLink;
			}
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in validateRedhatAccount ", ex);
			status = "invalid";
			remarks = I18N.getMsg("dc.patch.redhat.unable_to_validate");
		}
		validJSON.put("status",status);  
		validJSON.put("error_msg", remarks);
		return validJSON;
	}
        
	/**
	 * Upserts the customer's credential row without validating it first. The cookie placeholder is
	 * passed to updateRedHatCookie only when a new row is inserted. Errors are logged and
	 * swallowed.
	 */
	@Deprecated	
	public void addOrUpdateRedhatAccount  (String  username , String password, Long customerID) {
    
    try {
	    SelectQuery query = new SelectQueryImpl (Table.getTable ("RedhatCredentials") );
	    query.addSelectColumn (Column.getColumn ("RedhatCredentials", "CRED_ID") );
	    query.setCriteria(new Criteria ( Column.getColumn("RedhatCredentials","CUSTOMER_ID"), customerID, QueryConstants.EQUAL ));
	    query.addSelectColumn (Column.getColumn ("RedhatCredentials", "CUSTOMER_ID") );
	    DataObject pwdDO = SyMUtil.getPersistence().get(query);
	    String cookie = "--"; // No I18N
	    if (!pwdDO.isEmpty()) {
	    	Row pwdRow = pwdDO.getFirstRow("RedhatCredentials");
	    	pwdRow.set("CUSTOMER_ID", customerID);
	    	pwdRow.set("RH_USERNAME",username );
	        pwdRow.set("RH_PASSWORD", password);
	        pwdRow.set("ACCOUNT_STATUS", 1);
	        pwdRow.set("COOKIE", "--");
	        pwdRow.set("COOKIE_VERSION", 0);

	    	pwdDO.updateRow(pwdRow);
	    	SyMUtil.getPersistence().update(pwdDO);
	    }else {

	    	Row pwdRow = new Row("RedhatCredentials");
	        pwdRow.set("CUSTOMER_ID", customerID);
	        pwdRow.set("RH_USERNAME",username );
	        pwdRow.set("RH_PASSWORD", password);
	        pwdRow.set("ACCOUNT_STATUS", 1);
	        pwdRow.set("COOKIE", "--");
	        pwdRow.set("COOKIE_VERSION", 0);
	    	
	    	pwdDO.addRow(pwdRow);
	    	SyMUtil.getPersistence().add(pwdDO);
	    	RedhatSettingsUtil.getInstance().updateRedHatCookie(cookie, customerID);
	    }
    } catch (Exception ex) {
    	logger.log(java.util.logging.Level.SEVERE, "Exception in addOrUpdateRedhatAccount ", ex);
    }
}
        
	/**
	 * Returns three lists of single-entry maps from resource id string to computer name. The
	 * computers are managed with MANAGED_STATUS 61, have OSFLAVOR_ID 32, have a processor
	 * architecture in ConfigConstants.LINUX_AMD and belong to the customer. On error, whatever was
	 * collected so far is returned.
	 */
	public JSONObject getRedhatComputersList(Long customerId) {

		JSONObject computersJSON = new JSONObject();
		ArrayList clientList = new ArrayList();
		ArrayList serverList = new ArrayList();
		ArrayList workstationList = new ArrayList();
		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

		query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		// PatchMgmtOSInfo is left-joined, so computers without service pack data are still listed.
		// Their sp_name then stays unknown.
		query.addJoin(new Join("ManagedComputer", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));										
		query.addJoin(new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, Join.INNER_JOIN));
										
		Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
		Criteria redhatFlavorCriteria = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
		Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		Criteria archCriteria = new Criteria(Column.getColumn("Computer", "PROCESSOR_ARCHITECTURE"), ConfigConstants.LINUX_AMD, QueryConstants.IN);
		
		query.setCriteria(managedStatusCriteria.and(redhatFlavorCriteria.and(archCriteria)).and(customerCriteria));
		query.addSelectColumn(Column.getColumn(null, "*"));
		try {
			DataObject computersDO = SyMUtil.getPersistence().get(query);
			if (!computersDO.isEmpty()) {
				Iterator iter = computersDO.getRows("ManagedComputer");
				while (iter.hasNext()) {
					Row mcRow = (Row) iter.next();
					Long resource_id = (Long) mcRow.get("RESOURCE_ID");
					String name = (String) mcRow.get("FULL_NAME");
					Row compRow = computersDO.getRow("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resource_id, QueryConstants.EQUAL));
					Row pmosRow = computersDO.getRow("PatchMgmtOSInfo", new Criteria(Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID"), resource_id, QueryConstants.EQUAL));
					String sp_name = "unknown";
					if(pmosRow != null){
						sp_name = ((String) pmosRow.get("SERVICE_PACK")).toLowerCase();
					}
					String os_name = ((String) compRow.get("OS_NAME")).toLowerCase();
					HashMap resourceNameMap = new HashMap();
					resourceNameMap.put(String.valueOf(resource_id), name);

					// Workstation is tested before server. A lowercased OS name such as red hat
					// enterprise linux server goes to serverList, a name containing both words
					// goes to workstationList, and anything with neither goes to clientList.
					if (os_name.contains("workstation") || sp_name.contains("workstation")) {
						workstationList.add(resourceNameMap);
					}
					else if (os_name.contains("server") || sp_name.contains("server")) {
						serverList.add(resourceNameMap);
					}
					else {
						clientList.add(resourceNameMap);
					}
				}
			}
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in getRedhatComputersList ", ex);
		}
		computersJSON.put("serverList", serverList);
		computersJSON.put("clientList", clientList);
		computersJSON.put("workstationList", workstationList);
		return computersJSON;
	}
        
	/**
	 * Starts a subscription check for one computer. If its NominatedAgents row already has
	 * SUBSCRIPTION_STATUS 1, it only caches status 1 and stops. Otherwise it sends agent request
	 * 22, unless a cached entry is younger than 10 seconds.
	 */
	public void validateRedhatNomination(Long resource_id, String os_edition, Long customer_id) throws Exception {

		try {
			Row nominatedRow = DBUtil.getRowFromDB("NominatedAgents", "RESOURCE_ID", resource_id);
			boolean isValidationStarted = false;
			int subscription_status;
			long currentTime = System.currentTimeMillis();
			if (nominatedRow != null) {
				subscription_status = (Integer) nominatedRow.get("SUBSCRIPTION_STATUS");
				if (subscription_status == 1) {
					isValidationStarted = true;
					addOrUpdateRedhatValidationCache(resource_id, customer_id, os_edition, subscription_status, currentTime);
				}
			}
			if (!isValidationStarted) {
				RedhatValidationStatus redhatStatus = getRedhatValidationFromCache(resource_id);
				if (redhatStatus == null || redhatStatus.isOldStatus()) {
					WritableDataObject writableDataObject = new WritableDataObject();
					ArrayList resList = new ArrayList();
					resList.add(resource_id);

					// The cache entry is set to 5 before the request is sent. A second call within
					// 10 seconds therefore sees a fresh entry and does not resend.
					addOrUpdateRedhatValidationCache(resource_id, customer_id, os_edition, 5, currentTime);
					try {
						Properties commandProps = new Properties();
						AgentRequestHandler.getInstance().sendRequest(resource_id, 22, commandProps);
					} catch (SyMException ex) {
						// Error code 70001 is cached as 7 and 70002 as 8. Any other SyMException
						// leaves the entry at 5, which getRedhatNominationStatus later turns into
						// 6 after ten minutes. Other exception types reach the outer catch and are
						// rethrown.
						if (ex.getErrorCode() == 70001) {
							addOrUpdateRedhatValidationCache(resource_id, customer_id, os_edition, 7, currentTime);
						} else if (ex.getErrorCode() == 70002) {
							addOrUpdateRedhatValidationCache(resource_id, customer_id, os_edition, 8, currentTime);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in validateRedhatNomination ", ex);
			throw ex;
		}
	}
        
	/**
	 * Keeps at most one entry per resource in the shared list by removing any existing entry for
	 * res_id before appending the new one. The list is then stored back under the same cache name
	 * and scope. The constructor's default status and time are overwritten with the given values.
	 */
	private void addOrUpdateRedhatValidationCache(Long res_id, Long cust_id, String os_edition, int subs_status, long status_time) {

        ArrayList<RedhatValidationStatus> redhatStatusArray = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("REHDAT_VALIDATION_STATUSV2", 2);
		if (redhatStatusArray == null) {
			redhatStatusArray = new ArrayList<RedhatValidationStatus>();
		}
		RedhatValidationStatus redhatStatus = new RedhatValidationStatus(res_id, cust_id, os_edition);
		redhatStatus.start_time = status_time;
		redhatStatus.subscription_status = subs_status;
		for (int i = 0; i < redhatStatusArray.size(); i++) {
			RedhatValidationStatus status = redhatStatusArray.get(i);
			// The long field is compared with the Long argument by unboxing, so a null res_id
			// would throw here.
			if (status.resource_id == res_id) {
				redhatStatusArray.remove(i);
				break;
			}
		}
		redhatStatusArray.add(redhatStatus);
		ApiFactoryProvider.getCacheAccessAPI().putCache("REHDAT_VALIDATION_STATUSV2", redhatStatusArray, 2);
	}
        
	/**
	 * Linear search of the shared list by resource id. Returns null when the cache is absent or
	 * has no entry for the resource.
	 */
	private RedhatValidationStatus getRedhatValidationFromCache(Long resource_id) {

		RedhatValidationStatus redhatStatus = null;
        ArrayList<RedhatValidationStatus> redhatStatusArray = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("REHDAT_VALIDATION_STATUSV2", 2);
		if (redhatStatusArray != null) {
            for (final RedhatValidationStatus rhStatus : redhatStatusArray) {
                if (rhStatus.resource_id == resource_id) {
                    redhatStatus = rhStatus;
                    break;
                }
            }
		}
		return redhatStatus;
	}
        
	/**
	 * Reports the cached status for the UI, or 0 when there is no entry. An entry still at 5 ten
	 * minutes after its start time is switched to 6. Its original start time is kept, so later
	 * polls keep returning 6.
	 */
	public JSONObject getRedhatNominationStatus(Long resource_id, String os_edition, Long customerID) {

		JSONObject jsonObject = new JSONObject();

		int subs_status = 0;
		RedhatValidationStatus status = getRedhatValidationFromCache(resource_id);
		if (status != null) {
			if (status.isStatusTimeout() && status.subscription_status == 5) {
				status.subscription_status = 6;
				addOrUpdateRedhatValidationCache(resource_id, customerID, os_edition, 6, status.start_time);
			}
			subs_status = status.subscription_status;
		} else {
			subs_status = 0;
		}
		jsonObject.put("status", subs_status);
		return jsonObject;
	}
        
	/**
	 * The map goes from OS edition to resource id, so one call carries at most one computer per
	 * edition. Each submitted computer is inserted or updated; nominated computers of the customer
	 * that are absent from the map are deleted.
	 */
	public void saveRedhatNominatedAgents(Long customer_id, HashMap<String,Long> redhatAgents) throws Exception {

		try {
			String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			Row nominationRow = null;
			Long resource_id;
			String os_edition;
			DataObject nominationDO = null;
			ArrayList<Long> newNominations = new ArrayList<Long>(); 
			SelectQuery query = new SelectQueryImpl(Table.getTable("NominatedAgents"));
			query.addJoin(new Join("NominatedAgents", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL);
			query.setCriteria(customerCriteria);
			query.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Iterator iter = dataObject.getRows("NominatedAgents");
			// Starts as every currently nominated resource of the customer. Each submitted id is
			// removed below, and whatever remains is deleted.
			ArrayList<Long> resList = new ArrayList<>();
			while (iter.hasNext()) {
				Row nominatedRow = (Row) iter.next();
				resource_id = (Long) nominatedRow.get("RESOURCE_ID");
				resList.add(resource_id);
			}
			Set<Map.Entry<String,Long>> entries = redhatAgents.entrySet();
                        for (Map.Entry<String, Long> entry : entries) {
                            os_edition = entry.getKey();
                            resource_id = entry.getValue();
			nominationDO = DBUtil.getDataObjectFromDB("NominatedAgents", "RESOURCE_ID", resource_id);
			if (nominationDO == null || nominationDO.isEmpty()) {
				// New nominations start with SUBSCRIPTION_STATUS 1, SYNC_STATUS 2, empty remarks
				// and error code 0. They are also recorded in newNominations so that only they get
				// an immediate sync.
				nominationRow = new Row("NominatedAgents");
				nominationRow.set("RESOURCE_ID", resource_id);
				nominationRow.set("SUBSCRIPTION_STATUS", 1);
				nominationRow.set("OS_EDITION", os_edition);
				nominationRow.set("SYNC_STATUS", 2);
				nominationRow.set("REMARKS", "");
				nominationRow.set("ERROR_CODE", 0);
				nominationDO = SyMUtil.getPersistence().constructDataObject();
				nominationDO.addRow(nominationRow);
				SyMUtil.getPersistence().add(nominationDO);
				newNominations.add(resource_id);			
			}
			else{
				// Existing rows only get their subscription status and edition refreshed, so their
				// sync times, status and remarks survive a re-save.
				nominationRow = nominationDO.getFirstRow("NominatedAgents");
				nominationRow.set("RESOURCE_ID", resource_id);
				nominationRow.set("SUBSCRIPTION_STATUS", 1);
				nominationRow.set("OS_EDITION", os_edition);
				nominationDO.updateRow(nominationRow);
				SyMUtil.getPersistence().update(nominationDO);
			}
			// resource_id is a Long, so this calls remove(Object) and drops the matching id.
			// Passing a primitive long here would not compile, and an int would remove by index
			// instead.
			resList.remove(resource_id);
			}            
			// Agents that are no longer nominated are removed
			if (!resList.isEmpty()) {
				SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), resList.toArray(), QueryConstants.IN));
			}

			// The same customer query is reused after the deletes, now with Resource NAME added.
			// The event log therefore lists the names of the nominations that remain.
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "NAME"));
			dataObject = SyMUtil.getPersistence().get(query);
			Iterator resIter = dataObject.getRows("Resource");
			Object[] res_name_array = DBUtil.getColumnValues(resIter, "NAME");
			String nominationsName = Arrays.toString(res_name_array);
			DCEventLogUtil.getInstance().addEvent(3110, userName, null, "dc.patch.redhat.nomination_event", nominationsName, true,customer_id);

			// The nomination XML must be regenerated after the table changes and before new agents
			// sync. Afterwards the validation cache and the nominated-agents cache are refreshed
			// so isNominatedRHAgent sees the new set.
			RedhatSettingsUtil.generateRedhatNominationXML(customer_id);
			for(Long res_id :newNominations){
				LinuxPatchUtils.getInstance().initiateOndemandSync(res_id);
			}


			clearRedhatValidationCache(customer_id);
			NominatedRedhatAgentsCache.getInstance().reload();
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in saveRedhatNominatedAgents ", ex);
			throw ex;
		}
	}
        
	/**
	 * Removes every cached validation entry of the customer from the list in place. The i-- keeps
	 * the loop from skipping the element that shifts into the removed slot: with entries A and B
	 * of this customer followed by C, removing A at 0 makes i -1, and the next pass checks B at 0.
	 */
	private void clearRedhatValidationCache(Long customer_id) {

        ArrayList<RedhatValidationStatus> redhatStatusArray = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("REHDAT_VALIDATION_STATUSV2", 2);
		if (redhatStatusArray != null) {
            for (int i = 0; i < redhatStatusArray.size(); i++) {
                RedhatValidationStatus status = redhatStatusArray.get(i);
                if (status.customer_id == customer_id) {
                    redhatStatusArray.remove(i);
                    i--;
                }
            }
		}
	}
        
	/**
	 * Records a Red Hat edition, version and architecture seen for a customer, taken from the
	 * first RHEditionInNw row of agentDO. The three text values are matched with LIKE and case
	 * sensitivity off, and new rows are stored lowercased, so a combination is recorded once per
	 * customer whatever its letter case.
	 */
	public void addRedhatVersion(DataObject agentDO) {

		try {
			if (agentDO != null && !agentDO.isEmpty() && agentDO.containsTable("RHEditionInNw")) {
				Row agentRow = agentDO.getFirstRow("RHEditionInNw");
				String os_edition = (String) agentRow.get("OS_EDITION");
				String os_version = (String) agentRow.get("OS_VERSION");
				String architecture = (String) agentRow.get("ARCHITECTURE");
				Long customer_id = (Long) agentRow.get("CUSTOMER_ID");
				Criteria editionCriteria = new Criteria(Column.getColumn("RHEditionInNw", "OS_EDITION"), os_edition, QueryConstants.LIKE, false);
				Criteria versionCriteria = new Criteria(Column.getColumn("RHEditionInNw", "OS_VERSION"), os_version, QueryConstants.LIKE, false);
				Criteria architectureCriteria = new Criteria(Column.getColumn("RHEditionInNw", "ARCHITECTURE"), architecture, QueryConstants.LIKE, false);
				Criteria customerCriteria = new Criteria(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL);
				SelectQuery query = new SelectQueryImpl(Table.getTable("RHEditionInNw"));
				query.addSelectColumn(Column.getColumn("RHEditionInNw", "RH_EDITION_ID"));
				query.setCriteria(editionCriteria.and(versionCriteria).and(architectureCriteria).and(customerCriteria));
				DataObject versionDO = SyMUtil.getPersistence().get(query);
				if ( versionDO == null || versionDO.isEmpty()) {
					versionDO = SyMUtil.getPersistence().constructDataObject();
					Row versionRow = new Row("RHEditionInNw");
					versionRow.set("CUSTOMER_ID", customer_id);
					versionRow.set("OS_EDITION", os_edition.toLowerCase());
					versionRow.set("OS_VERSION", os_version.toLowerCase());
					versionRow.set("ARCHITECTURE", architecture.toLowerCase());
					versionDO.addRow(versionRow);
					SyMUtil.getPersistence().add(versionDO);
					// The nomination XML is regenerated only when a new combination was added.
					RedhatSettingsUtil.generateRedhatNominationXML(customer_id);
				}
			} else {
				logger.log(java.util.logging.Level.WARNING, "Invalid DO sent for addRedhatVersion ");
			}

		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in addRedhatVersion ", ex);
		}
	}
        
	/**
	 * Stores an agent's reported subscription status in the validation cache. statusProps must
	 * hold CUSTOMER_ID and SUBSCRIPTION_STATUS as numeric strings, otherwise parsing throws. If no
	 * entry exists and the computer has no Red Hat edition, nothing is cached.
	 */
	public void updateRedhatValidationStatus(Long resourceId, Properties statusProps) {

		Long customer_id = Long.parseLong(statusProps.getProperty("CUSTOMER_ID"));
		Integer subscription_status = Integer.parseInt(statusProps.getProperty("SUBSCRIPTION_STATUS"));
		String os_edition;
		Long status_time;
		RedhatValidationStatus status = getRedhatValidationFromCache(resourceId);
		if (status == null) {
			os_edition = RedhatSettingsUtil.getInstance().getRedhatOSEdition(resourceId);
			if (os_edition == null) {
				return;
			}
			status_time = System.currentTimeMillis();
		} else {
			// An existing entry keeps its start time, so the ten-minute timeout stays measured
			// from the first request rather than from this reply.
			os_edition = status.os_edition;
			status_time = status.start_time;
		}
		addOrUpdateRedhatValidationCache(resourceId, customer_id, os_edition, subscription_status, status_time);
	}
        
	/**
	 * One cached subscription-check record per resource. It is a non-static inner class, so each
	 * instance also holds a reference to the RedHatPatchUtil instance that created it.
	 */
	class RedhatValidationStatus {

		private long resource_id;
		private long customer_id;
		private int subscription_status;
		private String os_edition;
		private long start_time;

		RedhatValidationStatus(Long resource_id, Long customer_id, String os_edition) {
			this.resource_id = resource_id;
			this.customer_id = customer_id;
			this.os_edition = os_edition;

			// Defaults to status 5 and the current time. addOrUpdateRedhatValidationCache replaces
			// both right after construction.
			subscription_status = 5;
			start_time = System.currentTimeMillis();
		}

		/**
		 * True once the entry is more than 10 seconds (10,000 ms) old. validateRedhatNomination
		 * uses it to allow a new agent request.
		 */
		public boolean isOldStatus() {
			return (start_time < System.currentTimeMillis() - 10000);
		}

		/**
		 * True once the entry is more than 10 minutes (600,000 ms) old. getRedhatNominationStatus
		 * uses it to end a pending check.
		 */
		public boolean isStatusTimeout() {
			return (start_time < System.currentTimeMillis() - 600000);
		}
	}
        
	/**
	 * Handles NominatedAgents rows with SYNC_STATUS 3. At startup every such row is set to 7 with
	 * an interrupted remark. Otherwise only rows whose LAST_SYNC_TIME is more than 30 minutes old
	 * are set to 7 with a timeout remark, for example a sync started 31 minutes ago. The log line
	 * is written for every row checked in both modes.
	 */
	public void handleRedhatSyncStatus(boolean isStartup) throws Exception{

		Row nominatedRow;
		Iterator iter = DBUtil.getRowsFromDB("NominatedAgents", "SYNC_STATUS", 3);
		long currentTime = System.currentTimeMillis();
		while (iter != null && iter.hasNext()) {
			boolean statusChange = false;
			nominatedRow = (Row) iter.next();
			Long resource_id = (Long) nominatedRow.get("RESOURCE_ID");
			Properties statusProps = new Properties();
			statusProps.put("RESOURCE_ID", String.valueOf(resource_id));
			if(isStartup){
				statusChange = true;
				statusProps.put("STATUS", String.valueOf(7));
				statusProps.put("REMARKS", "[i18n]dc.patch.redhat.sync_interupt[/i18n]");
			}
			else{
				long syncTime = (Long)nominatedRow.get("LAST_SYNC_TIME");
				// A sync running for more than 30 minutes is treated as timed out
				if(currentTime > syncTime+1800000L){
                                            statusChange = true;
                                            statusProps.put("STATUS", String.valueOf(7));
                                            statusProps.put("REMARKS", "[i18n]dc.patch.redhat.sync_timeout[/i18n]");
				}
			}
			if(statusChange){
				RedhatSettingsUtil.getInstance().updateRedhatPluginStatus(resource_id, statusProps);
			}
			logger.log(Level.INFO, "Redhat sync inprogress during server startup for Resource : {0}", resource_id);
		}
	}
        
	/**
	 * Returns the stored sync times, statuses and display remarks of one nominated computer. If
	 * any step throws, the JSON holds only the keys filled before the failure.
	 */
	public JSONObject getRedhatSyncStatus(Long resourceID) {

		Row syncRow;
		JSONObject syncStatusJSON = new JSONObject();
		Integer errorCode;
		DataObject nominatedDO;
		String remarks = "";
		String remarks_args = null;

		try {
			String valueColumn = "SYNC_STATUS";
			nominatedDO = SyMUtil.getPersistence().get("NominatedAgents", new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			syncRow = nominatedDO.getFirstRow("NominatedAgents");
			Integer sync_status = (Integer) syncRow.get(valueColumn);

			syncStatusJSON.put("lastSuccessfulSyncTime", Utils.getEventTime((Long) syncRow.get("LAST_SUCCESSFUL_SYNC_TIME")));
			syncStatusJSON.put("lastSyncTime", Utils.getEventTime((Long) syncRow.get("LAST_SYNC_TIME")));
			syncStatusJSON.put("nextSyncTime", Utils.getEventTime((Long) syncRow.get("NEXT_SYNC_TIME")));
			syncStatusJSON.put("subscriptionStatus", syncRow.get("SUBSCRIPTION_STATUS"));
			syncStatusJSON.put("syncStatus", sync_status);
			remarks = (String) syncRow.get("REMARKS");
			remarks_args = (String) syncRow.get("REMARK_ARGS");
			remarks = I18NUtil.transformRemarks(remarks, remarks_args);
			// A SYNC_STATUS of 6 triggers copying the yum cache details and offline meta XML into
			// the server's updatedb folder. The copy is repeated on every call that sees that
			// status.
			if (sync_status.intValue() == 6) {
				RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(RH_YUM_CACHE_DETAILS, UPDATE_DB_RH_YUM_CACHE_PATH, true);
				RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(REDHAT_OFFLINE_META_XML_PATH, UPDATE_DB_REDHAT_OFFLINE_XML, true);
			}
			else if (sync_status.intValue() == 7){
				remarks = "<span class='bodyboldred'>"+remarks+"</span>";
			}
			errorCode = (Integer) syncRow.get("ERROR_CODE");
			remarks = remarks + LinuxPatchUtils.getInstance().getSyncErrorKB(errorCode);

			syncStatusJSON.put("remarks", remarks);
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, "Exception in getRedhatSyncStatus ", ex);
		}
		return syncStatusJSON;
	}

	/**
	 * Reads the in-memory nominated-agents cache, not the database. It reflects database changes
	 * only after that cache is reloaded, as saveRedhatNominatedAgents does.
	 */
	public boolean isNominatedRHAgent(Long resourceId) {
		return NominatedRedhatAgentsCache.getInstance().contains(resourceId);
	}
	
	/**
	 * Success requires both the proxy_defined parameter to be true and EXTERNAL_TOOL_STATUS to be
	 * success. A defined proxy without tool success links to the update page, and an undefined
	 * proxy links to the proxy settings page; both cases are warnings.
	 */
	private JSONObject getExternalDownloadToolStatus()throws Exception{
		JSONObject statusJSON = new JSONObject();
		String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
		String link = "";
		if(proxyDefined != null && proxyDefined.equalsIgnoreCase("true")){
			String toolStatus = PatchUtil.getInstance().getPatchReportParameter("EXTERNAL_TOOL_STATUS");

			if(toolStatus != null && toolStatus.equalsIgnoreCase("success")){
				statusJSON.put("status","success");
			}
			else{
				statusJSON.put("status","warning");
				link = " <a href=\"/webclient#/uems/patch-mgmt/updateDB\" target=\"_blank\" class=\"bluetxt\">"+I18N.getMsg("dc.common.UPDATE_NOW")+"</a>";
			}
		}
		else{
			statusJSON.put("status","warning");
			link = " <a href=\"/webclient#/uems/admin/proxy-settings\" target=\"_blank\" class=\"bluetxt\">"+I18N.getMsg("dc.patch.redhat.config_now")+"</a>";
		}

		statusJSON.put("text",I18N.getMsg("dc.patch.redhat.download_tool_avail")+link);
		return statusJSON;
	}
}
