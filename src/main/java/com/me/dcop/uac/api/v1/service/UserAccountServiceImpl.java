/*
 * Implements the user-account service behind the REST controller. It queries MDM groups through
 * GroupFacade, returns a locale-sorted and optionally paged list of Active Directory account
 * names, resolves the customer ID for a request, delegates CSV import, and reactivates a user
 * through the service desk or asset integration. Failures become DCAPIException with an HTTP
 * status, so the controller can return them as they are. The license handler and the MSP flag are
 * captured when an instance is created.
 */
package com.me.dcop.uac.api.v1.service;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.core.DCCoreUserUtil;
import com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil;
import com.me.dcop.uac.core.UserAccountManagementUtil;
import com.me.dcop.uac.factory.UserAccountService;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil;
import com.me.ems.framework.uac.api.v1.NotificationPolicyUtil;
import com.me.ems.onpremise.uac.core.CoreUserUtil;
import com.me.mdm.server.customgroup.GroupFacade;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class UserAccountServiceImpl implements UserAccountService {

    protected DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
    /**
     * Evaluated once per instance, at construction.
     */
    protected boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
    protected static Logger logger = Logger.getLogger("UserManagementLogger");

    @Override
    public Map getChildTreeNodes(Long customerID, Map<String, Object> criteriaMap) throws DCAPIException {
        try {
            JSONObject request = new JSONObject();
            JSONObject msgHeader = new JSONObject();
            JSONObject resourceIdentifier = new JSONObject();
            JSONObject filters = new JSONObject();
            // Builds the msg_header request that GroupFacade reads: an empty resource_identifier;
            // filters holding the group type, customer, login ID and select_all; and an empty
            // request_url.
            filters.put("group_type", criteriaMap.get("group_type"));
            if(customerID==null) {
                // A null customer, as validateCustomer returns for all on MSP, is sent as -1.
                filters.put("customer_id", -1L);
            }
            else {
                filters.put("customer_id", customerID);
            }
            filters.put("select_all", Boolean.TRUE);
            filters.put("login_id", criteriaMap.get("login_id"));
            msgHeader.put("resource_identifier",resourceIdentifier);
            msgHeader.put("filters",filters);
            msgHeader.put("request_url","");
            request.put("msg_header",msgHeader);
            GroupFacade facade = new GroupFacade();
            // The facade result is turned into text and read back by Jackson so the controller
            // gets a plain Map; any failure along the way becomes a 500 with the generic internal
            // error message.
            return  new ObjectMapper().readValue(facade.getGroups(request).toString(), Map.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in getting MDM groups", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }
    
    @Override
    public List<String> getAdUsernamesList(String domainName, String filterString, Integer startIndex, Integer range, Long userID)
      throws DCAPIException {
        List<String> usernamesList = new ArrayList<>();
        List<String> propList = new ArrayList<>();
        // Only sAMAccountName is fetched for each AD object that matches filterString in
        // domainName.
        propList.add("sAMAccountName");
        try {
            List resourceList = DCCoreUserUtil.getUserAdObjects(domainName, propList, filterString);
            for (Object userPropsObj : resourceList) {
                Properties userProps = (Properties) userPropsObj;
                usernamesList.add(userProps.getProperty("sAMAccountName"));
            }

            Locale currentLocale = DMUserHandler.getUserLocaleFromDB(userID);
            Collator localeCollator = Collator.getInstance(currentLocale);
            // PRIMARY strength compares base letters only, so differences in case and accents do
            // not change the order.
            localeCollator.setStrength(Collator.PRIMARY);

            usernamesList.sort(localeCollator);

            int userNameListSize = usernamesList.size();
            if (startIndex != null && range != null) {
                //use start index as 1 for 1st value
                startIndex = Math.max(startIndex - 1, 0);
                if (startIndex + range < userNameListSize) {
                    usernamesList = usernamesList.subList(startIndex, startIndex + range);
                } else if (startIndex < userNameListSize) {
                    usernamesList = usernamesList.subList(startIndex, userNameListSize);
                }
            }
            logger.log(Level.FINE, "UserMgmt: Available list obtained from AD : " + usernamesList);
            return usernamesList;
        } catch (DCAPIException dce) {
            logger.log(Level.WARNING, "UserMgmt: Exception occurred in getAdUsernamesList", dce);
            throw dce;
        } catch (Exception e) {
            logger.log(Level.WARNING, "UserMgmt: Exception occurred in getAdUsernamesList", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    @Override
    public Long validateCustomer(String customerIdStr) throws DCAPIException
    {
        // non-MSP setups fall back to the default customer
        Long customerID = null;
        if(!CustomerInfoUtil.getInstance().isMSP()) {
            customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
        }
        // An explicit numeric ID overrides the default. Null, empty, or all in any case keeps the
        // default on non-MSP setups and null on MSP setups. Text that is not a number makes
        // Long.parseLong throw NumberFormatException.
        if (customerIdStr!=null && !customerIdStr.isEmpty() && !customerIdStr.equalsIgnoreCase("all")) {
            customerID = Long.parseLong(customerIdStr);
        }
        return customerID;
    }
    
    @Override
    public Map importCSVUsers(File userListCSVFile)throws DCAPIException
    {
        // A new UserAccountManagementUtil is created for each import, and its result map is
        // returned as it is.
        return new UserAccountManagementUtil().processCSVFile(userListCSVFile);
    }

    @Override
    public Response changeActiveUser(Map<String, String> changeActiveUser, HttpServletRequest httpServletRequest) throws DCAPIException{

        // The license user limit is checked first; when it is reached, nothing else runs and a 400
        // with code 1125 is thrown.
        boolean isUserLimitReached = LicenseProvider.getInstance().isUserLimitReached();
        if(!isUserLimitReached) {
            // loginID, roleID and mailID are read from the body; a missing or non-numeric loginID
            // or roleID makes Long.parseLong throw NumberFormatException before the try block.
            Long loginID = Long.parseLong(changeActiveUser.get("loginID"));
            Long roleId = Long.parseLong(changeActiveUser.get("roleID"));
            Long creatorUserID = SyMUtil.getInstance().getLoggedInUserID();
            String emailId = changeActiveUser.get("mailID");

            // Without mailID the whole update is skipped, and the method still returns 200 OK.
            if(roleId != null && emailId != null){

                if(loginID == null){
                    throw new DCAPIException(110011l, "User Not available");
                } else {
                    try{
                        CoreUserUtil coreUserUtil = new CoreUserUtil();
                        // An email address that is already in use, checked together with loginID,
                        // is rejected with 400, code 720 and a localized message.
                        if (coreUserUtil.isEmailAlreadyExists(emailId, loginID)) {
                            logger.log(Level.WARNING, "Exception Occurred in DCUserhandler - addUser : EmailExists");
                            throw new DCAPIException(Response.Status.BAD_REQUEST, 720L, I18N.getMsg("ems.admin.admin.email_already_exists", new Object[]{ emailId }));
                        }
                        String appName= null;

                        // Service desk integration is checked before asset integration. appName
                        // only tells whether either mode is active; with neither active, a 400
                        // with code 1126 is thrown.
                        if(SolutionUtil.getInstance().getSDPIntegrationMode()) {
                            appName = "HelpDesk";
                        }else if (SolutionUtil.getInstance().isAEIntegrationMode()) {
                            appName = "AssetExplorer";
                        }
                        if (appName != null) {
                            // The steps run in this order: the user is set ACTIVE in the
                            // integration, the hidden role is set to roleID with the email
                            // address, creator and modifier details are stored, and then admins
                            // are notified.
                            DCRequestHandlerUtil.getInstance().changeSDPUser(loginID, "ACTIVE", false, null);
                            DCRequestHandlerUtil.getInstance().modifyHiddenRole(loginID, "ACTIVE", String.valueOf(roleId), emailId, false);
                            // Storing creator user ID and modifier user ID
                            CoreUserUtil.updateUserModificationDetails(loginID, creatorUserID, true);

                            Map notifyDetails = new HashMap();
                            // The notification carries the login's NAME and DOMAINNAME, plus the
                            // user ID of the currently authenticated caller.
                            Map<String,Object> loginDetails = DMUserHandler.getLoginDetails(loginID);
                            notifyDetails.put("NAME",loginDetails.get("NAME"));
                            notifyDetails.put("domainName",loginDetails.get("DOMAINNAME"));
                            notifyDetails.put("currentUserID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
                            coreUserUtil.notifyAdminOverUserCreation(notifyDetails);
                            // For admin roles, the email address is also added to the notification
                            // lists.
                            if(CoreUserUtil.getAdminRoleIds().contains(roleId.toString())){
                                NotificationPolicyUtil notificationPolicyUtil = new NotificationPolicyUtil();
                                notificationPolicyUtil.updateNotificationListOnRoleChange(emailId,DMUserHandler.getUserID(loginID),false);
                            }
                        }
                        else{
                            throw new DCAPIException(Response.Status.BAD_REQUEST, 1126L, "No proper Integration");
                        }
                    } catch (DCAPIException e) {
                        // A DCAPIException raised inside the try block, including the 720 and 1126
                        // cases, is rewrapped rather than turned into a 500; other exceptions are
                        // logged and become a generic 500.
                        throw new DCAPIException(e);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception while changing sdp user details:", e);
                        throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Error occurred, please refer logs");
                    }
                }

            }
            return Response.ok().build();
        }else{
            throw new DCAPIException(Response.Status.BAD_REQUEST, 1125L, "License Limit reached");
        }
    }
}
