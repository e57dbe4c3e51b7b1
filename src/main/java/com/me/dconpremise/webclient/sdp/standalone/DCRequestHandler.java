/*
 * Handles the servlet calls an integrated help-desk base server makes to this server: API-key
 * checks, user synchronization, customer and mapping updates, and branch-office add or update.
 * Most handlers forward to the DCPluginUtil or DCRequestHandlerUtil singletons, and every reply
 * goes back through gerateResponseToBaseSserver with an action, a status string, a message and an
 * error code. synchronizePluginUser reads its input from a JSON map for POST or from request
 * parameters otherwise, normalizes user and domain, and then takes one of three paths: add a user
 * not found locally, update a found user when a role is sent, or remove a found user when no role
 * is sent. The only instance state is the remote-office DAO, which only addBranchOffice uses, and
 * all handlers share the static logger.
 */
package com.me.dconpremise.webclient.sdp.standalone;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.som.core.RemoteOfficeDAOUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.apikeymgmt.validations.SDPAPIKeyValidations;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.dconpremise.webclient.mesolutions.DCPluginUtil;
import com.me.dconpremise.webclient.sdp.factory.DCRequestHandlerInterface;
import com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.sdp.DCCredentialHandler;
import com.me.ems.onpremise.apikeymgmt.core.util.APIKeyMgmtUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Each handler writes its own response to the base server, except on the failure paths that only
 * log, which are noted below.
 */
public class DCRequestHandler implements DCRequestHandlerInterface{
    /**
     * Named logger shared by every handler in this class for integration messages.
     */
    public static Logger sdpLogger = Logger.getLogger("SDPLogger");
    /**
     * Status value compared with the Long returned by getSDPUserStatus, both through longValue()
     * and through equals; equals matches only a Long 2, never an Integer.
     */
    public static final Long INTEGRATED_PLUGIN_USER =2L;
/**
 * Used only by addBranchOffice to read and write remote offices; it is protected so a subclass can
 * supply another DAO.
 */
protected RemoteOfficeDAOUtil remoteOfficeDAOUtil = new RemoteOfficeDAOUtil();

