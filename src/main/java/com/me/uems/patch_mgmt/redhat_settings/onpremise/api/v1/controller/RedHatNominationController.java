/*
 * Serves REST endpoints that read and save a customer's subscription account, nominate up to three
 * agent resources (server, client and workstation), report each one's subscription status, list
 * candidate computers, and start or poll syncs. Most handlers get the customer from the request
 * context through PatchRequestUtils. They hand the work to the RedHatPatchUtil or LinuxPatchUtils
 * singletons and return a HashMap that the framework serialises. Wrapped failures are logged by
 * message only and rethrown as a DCAPIException carrying 500 and one generic message key. The
 * write endpoints also record a remarks line through SecurityOneLineLogger. validateNomination and
 * getSubscriptionValidStatus only report on candidates, while saveNomination checks status again
 * and stores only the resources that report status 1.
 */
package com.me.uems.patch_mgmt.redhat_settings.onpremise.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.LinuxPatchUtils;
import com.me.dc.common.api.annotations.AllRolesMatched;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.uems.patch_mgmt.redhat_settings.onpremise.util.RedHatPatchUtil;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

/**
 * Every method path is appended to this class path, so the account handlers answer at
 * patch/settings/redhat/account. The GET and POST handlers on that path are told apart only by
 * HTTP verb.
 */
@Path("patch/settings/redhat")
public class RedHatNominationController {

    /**
     * Built once at class load from the server home as
     * <serverHome>/updatedb/linux/redhat/rh-yum-cache-details.xml. It is the destination of the
     * copy in saveNomination.
     */
    private static final String UPDATE_DB_RH_YUM_CACHE_PATH = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "updatedb" + File.separator + "linux" + File.separator + "redhat" + File.separator + "rh-yum-cache-details.xml";
    /**
     * The source of that copy. It uses the default customer from CustomerInfoUtil, not the
     * customer of the request, and because it is static final it is resolved only once, at class
     * load.
     */
    private static final String RH_YUM_CACHE_DETAILS = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + CustomerInfoUtil.getInstance().getDefaultCustomer() + File.separator + "patch" + File.separator + "rh-yum-cache-details.xml";
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");
    /**
     * One helper per controller instance, used here only to read the customer and login ids from
     * the request context.
     */
    private PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    /**
     * The response always carries customerID, isCredentialAdded and isNominated. Only when both
     * flags are true does it add the account fields and a "nomination" entry; otherwise it adds
     * "status" from the intro JSON for "all". For example, saved credentials with no nomination
     * take the "status" branch.
     */
    @GET
    @Produces("application/nomination.v1+json")
    @AllRolesMatched(@RolesAllowed(value = {"All_Managed_Computer","PatchMgmt_Admin"}))
    @CustomerSegmented
    public HashMap checkIfNominationExist(@Context ContainerRequestContext requestContext) throws DCAPIException {
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::checkIfNominationExist");
    	HashMap map = new HashMap();
        boolean isCredentialsAdded,isNominationAdded;
        // These lookups and the two flag checks run before the try, so any exception they raise is
        // not turned into the generic 500 below.
        Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        Long loginId = patchRequestUtils.getLoginIdFromReq(requestContext);
        isCredentialsAdded = RedHatPatchUtil.getInstance().isRedhatCredentialAdded(customerId);
        isNominationAdded = RedHatPatchUtil.getInstance().isRedhatComputersNominated(customerId);
        map.put("customerID", customerId);
        map.put("isCredentialAdded", isCredentialsAdded);
        map.put("isNominated", isNominationAdded);
        try {
            if (isCredentialsAdded && isNominationAdded) {
                // putAll places the account fields at the top level of the response, beside the
                // flags, rather than nesting them.
                map.putAll(RedHatPatchUtil.getInstance().getRedhatAccountDetails(customerId));
                map.put("nomination", RedHatPatchUtil.getInstance().getRedhatNominationDetails(customerId, loginId));
            } else {
                map.put("status", RedHatPatchUtil.getInstance().getRedhatIntroJSON("all", customerId));
            }
        }catch(Exception e){
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::checkIfNominationExist - Exception "+e.getMessage());
            // Only the message text was logged above; the original exception is not attached to
            // the DCAPIException, so its stack trace is not carried forward.
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        }
        return map;
    }


