/*
 * Serves agent authentication properties over HTTP. A GET with actions=10 returns a computer's
 * approval status as JSON, and any other GET goes to getAgentAuthPropsData. A POST runs the same
 * auth-props flow but also reads the raw request body; in cloud accounts it can instead go to
 * agent launcher handling or to the installer status update. Both auth-props paths resolve a
 * customer ID and reject blocked download sources, unknown customers and unknown branches. They
 * then either queue the computer for approval or add it as a managed computer, and answer with
 * getAuthPropsFromDB's JSON. The only shared state is the logger.
 */
package com.adventnet.sym.webclient.servlet;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SDPSoMUtil;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SoMApprovalUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.HttpRequestUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.som.AgentTroubleshootHandler;
import com.me.devicemanagement.framework.som.RequestConstants;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Stateless apart from the logger, so one instance can serve concurrent requests; each handler
 * builds its own Properties, maps and JSON per call.
 */
public class AgentAuthPropsServlet extends HttpServlet
{
    
    /**
     * agentType value that sends a request to getAgentLauncherJSON or to
     * cloudAgentInstallerStatusUpdate. It is only honoured when isSummaryAppAccountCloud is true.
     */
    public static final int AGENT_LAUNCHER=6001; 
    /**
     * actions value that, in a cloud account with a non-empty agentType, makes doPost hand the
     * request to cloudAgentInstallerStatusUpdate whatever the agentType is.
     */
    public static final int CLOUD_SS_STATUS_POST=9; 
    /**
     * actions value that makes doGet answer with {"approvalStatus": n} instead of running the
     * auth-props flow.
     */
    public static final int APPROVAL_STATUS=10; 
    /**
     * One named logger shared by every handler, so approval, OSD, cloud status and auth-props
     * traces all appear in the same log.
     */
    Logger logger = Logger.getLogger("AgentServerAuthLogger");
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        // The actions value is parsed outside any try block, so a non-numeric value throws
        // NumberFormatException out of doGet to the container instead of producing one of this
        // servlet's error responses.
        String actionStr = request.getParameter("actions");
        if(actionStr != null){
            int action = Integer.parseInt(actionStr);
            if(action == APPROVAL_STATUS){
                String computer=request.getParameter("ComputerName");
                String domain=request.getParameter("DomainName");
                String uniqueValue = request.getParameter("uniqueValue");
                String customerIdStr=request.getParameter("CustomerId");
                String resourceIdStr=request.getParameter("ResourceID");
                String osType=request.getParameter("osPlatform");
                // Every failure in this block, including a non-numeric CustomerId, ResourceID or
                // osPlatform, ends in the catch below with a 404.
                try {
                    Long customerId = null;
                    // Without a CustomerId, only a non-MSP setup falls back to the default
                    // customer; on MSP the value stays null and the lookups below run with a null
                    // customer.
                    if (customerIdStr == null) {
                        logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
                        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                        if(!isMSP){
                            customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                        }
                    } else {
                        customerId = Long.parseLong(customerIdStr);
                    }
                    // On MSP the customer must still have a CustomerInfo row in the cached
                    // persistence. A deleted customer gets 403 before any resource lookup happens.
                    if (CustomerInfoUtil.getInstance().isMSP()) {
                        // The following code is written to reject request from getting binary if customerID is deleted for a particular customer
                        Criteria custCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                        Row row = SyMUtil.getCachedPersistence().get("CustomerInfo",custCriteria).getRow("CustomerInfo");
                        if(row == null){
                            logger.log(Level.WARNING, "Rejecting request due to customerID not present in DB");
                            response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused. Unknown customerID");
                            return;
                        }
                    }
                    // When device approval is switched off for this customer, every device is
                    // reported with status 1 and no resource lookup is done. A null customerId
                    // skips this shortcut and goes on to the per-resource lookup.
                    if(customerId != null && !(SoMApprovalUtil.getInstance().isDevicesForApprovalEnabled(String.valueOf(customerId)))){
                        JSONObject approvalStatusJSON = new JSONObject();
                        approvalStatusJSON.put("approvalStatus", 1);
                        PrintWriter outBuff = response.getWriter();
                        outBuff.print(approvalStatusJSON);
                        return;
                    }
                    Long resourceID;
                    // An explicit ResourceID parameter wins. Otherwise the resource is found from
                    // name, domain, customer, unique value and the optional platform number.
                    if(resourceIdStr == null) {
                        Integer osPlatForm = null;
                        if (osType != null) {
                            osPlatForm = Integer.parseInt(osType);
                        }
                        Computer computerObj = new Computer(computer, domain, customerId, uniqueValue, osPlatForm);
                        resourceID = SoMComputerUtil.getInstance().getComputerResourceId(computerObj);
                    }
                    else {
                        resourceID = Long.parseLong(resourceIdStr);
                    }
                    int approvalStatus = SoMApprovalUtil.getInstance().getApprovalStatusOfResource(resourceID);
                    // A status of -1 is turned into 1 when the resource is already among the
                    // managed computers. Any other status is left as SoMApprovalUtil returned it.
                    if (approvalStatus == -1) {
                        if(SoMUtil.getInstance().isAvailableInMgdComputer(resourceID)){
                            approvalStatus = 1;
                        }
                    }
                    // With bundled integration on SAS, any status other than 1 becomes 1 if the
                    // resource is approved in SDP or isSDPSoMComputer holds. A status of 2 that
                    // survives this has already failed isApprovedInSDP, so it becomes 3 unless
                    // isDeclinedInSDP is true. For example, 2 with no SDP approval and no SDP
                    // decline ends as 3, and 2 with an SDP decline stays 2.
                    if (CustomerInfoUtil.isSAS() && SolutionUtil.getInstance().isBundledIntegration()){
                        if (approvalStatus != 1) {
                            if(SDPSoMUtil.isApprovedInSDP(resourceID)) {
                                approvalStatus = 1;
                            }
                            else if(SoMApprovalUtil.getInstance().isSDPSoMComputer(resourceID, customerId)) {
                                approvalStatus = 1;
                            }
                        }
                        if (approvalStatus == 2) {
                            if (!SDPSoMUtil.isDeclinedInSDP(resourceID)) {
                                if(SDPSoMUtil.isApprovedInSDP(resourceID)) {
                                    approvalStatus = 1;
                                }
                                else {
                                    approvalStatus = 3;
                                }
                            }
                        }
                    }
                    // Same single-key body as the shortcut above, now carrying the computed
                    // status.
                    JSONObject approvalStatusJSON = new JSONObject();
                    approvalStatusJSON.put("approvalStatus", approvalStatus);
                    PrintWriter outBuff = response.getWriter();
                    outBuff.print(approvalStatusJSON);
                    return;
                } catch (Exception e) {
                    logger.log(Level.INFO,"Exception in getting Approval Status of resource ID", e);
                    try {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, "Exception in getting Approval Status of resource ID");
                    } catch (IOException ex) {
                        logger.log(Level.INFO,"Exception in sending error of approval status", ex);
                    }
                    return;
                }
            }
        }
        // Reached when there is no actions parameter or its value is anything other than
        // APPROVAL_STATUS.
        getAgentAuthPropsData(request, response);
    }
    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        // The cloud diversion needs a non-empty agentType even when actions alone would match. A
        // non-numeric agentType or actions value throws outside the try block.
        String agentTypeStr = request.getParameter("agentType");
        if (DCApiFactoryProvider.getSoMApprovalApi().isSummaryAppAccountCloud()) {
            if(agentTypeStr != null && !agentTypeStr.isEmpty()) {
                String actions = request.getParameter("actions");
                int action = 0;
                if (actions != null) {
                    action = Integer.parseInt(actions);
                }
                int agentType = Integer.parseInt(agentTypeStr);
                // Either the launcher agent type or the status-post action goes to the installer
                // status update, and nothing of the auth-props flow below runs.
                if (agentType == AGENT_LAUNCHER || action == CLOUD_SS_STATUS_POST) {
                    //Treated POST request from agent launcher as request for status update of cloud agents
                    cloudAgentInstallerStatusUpdate(request,response);
                    return;
                }
            }
        }
        Long customerId = null;
        try
        {

            // The whole body is read first, in 500-char chunks, into one string. It is kept
            // unparsed because it is later forwarded as-is to the approval queue and to
            // getSDPProperties.
            int read = 0;
            char [] chBuf=new char[500];
            Reader reader=null;
            StringBuilder strBuilder=new StringBuilder();
            // getProperEncodedReader receives a null reader and returns the one actually used,
            // with the request's encoding applied.
            reader=new SYMClientUtil().getProperEncodedReader(request,reader);
            while((read=reader.read(chBuf))>-1)
            {
                strBuilder.append(chBuf,0,read);
                
            }
            String requestJson = strBuilder.toString();
            
            logger.log(Level.INFO, "Data received from host : "+request.getRemoteHost());
            Map paramsMap = request.getParameterMap();
            logger.log(Level.INFO,"Data received paramsMap : "+paramsMap);
            String computer=request.getParameter("ComputerName");
            String domain=request.getParameter("DomainName");
            String branchName=request.getParameter("BranchName");
            String uniqueValue = request.getParameter("uniqueValue");
            String customerIdStr=request.getParameter("CustomerId");
            String osType=request.getParameter("osPlatform");
            String downloadSrcID = request.getParameter("Did");
            String useJsonForRequestBufferStr = request.getParameter("useJsonForRequestBuffer");
            logger.log(Level.INFO,"computer : {0} domain : {1} branch : {2} customer : {3} download source {4}",new Object[]{computer,domain,branchName,customerIdStr,downloadSrcID});
            // Blocked download source IDs come back as one string and are matched with
            // String.contains, which is a substring test. With "12,34" blocked, a Did of "3" also
            // counts as blocked.
            String Dids = DCApiFactoryProvider.getSoMApprovalApi().getBlockedDids();

            
            
            // First pass at the customer: only an explicit CustomerId is parsed, so the Computer
            // used for the blocked-Did lookup has a null customer when none was sent.
            if(customerIdStr==null)
            {
                logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
               
            }
            else {
                customerId = Long.parseLong(customerIdStr);
            }
            Integer osPlatForm = null;
            if(osType != null) {
                osPlatForm = Integer.parseInt(osType);
            }
            Computer computerObj=new Computer(computer,domain,customerId,uniqueValue,osPlatForm);
            // A blocked download source is only let through for a computer that is already
            // managed. Unknown computers get a bare 404 and are logged as skipped.
            if(Dids!= null && downloadSrcID !=null && !Dids.isEmpty() && !downloadSrcID.isEmpty() && Dids.contains(downloadSrcID)){
                // The following code is written to reject request from getting binary if the did is deleted, but agent is not aware of it. 
                Long managedCompResId = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
                if(managedCompResId == null){
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    logger.log(Level.INFO, "skipped-computer : {0} domain : {1} branch : {2} customer : {3} download source {4}",new Object[]{computer,domain,branchName,customerIdStr,downloadSrcID});
                    return;

                }
                
            }
           
            // Second pass: the default customer is filled in for non-MSP setups. This comes after
            // the blocked-Did check and before the customer, OSD and branch checks.
            if(customerIdStr==null)
            {
                logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if(!isMSP){
                	customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                }
            }
            else {
                customerId = Long.parseLong(customerIdStr);
            }
            
            
            // computerDetails is used only for AgentTroubleshootHandler records when the request
            // is rejected below for a deleted customer, a deleted branch or a reached license
            // limit.
            HashMap<String, String> computerDetails = new HashMap<String, String>();
            computerDetails.put(RequestConstants.REQUEST_FROM.getCommonKey(),RequestConstants.FROM_TOMCAT.getCommonKey());
            computerDetails.put(RequestConstants.REQUEST_TYPE.getCommonKey(),RequestConstants.AuthProp.URI_TYPE.getKey());
            computerDetails.put(RequestConstants.COMPUTER_NAME.getCommonKey(),computer);
            computerDetails.put(RequestConstants.DOMAIN_NAME.getCommonKey(),domain);
            if(customerId != null){
                computerDetails.put(RequestConstants.CUSTOMER_ID.getCommonKey(), customerId.toString());
            }
            computerDetails.put(RequestConstants.UNIQUE_VALUE.getCommonKey(),uniqueValue);
            computerDetails.put(RequestConstants.BRANCH_NAME.getCommonKey(),branchName);
            
            // On MSP a customer with no CustomerInfo row is refused with 403 and recorded for
            // troubleshooting.
            if(CustomerInfoUtil.getInstance().isMSP())
            {
                // The following code is written to reject request from getting binary if customerID is deleted for a particular customer
                Criteria custCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                Row row = SyMUtil.getCachedPersistence().get("CustomerInfo",custCriteria).getRow("CustomerInfo");
                if(row == null){
                    logger.log(Level.WARNING, "Rejecting request due to customerID not present in DB");
                    AgentTroubleshootHandler.getInstance().logDetails(computerDetails, "DELETED CUSTOMER BINARIES");
                    response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused. Unknown customerID");
                    return;
                }
            }            
            
            // OSD requests leave here before branch validation and licensing.
            // getOSDAgentAuthProperties registers the OSD resource itself, and a null result means
            // neither identifying parameter pair was present.
            if(request.getParameter("isRequestFromOSD") != null && Boolean.parseBoolean(request.getParameter("isRequestFromOSD")))
            {
                logger.log(Level.INFO, "Received request for OSD Agent Auth props");
                
                JSONObject apiKeyJSON = getOSDAgentAuthProperties(request);
                if(apiKeyJSON == null)
                {
                    logger.log(Level.INFO, "Unable to retrieve OSD Agent Auth props...");
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,"OSD params not found");
                    return;
                }
                logger.log(Level.INFO, "OSD Agent Auth props obtained successfully");
                PrintWriter outBuff =response.getWriter();
                outBuff.print(apiKeyJSON);
                return;
            }
            // A Branchid that isValidRemoteOffice rejects for this customer is refused with 403. A
            // non-numeric Branchid throws and ends as 500.
            String branchIdStr = request.getParameter("Branchid");
            if(branchIdStr != null && !WANUtil.getInstance().isValidRemoteOffice(Long.valueOf(branchIdStr),customerId)){
                logger.log(Level.WARNING, "Rejecting request due to branchID {0} not present in DB",  new Object[]{branchIdStr});
                AgentTroubleshootHandler.getInstance().logDetails(computerDetails, "DELETED REMOTE OFFICE BINARIES");
                response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused. Unknown branchID");
                return;
            }
            
            // prop carries the computer's identity into both the approval path and the add path.
            // CUSTOMER_ID is put unconditionally, so Hashtable's null check makes a null
            // customerId throw here and end as 500.
            Properties prop = new Properties();
            prop.put("DOMAIN_NETBIOS_NAME", domain);
            prop.put("CUSTOMER_ID", customerId);
            prop.put("NAME", computer);
            if(uniqueValue != null){
                prop.put("UNIQUE_VALUE", uniqueValue);
            }
            if(osPlatForm != null) {
                prop.put("OS_PLATFORM", osPlatForm);
            }

            // Defaults for a new computer's installation status and remarks. They are replaced
            // below with 29 and license remarks only for a computer that is not a DS agent and
            // lacks a valid roaming license.
            String remarks="[i18n]dc.db.som.status.yet_to_install[/i18n]";
            int installationStatus=21;
            boolean isValidLicense = true;
            String branchID = request.getParameter("Branchid");
            Long branchIDLong = null;
            boolean isDSAgent = false;
            // isDSAgent can only become true when a Branchid was sent. Without one, the roaming
            // license check below always runs.
            if (branchID!=null) {
                branchIDLong = Long.parseLong(branchID);
                prop.put("branchId", branchID);
                isDSAgent = SoMHandler.isRemoteOfficedBranch(branchIDLong);
            }
            // Null when the computer is unknown. It is used both for the managed check in the
            // approval condition and as the approval queue's resource ID.
            Long resourceID = SoMComputerUtil.getInstance().getComputerResourceId(computerObj);
            if (!isDSAgent) {
                isValidLicense=DCApiFactoryProvider.getAuthTokenAPI().isValidLicenseForRoamingUser();
                logger.log(Level.INFO,"Valid License : {0}",isValidLicense);
                if (!isValidLicense) {
                    remarks="[i18n]dc.db.som.roaming_agent_incompatible_license@@@"+ProductUrlLoader.getInstance().getValue("trackingcode")+"[/i18n]";
                    installationStatus=29;
                }
            }
            String remoteIP = request.getRemoteAddr();
            // sdpProps holds the basic record written to SDP WFA on bundled SAS installs;
            // RESOURCE_ID and BRANCH_OFFICE_ID are added only when known.
            Properties sdpProps = new Properties();
            if (resourceID != null) {
                sdpProps.put("RESOURCE_ID", resourceID);
            }
            if (branchIDLong != null) {
                sdpProps.put("BRANCH_OFFICE_ID", branchIDLong);
            }
            sdpProps.put("NAME", computer);
            sdpProps.put("DOMAIN_NETBIOS_NAME", domain);
            sdpProps.put("REMOTE_IP", remoteIP);

            // If 'Approve devices from requests based on the following criteria' is enabled -> SoM add flow
            if(SoMApprovalUtil.getInstance().isDevicesForApprovalEnabled(customerIdStr) && !(SoMUtil.getInstance().isAvailableInMgdComputer(resourceID))) {
                // Pending approvals count against the license together with managed computers. For
                // example, 95 managed and 5 pending are checked as 100. The check is skipped when
                // isApprovalLicenseLimitDisabled holds for the customer.
                int managedComputersCount = SoMUtil.getInstance().getManagedComputersCount(DCLicenseHandler.getInstance().isServerPropertyPresent());
                int approvalPendingCount = SoMApprovalUtil.getInstance().getApprovalPendingCount(customerIdStr);
                if (!DCApiFactoryProvider.getSoMApprovalApi().isApprovalLicenseLimitDisabled(customerId) && DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedComputersCount + approvalPendingCount)) {
                    logger.log(Level.INFO,"License limit reached for adding to waiting for approval");
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,"License limit reached");
                    return;
                }
                // A sent Did must exist in DownloadSource, otherwise the answer is 404. A missing
                // Did is recorded as "-1".
                if(downloadSrcID !=null && !downloadSrcID.isEmpty()){
                    Criteria downloadSrcCriteria =new Criteria(Column.getColumn("DownloadSource","DOWNLOAD_SOURCE_ID"), downloadSrcID, QueryConstants.EQUAL);
                    DataObject downloadSrcDO = SyMUtil.getPersistence().get("DownloadSource",downloadSrcCriteria);
                    if(downloadSrcDO==null || downloadSrcDO.isEmpty()) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND,"Download Source mismatch error");
                        logger.log(Level.SEVERE, "Download Source does not exist for computer {0}",new Object[]{computer});
                        return;
                    }
                }
                else {
                    logger.log(Level.INFO,"DOWNLOAD SOURCE ID is Null");
                    downloadSrcID="-1";
                }
                prop.put("Did",downloadSrcID);
                // The branch must resolve to a name. branchIDLong is null here when no Branchid
                // was sent, and the result then decides whether the request is refused.
                if(BranchOfficeUtil.getBranchNameFromBranchId(branchIDLong)==null) {
                    logger.log(Level.INFO,"Invalid Branch office ID : {0}, Customer ID : {1}",new Object[]{branchIDLong, customerId});
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,"Invalid Branch office ID");
                    return;
                }
                // The useJsonForRequestBuffer preference is stored only when the parameter is
                // non-empty. The encrypted-data flag is passed as false on this path.
                boolean useEncDataForRequestBuffer = false;
                if (useJsonForRequestBufferStr != null && !useJsonForRequestBufferStr.isEmpty()) {
                    boolean useJsonForRequestBuffer = Boolean.parseBoolean(useJsonForRequestBufferStr);
                    SoMUtil.getInstance().addorUpdateUseJsonForRequestBuffer(useJsonForRequestBuffer, useEncDataForRequestBuffer, resourceID);

                }
                prop.put("RESOURCE_ID", resourceID);
                if(remoteIP != null) {
                    prop.put("remoteIpAddr", remoteIP);
                }
                // Only status 3 or -1 leads to writing the yet-to-approve record with status 3.
                // Any other existing status is left untouched.
                int approvalStatus = SoMApprovalUtil.getInstance().getApprovalStatusOfResource(resourceID);
                if(approvalStatus == 3 || approvalStatus == -1) {
                    Properties approvalProps = SoMApprovalUtil.getInstance().getAgentParamsApprovalParams(prop);
                    SoMApprovalUtil.getInstance().addOrUpdateSoMYetToApproveComputers(approvalProps, 3, null);
                }
                // The normalized URI, the content type and the real path of the webapp travel with
                // the queued entry so the auto-approval check can replay the request.
                String requestURI = SecurityUtil.getNormalizedRequestURI(request);
                String contentType = request.getContentType();
                contentType = contentType == null ? "application/json" : contentType; //To avoid null from passed to post call
                String servletContext = request.getServletContext().getRealPath("");
                // The raw body read at the top is queued for the auto-approval check, after the
                // yet-to-approve record is written.
                addToApprovalQueueForAutoApprovalCheck(servletContext, customerId, requestJson, computer, domain, requestURI, contentType);
                // On bundled SAS installs the WFA entry is always refreshed. Only a resource not
                // yet added in SDP gets sdpProps enriched from the body and sent through
                // processSDPWFA.
                if (CustomerInfoUtil.isSAS() && SolutionUtil.getInstance().isBundledIntegration()) {
                    logger.log(Level.INFO, "Adding/Updating basic resource info in SDP WFA on DC Side");
                    SDPSoMUtil.addOrUpdateEntryInSDPWFA(sdpProps);
                    if (!SDPSoMUtil.isResourceAddedInSDP(resourceID)) {
                        sdpProps = getSDPProperties(requestJson, sdpProps);
                        logger.log(Level.INFO, "During auth props post, sending resource data to SDP-OD for SDP asset onboarding");
                        SDPSoMUtil.processSDPWFA(sdpProps);
                    }
                }
                // Auth properties are returned even while approval is pending. resourceId is added
                // as a string, so a null ID is sent as "null".
                JSONObject apiKeyJSON = getAuthPropsFromDB(resourceID, customerId);
                apiKeyJSON.put("resourceId",""+resourceID);
                PrintWriter outBuff =response.getWriter();
                outBuff.print(apiKeyJSON);
                return;
            }

            // Status and remarks go into prop only on the add path, so a computer failing the
            // roaming license check is still added with status 29.
            prop.put("INSTALLATION_STATUS", String.valueOf(installationStatus));
            prop.put("REMARKS",remarks);
            resourceID = validateAndAddResource(computer,domain,customerId,uniqueValue,prop);
            if(CustomerInfoUtil.isSAS() && SolutionUtil.getInstance().isBundledIntegration()) {
                logger.log(Level.INFO, "Adding/Updating basic resource info in SDP WFA on DC Side");
                SDPSoMUtil.addOrUpdateEntryInSDPWFA(sdpProps);
            }
            // A null ID means validateAndAddResource could not add the computer and is answered
            // with 417. Under bundled integration the flow goes on with the null ID instead.
            if(resourceID == null && !SolutionUtil.getInstance().isBundledIntegration()){
                AgentTroubleshootHandler.getInstance().logDetails(computerDetails,"LICENSE LIMIT REACHED");
                response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED,"License limit reached");
                return;
            }
            // The computer was already added with the license remarks above. The agent still gets
            // a 404 and no auth properties.
            if(!isValidLicense){
                logger.log(Level.INFO,"Invalid license for Roaming agent request");
                response.sendError(HttpServletResponse.SC_NOT_FOUND,"Invalid license for Roaming agent request");
                return;
            }
            // Normal success: auth properties plus resourceId written as the JSON body.
            JSONObject apiKeyJSON = getAuthPropsFromDB(resourceID, customerId);
            apiKeyJSON.put("resourceId",""+resourceID);
            PrintWriter outBuff =response.getWriter();
            outBuff.print(apiKeyJSON);            
        }
        catch(Exception e)
        {
                // Any exception in the POST flow, including parse errors and persistence failures,
                // becomes a 500 with a fixed message.
                logger.log(Level.SEVERE, "Exception occured while getting agent auth props from server ",e);
                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Exception occured while getting agent auth props");
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception in sending error of agent auth props", ex);
                }
        }
    }
    
    /**
     * Registers an OSD resource and returns its auth properties, or null when neither identifying
     * pair of parameters is present. Branchid and CustomerId are required: Long.parseLong throws
     * on a missing or non-numeric value, and the callers turn that into 500.
     */
    public JSONObject getOSDAgentAuthProperties(HttpServletRequest request) throws Exception
    {
        Properties authProperties = null;
        String resourceIDStr  = null;
        String resourceType = null;
        Long resourceID = null;
        
        Long remoteOfficeID = Long.parseLong(request.getParameter("Branchid"));
        Long customerID = Long.parseLong(request.getParameter("CustomerId"));
        
        // Name and domain take priority and are URL-decoded as UTF-8 before the resource is added
        // with type "OSD". Only without them is the MacAddress and Timestamp pair used, with type
        // "OSDA".
        if(request.getParameter("ComputerName") != null && request.getParameter("DomainName") != null)
        {
            String resourceName = URLDecoder.decode(request.getParameter("ComputerName"),"UTF-8");
            String domainName = URLDecoder.decode(request.getParameter("DomainName"),"UTF-8");
            
            resourceID = DCApiFactoryProvider.getDCOSDApi().addOSDResource(resourceName,domainName, remoteOfficeID, customerID);
            resourceType = "OSD";
            resourceIDStr = "osdResourceID";
        }
        else if(request.getParameter("MacAddress") != null && request.getParameter("Timestamp") != null)
        {
            String macAddress = request.getParameter("MacAddress");
            Long timestamp = Long.parseLong(request.getParameter("Timestamp"));
            
            resourceID = DCApiFactoryProvider.getDCOSDApi().addOSDBootResource(macAddress, timestamp, remoteOfficeID, customerID);
            resourceType = "OSDA";
            resourceIDStr = "osdBootResourceID";
        }
        else
        {
            return null;
        }
        
        //resource is added. Now getting the auth properties
        
        authProperties = DCApiFactoryProvider.getAuthTokenAPI().getAgentAuthProperties(customerID, resourceID, resourceType);
        
        // The auth properties become the JSON's keys. The new ID is added under osdResourceID or
        // osdBootResourceID, depending on which branch above ran.
        JSONObject apiKeyJSON=new JSONObject(authProperties);
        apiKeyJSON.put(resourceIDStr, resourceID);
               
        return apiKeyJSON;
    }
   
    /**
     * Updates a yet-to-approve computer's status from an installer's JSON post, or serves the
     * launcher JSON. It sends no error response: every exception is only logged, and on the status
     * path nothing is written to the response.
     */
    private void cloudAgentInstallerStatusUpdate(HttpServletRequest request, HttpServletResponse response) {
        String strXml = null;
        HttpRequestUtil requestUtil = new HttpRequestUtil();
        try {
            logger.log(Level.INFO, "Data received from host : "+request.getRemoteHost());
            Map paramsMap = request.getParameterMap();
            logger.log(Level.INFO,"Data received paramsMap : "+paramsMap);
            String branchId = request.getParameter("Branchid");
            // When agent launcher invoke that time same servlet used for two purpose. 1. Download agent and 2. Update agent installation status
            // So we parse first branch id like to download agent, if it is empty we get branch id like to update agent installation
            String agentTypeStr = request.getParameter("agentType");
            String actions = request.getParameter("actions");
            // The launcher JSON is served only when both agentType and actions are non-empty and
            // agentType is the launcher value. A doPost call that arrived only because actions was
            // 9 falls through to the status update.
            if (DCApiFactoryProvider.getSoMApprovalApi().isSummaryAppAccountCloud()) {
                if(agentTypeStr != null && !agentTypeStr.isEmpty() && actions != null && !actions.isEmpty()) {
                    int agentType = Integer.parseInt(agentTypeStr);
                    if (agentType == AGENT_LAUNCHER) {
                        DCApiFactoryProvider.getSoMApprovalApi().getAgentLauncherJSON(request,response);
                        return;
                    }
                } 
            }
            // Branchid falls back to BRANCH_ID, which covers the two parameter names the launcher
            // uses for its two kinds of calls.
            branchId = (branchId == null) ? request.getParameter("BRANCH_ID") : branchId;
            String customerId = request.getParameter("CustomerId");
            // Computer name, domain and customer come from the JSON body, not from parameters.
            // CUSTOMERID must be a string there, or the cast throws and the call ends in the log.
            strXml = requestUtil.getPostContentData(request);
            JSONObject recvdJson = new JSONObject(strXml);
            Map<String, Object> recvdMap = SyMUtil.jsonToMap(recvdJson, Boolean.TRUE);
            String computerName = (String) recvdMap.get("COMPUTERNAME");
            String domainName = (String) recvdMap.get("DOMAINNAME");
            Long customerID = Long.valueOf((String) recvdMap.get("CUSTOMERID"));
            String uniqueValue = request.getParameter("uniqueValue");
            String osPlatFormStr = request.getParameter("osPlatform");
            // The platform defaults to 0 here, where the other handlers leave it null.
            Integer osPlatForm = 0;
            if (osPlatFormStr != null) {
                osPlatForm = Integer.parseInt(osPlatFormStr);
            }
            // The resource is looked up straight from the database and is not created when
            // missing.
            Long resourceId = ResourceDataProvider.getResourceIDForSoMComputerFromDB(new Computer(computerName,domainName,customerID,uniqueValue,osPlatForm));
            Object status = recvdMap.get("STATUS");
            Object remarks = recvdMap.get("REMARKS");
                Criteria resourceCriteria = new Criteria(Column.getColumn("SomYetToApproveComputers", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL,false);
                DataObject dataObject = SyMUtil.getPersistence().get("SomYetToApproveComputers", resourceCriteria);
                // Only a computer still in SomYetToApproveComputers is updated. Otherwise the
                // resource ID, possibly null, is logged as not found.
                if(!dataObject.isEmpty()){ //If computers await approval
                    Row row = dataObject.getFirstRow("SomYetToApproveComputers");
                    logger.log(Level.INFO, "Auth props request received for a machine with status {0}",status);
                    // A STATUS of "Success", in any case, maps to 6 and anything else to 7. A
                    // missing STATUS throws on toString and is only logged.
                    int installedStatus = status.toString().equalsIgnoreCase("Success") ? 6 : 7;
                    row.set("STATUS", installedStatus);
                    row.set("REMARKS", remarks);
                    // The row is changed in the DataObject and then persisted. The last contact
                    // time is refreshed only after that update succeeds.
                    dataObject.updateRow(row);
                    SyMUtil.getPersistence().update(dataObject);
                    updateAgentLastContact(resourceId);
                } else {
                    logger.log(Level.SEVERE, "Resource not found : {0}", new Object[]{resourceId});
                }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while AgentAuthPropsServlet post method", e);
        }
    }
    
    /**
     * GET version of doPost's auth-props flow. It has no request body, checks the launcher type
     * only after parsing parameters, writes no troubleshooting records, and queues JSON built from
     * prop instead of a raw body. It also skips the useJsonForRequestBuffer setting and
     * processSDPWFA, and answers a null resource ID with 417 without exception.
     */
    public void getAgentAuthPropsData(HttpServletRequest request, HttpServletResponse response)
    {
        Long customerId = null;
        try
        {
            logger.log(Level.INFO, "Data received from host : "+request.getRemoteHost());
            Map paramsMap = request.getParameterMap();
            logger.log(Level.INFO,"Data received paramsMap : "+paramsMap);
            String computer=request.getParameter("ComputerName");
            String domain=request.getParameter("DomainName");
            String branchName=request.getParameter("BranchName");
            String uniqueValue = request.getParameter("uniqueValue");
            String customerIdStr=request.getParameter("CustomerId");
            String downloadSrcID = request.getParameter("Did");
            String agentTypeStr = request.getParameter("agentType");
            String osType=request.getParameter("osPlatform");
            logger.log(Level.INFO,"computer : {0} domain : {1} branch : {2} customer : {3} download source {4}",new Object[]{computer,domain,branchName,customerIdStr,downloadSrcID});
            String Dids = DCApiFactoryProvider.getSoMApprovalApi().getBlockedDids();

            // As in doPost, the first pass only parses an explicit CustomerId. The default
            // customer is filled in after the blocked-Did check.
            if(customerIdStr==null)
            {
                logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
               
            }
            else {
                customerId = Long.parseLong(customerIdStr);
            }
            Integer osPlatForm = null;
            if(osType != null) {
                osPlatForm = Integer.parseInt(osType);
            }
            Computer computerObj = new Computer(computer,domain,customerId,uniqueValue,osPlatForm);
            // In cloud accounts any launcher agentType is served the launcher JSON here. A
            // non-numeric agentType throws and ends as 500.
            if (DCApiFactoryProvider.getSoMApprovalApi().isSummaryAppAccountCloud()) {
                if(agentTypeStr != null) {
                    int agentType = Integer.parseInt(agentTypeStr);
                    if (agentType == AGENT_LAUNCHER) {
                        DCApiFactoryProvider.getSoMApprovalApi().getAgentLauncherJSON(request,response);
                        return;
                    }
                } 
            }
            
            // Same substring-based blocked-Did test as in doPost: only already managed computers
            // get past a blocked download source.
            if(Dids!= null && downloadSrcID !=null && !Dids.isEmpty() && !downloadSrcID.isEmpty() && Dids.contains(downloadSrcID)){
                // The following code is written to reject request from getting binary if the did is deleted, but agent is not aware of it. 
                Long managedCompResId = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
                if(managedCompResId == null){
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    logger.log(Level.INFO, "skipped-computer : {0} domain : {1} branch : {2} customer : {3} download source {4}",new Object[]{computer,domain,branchName,customerIdStr,downloadSrcID});
                    return;

                }
                
            }
           
            if(customerIdStr==null)
            {
                logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if(!isMSP){
                	customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                }
            }
            else {
                customerId = Long.parseLong(customerIdStr);
            }
            
            
            // Deleted MSP customers are refused with 403 before the OSD and branch checks.
            if(CustomerInfoUtil.getInstance().isMSP())
            {
                // The following code is written to reject request from getting binary if customerID is deleted for a particular customer
                Criteria custCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                Row row = SyMUtil.getCachedPersistence().get("CustomerInfo",custCriteria).getRow("CustomerInfo");
                if(row == null){
                    logger.log(Level.WARNING, "Rejecting request due to customerID not present in DB");
                    response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused. Unknown customerID");
                    return;
                }
            }            
            
            // OSD requests skip branch, license and approval handling here as well.
            if(request.getParameter("isRequestFromOSD") != null && Boolean.parseBoolean(request.getParameter("isRequestFromOSD")))
            {
                logger.log(Level.INFO, "Received request for OSD Agent Auth props");
                
                JSONObject apiKeyJSON = getOSDAgentAuthProperties(request);
                if(apiKeyJSON == null)
                {
                    logger.log(Level.INFO, "Unable to retrieve OSD Agent Auth props...");
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,"OSD params not found");
                    return;
                }
                logger.log(Level.INFO, "OSD Agent Auth props obtained successfully");
                PrintWriter outBuff =response.getWriter();
                outBuff.print(apiKeyJSON);
                return;
            }
            String branchIdStr = request.getParameter("Branchid");
            if(branchIdStr != null && !WANUtil.getInstance().isValidRemoteOffice(Long.valueOf(branchIdStr),customerId)){
                logger.log(Level.WARNING, "Rejecting request due to branchID {0} not present in DB",  new Object[]{branchIdStr});
                response.sendError(HttpServletResponse.SC_FORBIDDEN,  "Request Refused. Unknown branchID");
                return;
            }
            
            // As in doPost, a null customerId makes this put throw, and the catch below turns that
            // into 500.
            Properties prop = new Properties();
            prop.put("DOMAIN_NETBIOS_NAME", domain);
            prop.put("CUSTOMER_ID", customerId);
            prop.put("NAME", computer);
            if(uniqueValue != null){
                prop.put("UNIQUE_VALUE", uniqueValue);
            }
            if(osPlatForm != null) {
                prop.put("OS_PLATFORM", osPlatForm);
            }

            String remarks="[i18n]dc.db.som.status.yet_to_install[/i18n]";
            int installationStatus=21;
            boolean isValidLicense = true;
            String branchID = request.getParameter("Branchid");
            Long branchIDLong = null;
            boolean isDSAgent = false;
            if (branchID!=null) {
                branchIDLong = Long.parseLong(branchID);
                prop.put("branchId", branchID);
                isDSAgent = SoMHandler.isRemoteOfficedBranch(branchIDLong);
            }
            // Null for an unknown computer. The approval condition below then relies on
            // isAvailableInMgdComputer's answer for null.
            Long resourceID = SoMComputerUtil.getInstance().getComputerResourceId(computerObj);
            if (!isDSAgent) {
                isValidLicense=DCApiFactoryProvider.getAuthTokenAPI().isValidLicenseForRoamingUser();
                logger.log(Level.INFO,"Valid License : {0}",isValidLicense);
                if (!isValidLicense) {
                    remarks="[i18n]dc.db.som.roaming_agent_incompatible_license@@@"+ProductUrlLoader.getInstance().getValue("trackingcode")+"[/i18n]";
                    installationStatus=29;
                }
            }
            String remoteIP = request.getRemoteAddr();
            Properties sdpProps = new Properties();
            if (resourceID != null) {
                sdpProps.put("RESOURCE_ID", resourceID);
            }
            if (branchIDLong != null) {
                sdpProps.put("BRANCH_OFFICE_ID", branchIDLong);
            }
            sdpProps.put("NAME", computer);
            sdpProps.put("DOMAIN_NETBIOS_NAME", domain);
            sdpProps.put("REMOTE_IP", remoteIP);
            
            // If 'Approve devices from requests based on the following criteria' is enabled -> SoM add flow
            if(SoMApprovalUtil.getInstance().isDevicesForApprovalEnabled(customerIdStr) && !(SoMUtil.getInstance().isAvailableInMgdComputer(resourceID))) {
                int managedComputersCount = SoMUtil.getInstance().getManagedComputersCount(DCLicenseHandler.getInstance().isServerPropertyPresent());
                int approvalPendingCount = SoMApprovalUtil.getInstance().getApprovalPendingCount(customerIdStr);
                // Managed plus pending computers are checked against the license unless the
                // customer's approval limit is disabled.
                if (!DCApiFactoryProvider.getSoMApprovalApi().isApprovalLicenseLimitDisabled(customerId) && DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedComputersCount + approvalPendingCount)) {
                    logger.log(Level.INFO,"License limit reached for adding to waiting for approval");
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,"License limit reached");
                    return;
                }
                if(downloadSrcID !=null && !downloadSrcID.isEmpty()){
                    Criteria downloadSrcCriteria =new Criteria(Column.getColumn("DownloadSource","DOWNLOAD_SOURCE_ID"), downloadSrcID, QueryConstants.EQUAL);
                    DataObject downloadSrcDO = SyMUtil.getPersistence().get("DownloadSource",downloadSrcCriteria);
                    if(downloadSrcDO==null || downloadSrcDO.isEmpty()) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND,"Download Source mismatch error");
                        logger.log(Level.SEVERE, "Download Source does not exist for computer {0}",new Object[]{computer});
                        return;
                    }
                }
                else {
                    logger.log(Level.INFO,"DOWNLOAD SOURCE ID is Null");
                    downloadSrcID="-1";
                }
                // Because this check runs without a Branchid too, its result for a null ID decides
                // whether such requests can be queued.
                if(BranchOfficeUtil.getBranchNameFromBranchId(branchIDLong)==null) {
                    logger.log(Level.INFO,"Invalid Branch office ID : {0}, Customer ID : {1}",new Object[]{branchIDLong, customerId});
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,"Invalid Branch office ID");
                    return;
                }
                // RESOURCE_ID, Did and the remote address are added only on the approval path.
                // getAgentParamsApprovalParams and getAgentParamsAsAutoApprovalParams read them
                // from prop.
                prop.put("RESOURCE_ID", resourceID);
                prop.put("Did",downloadSrcID);
                if(remoteIP != null) {
                    prop.put("remoteIpAddr", remoteIP);
                }
                int approvalStatus = SoMApprovalUtil.getInstance().getApprovalStatusOfResource(resourceID);
                if(approvalStatus == 3 || approvalStatus == -1) {
                    Properties approvalProps = SoMApprovalUtil.getInstance().getAgentParamsApprovalParams(prop);
                    SoMApprovalUtil.getInstance().addOrUpdateSoMYetToApproveComputers(approvalProps, 3, null);
                } 
                // With no body on a GET, the queued auto-approval data is built from prop; it is
                // converted after the yet-to-approve record may have been written.
                JSONObject jsonData = SoMApprovalUtil.getInstance().getAgentParamsAsAutoApprovalParams(prop);
                String requestURI = SecurityUtil.getNormalizedRequestURI(request);
                String contentType = request.getContentType();
                contentType = contentType == null ? "application/json" : contentType; //To avoid null from passed to post call
                String servletContext = request.getServletContext().getRealPath("");
                addToApprovalQueueForAutoApprovalCheck(servletContext, customerId, jsonData.toString(), computer, domain, requestURI, contentType);
                // Only the WFA entry is refreshed here; the SDP onboarding call made by doPost has
                // no counterpart on GET.
                if (CustomerInfoUtil.isSAS() && SolutionUtil.getInstance().isBundledIntegration()) {
                    logger.log(Level.INFO, "Adding/Updating basic resource info in SDP WFA on DC Side");
                    SDPSoMUtil.addOrUpdateEntryInSDPWFA(sdpProps);
                }
                JSONObject apiKeyJSON = getAuthPropsFromDB(resourceID, customerId);
                apiKeyJSON.put("resourceId",""+resourceID);
                PrintWriter outBuff =response.getWriter();
                outBuff.print(apiKeyJSON);
                return;
            }
            
            prop.put("INSTALLATION_STATUS", String.valueOf(installationStatus));
            prop.put("REMARKS",remarks);
            // Already managed computers keep their ID. Others are added with the status and
            // remarks set just above.
            resourceID = validateAndAddResource(computer, domain, customerId, uniqueValue, prop);
            // Unlike doPost, a null ID always ends in 417, whatever the integration mode.
            if(resourceID == null){
                response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED,"License limit reached");
                return;
            }
            if(!isValidLicense){
                logger.log(Level.INFO,"Invalid license for Roaming agent request");
                response.sendError(HttpServletResponse.SC_NOT_FOUND,"Invalid license for Roaming agent request");
                return;
            }
            JSONObject apiKeyJSON = getAuthPropsFromDB(resourceID, customerId);
            apiKeyJSON.put("resourceId",""+resourceID);
            PrintWriter outBuff =response.getWriter();
            outBuff.print(apiKeyJSON);            
        }
        catch(Exception e)
        {
                // Every failure in the GET flow, including bad numbers, is reported as 500.
                logger.log(Level.SEVERE, "Exception occured while getting agent auth props from server ",e);
                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Exception occured while getting agent auth props");
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception in sending error of agent auth props", ex);
                }
        }
    }
    
    /**
     * Returns the existing managed resource ID when there is one. Otherwise it adds the computer
     * through updateResourceAndManagedComputer as DC-SYSTEM-USER. A null result is logged and
     * passed back for the caller to answer with 417.
     */
    private Long validateAndAddResource(String computer, String domain, Long customerId, String uniqueValue, Properties props) throws Exception
    {
        // OS_PLATFORM is present only when the caller parsed osPlatform, and callers store it as
        // an Integer, so this cast yields either that value or null.
        Integer osPlatForm = (Integer) props.get("OS_PLATFORM");
        Computer computerObj = new Computer(computer, domain, customerId, uniqueValue, osPlatForm);
        Long resourceID = SoMComputerUtil.getInstance().getManagedCompResourceId(computerObj);
        String userName = "DC-SYSTEM-USER";

        if (resourceID == null) {
            // A null ID is passed in, so the updater creates the resource from props instead of
            // updating a known one.
            resourceID = AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(resourceID, props, userName);
            if(resourceID == null){
                logger.log(Level.INFO, "Resource ID is null... License limit might have been reached. 417 status being sent to agent.");
                return resourceID;
            }
        }
        return resourceID;
    }
    
    /**
     * Fetches the "DC" type auth properties for the resource and adds fixed status and errorCode
     * keys. Callers add resourceId afterwards. The agent auth API is asked for them on every call.
     */
    public JSONObject getAuthPropsFromDB(Long resourceID, Long customerId) throws Exception
    {        
        // The properties are copied into a JSONObject built from the Properties map.
        Properties authProperties = DCApiFactoryProvider.getAuthTokenAPI().getAgentAuthProperties(customerId, resourceID, "DC");
        JSONObject apiKeyJSON=new JSONObject(authProperties);
        
        apiKeyJSON.put("status", "success");
        apiKeyJSON.put("errorCode", 70004);
        
        logger.log(Level.INFO, "Agent Auth props obtained successfully");
        
        return apiKeyJSON;
    }
    
    /**
     * Stamps the resource's last agent contact with the current time; the other arguments are
     * passed as null or zero.
     */
    public void updateAgentLastContact(Long resourceId)
    {
        AgentStatusUpdator.getInstance().updateAgentLastContact(resourceId, new Long(System.currentTimeMillis()), null , null, null, 0l,null);
    }
    
    /**
     * Copies selected fields of the agent's JSON body into sdpProps, mapping uniqueValue to
     * ServiceTag and camelCase names to SDP column keys. It changes and returns the same sdpProps
     * instance passed in.
     */
    private Properties getSDPProperties (String requestJson, Properties sdpProps) {
        JSONObject jsonObject = SyMUtil.convertStringToJSONObject(requestJson);
        Properties resourceProps = new Properties();
        // Every value is turned into a string with String.valueOf, so numbers and booleans in the
        // body become their text form.
        jsonObject.toMap().forEach((key, value) -> resourceProps.put(key, String.valueOf(value)));
        String uniqueValue = (String) resourceProps.get("uniqueValue");
        String fqdnName = resourceProps.getProperty("fqdnName");
        String osName = resourceProps.getProperty("osName");
        String osVersion = resourceProps.getProperty("osVersion");
        String ipAddress = resourceProps.getProperty("ipAddress");
        String macAddress = resourceProps.getProperty("macAddress");
        String customerIdStr = resourceProps.getProperty("customerID");

        // Only fields present in the body are copied, so existing sdpProps entries are never
        // overwritten with null.
        if (uniqueValue != null) {
            sdpProps.put("ServiceTag", uniqueValue);
        }
        if (fqdnName != null) {
            sdpProps.put("FQDN_NAME", fqdnName);
        }
        if (ipAddress != null) {
            sdpProps.put("IP_ADDRESS", ipAddress);
        }
        if (macAddress != null) {
            sdpProps.put("MAC_ADDRESS", macAddress);
        }
        if (osName != null) {
            sdpProps.put("OS_NAME", osName);
        }
        if (osVersion != null) {
            sdpProps.put("OS_VERSION", osVersion);
        }
        if (customerIdStr != null) {
            sdpProps.put("CUSTOMER_ID", resourceProps.getProperty("customerID"));
        }
        return sdpProps;
    }
    
    /**
     * Posts one entry to the "approval-status-data" agent queue so the auto-approval check can
     * process the request later. The same post time is used in the entry and in its file name.
     */
    private void addToApprovalQueueForAutoApprovalCheck(String servletContext, Long customerId, String requestJson,
            String computer,
            String domain, 
            String requestURI,
            String contentType) throws Exception {
        DCQueueData qData = new DCQueueData();
        long postTime = System.currentTimeMillis();
        qData.postTime = postTime;
        qData.customerID = customerId;
        qData.queueDataType = 50;
        qData.queueData = requestJson;
        qData.servletContextPath = servletContext;
        qData.isAgentQueue = true;
        qData.requestURI = requestURI;
        qData.contentType = contentType;
        // The file name joins customer, computer, domain and post time. For example, customer 5,
        // computer pc1, domain corp and time t give "5-pc1-corp-t.txt", and a null customer gives
        // "null-pc1-corp-t.txt".
        qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
        // requestJson is passed both inside qData and as the separate data argument of addToQueue.
        DCQueueHandler.addToQueue("approval-status-data", qData, requestJson);
        logger.log(Level.FINEST, "Added data into queue for auto approval check for customer ID - {0} computer - {1} and domain - {2}",
                new Object[]{customerId,computer,domain});
    }
    
}
