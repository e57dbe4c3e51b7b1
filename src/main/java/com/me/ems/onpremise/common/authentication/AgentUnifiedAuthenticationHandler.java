package com.me.ems.onpremise.common.authentication;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Authenticates an agent's request by the keys the server gave the agent
 * (AuthTokenAPI.getAgentAuthProperties: apiKey, authToken, customerId), sent back as request headers
 * or parameters: the customer's API key, or the agent's own token of that customer.
 */
public class AgentUnifiedAuthenticationHandler implements UnifiedAuthenticationService {

    protected static Logger agentAuthLogger = Logger.getLogger("AgentServerAuthLogger");

    @Override
    public void init() {
    }

    @Override
    public boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        return authenticationFilter(request, response);
    }

    @Override
    public boolean authorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        return true;
    }

    /** Whether the request carries its customer's API key or an agent token of the customer. */
    public boolean authenticationFilter(HttpServletRequest request, HttpServletResponse response) {
        try {
            String customerParam = value(request, "customerId");
            if (customerParam == null) {
                customerParam = request.getParameter("CustomerId");
            }
            Long customerID = customerParam != null ? Long.valueOf(customerParam) : CustomerInfoUtil.getInstance().getCustomerId();
            String apiKey = value(request, "apiKey");
            if (apiKey != null && apiKey.equals(DCApiFactoryProvider.getAuthTokenAPI().getAPIKey(customerID))) {
                return true;
            }
            String authToken = value(request, "authToken");
            if (authToken != null && DCApiFactoryProvider.getAuthTokenAPI().validateAgentAPIKey(customerID, authToken)) {
                return true;
            }
            agentAuthLogger.log(Level.INFO, "Agent request without a valid key: {0} of customer {1}", new Object[]{request.getRequestURI(), customerID});
        } catch (Exception ex) {
            agentAuthLogger.log(Level.WARNING, "Exception while authenticating the agent request " + request.getRequestURI(), ex);
        }
        return false;
    }

    /** The serial number (hex) of the client certificate the agent presented; null when none. */
    public String getAgentClientCertificateSerialNumber(HttpServletRequest request) {
        Object certificates = request.getAttribute("javax.servlet.request.X509Certificate");
        if (certificates instanceof X509Certificate[] && ((X509Certificate[]) certificates).length > 0) {
            return ((X509Certificate[]) certificates)[0].getSerialNumber().toString(16);
        }
        return null;
    }

    private static String value(HttpServletRequest request, String name) {
        String value = request.getHeader(name);
        return value != null ? value : request.getParameter(name);
    }
}