    @Override
    public boolean validateAPIKey(HttpServletRequest request, HttpServletResponse response, String action) {
        // The "apiKey" query parameter wins; the Authorization header is read only when that
        // parameter is null or empty, and its value is passed on unchanged.
        String api_key = request.getParameter("apiKey");
        if (api_key == null || api_key.isEmpty()) {
            api_key = request.getHeader("Authorization");
        }
        try {
            // The skip-authentication flag on the shared SolutionUtil instance is cleared before
            // any check, so it is false whatever the outcome of this call.
            SolutionUtil.getInstance().updateSkipAuthentiationValue(false);
            sdpLogger.log(Level.INFO, "validateAPIKey() Going to validate API key for action - {0}", action);
            AuthUserDOModel authUserDOModel = APIKeyMgmtUtil.setAuthDoModel(api_key, request);
            ObjectMapper objectMapper = new ObjectMapper();
            // The framework model is serialized to JSON with Jackson and parsed back by
            // SDPAPIKeyValidations. The converted model replaces the one built from the key, so
            // every later check reads the converted model.
            authUserDOModel = new SDPAPIKeyValidations().convertToAuthDOModel(objectMapper.writeValueAsString(authUserDOModel.getAuthFWDOModel()));
            // A null key id means the key matched no user record, so the call is rejected before
            // any role check.
            if (authUserDOModel.getAuthFWDOModel().getApiKeyId() == null) {
                sdpLogger.log(Level.INFO, "--------------------- Invalid API Key.API Key is not associated to any user ---------------------");
                DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, response, action, "Failed", "API key is not Associated to any users");
                return false;
            }
            // loginId stays null when the model carries none, and that null is passed straight to
            // the role check.
            Long loginId = null;
            if (authUserDOModel.getLoginId() != null) {
                loginId = authUserDOModel.getLoginId();
            }
            boolean isAdminUser = DMUserHandler.isUserInRole(loginId, "Common_Write");
            if (!isAdminUser) {
                DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, response, action, "Failed", "Unauthorized User");
                return false;
            }
            return true;
        } catch (Exception ex) {
            sdpLogger.log(Level.SEVERE, "Error while sending API key error response ", ex);
            return false;
        }
       }

    @Override
    public void updateMailserverDetails(HttpServletRequest request, HttpServletResponse response) throws IOException {
        DCPluginUtil.getInstance().updateMailserverDetailsFromBaseserver(request, response);
    }

    @Override
    public void synchronizePluginUser(HttpServletRequest request, HttpServletResponse res) {
        
         // A POST reads its values from the map stored in the "jsonParamMap" request attribute.
         // Other methods read query parameters, and user name and domains are decoded through
         // getDecodeValue.
         boolean isPostAddPluginUser = false;
         Map jsonParamMap = new HashMap();

        if (request.getMethod().equalsIgnoreCase("POST")) {
            isPostAddPluginUser = true;
            jsonParamMap = (Map) request.getAttribute("jsonParamMap");
        }
        
        // Defaults sent when no branch changes them: the literal "sucess" status, a success
        // message and errorCode -1.
        String statusValue = "sucess";
        String message = "Successfully updated";
        String appName = "HelpDesk";
        int errorCode = -1;
        // Becomes true only in bundled integration when isHiddenUser is "true" in any case, or
        // later when an MSP user has no customer in the key-1L bucket of getAssociatedCustomerID.
        Boolean hiddenUser = false;
        String operation,sdpRole,hiddenRole,userName,domainName,oldDomainName;

        if (isPostAddPluginUser) {
            // A missing key gives null. Note that the "role" key feeds sdpRole while the "sdpRole"
            // key feeds hiddenRole, the same as the query-parameter path below.
            operation = jsonParamMap.containsKey("operation") ? jsonParamMap.get("operation").toString() : null;
            sdpRole = jsonParamMap.containsKey("role") ? jsonParamMap.get("role").toString() : null;
            hiddenRole = jsonParamMap.containsKey("sdpRole") ? jsonParamMap.get("sdpRole").toString() : null;
            userName = jsonParamMap.containsKey("userName") ? jsonParamMap.get("userName").toString() : null;
            domainName = jsonParamMap.containsKey("userDomain") ? jsonParamMap.get("userDomain").toString() : null;
            oldDomainName = jsonParamMap.containsKey("oldDomainName") ? jsonParamMap.get("oldDomainName").toString() : null;
        } else {
            operation = request.getParameter("operation");
            sdpRole = request.getParameter("role");
            hiddenRole = request.getParameter("sdpRole");
            userName = DCPluginUtil.getInstance().getDecodeValue(request, "userName");
            domainName = DCPluginUtil.getInstance().getDecodeValue(request, "userDomain");
            oldDomainName = DCPluginUtil.getInstance().getDecodeValue(request, "oldDomainName");
        }

        // userName is required; a missing name raises an exception here, before any try block, so
        // no response is written. Trimming and lower-casing make later lookups insensitive to case
        // and stray spaces.
        userName = userName.trim().toLowerCase();

        // Collects extra notes from getCustomerList and the active-user path; it is prefixed with
        // message just before the final response.
        StringBuilder partialResponseMessage = new StringBuilder("");

        String associatedCustomerIDsStr = "";

        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        boolean isBundledIntegration = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().isBundledIntegration();
        boolean isSdpEnabled = SolutionUtil.getInstance().isIntegrationMode();
        boolean isAeEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
        boolean isassetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();

        // Stays empty unless the request is a POST under bundled integration.
        Long[] custIDsArr = {};

        if (isPostAddPluginUser && isBundledIntegration) {
            List jsonParamCustIDList = jsonParamMap.containsKey("customerIDs") ? (ArrayList) jsonParamMap.get("customerIDs") : new ArrayList();
            // Each element is parsed from its toString form, so [3, "7"] becomes {3L, 7L}. A
            // non-numeric entry throws NumberFormatException out of the method with no response.
            custIDsArr = ArrayUtils.toObject(jsonParamCustIDList.stream().mapToLong(ids -> Long.parseLong(ids.toString())).toArray());
        }
        // When no separate hidden role is sent, the plugin role is used for both mappings.
        if (hiddenRole == null) {
            hiddenRole = sdpRole;
        }
        // "none", "-" and the empty string all mean no domain and become null, in any case.
        if (domainName != null && (domainName.equalsIgnoreCase("none") || domainName.equalsIgnoreCase("-") || domainName.isEmpty())) {
            domainName = null;
        }
        // A domainless "administrator" is mapped to the local "admin" login when that login
        // exists. If the lookup fails, the warning is logged and the name is kept.
        if (userName.equalsIgnoreCase("administrator") && domainName == null) {
            try {
                DataObject result = DCUserHandler.getLoginDO("admin", null);
                if (!result.isEmpty()) {
                    userName = "admin";
                }
            } catch (Exception e) {
                sdpLogger.log(Level.WARNING, "Exception while Checking Admin user Status ", e);
            }
        }
        // appName later selects the application id and the user status read in the delete path.
        if (isAeEnabled) {
            appName = "AssetExplorer";
        }
        if (isBundledIntegration) {
            // For a POST without the key, "" is used, which never equals "true".
            String isHiddenUser = isPostAddPluginUser ? (jsonParamMap.containsKey("isHiddenUser") ? jsonParamMap.get("isHiddenUser").toString() : "") : request.getParameter("isHiddenUser");
            if (isHiddenUser != null && (isHiddenUser.equalsIgnoreCase("true"))) {
                hiddenUser = true;
            }
        }
        try {
            // With neither SDP nor AE integration mode on, the call ends with error 2002. The log
            // pattern uses {1}, so it prints the message, not the operation.
            if (!isAeEnabled && !isSdpEnabled) {
                statusValue = "Failure";
                message = "Integration not enabled in DC side.";
                errorCode = 2002;
                DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, res, operation, statusValue, message, errorCode);
                sdpLogger.log(Level.WARNING, "---------------------------------------------------------------------------------");
                sdpLogger.log(Level.WARNING, "Integration not enabled in DC side: {1}", new Object[] { operation, message });
                sdpLogger.log(Level.WARNING, "---------------------------------------------------------------------------------");
                return;
            }
            // A hidden user needs inventory integration mode; otherwise the call ends with error
            // 2003.
            if (!isassetEnabled && hiddenUser) {
                statusValue = "Failure";
                message = "Asset data posting not enabled";
                errorCode = 2003;
                DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, res, operation, statusValue, message, errorCode);
                return;
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING, "Exception while Checking Integration Status ", e);
            return;
        }
        // appID is used for the integrated-service user properties and for deleteHiddenUser.
        Long appID = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getIntegratedApplicationId(appName);
        // Same normalization as the new domain, except that "none" is not treated as empty here.
        if (oldDomainName != null && (oldDomainName.trim().equalsIgnoreCase("-") || oldDomainName.isEmpty())) {
            oldDomainName = null;
        }
        try {
            request.getLocale();
            // Both statuses start at 0, so comparisons with 1 and 2 fail unless the update path
            // reads real values.
            Long sdpUserStatus = 0L, aeUserStatus = 0L;
            Properties properties = new Properties();
            // Read once, this flag drives the role choice and both license-failure branches.
            boolean isDCUserLicenseReached = LicenseProvider.getInstance().isUserLimitReached();

            // From here domainName is the managed form returned by SoMADUtil, which may differ
            // from the value sent.
            domainName =SoMADUtil.getInstance().getManagedDomain(domainName);

            // For delete*, disableLogin and move_tech_to_requester with a real domain, the user is
            // looked up under the current domain instead of the old one. After the next check,
            // oldDomainName is null only when domainName is null too.
            if (operation != null && ( operation.startsWith("delete") || operation.equalsIgnoreCase("disableLogin") || operation.equalsIgnoreCase("move_tech_to_requester")) && (domainName != null && !domainName.equalsIgnoreCase("none") && !domainName.trim().equalsIgnoreCase("-"))) {
                oldDomainName = domainName;
            }
            if (oldDomainName == null) {
                oldDomainName = domainName;
            }
            // The user is found by the old domain first. When that user was created by DC and its
            // status for appName is not 1, the lookup is redone with the new domain. For example,
            // a DC-created user moved from domain A to B with status 2 is found under A, then
            // looked up under B; if B has no entry, userInfoProps becomes null and the add path
            // runs.
            Properties userInfoProps = DCCoreUserHandler.getUserInfo(userName, oldDomainName);
            if (userInfoProps != null && sdpRole != null) {
                Long loginID = DCCoreUserHandler.getLoginIdForUser(userName, oldDomainName);
                boolean isUserCreatedByDC = DMOnPremiseUserUtil.isUserCreatedByDC(loginID);
                Long userStatus = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getSDPUserStatus(loginID, appName);
                if (isUserCreatedByDC && userStatus.longValue() != 1L) {
                    userInfoProps = DCCoreUserHandler.getUserInfo(userName, domainName);
                }
            } else {
                userInfoProps = DCCoreUserHandler.getUserInfo(userName, domainName);
            }

            // With no role sent, "HelpDesk Asset" is used. Hidden users and license-limited calls
            // map hiddenRole through the sdpRole table, while all others map sdpRole through the
            // dcRole table. A key missing from the table gives null.
            String assignedRole = "HelpDesk Asset";
            if (sdpRole != null) {
                if (hiddenUser || isDCUserLicenseReached) {
                    assignedRole = DCRequestHandlerUtil.getInstance().sdpRole.get(hiddenRole);
                } else {
                    assignedRole = DCRequestHandlerUtil.getInstance().dcRole.get(sdpRole);
                }
            }
            
            // Add path: no local user and a role was sent. A missing user with no role falls
            // through every branch and gets the default success response.
            if (userInfoProps == null && sdpRole != null) {
                // With the license limit reached, and unless both asset mode and bundled
                // integration are on, error 2001 is set but there is no return. The response still
                // goes out at the end, after DCCredentialHandler.init.
                if (isDCUserLicenseReached && (!isassetEnabled || !isBundledIntegration)) {
                    statusValue = "Failure";
                    String url = I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"), new Object[0]);
                    String displayName = ProductUrlLoader.getInstance().getValue("displayname");
                    message = I18N.getMsg("dc.admin.iframe.sdp.license_user_limit_reached", new Object[] { displayName, url });
                    errorCode = 2001;
                    sdpLogger.log(Level.WARNING, "---------------------------------------------------------------------------------");
                    sdpLogger.log(Level.WARNING, "SDP  operation {0} and USER License Reached : {1}", new Object[] { operation, message });
                    sdpLogger.log(Level.WARNING, "---------------------------------------------------------------------------------");

                }               
            else {
                if (isBundledIntegration) {
                    if (isMSP) {
                        // The customer string is worked out with the role as it stands before any
                        // demotion below, and notes on unmapped accounts go into
                        // partialResponseMessage.
                        associatedCustomerIDsStr = getCustomerList(Arrays.asList(custIDsArr), assignedRole, partialResponseMessage);
                    }
                    // A visible, non-Administrator MSP user must have at least one customer in the
                    // key-1L bucket. When that bucket is empty, the role is remapped through the
                    // sdpRole table and the user becomes hidden.
                    if (!hiddenUser && isMSP && (!assignedRole.equalsIgnoreCase("Administrator")) ) {
                        Long productId = IntegrationDBUtil.getIntegrationIdOfIntegrationName("SDP");
                        if (DCRequestHandlerUtil.getInstance().getAssociatedCustomerID(custIDsArr, productId, false, false, 1).get(1L).isEmpty()) {
                            message = " The user must manage least one DC Managed Account. Creating user as SDP Managed. ";
                            assignedRole = DCRequestHandlerUtil.getInstance().sdpRole.get(hiddenRole);
                            hiddenUser = true;
                        }
                    }

                    // The user is created first, because the login id is read back right after
                    // under the new domain.
                    DCRequestHandlerUtil.getInstance().addPluginUserToDC(request, assignedRole, userName, domainName, associatedCustomerIDsStr, hiddenRole);
                    Long loginID = DCCoreUserHandler.getLoginIdForUser(userName, domainName);
                    // SDP_BUNDLED is read before the status change and set to true only after a
                    // visible user is made active.
                    boolean sdpBundled = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getIntegrationParams("SDP_BUNDLED");
                    // Visible users within the license limit are stored with status "2" and marked
                    // ACTIVE. All others get status "1" and are marked DISABLED, and the message
                    // tells whether the license limit caused it.
                    if (!hiddenUser && !isDCUserLicenseReached) {
                        properties.setProperty("status", "2");
                        properties.setProperty("role", hiddenRole);

                        DCRequestHandlerUtil.getInstance().changeSDPUser(loginID, "ACTIVE", false, properties);
                        if (!sdpBundled) {
                            com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().setIntegrationMode(true, "SDP_BUNDLED");
                        }
                        message = "Successfully added ";
                    } else {
                        properties.setProperty("status", "1");
                        properties.setProperty("role", hiddenRole);
                        DCRequestHandlerUtil.getInstance().changeSDPUser(loginID, "DISABLED", false, properties);

                        if (isDCUserLicenseReached) {
                            message = "User License exceed, hence user moved to Integration Managed User. ";
                        } else {
                            message = "Successfully added ";

                        }
                    }
                }

                //DC
                else if (isMSP) {
                    if (assignedRole.equalsIgnoreCase("Administrator")) {
                        sdpRole = DCRequestHandlerUtil.getInstance().dcRole.get(sdpRole);

                        DCRequestHandlerUtil.getInstance().addPluginUserToDC(request, sdpRole, userName, domainName, associatedCustomerIDsStr, null);

                        message = "Successfully added, ";
                    } else {
                        message = " The user must manage least one DC Managed Account. Creating user as SDP Managed. ";
                    }
                }
            }

            } else if (userInfoProps != null && sdpRole != null) {
                // Update path: the local user exists and a role was sent.
                if (isBundledIntegration) {
                    // The login id is read under the new domain first, then under the old one if
                    // no login exists there.
                    Long loginID = DCCoreUserHandler.getLoginIdForUser(userName, domainName);
                    if(loginID == null) {
                        loginID = DCCoreUserHandler.getLoginIdForUser(userName, oldDomainName);
                    } 
                    boolean sdpBundled = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getIntegrationParams("SDP_BUNDLED");
                    Long productId = IntegrationDBUtil.getIntegrationIdOfIntegrationName("SDP");

                    // Both application statuses are read whatever appName is, and each later
                    // status check looks at either of them.
                    sdpUserStatus = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getSDPUserStatus(loginID, "HelpDesk");
                    aeUserStatus = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getSDPUserStatus(loginID, "AssetExplorer");
                    // A visible user that has status 1 in either application cannot be activated
                    // once the license limit is reached, so the call ends at once with error 2001.
                    if (isDCUserLicenseReached && !hiddenUser && (sdpUserStatus.longValue() == 1L || aeUserStatus.longValue() == 1L)) {
                        statusValue = "Failure";
                        String url = I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"), new Object[0]);
                        String displayName = ProductUrlLoader.getInstance().getValue("displayname");
                        message = I18N.getMsg("dc.admin.iframe.sdp.license_user_limit_reached", new Object[] { displayName, url });
                        errorCode = 2001;
                        sdpLogger.log(Level.WARNING, "---------------------------------------------------------------------------------");
                        sdpLogger.log(Level.WARNING, "SDP  operation {0} and USER License Reached : {1}", new Object[] { operation, message });
                        sdpLogger.log(Level.WARNING, "---------------------------------------------------------------------------------");
                        DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, res, operation, statusValue, message, errorCode);
                        return;
                    }
                    boolean isUserCreatedByDC = DMOnPremiseUserUtil.isUserCreatedByDC(loginID);
                    if (isMSP) {
                        // For status 1, the same key-1L rule as in the add path may demote the
                        // user to hidden before its customer string is built. For any other
                        // status, the user's current mappings are kept and only the newly allowed
                        // customers are added.
                        HashMap<Long, List<Long>> customerIDMap = DCRequestHandlerUtil.getInstance().getAssociatedCustomerID(custIDsArr, productId, false, false, 1);
                        if (sdpUserStatus.longValue() == 1L) {
                            if (!hiddenUser && !assignedRole.equalsIgnoreCase("Administrator") && customerIDMap.get(1L).isEmpty()) {

                                message = " The user must manage least one DC Managed Account to become DC Active user. Updating user as SDP Managed. ";
                                assignedRole = DCRequestHandlerUtil.getInstance().sdpRole.get(hiddenRole);
                                hiddenUser = true;
                            }
                            associatedCustomerIDsStr = getCustomerList(Arrays.asList(custIDsArr), assignedRole, partialResponseMessage);
                        }
                        else {
                            List<Long> alreadyMappedCustomers;
                            if(DMUserHandler.isUserInAdminRole(loginID)) {
                                // The scope argument is 0 for users in an admin role and 1 for all
                                // others.
                                alreadyMappedCustomers = CustomerInfoUtil.getInstance().getCustomerIDsForScope(loginID, 0);
                            }
                            else {
                                alreadyMappedCustomers = CustomerInfoUtil.getInstance().getCustomerIDsForScope(loginID, 1);
                            }
                            // For example, a request for {10,11,12} with a key-2L bucket of
                            // {11,12} leaves {10} for getCustomerList. If the second lookup's
                            // key-2L bucket is {12}, the first bucket shrinks to {11}, and 11 is
                            // listed in the note as not mapped.
                            List<Long> custIDsWithoutDCScoped = new ArrayList<Long>(Arrays.asList(custIDsArr));
                            custIDsWithoutDCScoped.removeAll(customerIDMap.get(2L));
                            customerIDMap.get(2L).removeAll(DCRequestHandlerUtil.getInstance().getAssociatedCustomerID(alreadyMappedCustomers.toArray(new Long[alreadyMappedCustomers.size()]), productId, true, false, 1).get(2L));
                            String customerIds = getCustomerList(custIDsWithoutDCScoped , assignedRole, partialResponseMessage);
                            
                            // The set merges the new IDs with the existing ones and drops
                            // duplicates; the joined order follows HashSet iteration, not the
                            // request order.
                            Set<String> custIDs  = new HashSet<String>();
                            if(custIDs != null && !customerIds.equals("")) {
                                custIDs = new HashSet<String>(Arrays.asList(customerIds.split(",")));
                            }
                            custIDs.addAll(alreadyMappedCustomers.stream().map(l -> l.toString()).collect(Collectors.toList()));
                            associatedCustomerIDsStr =    StringUtils.join(custIDs.iterator(), ",");
                            partialResponseMessage.append(" note : User is active in DC so DC role change, new DC Scoped accounts mapping will not be done. ");
                            if(customerIDMap.get(2L).size()>0){
                                partialResponseMessage.append(customerIDMap.get(2L));
                                partialResponseMessage.append(" these DC Scoped accounts will not be mapped to user. ");

                            }
                            sdpLogger.log(Level.INFO, "New DC scoped Accounts mapping or DC role change will not be happen for the login id : {0} as it is Active user. ", loginID);
                        }
                    }

                    // By operator precedence this reads as (sole admin) or (visible) or (status 2
                    // in either app). Such users are added as integrated service users, while the
                    // else branch handles hidden users that are neither sole admins nor status 2.
                    boolean isAdminUser = DCCoreUserHandler.isUserInRole(loginID, "Common_Write");
                    boolean isOtherAdminAvailable = (isAdminUser && DCCoreUserHandler.isOtherAdministratorAvailable());
                    if (isAdminUser && !isOtherAdminAvailable || !hiddenUser || sdpUserStatus.longValue() == INTEGRATED_PLUGIN_USER || aeUserStatus.longValue() == INTEGRATED_PLUGIN_USER) {
                        properties.setProperty("applicationID", appID.toString());
                        properties.setProperty("loginID", loginID.toString());
                        properties.setProperty("role", hiddenRole);
                        // A DC-created user with status 1 keeps the mapped hidden role and gets
                        // status "1". Otherwise the status is "2", and the role comes from the
                        // dcRole table or stays the user's current role.
                        if (isUserCreatedByDC && (sdpUserStatus.longValue() == 1L || aeUserStatus.longValue() == 1L)) {
                            assignedRole = DCRequestHandlerUtil.getInstance().sdpRole.get(hiddenRole);
                            properties.setProperty("status", "1");
                        } else {
                            if (!isUserCreatedByDC && (!isAdminUser || isOtherAdminAvailable) && (sdpUserStatus.longValue() != INTEGRATED_PLUGIN_USER && aeUserStatus.longValue() != INTEGRATED_PLUGIN_USER)) {
                                assignedRole = DCRequestHandlerUtil.getInstance().dcRole.get(sdpRole);
                            } else {
                                assignedRole = DMUserHandler.getRoleForUser(loginID);
                            }
                            properties.setProperty("status", "2");
                        }
                        // The integrated-service user is stored before changeSDPUser runs, and the
                        // same properties object passed to changeSDPUser then carries the
                        // isIntegUserAdded flag. DC-created users skip changeSDPUser.
                        com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().addIntegratedServiceUser(properties);
                        properties.setProperty("isIntegUserAdded", "true");
                        if (!isUserCreatedByDC) {
                            DCRequestHandlerUtil.getInstance().changeSDPUser(loginID, "ACTIVE", false, properties);
                        }
                        if (!sdpBundled) {
                            com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().setIntegrationMode(true, "SDP_BUNDLED");
                        }
                    } else {
                        properties.setProperty("applicationID", appID.toString());
                        properties.setProperty("loginID", loginID.toString());
                        properties.setProperty("role", hiddenRole);
                        if (!isUserCreatedByDC || (sdpUserStatus.longValue() == 1L || aeUserStatus.longValue() == 1L)) {
                            properties.setProperty("status", "1");
                        } else {
                            properties.setProperty("status", "2");
                            assignedRole = DMUserHandler.getRoleForUser(loginID);
                        }
                        com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().addIntegratedServiceUser(properties);
                        properties.setProperty("isIntegUserAdded", "true");
                        if (!isUserCreatedByDC) {
                            DCRequestHandlerUtil.getInstance().changeSDPUser(loginID, "DISABLED", false, properties);
                        }
                    }
                    // An MSP user left with no customer string loses the existing mappings of
                    // scope 0 when hidden or of scope 2 when visible. resetCustomerMapping
                    // receives the user id and converts it back to a login id itself.
                    if (associatedCustomerIDsStr.equals("") && isMSP) {
                            if(hiddenUser) {
                                resetCustomerMapping(DMUserHandler.getUserID(loginID), 0);
                            }
                            else {
                                resetCustomerMapping(DMUserHandler.getUserID(loginID), 2);

                                }
                    }
                    // The user record is updated only after the role and customers are final. A
                    // role mismatch then ends the call with error 2004, which skips
                    // DCCredentialHandler.init and the partial message.
                    DCRequestHandlerUtil.getInstance().updatePluginUserToDC(request, userInfoProps, assignedRole, userName, domainName, associatedCustomerIDsStr);
                    if( doesSdpUserRoleMismatch(loginID, hiddenUser, hiddenRole, sdpRole))
                    {
                         sdpUserRoleUpdateMsgHandling(loginID, operation, request, res, statusValue);
                         return;
                    } else {
                        	message = "User Updated, ";
                    }
                }

                //DC
                else if (isMSP) {
                    // Without bundled integration, the role comes from the dcRole table and
                    // associatedCustomerIDsStr is still empty at this point.
                    String dcMappedRole = DCRequestHandlerUtil.getInstance().dcRole.get(sdpRole);
                   long loginID=(Long) userInfoProps.get("LOGIN_ID");
                   DCRequestHandlerUtil.getInstance().updatePluginUserToDC(request, userInfoProps, dcMappedRole, userName, domainName, associatedCustomerIDsStr);
                   if( doesSdpUserRoleMismatch(loginID, hiddenUser, hiddenRole, sdpRole))
                   {
                         sdpUserRoleUpdateMsgHandling(loginID, operation, request, res, statusValue);
                         return;
                   } else {
                         message = "User Updated, ";
                   }
                }
            } else if (userInfoProps != null && sdpRole == null) {

                // Delete path: the local user exists and no role was sent. status stays false
                // unless a delete succeeds.
                boolean status = false;
                Long userID = (Long) userInfoProps.get("LOGIN_ID");
                boolean isAdminUser = DCCoreUserHandler.isUserInRole(userID, "Common_Write");
                boolean isOtherAdminAvailable = (isAdminUser && DCCoreUserHandler.isOtherAdministratorAvailable());
                DMOnPremiseUserUtil.isUserCreatedByDC(userID);
                sdpUserStatus = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getSDPUserStatus(userID, appName);

                StringBuffer tempMsgsb = new StringBuffer();
                tempMsgsb.append("ServiceDesk Plus user '");
                // The sole remaining admin is never removed, and no event or audit entry is
                // written for it.
                if(isAdminUser && (!isOtherAdminAvailable)) {
                    tempMsgsb.append("deleted status : "+status);
                }
                else {
                    JSONObject deleteUserJObj = new JSONObject();
                    deleteUserJObj.put("loginID", userID);
                    // Status 1 deletes the whole user as a plugin user sent from SDP. Status 2
                    // removes only the DCAaaLogin row, and for a non-admin user under MSP with
                    // bundled integration it also resets the scope-2 mappings. Any other status
                    // deletes nothing, so the event is logged as a failure.
                    if (sdpUserStatus.longValue() == 1L) {
                        deleteUserJObj.put("isPluginUser", true);
                        deleteUserJObj.put("fromSDP", true);
                        status = DCUserHandler.getInstance().deleteUser(deleteUserJObj);
                        message = "User Deleted";
                    } else if(sdpUserStatus.longValue() == INTEGRATED_PLUGIN_USER){
                        try {
                            SyMUtil.getPersistence().delete(new Criteria(new Column("DCAaaLogin", "LOGIN_ID"), userID, QueryConstants.EQUAL));
                            status = true;
                            if((!isAdminUser)  && isMSP && isBundledIntegration) {
                                    resetCustomerMapping(userID, 2);
                            } 
                        }
                        catch (Exception e) {
                            sdpLogger.log(Level.WARNING, "User Association removed but exception while removing DCAAALOGIN entry. ", e);
                        }
                        message = "User Association Deleted";
                    }
                    // The event text becomes the prefix, then the optional old domain with a
                    // backslash, then the user name and "' has been successfully deleted"; for
                    // example "corp" and "jdoe" give "corp\jdoe".
                    if(oldDomainName != null) {
                        tempMsgsb.append(oldDomainName + "\\");
                    }
                    tempMsgsb.append(userName + "' has been successfully deleted");
                    org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
                    // The audit remark is written before status is checked, so it is logged for
                    // every outcome.
                    jsonObject.put("REMARK", "User ".concat(userName).concat(" has been deleted by ServiceDesk Plus."));
                    SecurityOneLineLogger.log("DC_Integration", "DC_Integration_User", jsonObject, Level.INFO); 
                    // Event 705 is logged on success and 706 on failure, the failure event
                    // carrying only the failure text.
                    int eventID = 705; 
                    if(!status) {
                        tempMsgsb = new StringBuffer("Failed to delete the user");
                        eventID = 706;
                    }
                    // The hidden-user record for this application is removed for every status,
                    // whether or not a delete above succeeded.
                    com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().deleteHiddenUser(userID, appID);
                    DCEventLogUtil.getInstance().addEvent(eventID, "SDP-SYSTEM-USER", null, tempMsgsb.toString(), null, true); 
                }
                // These checks run even for the sole admin. Status 2 changes the message and
                // returns error 2005; status -1 turns the call into a failure with error 2000.
                if (sdpUserStatus.equals(INTEGRATED_PLUGIN_USER)) {
                    message = "Updated as a EC User removed from SDP Mapping";
                    errorCode = 2005;
                } else if (sdpUserStatus.equals(-1L)) {
                    message = "EC user will not be removed in api call";
                    errorCode = 2000;
                    statusValue = "Failure";
                }
            }
            // Runs after every path that reaches the shared response, including the add path when
            // the license limit is reached.
            DCCredentialHandler.init();

            // partialResponseMessage is having the appended message based on the condition. Otherwise, partialResponseMessage is empty and doesn't append the text to the message.
            message = partialResponseMessage.insert(0, message).toString();
            DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, res, operation, statusValue, message, errorCode);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, res, operation, "Failure", "Problem while synchronizing the user", errorCode);
            } catch (Exception ex) {
                sdpLogger.log(Level.WARNING, "Exception while sending user synchronization response ", ex);
            }
        }
    
    }

    /**
     * Deletes the LoginUserCustomerMapping rows of this user whose customer is in the user's list
     * for the given scope. The scope lookup needs a login id, so the user id is converted first. A
     * failed delete is only logged, and the log receives the user id as the first array element.
     */
    private void resetCustomerMapping(Long userID,int customerScope) {
        sdpLogger.log(Level.INFO, " Reset integration managed customers initiated for DC userID : {0} ", userID);
        List<Long> sdpCust = CustomerInfoUtil.getInstance().getCustomerIDsForScope(DCCoreUserHandler.getLoginIdForUserId(userID), customerScope);
        Criteria sdpCustomerRemoveCrit = new Criteria(new Column("LoginUserCustomerMapping", "CUSTOMER_ID"), sdpCust.toArray(new Long[sdpCust.size()]), QueryConstants.IN);
        try {
            SyMUtil.getPersistence().delete(sdpCustomerRemoveCrit.and(new Criteria(new Column("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL)));
        }
        catch (Exception e) {
            sdpLogger.log(Level.WARNING, " Exception while resetting customer for DC userID :{0}  ", new Object[] {userID,e});
        }
        
    }
    /**
     * The role picks the result: ADMINISTRATOR gets every customer, HELPDESK ADMIN gets every
     * customer associated with the SDP product, and any other role gets the key-1L bucket for the
     * requested IDs. The requested IDs not in the key-2L bucket are also reported as unmapped in
     * partialResponseMessage.
     */
    private String getCustomerList(List<Long> customerIDListFromIntegratedApp, String assignedRole, StringBuilder partialResponseMessage) {
        List<Long> customerIDsByUserRole = new ArrayList<Long>();
        // The list is copied because callers pass Arrays.asList views, whose fixed size makes
        // removeAll throw once it removes anything.
        customerIDListFromIntegratedApp = new ArrayList<>(customerIDListFromIntegratedApp);

        sdpLogger.log(Level.INFO, "getting the customerIDs from customerIDListFromIntegratedApp by user role basis");
        try {
            Long productId = IntegrationDBUtil.getIntegrationIdOfIntegrationName("SDP");
            if (assignedRole.equalsIgnoreCase("ADMINISTRATOR")) {
                customerIDsByUserRole.addAll(CustomerInfoUtil.getInstance().getAllCustomerIDs());
            } else if (assignedRole.equalsIgnoreCase("HELPDESK ADMIN")) {
                customerIDsByUserRole.addAll((Collection<? extends Long>) DCRequestHandlerUtil.getInstance().getAssociatedCustomerIDList(productId));
            } else {
                if (customerIDListFromIntegratedApp != null && customerIDListFromIntegratedApp.size() > 0) {
                    customerIDsByUserRole = DCRequestHandlerUtil.getInstance().getAssociatedCustomerID(customerIDListFromIntegratedApp.toArray(new Long[customerIDListFromIntegratedApp.size()]), productId, false, false, 0).get(1L);
                }
            }
            if (customerIDListFromIntegratedApp != null) {
                try {

                    // For example, requested IDs [4,5] with a key-2L bucket of [4] leave [5], and
                    // the note reads "These accounts were not mapped to the user : 5".
                    customerIDListFromIntegratedApp.removeAll(DCRequestHandlerUtil.getInstance().getAssociatedCustomerID(customerIDListFromIntegratedApp.toArray(new Long[customerIDListFromIntegratedApp.size()]), productId, false, false, 0).get(2L));
                    if (customerIDListFromIntegratedApp.size() > 0) {
                        partialResponseMessage.append(" These accounts were not mapped to the user : ");
                        partialResponseMessage.append(StringUtils.join(customerIDListFromIntegratedApp.toArray(new Long[customerIDListFromIntegratedApp.size()]), ","));
                        sdpLogger.log(Level.INFO, partialResponseMessage.toString());
                    } else {
                        sdpLogger.log(Level.INFO, "Accounts Mapped for the user");
                    }
                }
                catch (Exception e) {
                    sdpLogger.log(Level.WARNING, " Exception while getting customer list ", e);
                }
            }
        }
        catch (Exception e) {
            sdpLogger.log(Level.WARNING, " Exception while getting customer IDs by user role ", e);
        }
        // Returns the comma-joined IDs, or an empty string when a lookup failed before any ID was
        // added.
        return StringUtils.join(customerIDsByUserRole.toArray(new Long[customerIDsByUserRole.size()]), ",");
    }
    @Override
    public void updateCustomerID(HttpServletRequest request, HttpServletResponse response) {


                String accountName = DCPluginUtil.getInstance().getDecodeValue(request, "accountName");
                if (accountName != null) {
                String customerName = DCPluginUtil.getInstance().getDecodeValue(request, "accountName");
                

                try {
                    Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerName);
                    Long customerID = (Long) customerInfo.get("CUSTOMER_ID");
                    request.getParameter("dcserverName");
                        
            DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, response, "setCustomerID","true","sucess",-1);//No I18N
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    public void addCustomer(HttpServletRequest request, HttpServletResponse response) {
        DCPluginUtil.getInstance().addOrUpdateCustomer(request, response);
    }

    @Override
    public void updateCustomer(HttpServletRequest request, HttpServletResponse response) {
        DCPluginUtil.getInstance().addOrUpdateCustomer(request, response);
    }

    @Override
    public void getCustomerID(HttpServletRequest request, HttpServletResponse response) {
        DCPluginUtil.getInstance().getCustomerID(request, response);
    }

    @Override
    public void updateMapping(HttpServletRequest request, HttpServletResponse response) {
        DCPluginUtil.getInstance().updateMapping(request, response);
    }

    @Override
    public void deleteMapping(HttpServletRequest request, HttpServletResponse response) {
        DCPluginUtil.getInstance().deleteMapping(request, response);
    }

    @Override
    public void addBranchOffice(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String format = String.valueOf(request.getParameter("format"));
        if (format.equals("json")) {
            DCRequestHandlerUtil.getInstance().addBranchOfficeJson(request, response);
        } else {

            String opStatusResult = "";
            String messageStr = "";
            Properties retProps = new Properties();
            String branchOfficeName = DCPluginUtil.getInstance().getDecodeValue(request, "remoteOfficeName");
            String customerName = DCPluginUtil.getInstance().getDecodeValue(request, "accountName");
            String oldRemoteOfficeName = DCPluginUtil.getInstance().getDecodeValue(request, "oldRemoteOfficeName");

            try {
                

                // Without an old name, the office is looked up by its new name, so a plain add or
                // update needs only one name.
                if (oldRemoteOfficeName == null) {
                    oldRemoteOfficeName = branchOfficeName;
                }

                // The office is found under the customer resolved from accountName. The customerId
                // parameter, when present, overrides that customer for the default replication
                // policy and for the write.
                Long customerIDLong = DCRequestHandlerUtil.getInstance().getCustomerID(customerName);
                Long branchId = BranchOfficeUtil.getBranchOfficeID(oldRemoteOfficeName,customerIDLong);
                String customerId = request.getParameter("customerId");
                if(customerId == null || customerId.isEmpty()) {
                    customerId =customerIDLong.toString();
                }
                Map   result = new HashMap();
                // A branch id of -1 means no office was found, so a new one is built with
                // description "--", compression "1", colorQuality "16" and the customer's default
                // replication policy, all sent as strings.
                if(branchId==-1) {
                        Map branchDetails = new HashMap();
                        branchDetails.put("remoteOfficeName", branchOfficeName);
                        branchDetails.put("description", "--");
                        branchDetails.put("hasDS", false);
                        branchDetails.put("isProxyDefined", false);
                        Long replicationPolicyId = ReplicationPolicyUtil.getDefaultRepPolicyId(Long.valueOf(customerId));
                        Map replicationDetails = new HashMap();
                        Map remoteSettings = new HashMap();
                        remoteSettings.put("compression","1");
                        remoteSettings.put("colorQuality","16");
                        branchDetails.put("remoteControlSettings", remoteSettings);
                        replicationDetails.put("replicationPolicyID", replicationPolicyId.toString());
                        branchDetails.put("replicationPolicy", replicationDetails);
                        branchDetails.put("hasOSDeployment", false);
                      
                          result = remoteOfficeDAOUtil.addOrUpdateRemoteOffice(branchDetails, null,Long.parseLong(customerId));
                }
                else {
                    // The existing office is read as SDP-SYSTEM-USER and renamed. Its numeric
                    // settings are turned into strings as for a new office, and the casts require
                    // a Long policy id and Integer settings.
                    Map result1 = remoteOfficeDAOUtil.getRemoteOffice(branchId, DMUserHandler.getUserID("SDP-SYSTEM-USER"),customerIDLong);
                    result1.put("remoteOfficeName", branchOfficeName);       
                    Map remote = (Map) result1.get("remoteControlSettings");
                    Map replication = (Map) result1.get("replicationPolicy");
                    replication.put("replicationPolicyID", ((Long) replication.get("replicationPolicyID")).toString());
                    result1.put("remoteControlSettings", replication);
                    remote.put("compression", ((Integer) remote.get("compression")).toString());
                    remote.put("colorQuality", ((Integer) remote.get("colorQuality")).toString());
                    // After these puts, remoteControlSettings holds the converted remote map and
                    // replicationPolicy holds the converted policy id.
                    result1.put("remoteControlSettings", remote);
                    result = remoteOfficeDAOUtil.addOrUpdateRemoteOffice(result1, branchId,Long.parseLong(customerId));
                }
            
                // The result's "status" must be a Boolean; a missing value fails the cast and is
                // reported through the catch below. The message tells an add from a modify by
                // whether an office was found.
                boolean resultStr = (boolean) result.get("status");
                if (resultStr == true && branchId==-1) {
                    opStatusResult = "Success";
                    messageStr = "BranchOffice " + branchOfficeName + " added successfully."; //No I18N
                    org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
                    jsonObject.put("REMARK", "Remote Office ".concat(branchOfficeName).concat(" has been added by ServiceDesk Plus."));
                    SecurityOneLineLogger.log("DC_Integration", "DC_SDP_MSP", jsonObject, Level.INFO);  //No I18N
                } else if (resultStr == true && branchId!=-1) {
                    opStatusResult = "Success";
                    messageStr = "BranchOffice " + branchOfficeName + " modified successfully."; //No I18N
                    org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
                    jsonObject.put("REMARK", "Remote Office ".concat(branchOfficeName).concat(" has been modified by ServiceDesk Plus."));
                    SecurityOneLineLogger.log("DC_Integration", "DC_SDP_MSP", jsonObject, Level.INFO);  //No I18N
                } 

                else if (resultStr == false) {
                    opStatusResult = "Failure";
                    messageStr = "Some Problem while add/upadte of agent and branchOffice. " + branchOfficeName + " ResultStr is " + resultStr;
                }

            
            } catch (Exception ex) {
                sdpLogger.log(Level.WARNING, "Exception while add/update of branchName : " + branchOfficeName, ex); //No I18N
                opStatusResult = "Failure";
                 messageStr = "Problem while add/update branchOffice " + branchOfficeName;
            }
            // The outcome is logged at WARNING level whether the call succeeded or failed.
            sdpLogger.log(Level.WARNING, "add/update of branchName : {0} Error Message {1} ", new Object[] { branchOfficeName, messageStr });

            retProps.setProperty("retOpStatusResult", opStatusResult);
            retProps.setProperty("retMessageStr", messageStr);
            try {
                // The reply uses the "setCustomerID" action with "success" unless the status is
                // "Failure"; a failure while sending is only printed.
                DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, response, "setCustomerID","Failure".equals(opStatusResult) ? opStatusResult : "success",messageStr,-1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies with error 2004 and adds the user's current role name plus the names of the roles
     * allowed for its account. statusValue is passed through unchanged, so this reply carries the
     * caller's status.
     */
    protected void sdpUserRoleUpdateMsgHandling(Long loginID, String operation, HttpServletRequest request, HttpServletResponse response, String statusValue) throws Exception {

        String message = "Already User available in EC";
        int errorCode = 2004;

        HashMap<String, String> responseMap = new HashMap<>();
        Long roleID = DMUserHandler.getRoleIdForUser(loginID);
        String roleName = DMUserHandler.getRoleNameForRoleId(String.valueOf(roleID));
        DMUserHandler.getRoleList(String.valueOf(roleID));
        responseMap.put("roleName", roleName);
        // TreeMap keys come out sorted, and keySet().toString() renders them as "[a, b]".
        TreeMap<String, Long> rolesMap = DMUserHandler.getAuthorizedRolesForAccId(DMUserHandler.getAccountIdForLoginId(loginID));
        responseMap.put("rolesList", rolesMap.keySet().toString());
        DCPluginUtil.getInstance().gerateResponseToBaseSserver(request, response, operation, statusValue, message, errorCode, responseMap);
    }

    /**
     * Maps the sent role the same way the add path does: hidden users map hiddenRole through the
     * sdpRole table, and visible users map pluginRole through the dcRole table.
     */
    protected boolean doesSdpUserRoleMismatch(Long loginID, boolean hiddenUser, String hiddenRole, String pluginRole) {
        String sdpRoleName = null;
        String userConfigRoleName = DMUserHandler.getRoleForUser(loginID);
        if (hiddenUser) {
            sdpRoleName = DCRequestHandlerUtil.getInstance().sdpRole.get(hiddenRole);
        } else {
            sdpRoleName = DCRequestHandlerUtil.getInstance().dcRole.get(pluginRole);
        }
        // A missing or empty mapped name counts as no mismatch, and names that differ only in case
        // match.
        return sdpRoleName != null && !sdpRoleName.isEmpty() && !userConfigRoleName.equalsIgnoreCase(sdpRoleName);
    }

}
