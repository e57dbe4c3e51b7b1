package com.adventnet.sym.webclient.common;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * The web client's SYMClientUtil: the framework's request helpers, with user names, data
 * sharing, links of resources in table views, and the home page messages about the server's
 * address, proxy and patch store.
 */
public class SYMClientUtil extends com.me.devicemanagement.framework.webclient.common.SYMClientUtil {
    private static Logger logger = Logger.getLogger(SYMClientUtil.class.getName());

    public static String getUserNameforUserID(Long userId) {
        return DCCoreUserHandler.getUserNameFromUserID(userId);
    }

    /** Whether technicians see each other's tasks and configurations (TASK_DATA_SHARING). */
    public static boolean getTaskSharingSetting() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("TASK_DATA_SHARING"));
    }

    /** Shows SERVER_IP_CHANGED when the server's address differs from the one stored as SERVER_IP. */
    public static void hideOrUnhideIPchangeMsg() {
        try {
            String currentIP = InetAddress.getLocalHost().getHostAddress();
            String storedIP = SyMUtil.getSyMParameter("SERVER_IP");
            if (storedIP == null) {
                SyMUtil.updateSyMParameter("SERVER_IP", currentIP);
                storedIP = currentIP;
            }
            if (storedIP.equals(currentIP)) {
                MessageProvider.getInstance().hideMessage("SERVER_IP_CHANGED");
            } else {
                MessageProvider.getInstance().unhideMessage("SERVER_IP_CHANGED");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking the server address", ex);
        }
    }

    /** Shows DESTINATION_NOT_REACHABLE when the patch store folder (PATCH_STORE_LOCATION) is not there. */
    public static boolean isDestinationLocationReachable() {
        String location = SyMUtil.getSyMParameter("PATCH_STORE_LOCATION");
        boolean reachable = location == null || new File(location).isDirectory();
        if (reachable) {
            MessageProvider.getInstance().hideMessage("DESTINATION_NOT_REACHABLE");
        } else {
            MessageProvider.getInstance().unhideMessage("DESTINATION_NOT_REACHABLE");
        }
        return reachable;
    }

    /** Shows PROXY_NOT_CONFIGURED until the proxy settings are saved (PROXY_CONFIGURED). */
    public static void setProxyConfigMsg() {
        if (Boolean.parseBoolean(SyMUtil.getSyMParameter("PROXY_CONFIGURED"))) {
            MessageProvider.getInstance().hideMessage("PROXY_NOT_CONFIGURED");
        } else {
            MessageProvider.getInstance().unhideMessage("PROXY_NOT_CONFIGURED");
        }
    }

    /**
     * Checks that agents can reach the server's ports: 0 when both answer, else 1 for the port,
     * 2 for the secure port, 3 for both.
     */
    public static int getFirewallAndDCOMSettings(int port, int securePort) throws SyMException {
        return (isPortOpen(port) ? 0 : 1) | (isPortOpen(securePort) ? 0 : 2);
    }

    private static boolean isPortOpen(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 2000);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Puts the resource id and name in the PAYLOAD of the table cell, which links the resource. */
    public static void renderResourceActionEmber(TransformerContext tableContext, HashMap columnProperties, Object data, String resourceId, JSONObject payload) {
        payload.put("resourceId", resourceId);
        payload.put("resourceName", String.valueOf(data));
        columnProperties.put("PAYLOAD", payload);
    }

    /** Shows the rendered link of the resource in the table cell. */
    public static void renderResourceAction(TransformerContext tableContext, HashMap columnProperties, Object data, String resourceId, String renderedValue) {
        columnProperties.put("VALUE", renderedValue);
        columnProperties.put("RESOURCE_ID", resourceId);
    }

    /**
     * Whether the technician may act on the collection: an administrator may; others when they
     * created it or data sharing is on, and a technician mapped to custom groups or remote
     * offices only when every target is in the technician's scope.
     */
    public static Boolean showActionLinkForTechinician(Long collectionId, Long configCreatedUser, DCUser dcUser) throws Exception {
        if (dcUser.isAdminUser()) {
            return Boolean.TRUE;
        }
        return isAccessible(collectionId, configCreatedUser, dcUser.getUserID(), dcUser.getLoginID());
    }

    public static Boolean showActionLinkForTechinician(Long collectionId, Long userId) throws Exception {
        Long loginId = DCCoreUserHandler.getLoginIdForUserId(userId);
        if (loginId != null && DCCoreUserHandler.isUserInAdminRole(loginId)) {
            return Boolean.TRUE;
        }
        return isAccessible(collectionId, SYMConfigUtil.getUserIDForCollection(collectionId), userId, loginId);
    }

    private static Boolean isAccessible(Long collectionId, Long configCreatedUser, Long userId, Long loginId) throws Exception {
        if (!userId.equals(configCreatedUser) && !getTaskSharingSetting()) {
            return Boolean.FALSE;
        }
        if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginId) || DCCoreUserHandler.isUserMappedWithRO(loginId)) {
            for (Object resourceId : CollectionUtil.getTargetResourceIds(collectionId)) {
                if (!DCCoreUserHandler.isUserManagingComputer(loginId, (Long) resourceId)) {
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }
}