    @GET
    @Path("account")
    @Produces("application/account.v1+json")
    @Consumes("application/account.v1+json")
    @CustomerSegmented
    public HashMap getAccountDetails(@Context ContainerRequestContext requestContext) throws DCAPIException {
        PM_LOGGER.log(Level.INFO,"RedHatNominationController::getAccountDetails");
    	HashMap map = new HashMap();
        try {
            Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
            map = RedHatPatchUtil.getInstance().getRedhatAccountDetails(customerId);
        }catch (Exception e){
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::getAccountDetails - Exception "+e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        }
        return map;
    }

    /**
     * Checks the posted username and password with validateRedhatAccount. Valid and invalid
     * results both return normally, with "data" and "response" set, so the caller must read
     * response.status to tell them apart.
     */
    @POST
    @Path("account")
    @Produces("application/account.v1+json")
    @Consumes("application/account.v1+json")
    @CustomerSegmented
    @AllRolesMatched(@RolesAllowed(value = {"PatchMgmt_Admin","All_Managed_Computer"}))
    public HashMap saveAccountDetails(HashMap accountMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::saveAccountDetails - Begins");
    	HashMap map = new HashMap();
        HashMap<String, String> logData = new HashMap<>();
        JSONObject response = null;
        patchRequestUtils.getCustomerIdFromReq(requestContext);
        String rhUsername = (String) accountMap.get("username");
        String rhPassword = (String) accountMap.get("password");
        try {
            response = RedHatPatchUtil.getInstance().validateRedhatAccount(rhUsername, rhPassword);
            // The status is compared ignoring case. If the "status" key is missing, the resulting
            // NullPointerException is caught below and becomes a 500.
            if (((String)response.get("status")).equalsIgnoreCase("valid")){
                logData.put("remarks", "AccountDetails have saved successfully");
                PM_LOGGER.log(Level.INFO,"RedHatNominationController::saveAccountDetails - Saved");
            } else {
                // An invalid result must carry error_msg; if it does not, the same catch turns the
                // failure into a 500.
                logData.put("remarks", response.get("error_msg").toString());
            }
            // The password is removed from the caller's map before that map is echoed back under
            // "data", so the reply never contains it.
            accountMap.remove("password");
            map.put("data", accountMap);
            map.put("response",response);
        }catch (Exception e) {
            logData.put("remarks", "error occurred while saving accountDetails with errorCode 500L");
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::saveAccountDetails - Exception "+e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        } finally {
            // The audit line is written on both success and failure. The catch sets its remarks
            // before rethrowing, so a failed call still logs a reason.
            SecurityOneLineLogger.log("Patch Management", "Redhat Settings", logData.toString(), Level.INFO);
        }
        return map;
    }

    /**
     * Each non-empty id is checked with getRedhatNominationStatus, and only ids reporting status 1
     * are kept. For example, serverResourceID "101" with status 1 and an empty clientResourceID
     * give redhatAgents {server=101} and a reply of {serverResourceId="101"}. Note that the reply
     * keys end in "Id", not "ID".
     */
    @POST
    @Path("nomination")
    @Produces("application/nomination.v1+json")
    @Consumes("application/nomination.v1+json")
    @CustomerSegmented
    @AllRolesMatched(@RolesAllowed(value = {"PatchMgmt_Admin","All_Managed_Computer"}))
    public HashMap saveNomination(HashMap nominationMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::saveNomination - Begins");
    	HashMap map = new HashMap();
        HashMap<String, String> logData = new HashMap<>();
        
        Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        HashMap<String, Long> redhatAgents = new HashMap<>();
        String serverResourceId = (String) nominationMap.get("serverResourceID");
        String clientResourceId = (String) nominationMap.get("clientResourceID");
        String workstationResourceId = (String) nominationMap.get("workstationResourceID");
        // Null and empty ids are skipped. A non-numeric id makes Long.valueOf throw outside the
        // try, so that error is not wrapped as a DCAPIException.
        if (serverResourceId != null && !serverResourceId.equalsIgnoreCase("")) {
            JSONObject validMsg = RedHatPatchUtil.getInstance().getRedhatNominationStatus(Long.valueOf(serverResourceId), "server", customerId);
            // The cast to int needs the status value to be an Integer; any other type throws
            // ClassCastException.
            if (validMsg != null && ((int) validMsg.get("status") == 1)) {
                redhatAgents.put("server", Long.parseLong(serverResourceId));
                map.put("serverResourceId", serverResourceId);
            }
        }
        if (clientResourceId != null && !clientResourceId.equalsIgnoreCase("")) {
            JSONObject validMsg = RedHatPatchUtil.getInstance().getRedhatNominationStatus(Long.valueOf(clientResourceId), "client", customerId);
            if (validMsg != null && ((int) validMsg.get("status") == 1)) {
                redhatAgents.put("client", Long.parseLong(clientResourceId));
                map.put("clientResourceId", clientResourceId);
            }
        }
        if (workstationResourceId != null && !workstationResourceId.equalsIgnoreCase("")) {
            JSONObject validMsg = RedHatPatchUtil.getInstance().getRedhatNominationStatus(Long.valueOf(workstationResourceId), "workstation", customerId);
            if (validMsg != null && ((int) validMsg.get("status") == 1)) {
                 redhatAgents.put("workstation", Long.parseLong(workstationResourceId));
                 map.put("workstationResourceId", workstationResourceId);
            }
        }
        try {
            // Called even when no id passed its check, in which case redhatAgents is empty.
            RedHatPatchUtil.getInstance().saveRedhatNominatedAgents(customerId, redhatAgents);
            // The map holds exactly one entry per accepted resource, so its size counts the saved
            // nominations.
            if(map.size() > 0){
                logData.put("remarks", "Nomination have saved successfully");
            } else {
                logData.put("remarks", "No Nomination have saved");
            }
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::saveNomination - Saved");
            // The copy runs only after the save succeeds. A true result is logged; a false result
            // passes silently without failing the request.
            if(RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(RH_YUM_CACHE_DETAILS, UPDATE_DB_RH_YUM_CACHE_PATH, true)) {
                PM_LOGGER.log(Level.INFO, "CN_SUPPORT_SERVER - Copied rh-yum-cache-details.xml to updatedb folder");
            }
        } catch (Exception e){
            logData.put("remarks","Error occurred while saving Nomination with 500L errorCode");
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::saveNomination - Exception "+e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        } finally {
            SecurityOneLineLogger.log("Patch Management", "Redhat Settings", logData.toString(), Level.INFO);
        }
        return map;
    }

    /**
     * Reads status only and saves nothing, despite being a POST. It returns the json-simple
     * JSONObject itself, which satisfies the HashMap return type because that class extends
     * HashMap. A sample reply is {"server":{"status":7,"message":<text for
     * dc.common.AGENT_NOT_REACHABLE>}}.
     */
    @POST
    @Path("subscriptionValidStatus")
    @Produces("application/subscriptionstatus.v1+json")
    @Consumes("application/subscriptionstatus.v1+json")
    @CustomerSegmented
    @AllRolesMatched(@RolesAllowed(value = {"PatchMgmt_Admin","All_Managed_Computer"}))
    public HashMap getSubscriptionValidStatus(HashMap nominationMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::getSubscriptionValidStatus");
    	HashMap map = new HashMap();
        HashMap<String, String> logData = new HashMap<>();
        Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        String serverResourceId = (String) nominationMap.get("serverResourceID");
        String clientResourceId = (String) nominationMap.get("clientResourceID");
        String workstationResourceId = (String) nominationMap.get("workstationResourceID");
        JSONObject response = new JSONObject();
        try {
            // Unlike saveNomination, the id parsing here sits inside the try, so a malformed id
            // becomes the generic 500.
            if (serverResourceId != null && !serverResourceId.equalsIgnoreCase("")) {
                JSONObject validMsg = RedHatPatchUtil.getInstance().getRedhatNominationStatus(Long.valueOf(serverResourceId), "server", customerId);
                JSONObject status = new JSONObject();
                status.put("status",validMsg.get("status"));
                status.put("message",getStatusMessage(validMsg.get("status")));
                response.put("server",status);
            }
            if (clientResourceId != null && !clientResourceId.equalsIgnoreCase("")) {
                JSONObject validMsg = RedHatPatchUtil.getInstance().getRedhatNominationStatus(Long.valueOf(clientResourceId), "client", customerId);
                JSONObject status = new JSONObject();
                status.put("status",validMsg.get("status"));
                status.put("message",getStatusMessage(validMsg.get("status")));
                response.put("client",status);
            }
            if (workstationResourceId != null && !workstationResourceId.equalsIgnoreCase("")) {
                JSONObject validMsg = RedHatPatchUtil.getInstance().getRedhatNominationStatus(Long.valueOf(workstationResourceId), "workstation", customerId);
                JSONObject status = new JSONObject();
                status.put("status",validMsg.get("status"));
                status.put("message",getStatusMessage(validMsg.get("status")));
                response.put("workstation",status);
            }
            // The whole per-role response is written into the audit remarks.
            logData.put("remarks",response.toString());
        } catch (Exception e){
            logData.put("remarks","error occurred while saving getSubscriptionValidStatus");
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::getSubscriptionValidStatus - Exception "+e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        } finally {
            SecurityOneLineLogger.log("Patch Management", "Redhat Settings", logData.toString(), Level.INFO);
        }
        return response;
    }

    /**
     * String.valueOf makes the Integer 5 and the string "5" match the same case. A null status
     * becomes "null", and it falls to the default, as do unlisted codes such as 2, 3 or 4, giving
     * the subs_invalid message.
     */
    private Object getStatusMessage(Object status) throws Exception{
        String code = String.valueOf(status);
        switch(code){
            case "1" :
                return I18N.getMsg("dc.common.SUCCESS", new Object[0]);
            case "5" :
                return I18N.getMsg("dc.admin.editMail.Validation_inprogress", new Object[0]);
            case "6" :
                return I18N.getMsg("dc.patch.redhat.valid_timeout", new Object[0]);
            case "7" :
                return I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[0]);
            case "8" :
                return I18N.getMsg("dc.common.AGENT_VER_INCOMPATIBLE", new Object[0]);
            default:
                return I18N.getMsg("dc.patch.redhat.subs_invalid", new Object[0]);
        }
    }

