/*
 * Serves an API request to launch System Manager for one computer, returning a JSON object with
 * either a launch URL under "system_manager_uri" or an error code and description.
 * accessSystemManager reads the resource id, user name and login id from the request parameters.
 * It checks the Tools_Read role and, unless the user manages all computers, that the user manages
 * this computer, and then checks that the server has restarted. On a summary server the URL is
 * built from the incoming request; otherwise a live connection is set up first, and its returned
 * properties decide the scheme and port. getGatewayAndWebClientPortStatus turns port status
 * strings into numeric codes, and constructJsonErrorResponse writes the error fields.
 */
package com.me.dconpremise.webclient.tools;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.SystemManagerUtilAPI;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemManagerOPAPIDataCollector implements SystemManagerUtilAPI {

    private Logger logger = Logger.getLogger("ToolsAPILogger");
    private static final String RESOURCE_ID = "resource_id";
    private static final String USER_NAME = "username";
    private static final String SYSTEM_MANAGER_URI = "system_manager_uri";
    /**
     * Codes written to "error_code": 4102 for permission failures, 4103 when the restart check
     * fails, 4104 for any exception caught in accessSystemManager, and 4105 when the live
     * connection does not report success.
     */
    private static final String SERVER_RESTART = "4103";
    private static final String OPERATION_FAILED = "4104";
    private static final String CONNECTION_FAILED = "4105";
    private static final String SERVER_RESTART_MESSAGE = "Server needs to be restarted";
    private static final String OPERATION_FAILED_MESSAGE = "Failed to initiate System Manager Operation";
    private static final String CONNECTION_FAILED_MESSAGE = "Could not connect to System Manager";
    private static final String UNAUTHENTICATED_USER = "4102";
    private static final String UNAUTHENTICATED_USER_MESSAGE = "User is not authenticated to peform Shutdown Operations";

    /**
     * Handler to launch System Manager.
     */
    @Override
    public JSONObject accessSystemManager(APIRequest apiRequest) {
        String sourceMethod = "RdsApiDataCollector::initiateSystemManager";
        JSONObject systemManageJson = new JSONObject();
        JSONObject actionSummary = new JSONObject();
        try {
            HttpServletRequest request = apiRequest.getHttpServletRequest();       
            //parsing parameters
            Map parameterList = apiRequest.getParameterList();
            // A missing or non-numeric resource_id throws here, and the exception is reported as
            // 4104 by the catch below.
            Long resourceId = Long.valueOf((String) parameterList.get(RESOURCE_ID));
            // String.valueOf turns a missing username into the text "null" rather than a null
            // reference.
            String userName = String.valueOf(parameterList.get(USER_NAME));
            // A missing loginid becomes the text "null", which fails to parse and ends in the 4104
            // error.
            Long loginId = Long.valueOf(String.valueOf(parameterList.get("loginid")));

            //checking whether user has permission
            Boolean isUserInSysManageRole = DMUserHandler.isUserInRole(loginId, "Tools_Read");
            if (!isUserInSysManageRole) {
                logger.log(Level.WARNING, sourceMethod + "- LoginID " + loginId + " is unauthenticated to perform System Manager Operations");
                constructJsonErrorResponse(systemManageJson, UNAUTHENTICATED_USER, UNAUTHENTICATED_USER_MESSAGE);
                return systemManageJson;
            }
            // Users holding All_Managed_Computer skip the per-computer ownership check.
            boolean isallManaged = DCCoreUserHandler.isUserInRole(loginId, "All_Managed_Computer");
            if (!isallManaged) {
                //checking whether the user manages this computer
                Boolean isValidResListAvailable = DCCoreUserHandler.isUserManagingComputer(loginId, resourceId);
                if (!isValidResListAvailable) {
                    logger.log(Level.WARNING, sourceMethod + "- LoginID " + loginId + " is unauthenticated to perform System Manager Operations");
                    // On this path the error goes into actionSummary, and that object is returned.
                    constructJsonErrorResponse(actionSummary, UNAUTHENTICATED_USER, UNAUTHENTICATED_USER_MESSAGE);
                    return actionSummary;
                }
            }

            //Get necessary details for launching system manager    
            ComputerDetails comDetails = new ComputerDetails(resourceId);
            // Computer and domain names are used only by the live-connection call in the
            // non-summary branch.
            String computerName = comDetails.getComputerName();
            String domainName = comDetails.getDomainName();
            // The requesting user name is passed to the live connection both as the user name and
            // as the logged-on user.
            String loggedOnUser = userName;

            //Checking server is restarted
            boolean isServerRestarted = ToolsCommonUtil.getInstance().isServerRestarted();
            // The restart check runs before any URL is built, so no URL is returned while it
            // fails.
            if (!isServerRestarted) {
                logger.log(Level.WARNING, "{0} - {1}", new Object[]{sourceMethod, SERVER_RESTART_MESSAGE});
                constructJsonErrorResponse(systemManageJson, SERVER_RESTART, SERVER_RESTART_MESSAGE);
                return systemManageJson;
            }
            if (SyMUtil.isSummaryServer()) {
                String serverUrl = "";
                String emberServerUrl = "";
                String serverName = request.getServerName();
                String protocol = request.getScheme();
                String requestPort = String.valueOf(request.getServerPort());
                String resId = String.valueOf(resourceId);
                serverUrl = (protocol + "://" + serverName + ":" + requestPort);
                emberServerUrl = serverUrl + "/webclient#/uems/tools/system-manager/" + resId + "/task-manager/?"; 
                systemManageJson.put(SYSTEM_MANAGER_URI, emberServerUrl);
            } else { //NOT summary server
                
                //connecting to liveconnect for system manager
                Properties liveConnectProps = LiveConnectUtil.getInstance().establishConnectionForLiveConnect(request, resourceId, computerName, userName, loggedOnUser, domainName);
                String natPort = "";
                String webClientPortStatus = "";
                String gatewayPort = "";
                String gatewayPortStatus = "";
                String nioPortStatus = "";
                String nioResponse = liveConnectProps.getProperty("nioResponse");
                String chatstatus = liveConnectProps.getProperty("chatstatus");
                String computername = liveConnectProps.getProperty("computerName");
                String initiatedby = liveConnectProps.getProperty("chatInitiatedBy");
                String sessionid = liveConnectProps.getProperty("sessionId");
                String starttime = liveConnectProps.getProperty("startTime");
                String orgid = liveConnectProps.getProperty("customerId");
                String operatorname = liveConnectProps.getProperty("chatJoinedName");
                String opname = liveConnectProps.getProperty("webClientMemberId");
                String webClientPort = liveConnectProps.getProperty("webClientPort");
                // This resource id comes from the live-connection properties, not from the request
                // parameter, and it is the one placed in the URL below.
                String resId = liveConnectProps.getProperty("resourceID");
                String connect = liveConnectProps.getProperty("Success");
                String datetime = liveConnectProps.getProperty("DateTime");
                String isNioGatewayEnabled = liveConnectProps.getProperty("isNioGatewayEnabled");
                String clientIp = liveConnectProps.getProperty("clientIp");
                String selectedTool = "Process"; //No I18N
                //Used for forming system manager url for launching
                String serverName = request.getServerName();
                String protocol = request.getScheme();
                String requestPort = String.valueOf(request.getServerPort());
                // port status codes: 1 = in use, 2 = blocked, 3 = free
                int nioStatusCode = 3;
                int gwStatusCode = 3;
                int wcStatusCode = 3;
                // A missing isNioGatewayEnabled property throws NullPointerException here, which
                // becomes 4104. With the NIO gateway off, natPort is passed as the web client port
                // number for comparison with the gateway port.
                if (isNioGatewayEnabled.equals("false")) {
                    natPort = liveConnectProps.getProperty("natPort");
                    webClientPortStatus = liveConnectProps.getProperty("webClientPortStatus");
                    gatewayPort = liveConnectProps.getProperty("gatewayPort");
                    gatewayPortStatus = liveConnectProps.getProperty("gatewayPortStatus");
                    Properties portProps = getGatewayAndWebClientPortStatus(gatewayPort, gatewayPortStatus, natPort, webClientPortStatus);
                    gwStatusCode = Integer.valueOf(portProps.getProperty("gwStatusCode"));
                    wcStatusCode = Integer.valueOf(portProps.getProperty("wcStatusCode"));
                } else {
                    // With the NIO gateway on, only nioStatusCode changes, and the gateway and web
                    // client codes stay 3.
                    nioPortStatus = liveConnectProps.getProperty("nioPortStatus");
                    if (nioPortStatus.equals("GW_PORT_IN_USE")) { //No I18N
                        nioStatusCode = 1;
                    } else if (nioPortStatus.equals("GW_PORT_BLOCKED")) { //No I18N
                        nioStatusCode = 2;
                    }
                }
                 // Only the exact text "true" in the "Success" property counts as a connection;
                 // anything else gives 4105.
                 if (connect.equals("true")) {
                    String serverUrl = "";
                    String emberServerUrl = "";
                    if (isNioGatewayEnabled.equals("true") && nioStatusCode > 1) {
                        serverUrl = "http://" + serverName + ":" + webClientPort;
                    } else if (protocol.equals("https") && isNioGatewayEnabled.equals("false") && wcStatusCode > 1) {
                        if (natPort != null && !natPort.equals("0")) {
                            serverUrl = (protocol + "://" + serverName + ":" + natPort);
                        } else {
                            serverUrl = (protocol + "://" + serverName + ":" + webClientPort);
                        }
                    } else {
                        // Every other case, such as an NIO port in use or a plain http request
                        // with the gateway off, keeps the port the request arrived on.
                        serverUrl = (protocol + "://" + serverName + ":" + requestPort);
                    }
                    emberServerUrl = serverUrl + "/webclient#/uems/tools/system-manager/" + resId + "/task-manager/?"; //No I18N
                    systemManageJson.put(SYSTEM_MANAGER_URI, emberServerUrl);
                } else {
                    logger.log(Level.WARNING, "{0} - {1}", new Object[]{sourceMethod, "System Manager cannot be connected"});
                    constructJsonErrorResponse(systemManageJson, CONNECTION_FAILED, CONNECTION_FAILED_MESSAGE);
                }
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " - Exception while initiating system Manager", ex);
            constructJsonErrorResponse(systemManageJson, OPERATION_FAILED, OPERATION_FAILED_MESSAGE);
        }

        // Reached after a URL is stored, after a connection failure, or after a caught exception;
        // the early permission and restart errors return before this.
        return systemManageJson;
    }

    /**
     * A gateway port in use sets both codes to 1 and skips the web client check. Otherwise the web
     * client status is read only when the two port numbers differ, and Objects.equals lets either
     * number be null. For example, a blocked gateway with ports 8020 and 8020 gives gw 2 and wc 3;
     * with different ports and a web client status of "GW_PORT_IN_USE" it gives gw 2 and wc 1.
     */
    private Properties getGatewayAndWebClientPortStatus(String gatewayPortNum, String gatewayPortStatus, String webClientPortNum, String webClientPortStatus) {
        Properties portProps = new Properties();
        int gwStatusCode = 3;
        int wcStatusCode = 3;
        if (gatewayPortStatus.equals("GW_PORT_IN_USE")) { //No I18N 
            gwStatusCode = 1;
            wcStatusCode = 1;
        } else if (gatewayPortStatus.equals("GW_PORT_BLOCKED")) { //No I18N 
            gwStatusCode = 2;
        } else {
            gwStatusCode = 3;
        }
        if (!(gwStatusCode == 1) && !Objects.equals(gatewayPortNum, webClientPortNum)) {
            if (webClientPortStatus.equals("GW_PORT_IN_USE")) { //No I18N 
                wcStatusCode = 1;
            } else if (webClientPortStatus.equals("GW_PORT_BLOCKED")) { //No I18N 
                wcStatusCode = 2;
            } else {
                wcStatusCode = 3;
            }
        }
        // Codes are stored as strings, and the caller parses them back with Integer.valueOf.
        portProps.put("gwStatusCode", String.valueOf(gwStatusCode));
        portProps.put("wcStatusCode", String.valueOf(wcStatusCode));
        return portProps;
    }

    /**
     * A JSONException is only logged, so the caller still returns the object, possibly without the
     * error fields.
     */
    private void constructJsonErrorResponse(JSONObject jsonResponse, String errorCode, String errorDesc) {
        String sourceMethod = "RdsApiDataCollector::constructJsonErrorResponse";
        try {
            jsonResponse.put("error_code", errorCode);
            jsonResponse.put("error_description", errorDesc);
        } catch (JSONException je) {
            logger.log(Level.SEVERE, sourceMethod + " - Exception while constructing JSON response", je);
        }
    }

}
