/*
 * Sends requests to Apple's VPP v2 web service through the framework HTTP client and returns the
 * replies as JSON. A shared map from service name to URL is reloaded from the MdVPPServiceDetails
 * table on every getInstance call. Each request method takes its URL from that map, except
 * serviceConfig, whose URL comes from a product setting, and the same map also supplies numeric
 * limits such as maxAssets. processVPPRequestAndGetResponse sends one request; the user and
 * asset-association methods split their inputs into chunks sized by those limits, call it once per
 * chunk and sort the replies into success and failure groups.
 * processAndGetResponseForPaginatedGetRequest follows pageIndex through a paged GET.
 */
package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.vpp.VPPV2RequestUserModel;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.httpclient.DMHttpClient;
import com.me.devicemanagement.framework.server.httpclient.DMHttpRequest;
import com.me.devicemanagement.framework.server.httpclient.DMHttpResponse;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.util.MDMSecurityLogger;
import com.me.mdm.webclient.i18n.MDMI18N;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPPV2APIRequestHandler {

    /**
     * Lazily created singleton, built on the first getInstance call.
     */
    private static VPPV2APIRequestHandler vppv2APIRequestHandler = null;
    public static Logger logger = Logger.getLogger("MDMVPPAppsMgmtLogger");
    /**
     * Service name to URL or limit value. It is never changed in place: setServiceUrlMap builds a
     * new map and swaps the reference, and the field is volatile, so unsynchronized readers in the
     * request methods see either the old map or the new one whole.
     */
    private static volatile HashMap<String, String> serviceMap = new HashMap<>();

    /**
     * The map is reloaded on every call, even when the instance already exists, so each call costs
     * one read of the whole service table.
     */
    public static synchronized VPPV2APIRequestHandler getInstance() {
        if (vppv2APIRequestHandler == null) {
            vppv2APIRequestHandler = new VPPV2APIRequestHandler();
        }
        setServiceUrlMap();
        return vppv2APIRequestHandler;
    }

    public static synchronized void setServiceUrlMap() {
        try {
            // Starting from a copy of the current map means entries removed from the table stay in
            // the map, while a row with an existing SERVICE_NAME overwrites that key.
            HashMap<String, String> updatedMap = new HashMap<>(serviceMap);
            // A null criteria fetches every row of the table.
            DataObject serviceUrlDO = MDMUtil.getPersistence().get("MdVPPServiceDetails", (Criteria) null);
            Iterator serviceItem = serviceUrlDO.getRows("MdVPPServiceDetails");
            while (serviceItem.hasNext()) {
                Row serviceRow = (Row) serviceItem.next();
                String service = (String) serviceRow.get("SERVICE_NAME");
                String url = (String) serviceRow.get("SERVICE_URL");
                updatedMap.put(service, url);
            }
            serviceMap = updatedMap;
        } catch (Exception ex) {
            // On failure the swap never happens, so the previous map stays in use; the error is
            // only logged.
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the parsed body on status 200, a -503 entry when a 5xx reply carries Retry-After,
     * and the server's own error body otherwise. Exceptions, including an unparsable error body
     * rethrown from the inner catch, become an errorNumber/errorMessage entry: -503 for an unknown
     * host, -506 for anything else. The users and asset-association methods below rely on this to
     * keep going after a failed chunk.
     */
    public JSONObject processVPPRequestAndGetResponse(final String requestCommand, final String service, final String sToken, final JSONObject queryParams, final String method) throws Exception {
        JSONObject vppResponse = new JSONObject();
        logger.log(Level.INFO, "Beginning to process VPP App Request for service: {0}", service);
        if (requestCommand!=null) {
            MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processVPPRequestAndGetResponse", "Request to VPP - {0}", requestCommand);
        }
        try {
            // A new client is created for each call and uses the proxy when one is configured.
            DMHttpClient dmHttpClient = new DMHttpClient();
            dmHttpClient.setUseProxyIfConfigured(true);
            DMHttpRequest request = new DMHttpRequest();

            // serviceConfig's URL is the setting vpp.service.config.url. Every other service must
            // already be in the map, otherwise the URL is null.
            if (service.equals("serviceConfig")) {
                request.url = SyMUtil.getProductSettingsProperty("vpp.service.config.url", "https://vpp.itunes.apple.com/mdm/v2/service/config");
            } else {
                request.url = serviceMap.get(service);
            }
            JSONObject requestHeaders = new JSONObject();
            // No Authorization header is sent when the token is null or empty. Otherwise the token
            // is wrapped in braces after "Bearer".
            if (!MDMStringUtils.isEmpty(sToken)) {
                requestHeaders.put("Authorization", "Bearer {" + sToken + "}");
            }
            // Query parameters are attached only when given; with null the request keeps its
            // default parameters.
            if(queryParams!=null) {
                request.parameters = queryParams;
            }
            String requestCommandString=null;
            if (requestCommand!=null) {
                requestCommandString= requestCommand;
            }

            request.method = method;

            // A body is sent only for POST with a non-empty command; for any other method a passed
            // command is logged but not sent.
            if (method.equalsIgnoreCase("POST") && !MDMStringUtils.isEmpty(requestCommandString)) {
                request.data = requestCommand.getBytes();
                requestHeaders.put("Content-Length", requestCommand.getBytes().length);
                requestHeaders.put("Content-Type", "application/json;charset=UTF8");
            }
            request.headers = requestHeaders;
            DMHttpResponse dmHttpResponse = dmHttpClient.execute(request);

            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // goes to the error branch.
            if (dmHttpResponse.status == 200) {
                vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
            } else {
                try {
                    JSONObject responseHeaders = dmHttpResponse.responseHeaders;
                    // Retry-After is read as seconds. Example: a value of 120 gives a retry time
                    // 120000 ms after the current time. A non-numeric value throws in getLong, is
                    // rethrown by the inner catch and ends as the -506 entry.
                    if (dmHttpResponse.status >= 500 && responseHeaders.has("Retry-After")) {
                        Long secondsAfter = responseHeaders.getLong("Retry-After");
                        Date retryTime = new Date(MDMUtil.getCurrentTimeInMillis() + secondsAfter * 1000);
                        vppResponse.put("errorNumber", -503);
                        vppResponse.put("errorMessage", "Unable to distribute Apps at the moment. " +
                                "Apple Server is busy, try again after " + retryTime);
                        logger.log(Level.INFO, "VPP Server is sending response in 5XX Status Code. " +
                                "Kindly retry after {0}", retryTime);
                    } else {
                        // The error body is returned as the server sent it, so callers detect
                        // failure by looking for an error key in it.
                        vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
                        logger.log(Level.WARNING, "Getting error message from the vpp server error message - {0}", vppResponse);
                    }
                } catch (Exception e) {
                    // The rethrow reaches the outer catch, which turns it into the -506 entry
                    // instead of letting it escape.
                    logger.log(Level.SEVERE, "VPP Error is not a JSONObject. {0}", dmHttpResponse.responseBodyAsString);
                    throw e;
                }
            }

            // Logged only when no exception occurred before this point.
            MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processVPPRequestAndGetResponse", "Response received from VPP - {0}", vppResponse.toString());
        } catch (Exception e) {
            // vppResponse is normally still the empty object here, so the result holds just the
            // two error keys.
            if (e instanceof UnknownHostException) {
                vppResponse.put("errorNumber", -503);
                vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.api.error.vpp_not_reachable"));
            }else{
                vppResponse.put("errorNumber", -506);
                vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.vpp.sync.failureCommonMessage"));
            }
        }
        return vppResponse;
    }

    /**
     * Returns one JSON object per page received. The first request carries no pageIndex, and each
     * later request sends the nextPageIndex from the previous reply. Example: replies with
     * nextPageIndex 1, 2 and then 3 while totalPages is 3 give three requests, and pageIndex 3 is
     * never asked for. A failure appends one error object after the pages already collected.
     */
    public JSONArray processAndGetResponseForPaginatedGetRequest(final String service, final String sToken, final String method, JSONObject queryParams) throws Exception {
        logger.log(Level.INFO, "Beginning to process VPP App Request for service: {0}", service);
        if (queryParams!=null) {
            MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processAndGetResponseForPaginatedGetRequest", "Request to VPP - {0}", queryParams);
        }
        JSONArray responseArray = new JSONArray();
        try {
            // 0 marks the first request, for which no pageIndex parameter is added.
            int nextPageIndex = 0;
            int totalPages = 1;

            DMHttpClient dmHttpClient = new DMHttpClient();
            dmHttpClient.setUseProxyIfConfigured(true);
            DMHttpRequest request = new DMHttpRequest();
            // No serviceConfig special case here; a service missing from the map leaves the URL
            // null.
            request.url = serviceMap.get(service);
            request.method = method;

            // A caller-supplied object is reused and gets pageIndex written into it, so it still
            // holds the last page index after the call.
            if (queryParams==null) {
                queryParams=new JSONObject();
            }
            JSONObject requestHeaders = new JSONObject();
            // Unlike the single-request method, this header is always set, with no empty check on
            // the token.
            requestHeaders.put("Authorization", "Bearer {" + sToken + "}");
            request.headers = requestHeaders;

            // The loop ends only through a return or an exception.
            while (true) {
                JSONObject vppResponse = null;
                if(nextPageIndex!=0){
                    queryParams.put("pageIndex", nextPageIndex);
                }
                request.parameters= queryParams;
                DMHttpResponse dmHttpResponse = dmHttpClient.execute(request);

                if (dmHttpResponse.status == 200) {
                    vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
                    responseArray.put(vppResponse);
                    // A reply without totalPages throws here, and the outer catch appends a -506
                    // entry after any pages already collected.
                    totalPages = (int) vppResponse.get("totalPages");
                    // optInt gives 0 when nextPageIndex is absent, which ends the loop below.
                    nextPageIndex = vppResponse.optInt("nextPageIndex");
                    if (responseArray != null) {
                        // Logs the whole accumulated array, so every page logs all the earlier
                        // pages again.
                        MDMSecurityLogger.info(logger, "VPPV2APIRequestHandler", "processAndGetResponseForPaginatedGetRequest", "Response received from VPP - {0}", responseArray.toString());
                    }
                    // Stops when there is no next page (0) or when the next index equals
                    // totalPages; otherwise it loops with the new index.
                    if(!(nextPageIndex!=0 && nextPageIndex != totalPages)) {
                        return responseArray;
                    }
                }
                else {
                    try {
                        JSONObject responseHeaders = dmHttpResponse.responseHeaders;
                        // Same 5xx and Retry-After handling as the single request, but the error
                        // object is appended to the page array instead of replacing it.
                        if (dmHttpResponse.status >= 500 && responseHeaders.has("Retry-After")) {
                            // The header value is read as seconds. A non-numeric value throws
                            // and ends in the -506 entry.
                            Long secondsAfter = responseHeaders.getLong("Retry-After");
                            Date retryTime = new Date(MDMUtil.getCurrentTimeInMillis() + secondsAfter * 1000);
                            vppResponse=new JSONObject();
                            vppResponse.put("errorNumber", -503);
                            vppResponse.put("errorMessage", "Unable to distribute Apps at the moment. "
                                    + "Apple Server is busy, try again after " + retryTime);
                            logger.log(Level.INFO, "VPP Server is sending response in 5XX. Kindly retry after {0}", retryTime);
                        } else {
                            vppResponse = new JSONObject(dmHttpResponse.responseBodyAsString);
                            logger.log(Level.WARNING, "Getting error message from the vpp server error message - {0}", vppResponse);
                        }
                        // The raw body is logged at SEVERE for every non-200 reply, whichever
                        // branch ran.
                        logger.log(Level.SEVERE, "Unsuccessful VPP Response: {0}", dmHttpResponse.responseBodyAsString);
                        responseArray.put(vppResponse);
                        // Callers see the earlier successful pages followed by exactly one error
                        // object.
                        return responseArray;
                    }
                    catch (Exception e) {
                        logger.log(Level.SEVERE, "VPP Error is not a JSONObject. {0}", dmHttpResponse.responseBodyAsString);
                        // Rethrown to the outer catch, which appends a -506 entry.
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            // Pages fetched before the exception stay in the array; the error object goes after
            // them.
            JSONObject vppResponse=new JSONObject();
            if (e instanceof UnknownHostException) {
                vppResponse.put("errorNumber", -503);
                vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.api.error.vpp_not_reachable"));
            }else{
                vppResponse.put("errorNumber", -506);
                vppResponse.put("errorMessage", MDMI18N.getI18Nmsg("mdm.vpp.sync.failureCommonMessage"));
            }
            responseArray.put(vppResponse);
        }
        return responseArray;
    }

    /**
     * Splits the users into chunks of at most the limit stored under limitationKey in the service
     * map and sends one request per chunk. Each reply with an errorMessage key goes into the
     * FAILURE_MAP list and every other reply into SUCCESS_MAP. A failed chunk does not stop later
     * chunks, because the single-request method returns errors as JSON. A thrown exception is
     * logged with all client user IDs and rethrown, so results from chunks already sent are lost.
     */
    public HashMap<String, List<JSONObject>> processVPPUsersRequestAndGetResponse(final Set<VPPV2RequestUserModel> requestUserModelsSet, final String sToken, final String service, final String limitationKey, final String httpMethod) throws Exception {
        HashMap<String, List<JSONObject>> vppRegisterUsersResponse = new HashMap<>();
        List<JSONObject> vppRegisterUsersSuccessList = new ArrayList<>();
        List<JSONObject> vppRegisterUsersFailureList = new ArrayList<>();
        // The chunk order follows the set's iteration order.
        List<VPPV2RequestUserModel> requestUserModelsList = new ArrayList<>(requestUserModelsSet);
        
        try {
            // A service the map does not know is rejected before any request is sent.
            if (!serviceMap.containsKey(service)) {
                throw new Exception("The service Requested cannot be Accessed As they dont appear in ServiceConfiguration Results");
            }
            // A missing limit entry makes parseInt throw a NumberFormatException, which the catch
            // below logs and rethrows.
            int maxChunkSize = Integer.parseInt(serviceMap.get(limitationKey));
            List<List> requestUserModelsSplitList = MDMUtil.getInstance().splitListIntoSubLists(requestUserModelsList, maxChunkSize);
            for (List currentChunk : requestUserModelsSplitList) {
                List<VPPV2RequestUserModel> currentRequestModelsChunk = currentChunk;
                String vppUsersCreationCommand = VPPV2APIRequestGenerator.getVPPUserDataCommand(currentRequestModelsChunk);
                JSONObject loggerJSON = new JSONObject();
                // The chunk of user models is logged as it is, before the request is built.
                loggerJSON.put("data", currentChunk);
                MDMSecurityLogger.info(logger, getClass().toString(), "processVPPUsersRequestAndGetResponse", "Going to Perform Service VPPUsers with Data {0}", loggerJSON);
                // No query parameters; the command becomes the body when httpMethod is POST.
                JSONObject responseForCurrentChunk = processVPPRequestAndGetResponse(vppUsersCreationCommand, service, sToken,null,httpMethod); // Processing Each Chunk
                if (responseForCurrentChunk.has("errorMessage")) {
                    logger.log(Level.SEVERE, "--------------------------------");
                    logger.log(Level.SEVERE,"Error Occured During Performing Request for VPP Users For Current Chunk of ClientUserIds :{0} for Service : {1}", new Object[]{currentRequestModelsChunk.stream().map(each -> each.getClientUserId()).collect(Collectors.toList()),service});
                    logger.log(Level.SEVERE, "--------------------------------");
                    vppRegisterUsersFailureList.add(responseForCurrentChunk);
                }else {
                    vppRegisterUsersSuccessList.add(responseForCurrentChunk);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "--------------------------------");
            logger.log(Level.SEVERE,"Error Occured During Request for VPP Users for ClientUserIds : {0} for Service : {1}", new Object[]{requestUserModelsList.stream().map(each -> each.getClientUserId()).collect(Collectors.toList()), service});
            logger.log(Level.SEVERE, "--------------------------------");
            throw e;
        }
        // When no exception occurs, both keys are always present, even if one list is empty.
        vppRegisterUsersResponse.put("SUCCESS_MAP", vppRegisterUsersSuccessList);
        vppRegisterUsersResponse.put("FAILURE_MAP", vppRegisterUsersFailureList);
        return vppRegisterUsersResponse;
    }

    /**
     * Acts only when the service name contains associateAssets or disassociateAssets; any other
     * service, or a typeOfAssignment other than 1 or 2, returns an empty map. Type 2 pairs adam
     * IDs with serial numbers and type 1 pairs them with client user IDs. One POST is sent for
     * every pair of an adam ID chunk and a target chunk, so 2 adam chunks and 3 serial chunks give
     * 6 requests. Exceptions are only logged, and one raised before the maps are attached leaves
     * the result empty.
     */
    public HashMap<String, Object> processVPPAssetManagementsAndGetResponse(List adamIDsList, List serialNumbersList, List clientUserIdList,
                                                                            String sToken, String service,int typeOfAssignment) {
        HashMap<String, Object> vppAssignmentsResponse = new HashMap<>();
        try {
            if (service.contains("associateAssets") ||
                    service.contains("disassociateAssets")) {
                HashMap<String, Object> associationSuccessMap = new HashMap<>();
                HashMap<Integer, Object> associationFailureMap = new HashMap<>();
                if (typeOfAssignment == 2) {
                    logger.log(Level.INFO, "{0} - for serialNumbers: {1}, adamIDList: {2}", new Object[]{service, serialNumbersList, adamIDsList});
                    // Both limits come from the service map; a missing entry throws a
                    // NumberFormatException that the outer catch swallows.
                    int maxAssets = Integer.parseInt(serviceMap.get("maxAssets"));
                    int maxSerialNumbers = Integer.parseInt(serviceMap.get("maxSerialNumbers"));
                    List<List> adamIDSplitList = MDMUtil.getInstance().splitListIntoSubLists(adamIDsList, maxAssets);
                    for (List subAdamIDList : adamIDSplitList) {
                        // The serial numbers are split again for each adam ID chunk; each time the
                        // same list is split by the same limit.
                        List<List> serialNumberSplitList = MDMUtil.getInstance().splitListIntoSubLists(serialNumbersList, maxSerialNumbers);
                        for (List subSerialNumberList : serialNumberSplitList) {
                            // Logs the full lists, not the chunks sent in this request.
                            logger.log(Level.INFO, "API called for {0} - for serialNumbers: {1}, adamIDList: {2}", new Object[]{service, serialNumbersList, adamIDsList});
                            String associationCommand = VPPV2APIRequestGenerator.getVPPAssociationCommandData(subAdamIDList, subSerialNumberList, null);
                            JSONObject responseJSON = processVPPRequestAndGetResponse(associationCommand, service, sToken, null, "POST");
                            logger.log(Level.INFO, "VPP Response for - {0} => {1}", new Object[]{service, responseJSON});
                            // Errors are detected here by the errorNumber key, not by errorMessage
                            // as in the users method.
                            if (!responseJSON.has("errorNumber")) {
                                HashMap<String, Object> associationDetailsMap = new HashMap<>();
                                associationDetailsMap.put("serialNumbers", subSerialNumberList);
                                associationDetailsMap.put("adamIds", subAdamIDList);
                                // Success entries are keyed by the eventId of the reply; a reply
                                // without eventId throws, and the method returns an empty map.
                                associationSuccessMap.put(responseJSON.getString("eventId"), associationDetailsMap);
                            } else {
                                //Errors might be repeated for bulk association. So take care of that
                                Integer errorNumber = Integer.parseInt(responseJSON.get("errorNumber").toString());
                                // The string form of errorNumber is parsed, so it works whether
                                // the value is stored as a number or as text. Example: two chunks
                                // that both fail with -506 merge into a single -506 entry.
                                HashMap<String, Object> errorToAssociationDetailsMap = (HashMap<String, Object>) associationFailureMap.get(errorNumber);
                                if (errorToAssociationDetailsMap==null) {
                                    errorToAssociationDetailsMap=new HashMap<>();
                                }
                                // Sets drop duplicate serial numbers and adam IDs across the
                                // merged chunks; errorMessage keeps the message of the most recent
                                // failure.
                                Set<String> tempSerialNumbers = errorToAssociationDetailsMap.get("serialNumbers")==null?new HashSet<>():(Set<String>)errorToAssociationDetailsMap.get("serialNumbers");
                                Set<String> tempAdamIDs = errorToAssociationDetailsMap.get("adamIds") ==null?new HashSet<>():(Set<String>)errorToAssociationDetailsMap.get("adamIds");
                                tempSerialNumbers.addAll(subSerialNumberList);
                                tempAdamIDs.addAll(subAdamIDList);
                                errorToAssociationDetailsMap.put("serialNumbers", tempSerialNumbers);
                                errorToAssociationDetailsMap.put("adamIds", tempAdamIDs);
                                errorToAssociationDetailsMap.put("errorMessage", responseJSON.get("errorMessage"));
                                associationFailureMap.put(errorNumber, errorToAssociationDetailsMap);
                            }
                        }
                    }
                } else if (typeOfAssignment == 1) {
                    logger.log(Level.INFO, "{0} - for clientUserIdList: {1}, adamIDList: {2}", new Object[]{service, clientUserIdList, adamIDsList});
                    int maxAssets = Integer.parseInt(serviceMap.get("maxAssets"));
                    int maxClientUserIds = Integer.parseInt(serviceMap.get("maxClientUserIds"));
                    List<List> adamIDSplitList = MDMUtil.getInstance().splitListIntoSubLists(adamIDsList, maxAssets);
                    for (List subAdamIDList : adamIDSplitList) {
                        List<List> clientUserIdSplitList = MDMUtil.getInstance().splitListIntoSubLists(clientUserIdList, maxClientUserIds);
                        for (List subClientUserIdList : clientUserIdSplitList) {
                            logger.log(Level.INFO, "API called for {0} - for clientUserIdList: {1}, adamIDList: {2}", new Object[]{service, clientUserIdList, adamIDsList});
                            String associationCommand = VPPV2APIRequestGenerator.getVPPAssociationCommandData(subAdamIDList, null, subClientUserIdList);
                            // Goes through getInstance(), so the service map is reloaded from the
                            // database before every request in this branch, unlike the type 2
                            // branch.
                            JSONObject responseJSON = getInstance().processVPPRequestAndGetResponse(associationCommand, service, sToken, null, "POST");
                            logger.log(Level.INFO, "VPP Response for - {0} => {1}", new Object[]{service, responseJSON});
                            if (!responseJSON.has("errorNumber")) {
                                HashMap<String, Object> associationDetailsMap = new HashMap<>();
                                associationDetailsMap.put("clientUserIds", subClientUserIdList);
                                associationDetailsMap.put("adamIds", subAdamIDList);
                                associationSuccessMap.put(responseJSON.getString("eventId"), associationDetailsMap);
                            } else {
                                //Errors might be repeated for bulk association. So take care of that
                                Integer errorNumber = Integer.parseInt(responseJSON.get("errorNumber").toString());
                                HashMap<String, Object> errorToAssociationDetailsMap = (HashMap<String, Object>) associationFailureMap.get(errorNumber);
                                if (errorToAssociationDetailsMap==null) {
                                    errorToAssociationDetailsMap=new HashMap<>();
                                }
                                List tempSerialNumbers = errorToAssociationDetailsMap.get("clientUserIds")==null?new ArrayList():(List)errorToAssociationDetailsMap.get("clientUserIds");
                                List tempAdamIDs = errorToAssociationDetailsMap.get("adamIds") ==null?new ArrayList():(List)errorToAssociationDetailsMap.get("adamIds");
                                tempSerialNumbers.addAll(subClientUserIdList);
                                tempAdamIDs.addAll(subAdamIDList);
                                errorToAssociationDetailsMap.put("clientUserIds", tempSerialNumbers);
                                errorToAssociationDetailsMap.put("adamIds", tempAdamIDs);
                                errorToAssociationDetailsMap.put("errorMessage", responseJSON.get("errorMessage"));
                                associationFailureMap.put(errorNumber, errorToAssociationDetailsMap);
                            }
                        }
                    }
                }

                // SUCCESS_MAP and FAILURE_MAP are added only when non-empty, so callers must
                // handle either key being absent.
                if(!associationSuccessMap.isEmpty()) {
                    vppAssignmentsResponse.put("SUCCESS_MAP", associationSuccessMap);
                }
                if(!associationFailureMap.isEmpty()) {
                    vppAssignmentsResponse.put("FAILURE_MAP", associationFailureMap);
                }
                logger.log(Level.INFO, "associationSuccessMap : {0}", associationSuccessMap);
                logger.log(Level.INFO, "associationFailureMap : {0}", associationFailureMap);
            }
        } catch (Exception e) {
            // The exception is swallowed; maps already attached stay in the returned result.
            logger.log(Level.SEVERE, "Exception in processVPPAssetManagements", e);
        }
        return vppAssignmentsResponse;
    }

}
