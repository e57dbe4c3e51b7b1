/*
 * Authenticates OSD agent requests by adding a port check and client certificate serial matching
 * to the generic agent handler. init runs the parent setup and, unless client certificate auth is
 * force-disabled, has OSDClientCertificateUtil store all client certificate fingerprints.
 * authentication passes requests that carry a real ResourceID to the parent handler. All other
 * requests must pass the parent's authenticationFilter, and then either match the serial stored
 * for the OSD resource or deployment, or fall under the lenient rule that applies when strict
 * certificate auth is off. The static helpers compare serial numbers without regard to case,
 * surrounding spaces or leading zeros.
 */
package com.me.dcop.uac.filters;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.certificate.client.AuthMode;
import com.me.devicemanagement.onpremise.server.certificate.client.ClientCertAuthBean;
import com.me.devicemanagement.onpremise.server.certificate.client.ClientCertificateUtil;
import com.me.ems.onpremise.common.authentication.AgentUnifiedAuthenticationHandler;
import com.me.osdonpremise.server.certificate.client.OSDClientCertificateUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OSDAuthenticationHandler extends AgentUnifiedAuthenticationHandler {
    private static final java.util.logging.Logger agentServerAuthLogger = Logger.getLogger("AgentServerAuthLogger");

    @Override
    public void init() {
        // The parent setup runs first, and fingerprint loading is skipped when client certificate
        // auth is force-disabled, the same case in which authentication accepts without any
        // certificate check.
        super.init();
        boolean isClientCertAuthForceDisabled = ClientCertAuthBean.getInstance().isClientCertAuthForceDisabled();
        if (!isClientCertAuthForceDisabled) {
            OSDClientCertificateUtil.getInstance().storeAllTheClientCertFingerPrintToReddisAndMap();
        }
    }

    @Override
    public boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean isAuthenticated = Boolean.FALSE;
        HttpServletRequest httpServletRequest = request;
        Integer requestPort = request.getLocalPort();
        // When an agent Tomcat port is configured, a request on any other local port is refused
        // before any parameter is read; with no port configured, this check is skipped.
        Integer agentTomcatPort = ClientCertAuthBean.getInstance().getAgentTomcatPort();
        if (agentTomcatPort != null && !requestPort.equals(agentTomcatPort)) {
            agentServerAuthLogger.log(Level.WARNING, "Accessed using unauthorized port");
            return Boolean.FALSE;
        }
                
        String resourceID = httpServletRequest.getParameter("ResourceID");
        // A ResourceID other than -1 marks ordinary agent traffic, which the parent handles
        // entirely; for example ResourceID=42 goes to the parent, while ResourceID=-1 or no
        // ResourceID stays on the OSD path.
        if((resourceID != null && (!resourceID.equalsIgnoreCase("-1")))){
            return super.authentication(request, response); // not osd agent communication
        }

        // The parent's filter check must pass before any certificate check, and its failure
        // returns false at once.
        boolean isAgentAuthValid = super.authenticationFilter(request, response);
        agentServerAuthLogger.log(Level.INFO, "Agent Authentication Filter Status - " + isAgentAuthValid);
        boolean isCertAuthValid = Boolean.FALSE;
        boolean isClientCertAuthForceDisabled = ClientCertAuthBean.getInstance().isClientCertAuthForceDisabled();
        if (!isAgentAuthValid) {
            agentServerAuthLogger.log(Level.INFO, "Agent Authentication FAILED... ");
            return isAuthenticated;
        }

        // With client certificate auth force-disabled, a passed filter check is enough on its own.
        if (isClientCertAuthForceDisabled) {
          agentServerAuthLogger.log(Level.INFO, "Client Certificate auth disabled ");
          return Boolean.TRUE;
        }
        
        // The request parameter names for the OSD resource and deployment IDs come from the OSD
        // API constants, not from fixed strings.
        String osdResourceIDParam = DCApiFactoryProvider.getDCOSDApi().getClientCertificateConstants("OSD_RESOURCE_ID");
        String osdDeploymentIDParam = DCApiFactoryProvider.getDCOSDApi().getClientCertificateConstants("OSD_DEPLOYMENT_ID");
        String osdResourceID = httpServletRequest.getParameter(osdResourceIDParam);
        String deploymentID = httpServletRequest.getParameter(osdDeploymentIDParam);
        
        // This second port check uses the bean's isValidPort rule and runs only for OSD traffic
        // that has already passed the filter.
        if (!ClientCertAuthBean.getInstance().isValidPort(requestPort)) {
            agentServerAuthLogger.log(Level.INFO, "Accessed using unauthorized port . Port Number " + requestPort);

            agentServerAuthLogger.log(Level.INFO, "OSD_RESOURCE_ID" + " " + osdResourceID + " "
                    + "OSD_DEPLOYMENT_ID" + " " + deploymentID + " " + "RequestURI" + " "
                    + httpServletRequest.getRequestURI() + " " + "QueryString" + " "
                    + httpServletRequest.getQueryString() + " "
                    + "Authentication Status FAILURE Cause Agent not accessed with agent port. Accessed port" + " " + requestPort);
            return Boolean.FALSE;
        }

        String agentClientCertificateSerialNumber = getAgentClientCertificateSerialNumber(request);
        // A stored serial is looked up only when the request carries a client certificate serial
        // and a resource or deployment ID other than -1; for example, osdResourceID=-1 with no
        // deployment ID skips the lookup and leaves the certificate check false.
        if( ((osdResourceID != null && (!osdResourceID.equalsIgnoreCase("-1"))) || (deploymentID != null && (!deploymentID.equalsIgnoreCase("-1")))) && (agentClientCertificateSerialNumber != null)){
            String serialNumberOfResourceCertificate = OSDClientCertificateUtil.getInstance().getSerialNumberOfOSDResourceCertificate(osdResourceID, deploymentID);
            // A missing stored serial rejects the request outright, even when the lenient rule
            // below would have accepted it; a stored serial that differs only leaves the check
            // false.
            if (serialNumberOfResourceCertificate == null) {
                agentServerAuthLogger.log(Level.INFO, "OSD_RESOURCE_ID" + " " + osdResourceID + " "
                        + "OSD_DEPLOYMENT_ID" + " " + deploymentID + " " + "RequestURI" + " "
                        + httpServletRequest.getRequestURI() + " " + "QueryString" + " "
                        + httpServletRequest.getQueryString() + " " + "Serial number from certificate" + " "
                        + agentClientCertificateSerialNumber + " " + "Serial number from db" + " "
                        + serialNumberOfResourceCertificate + " "
                        + "Authentication Status FAILURE Cause No serial number in DB." );
                return Boolean.FALSE;
            } else if (isSameSerialNumber(agentClientCertificateSerialNumber, serialNumberOfResourceCertificate)) {
                isCertAuthValid = Boolean.TRUE;
            }
        }
        if(isCertAuthValid){
            // Only a real certificate match sets this AUTH_MODE attribute; acceptance under the
            // lenient rule below leaves it unset.
            httpServletRequest.setAttribute("AUTH_MODE", AuthMode.CLIENT_CERT_VERIFICATION.getAuthMode());
        }
        boolean isClientCertAuthStrictlyEnabled = ClientCertAuthBean.getInstance().getIsClientCertificateAuthenticationEnabled();
        // Under the lenient rule, with strict certificate auth off, a request with no client
        // certificate serial, or one whose serial matches the SGS client certificate serial, is
        // accepted. A serial that matches neither store is still rejected, for example 0A1 against
        // a stored 0B2 with no SGS match.
        if ((!isClientCertAuthStrictlyEnabled) && (!isCertAuthValid) && (agentClientCertificateSerialNumber == null || isSgsClientCertSerialMatches(agentClientCertificateSerialNumber))) {
            agentServerAuthLogger.log(Level.WARNING, "Agent communicating without a client cert: {0} | "
                    + "Agent client cert serial number: {1}", new Object[]{resourceID, agentClientCertificateSerialNumber});
            isCertAuthValid = true;
        }
        if(!isCertAuthValid){
            agentServerAuthLogger.log(Level.WARNING, "Rejecting request due to Invalid Authorization ");
            
            agentServerAuthLogger.log(Level.INFO, "OSD_RESOURCE_ID" +" "+osdResourceID+" "+ "OSD_DEPLOYMENT_ID"+" "+deploymentID + " "+ "RequestURI" +" "+ 
                                                                                     httpServletRequest.getRequestURI()+ " " +"QueryString"+ " " + httpServletRequest.getQueryString() + " "+
                                                                                    "Serial number from certificate" + " " + agentClientCertificateSerialNumber + " " +  "Serial number from db" +" "
                                             +agentClientCertificateSerialNumber + " " + "Authentication Status FAILURE."  );
            return Boolean.FALSE;
        }
        isAuthenticated = Boolean.TRUE;
        return isAuthenticated;
    }

    /**
     * Returns false when no SGS serial is known; the caller reaches this method only with a
     * non-null serial, because of the short-circuit null test before the call.
     */
    private boolean isSgsClientCertSerialMatches(String clientCertSerialNumberFromHeader) {
        String sgsClientCertSerialNumber = ClientCertificateUtil.getInstance().getSgsClientCertSerialNumber();
        if (sgsClientCertSerialNumber != null) {
            return isSameSerialNumber(clientCertSerialNumberFromHeader, sgsClientCertSerialNumber);
        }
        return false;
    }

    /**
     * Both arguments must be non-null, since normalising calls trim on them, and each caller in
     * this class checks for null first.
     */
    private static boolean isSameSerialNumber(String first, String second) {
        return normalizeSerialNumber(first).equals(normalizeSerialNumber(second));
    }

    /**
     * Trims, lowercases and strips leading zeros while keeping the last character, so " 00A1F "
     * becomes "a1f" and "000" becomes "0".
     */
    private static String normalizeSerialNumber(String serialNumber) {
        String value = serialNumber.trim().toLowerCase();
        int start = 0;
        // Stopping at length - 1 keeps at least one character; an empty trimmed value skips the
        // loop and returns empty.
        while (start < value.length() - 1 && value.charAt(start) == '0') {
            start++;
        }
        return value.substring(start);
    }
}
