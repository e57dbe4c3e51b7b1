/*
 * Scheduled task that turns account and site entries sent from SDP into customers and remote
 * offices on this server, then posts a count summary back to SDP. In MSP mode with bundled
 * integration, executeTask first handles a mapping or unmapping request for integrated customers
 * and returns without syncing sites. Otherwise, when "sitesJson" is present, it resolves or
 * creates each customer and branch office through addSdpCustomer, addSdpBranchOffice or
 * DCPluginUtil, tallies successes and failures, and sends the summary. Each branch resets the
 * "SdpSyncInProgress" integration parameter to "false" in a finally block.
 */
package com.me.dconpremise.webclient.sdp;

import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.som.core.RemoteOfficeDAOUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.webclient.mesolutions.DCPluginUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPSyncTask implements SchedulerExecutionInterface {
    private static Logger sdpLogger = Logger.getLogger("SDPLogger");
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static SDPSyncTask sdpMspSyncer = null;
    /**
     * Instance helpers: remoteOfficeDAOUtil is used to read and create remote offices, and
     * dcPluginUtil handles entries that carry an integrated customer id.
     */
    RemoteOfficeDAOUtil remoteOfficeDAOUtil = new RemoteOfficeDAOUtil();
    DCPluginUtil dcPluginUtil = new DCPluginUtil();
    
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SDPSyncTask getInstance() {
        if(sdpMspSyncer == null) {
            sdpMspSyncer = new SDPSyncTask();
        }
        return sdpMspSyncer;
    }


    @Override
	public void executeTask(Properties taskProps) {
        String sourceMethod = "executeTask";
        JSONObject result = new JSONObject();
        JSONArray failedSites = new JSONArray();
        JSONArray addedSites = new JSONArray();
        JSONArray failedAcc = new JSONArray();
        JSONArray addedAccounts = new JSONArray();
        String resultStr = new String();
        // Ids gathered from integrated-product entries during the loop; after the loop they are
        // passed to the disable calls when the sync is a bulk sync.
        List otherIntegratedCustomerIds = new ArrayList();
        List otherintegratedROIds = new ArrayList();
        // Overwritten by each integrated entry, so the disable calls use the product of the last
        // such entry.
        Long integratedProductId = null;
        // Declared outside the try so the outer finally can close it if the report post stops part
        // way.
        OutputStreamWriter osw = null;
        // Only MSP servers with bundled integration take these mapping branches; on other servers
        // the same properties fall through to the site sync below.
        if (CustomerInfoUtil.getInstance().isMSP() && SolutionUtil.getInstance().isBundledIntegration()) {
            if (taskProps.containsKey("unMappingIntegratedCustomer")) {
                try {
                    ApiFactoryProvider.getDCSDPRequestAPI().unmappingCustomersForIntegrationUsers((List<Long>) taskProps.get("customerIDs"));
                } catch (Exception e) {
                	sdpLogger.log(Level.WARNING, "Exception while unMappingIntegratedCustomer for users: ",e);
                	// The early return still runs the finally, so the in-progress flag is cleared
                	// on both success and failure.
                	return;
                }finally {
                	SolutionUtil.getInstance().updateIntegrationParameter("SdpSyncInProgress","false");
                }
                return;
            }else if(taskProps.containsKey("mappingIntegratedCustomer")) {
                try {
                    List<Long> customerList = (List<Long>) taskProps.get("customerIDs");
                    // The list is copied into a Long array for the API; if "customerIDs" is
                    // missing, the NullPointerException is caught and logged like an API failure.
                    ApiFactoryProvider.getDCSDPRequestAPI().helpDeskAdminCustomerMapping(customerList.toArray(new Long[customerList.size()]));
                } catch (Exception e) {
                	sdpLogger.log(Level.WARNING, "Exception while mappingIntegratedCustomer for HelpdeskAdmin role users: ",e);
                	return;
                }finally {
                	SolutionUtil.getInstance().updateIntegrationParameter("SdpSyncInProgress","false");
                }
                return;
            }
        }
        try {
            // Without "sitesJson" nothing is synced, and only the outer finally runs.
            if (taskProps.containsKey("sitesJson")) {
                JSONArray sitesAccountJson = (JSONArray) taskProps.get("sitesJson");
                String logInName = (String) taskProps.get("loginName");
                // Set from the last integrated entry read; with no integrated entries it stays
                // false and nothing is disabled.
                Boolean isBulkSync = false; 
                for (int i = 0; i < sitesAccountJson.length(); i++) {
                    JSONObject sites = sitesAccountJson.getJSONObject(i);                    
                    // optString with a null fallback yields null for a missing key, which is how a
                    // plain entry is told apart from an integrated one below.
                    String remoteOfficeName = sites.optString("remoteOfficeName", null);
                    String customerName = sites.optString("accountName", null);
                    boolean defaultSite = sites.optBoolean("defaultSite", false);
                    String integratedCustomerID = sites.optString("integratedCustomerId", null);
                    // A result of -1 means no customer with this name exists yet.
                    Long customerIDLong = CustomerInfoUtil.getInstance().getCustomerId(customerName);
                    if (integratedCustomerID != null) {
                    	// For integrated entries, the id from DCPluginUtil replaces the name
                    	// lookup, and -1 from it marks the account as failed.
                    	customerIDLong = dcPluginUtil.addorupdateCustomersForIntegratedProducts(sites, logInName);
                        otherIntegratedCustomerIds.add(integratedCustomerID);
                        String productName = sites.optString("productName", null);
                        integratedProductId =  IntegrationDBUtil.getIntegrationIdOfIntegrationName(productName);
                        // The flag arrives as a string; Boolean.valueOf gives true only for "true"
                        // in any letter case, and a missing key falls back to "false".
                        isBulkSync = Boolean.valueOf(sites.optString("isBulkSync", String.valueOf(false)));
                        if (customerIDLong == -1) {
                        	failedAcc.put(customerName);
                        } else {
                            String integratedROID = sites.optString("integratedROId", null);
                            otherintegratedROIds.add(integratedROID);
                            // The name is read back from the stored customer, so the added list
                            // holds the name actually on record.
                            customerName = CustomerInfoUtil.getInstance().getCustomerName(customerIDLong);
                            addedAccounts.put(customerName);
                            Long branchId = dcPluginUtil.addorupdateROForIntegratedProducts(sites, logInName,customerIDLong);
                            if (branchId != -1) {
                                // The remote office is read as SDP-SYSTEM-USER to learn whether it
                                // already has a distribution server; if "hasDS" is missing, the
                                // unboxing throws and the outer catch ends the whole loop.
                                Map result1 = this.remoteOfficeDAOUtil.getRemoteOffice(branchId, DMUserHandler.getUserID("SDP-SYSTEM-USER"), customerIDLong);
                                boolean hasDS = (boolean) result1.get("hasDS");
                                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                                if (isMSP && defaultSite) {
                                    if(!hasDS) {
                                        BranchOfficeUtil.addOrUpdateDefaultRemoteOffice(customerIDLong, branchId);
                                    }
                                }
                                // Site tallies record the customer name, not the site name, so two
                                // sites of one customer appear twice.
                                addedSites.put(customerName);

                            } else {
                            	failedSites.put(customerName);
                            }
                        }

                    } else {
                        // Create the customer and its site when they do not exist yet
                        if (customerIDLong == -1) {
                            // Creates the customer by name; addSdpCustomer returns -1 again if
                            // creation fails.
                            customerIDLong = addSdpCustomer(logInName, customerName, customerIDLong);
                        }
                        if (customerIDLong == -1) {
                            failedAcc.put(customerName);
                        } else {
                            addedAccounts.put(customerName);
                            // Looks up the site by name under this customer and creates it only
                            // when the lookup gives -1.
                            Long branchId = BranchOfficeUtil.getBranchOfficeID(remoteOfficeName, customerIDLong);             
                            if (branchId == -1) {
                            	branchId = addSdpBranchOffice(customerName, remoteOfficeName, branchId);
                            }
                            if(branchId == -1) {
                            	failedSites.put(customerName);
                            } else {
                                Map result1 = this.remoteOfficeDAOUtil.getRemoteOffice(branchId, DMUserHandler.getUserID("SDP-SYSTEM-USER"), customerIDLong);
                                boolean hasDS = (boolean) result1.get("hasDS");
                                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                                if (defaultSite) {
								    if (!hasDS) {
								    	RemoteOfficeDAOUtil.addOrUpdateDefaultRemoteOffice(customerIDLong, branchId);
								    }
								}
                                addedSites.put(customerName);
                            }
                        }
                    }
                }
                // Disabling is skipped for non-bulk syncs, so partial syncs leave earlier mappings
                // untouched.
                if (!otherIntegratedCustomerIds.isEmpty()) {
                	if(isBulkSync) {
                		dcPluginUtil.disableCustomerMappingForIntegratedProducts(otherIntegratedCustomerIds,integratedProductId);
                	}
                }
                if(!otherintegratedROIds.isEmpty()) {
                	if(isBulkSync) {
                		dcPluginUtil.disableROIntegratedProducts(otherintegratedROIds,integratedProductId);
                	}
                }
                // Only counts are sent. For example, three entries where one customer cannot be
                // created give accounts 2, failedAccounts 1, and at most 2 sites.
                result.put("sites", addedSites.length());
                result.put("failedSites", failedSites.length());
                result.put("accounts", addedAccounts.length());
                result.put("failedAccounts", failedAcc.length());

                resultStr = result.toString();
                sdpLogger.log(Level.INFO, sourceMethod + " Sending Response SDP Account & RemoteOffice Response: {0} ",resultStr);
                sdpLogger.log(Level.INFO, "Successfully Found Accounts \t: {0} , Failed Accounts \t: {1}",new Object[] { addedAccounts, failedAcc });
                sdpLogger.log(Level.INFO, "Successfully Found Site \t\t: {0} , Failed Sites\t\t: {1}",new Object[] { addedSites, failedSites });
                // The stored key is decoded with Encoder.convertFromBase, then trimmed and sent as
                // the KEY query parameter; a missing setting throws and is caught by the outer
                // catch, so no report is sent.
                String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
                authenticationKey = Encoder.convertFromBase(authenticationKey);
                String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + "/DcServlet?operation=addSystemLog&KEY=" + authenticationKey.trim();
                try {
                    String responseLine = "";
                    URL urlObj = new URL(apiurl);
                    URLConnection sdpConnection = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, "text; charset=\"UTF-8\"", true, true, true);
                    // The JSON summary is URL-encoded before it is written as the request body.
                    resultStr = URLEncoder.encode(resultStr, "UTF-8");
                    osw = new OutputStreamWriter(sdpConnection.getOutputStream(), "UTF-8");
                    osw.write(resultStr);
                    osw.flush();
                    StringBuffer responsebuff = new StringBuffer();
                    // Reading the input stream sends the request and waits for the reply; the
                    // reply lines are joined without separators.
                    try (BufferedReader rd = new BufferedReader(new InputStreamReader(sdpConnection.getInputStream()))) {
                        while ((responseLine = rd.readLine()) != null) {
                            responsebuff.append(responseLine);
                        }
                    }
                    if (osw != null) {
                        osw.close();
                    }
                    resultStr = responsebuff.toString();
                    sdpLogger.log(Level.WARNING, "Response from SDP Account & RemoteOffice Response: {0} ",resultStr);
                } catch (Exception e) {
                    // A failed post is only logged; the sync itself is not undone or retried.
                    sdpLogger.log(Level.WARNING, "Exception while Sending Response SDP Account & RemoteOffice Response: ", e);
                }
            }
        } catch (Exception ex) {
            // An exception during the entry loop stops processing of the remaining entries and
            // skips the report, while earlier entries stay created.
            sdpLogger.log(Level.WARNING, "Exception while Syncing SDP Account & RemoteOffice: ", ex);
            return;
        } finally {
            // Closes the writer when the post failed before its own close.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    sdpLogger.log(Level.WARNING, "Exception while Closing Stream: ", e);
                }
            }
        	SolutionUtil.getInstance().updateIntegrationParameter("SdpSyncInProgress","false");
        }
    }
    
    /**
     * Looks up the customer by name again, ignoring the passed id, and creates it only when the
     * lookup gives -1, adding a root certificate and event 2801. On an exception it logs event
     * 2802 and returns the id held at that point: -1 if addCustomer failed, or the new id if
     * certificate generation failed after the customer was created.
     */
    public Long addSdpCustomer(String loginName, String customerName, Long customerId) {
        try {
            customerId = CustomerInfoUtil.getInstance().getCustomerId(customerName);
            if (customerId.equals(new Long(-1L))) {
                Properties customerInfo = new Properties();
                Object remarksArgs = (Object)customerName;
                customerId = CustomerInfoUtil.getInstance().addCustomer(customerName,customerInfo);
                CustomerInfoUtil.getInstance().generateRootCertificateForCustomer(customerId);
                String i18n = "dc.webclient.admin.som.customer_added_success";
                DCEventLogUtil.getInstance().addEvent(2801, loginName, (String)null, i18n, remarksArgs, false, customerId);
                sdpLogger.log(Level.INFO, "addSdpCustomer() New SDP customer Addintion AccountName : " + customerName);
            }
        } catch (Exception ex) {
            DCEventLogUtil.getInstance().addEvent(2802, loginName, (String)null, "Exception while creating Customer '"+customerName+"'.", true, customerId);
            sdpLogger.log(Level.WARNING, "addSdpCustomer() Exception while adding SDP customer AccountName : " + customerName, ex);
        }
        return customerId;
    }
    
    /**
     * Returns the passed branchId unchanged when the customer does not exist or an exception
     * occurs; the caller passes -1 there. The throws clause is never reached, because every
     * exception is caught inside.
     */
    public Long addSdpBranchOffice(String customerName, String branchOfficeName, Long branchId) throws Exception {
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId(customerName);
            // A site can only be created under an existing customer; -1 from the lookup means the
            // customer is missing.
            if (customerId.longValue() != -1) {
                Map result = new HashMap();
                branchId = BranchOfficeUtil.getBranchOfficeID(branchOfficeName, customerId);
                Boolean opStatusResult = Boolean.valueOf(true);
                if (branchId == -1) {
                    // A new site gets default details: description "--", no distribution server,
                    // no proxy, no OS deployment, remote control compression "1" and colour
                    // quality "16", and the customer's default replication policy.
                    Map replicationDetails = new HashMap();
                    Map remoteSettings = new HashMap();
                    Map branchDetails = new HashMap();
                    branchDetails.put("remoteOfficeName", branchOfficeName);
                    branchDetails.put("description", "--");
                    branchDetails.put("hasDS", false);
                    branchDetails.put("isProxyDefined", false);
                    // If the customer has no default policy, a null id makes toString throw, which
                    // the catch below logs.
                    Long replicationPolicyId = ReplicationPolicyUtil.getDefaultRepPolicyId(customerId.longValue());
                    remoteSettings.put("compression", "1");
                    remoteSettings.put("colorQuality", "16");
                    branchDetails.put("remoteControlSettings", remoteSettings);
                    replicationDetails.put("replicationPolicyID", replicationPolicyId.toString());
                    branchDetails.put("replicationPolicy", replicationDetails);
                    branchDetails.put("hasOSDeployment", false);
                    result = remoteOfficeDAOUtil.addOrUpdateRemoteOffice(branchDetails, null, customerId);
                    opStatusResult = (Boolean)result.get("status");
                    String messageStr = (String)result.get("message");
                    // The id is looked up again by name after the add, so the result reflects what
                    // exists even when the add reports a failed status.
                    branchId = BranchOfficeUtil.getBranchOfficeID(branchOfficeName, customerId);
                    if (!opStatusResult) {
                        sdpLogger.log(Level.WARNING, "addSdpBranchOffice() Error in Adding '"+branchOfficeName+"' For CustomerName = "+customerName+" Error Message = "+messageStr);
                    } else {
                        sdpLogger.log(Level.INFO, "addSdpBranchOffice() Successfully Added Site '"+branchOfficeName+"' For CustomerName = "+customerName);
                    }
                }
            } else {
                sdpLogger.log(Level.WARNING, "addSdpBranchOffice() Cannot Add '"+branchOfficeName+"' due to CustomerName = "+customerName+" does not Exists");
            }
        } catch (Exception ex) {
            sdpLogger.log(Level.WARNING, "addSdpBranchOffice() Exception in Adding '"+branchOfficeName+"' For CustomerName = "+customerName, ex);
        }
        return branchId;
    }
}