    /**
     * Checks each non-empty id on its own and gathers failures by role in error. A failure on
     * "server" therefore still lets client and workstation be tried. Resources for which
     * isARMResource returns true get the not-supported message, and validateRedhatNomination is
     * not called for them. On success the request map is returned unchanged.
     */
    @POST
    @Path("validateNomination")
    @Produces("application/nomination.v1+json")
    @Consumes("application/nomination.v1+json")
    @CustomerSegmented
    @AllRolesMatched(@RolesAllowed(value = {"PatchMgmt_Admin","All_Managed_Computer"}))
    public HashMap validateNomination(HashMap nominationMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
    	HashMap<String, String> logData = new HashMap<>();
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::validateNomination");
    	Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        String serverResourceId = (String) nominationMap.get("serverResourceID");
        String clientResourceId = (String) nominationMap.get("clientResourceID");
        String workstationResourceId = (String) nominationMap.get("workstationResourceID");
        JSONObject error = new JSONObject();
        // The flag only ever moves from false to true, so any single failure makes the whole
        // request fail.
        boolean isException = false;
        if (serverResourceId != null && !serverResourceId.equalsIgnoreCase("")) {
            try { 
                if (!LinuxPatchUtils.getInstance().isARMResource(serverResourceId)) {
                    RedHatPatchUtil.getInstance().validateRedhatNomination(Long.valueOf(serverResourceId), "server", customerId);
                } else {
                     isException |= true;
                     error.put("server",I18N.getMsg("dc.rest.api.som.linux_ARM_not_supported", new Object[0]));
                }
            } catch (Exception e) {
                isException |= true;
                // The exception's message is stored as-is and can be null.
                error.put("server",e.getMessage());
            }
        }
        if (clientResourceId != null && !clientResourceId.equalsIgnoreCase("")) {
             try {
                 if (!LinuxPatchUtils.getInstance().isARMResource(clientResourceId)) {
                     RedHatPatchUtil.getInstance().validateRedhatNomination(Long.valueOf(clientResourceId), "client", customerId);
                 } else {
                     isException |= true;
                     error.put("client",I18N.getMsg("dc.rest.api.som.linux_ARM_not_supported", new Object[0]));
                 }
            } catch (Exception e) {
                isException |= true;
                error.put("client",e.getMessage());
            }
        }
        if (workstationResourceId != null && !workstationResourceId.equalsIgnoreCase("")) {
            try {
                if (!LinuxPatchUtils.getInstance().isARMResource(workstationResourceId)) {
                    RedHatPatchUtil.getInstance().validateRedhatNomination(Long.valueOf(workstationResourceId), "workstation", customerId);
                } else {
                    isException |= true;
                    error.put("workstation",I18N.getMsg("dc.rest.api.som.linux_ARM_not_supported", new Object[0]));
                }
            } catch (Exception e) {
                isException |= true;
                error.put("workstation",e.getMessage());
            }
        }
        // The per-role errors reach only PM_LOGGER; the client sees just the generic 500. There is
        // no finally here, so SecurityOneLineLogger is called only on the success path below.
        if (isException){
            logData.put("remarks", "error occurred while validating nomination with" + error.toString());
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::validateNomination - Exception "+error.toString());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        }
        logData.put("remarks", "validated successfully");
        SecurityOneLineLogger.log("Patch Management", "Redhat Settings", logData.toString(), Level.INFO);
        return nominationMap;
    }

    /**
     * Wraps the customer's computer list under "data".
     */
    @GET
    @Path("computersList")
    @Produces("application/rh_computers.v1+json")
    @CustomerSegmented
    public HashMap getRedhatComputersList(@Context ContainerRequestContext requestContext) throws DCAPIException {
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::getRedhatComputersList");
    	HashMap map = new HashMap();
        try {
            Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
            JSONObject list = RedHatPatchUtil.getInstance().getRedhatComputersList(customerId);
            map.put("data", list);
        }catch(Exception e){
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::getRedhatComputersList - Exception "+e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        }
        return map;
    }

    /**
     * Returns the same intro JSON that checkIfNominationExist sends when credentials or nomination
     * are missing. The customer id is read before the try, so a failure there is not wrapped.
     */
    @GET
    @Path("prerequisite")
    @Produces("application/prerequisites.v1+json")
    @CustomerSegmented
    public HashMap getPrerequisitesStatus(@Context ContainerRequestContext requestContext) throws DCAPIException {
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::getPrerequisitesStatus");
        Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
    	HashMap map = new HashMap();
        try {
            map.put("status", RedHatPatchUtil.getInstance().getRedhatIntroJSON("all",customerId));
        }catch (Exception e){
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::getPrerequisitesStatus - Exception "+e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        }
        return map;
    }

    /**
     * Has no role or customer-segment annotation, and no try. A missing resourceID query parameter
     * makes Long.parseLong(null) throw, and that exception propagates unwrapped.
     */
    @GET
    @Path("syncStatus")
    @Produces("application/syncStatus.v1+json")
    public HashMap getSyncStatus(@QueryParam("resourceID") String resourceId, @Context ContainerRequestContext requestContext){
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::getSyncStatus");
    	HashMap map = new HashMap();
        JSONObject jsonObject = RedHatPatchUtil.getInstance().getRedhatSyncStatus(Long.parseLong(resourceId));
        map.put("status", jsonObject);
        return map;
    }

    /**
     * Starts syncs in list order and stops at the first failure. For example, ["11","x","13"]
     * starts 11, then "x" fails to parse, and the request ends in a 500 with 13 never tried.
     * Resources already started are not reported to the caller.
     */
    @POST
    @Path("initiateOnDemandSync")
    @Produces("application/sync.v1+json")
    @Consumes("application/sync.v1+json")
    @AllRolesMatched(@RolesAllowed(value = {"PatchMgmt_Admin","All_Managed_Computer"}))
    public HashMap initiateOnDemandSync(List<String> resourceIds, @Context ContainerRequestContext requestContext) throws DCAPIException {
    	PM_LOGGER.log(Level.INFO,"RedHatNominationController::initiateOnDemandSync");
    	HashMap map = new HashMap();
        HashMap<String, String> logData = new HashMap<>();
        ArrayList<String> success = new ArrayList<>();
        try {
            for (String resourceid:resourceIds){
                LinuxPatchUtils.getInstance().initiateOndemandSync(Long.parseLong(resourceid));
                success.add(resourceid);
            }
            // Set only after the whole loop succeeds, so on failure the audit line holds only the
            // error remarks and not the ids that had started.
            logData.put("initiatedResourceIDs",success.toString());
        }catch (Exception e){
            logData.put("remarks", "error occurred while initiating ondemandsync");
            PM_LOGGER.log(Level.INFO,"RedHatNominationController::initiateOnDemandSync - Exception "+e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "dc.rest.api_internal_error", new String[0]);
        } finally {
            SecurityOneLineLogger.log("Patch Management", "Redhat Settings", logData.toString(), Level.INFO);
        }
        // Reached only when every id started, so this list holds every requested id, in request
        // order.
        map.put("initiatedResourceIDs", success);
        return map;
    }
}
