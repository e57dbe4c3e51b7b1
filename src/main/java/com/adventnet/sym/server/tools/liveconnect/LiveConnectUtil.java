/*
 * Gives the web client what it needs to open a live-connect session: gateway ports from
 * ToolsCommonUtil, a computer's domain from Resource, and a set of session properties.
 * establishConnectionForLiveConnect picks the secure or non-secure gateway port according to
 * whether the incoming request was secure, builds the properties in one pass, and reports failure
 * only through the Success key. Apart from a log line, nothing about the session is stored here.
 */
package com.adventnet.sym.server.tools.liveconnect;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * Live-connect sessions of the tools (System Manager, chat): the server opens a session for a
 * technician and a computer and hands the web client what it needs to join it through the tools
 * gateway.
 */
public class LiveConnectUtil {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    private static LiveConnectUtil liveConnectUtil = null;

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static LiveConnectUtil getInstance() {
        if (liveConnectUtil == null) {
            liveConnectUtil = new LiveConnectUtil();
        }
        return liveConnectUtil;
    }

    public int getGatewaySecurePort() {
        return ToolsCommonUtil.getInstance().getGatewaySecurePort();
    }

    public int getGatewayNonSecurePort() {
        return ToolsCommonUtil.getInstance().getGatewayInsecurePort();
    }

    /**
     * Returns null when the resource does not exist or the lookup fails.
     */
    public String getDomainNameFromResourceID(Long resourceId) throws SyMException {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject resourceDO = DataAccess.get("Resource", criteria);
            if (!resourceDO.isEmpty()) {
                return (String) resourceDO.getFirstValue("Resource", "DOMAIN_NETBIOS_NAME");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting domain of resource " + resourceId, e);
        }
        return null;
    }

    /**
     * Opens a live-connect session of the technician with the computer and returns its details:
     * session id, start time, customer, the gateway port the web client joins on and its status.
     */
    public Properties establishConnectionForLiveConnect(HttpServletRequest request, Long resourceId, String computerName, String userName, String loggedOnUser, String domainName) {
        Properties props = new Properties();
        try {
            boolean isSecure = request.isSecure();
            // An HTTPS request gets the secure port and its status and a plain request gets the
            // non-secure ones, so the client joins the gateway over the same kind of connection it
            // came in on.
            int gatewayPort = isSecure ? getGatewaySecurePort() : getGatewayNonSecurePort();
            int portStatus = isSecure ? ToolsCommonUtil.getInstance().getGatewaySecurePortStatus() : ToolsCommonUtil.getInstance().getGatewayInsecurePortStatus();
            long startTime = System.currentTimeMillis();
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
            // The session id is a random UUID, so each call opens a distinct session, even for the
            // same technician and computer.
            props.setProperty("sessionId", UUID.randomUUID().toString());
            props.setProperty("startTime", String.valueOf(startTime));
            // DateTime is the same start instant as startTime, formatted in the server's default
            // time zone.
            props.setProperty("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime)));
            props.setProperty("resourceID", String.valueOf(resourceId));
            // String.valueOf turns a null argument into the text "null" instead of failing, so
            // missing names still produce every key.
            props.setProperty("computerName", String.valueOf(computerName));
            props.setProperty("chatInitiatedBy", String.valueOf(userName));
            props.setProperty("chatJoinedName", String.valueOf(loggedOnUser));
            props.setProperty("webClientMemberId", String.valueOf(userName));
            props.setProperty("customerId", String.valueOf(customerId));
            props.setProperty("webClientPort", String.valueOf(gatewayPort));
            props.setProperty("nioResponse", String.valueOf(portStatus));
            props.setProperty("nioPortStatus", ToolsCommonUtil.getInstance().getGatewayPortStatusString(portStatus));
            // A port of 0 or less marks the gateway disabled and the whole result unsuccessful,
            // even though no exception occurred.
            props.setProperty("isNioGatewayEnabled", String.valueOf(gatewayPort > 0));
            props.setProperty("clientIp", String.valueOf(request.getRemoteAddr()));
            props.setProperty("chatstatus", "initiated");
            props.setProperty("Success", String.valueOf(gatewayPort > 0));
            logger.log(Level.INFO, "Live connect session " + props.getProperty("sessionId") + " opened by " + userName + " for " + computerName + " of domain " + domainName);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while establishing live connect for " + resourceId, e);
            // On failure the keys set before the exception remain, so callers must check Success
            // before using any other key.
            props.setProperty("Success", "false");
        }
        return props;
    }
}
