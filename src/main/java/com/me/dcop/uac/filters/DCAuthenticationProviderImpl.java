/*
 * Routes servlet-filter authentication to one of several UnifiedAuthenticationService handlers
 * chosen per URL. init reads the session cookie name, fills authenticatorClassesMap with handlers
 * keyed by name, initialises each handler and then the parent provider. isAuthenticated reads the
 * auth-handler attribute of the matched URL rule, looks up that handler, and runs its
 * authentication and then its authorization, returning true only when both pass. GET_IAM_COOKIE
 * reads the session cookie whose name init cached, and repeats the settings lookup while the
 * cached name is empty.
 */
package com.me.dcop.uac.filters;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.ZSecAuthenticationProviderImpl;
import com.me.devicemanagement.framework.start.util.WebServerUtil;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;
import com.me.ems.onpremise.common.authentication.AgentUnifiedAuthenticationHandler;
import com.me.ems.onpremise.common.authentication.WSAuthenticationHandler;
import com.me.ems.onpremise.common.authentication.factory.AuthenticationFactoryProvider;
import com.me.mdm.webclient.filter.AuthenticationHandlerUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DCAuthenticationProviderImpl extends ZSecAuthenticationProviderImpl {

    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(DCAuthenticationProviderImpl.class.getName());
    /**
     * Maps the auth-handler names used in URL rules to handler instances; it is filled once in
     * init and read on every isAuthenticated call.
     */
    public Hashtable<String, UnifiedAuthenticationService> authenticatorClassesMap = new Hashtable<>();

    /**
     * An empty value means the settings lookup failed or has not run yet, which makes
     * GET_IAM_COOKIE try the lookup again.
     */
    private String cookieName = "";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            cookieName = WebServerUtil.getWebServerSettings().getProperty("apache.catalina.SESSION_COOKIE_NAME");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in GET_IAM_COOKIE", e);
            // Falling back to empty lets init go on registering handlers instead of stopping at
            // the settings failure.
            cookieName = "";
        }
        authenticatorClassesMap.put("default", AuthenticationFactoryProvider.getAPIAuthenticationProvider());
        authenticatorClassesMap.put("agentUnifiedAuth", new AgentUnifiedAuthenticationHandler());
        authenticatorClassesMap.put("wsUnifiedAuth", new WSAuthenticationHandler());
        authenticatorClassesMap.put("unixAgentUnifiedAuth",new UnixAgentUnifiedAuthenticationHandler());
        authenticatorClassesMap.put("sdpOldAuth",new DCSDPAPIAuthenticationHandler());
        authenticatorClassesMap.put("osdAgentAuth", new OSDAuthenticationHandler());
        // The utility map is added after the fixed entries, so any key it shares with them
        // replaces the handler registered above.
        authenticatorClassesMap.putAll(AuthenticationHandlerUtil.getAuthenticationHandlersForDC());
        // Because it is put after putAll, this integAuth handler wins over any integAuth entry the
        // utility map carried.
        authenticatorClassesMap.put("integAuth",AuthenticationFactoryProvider.getIntegAPIAuthenticationProvider()); //NO I18N
        // Each handler's own init runs only once the map is complete, and before the parent
        // provider's init.
        Enumeration<UnifiedAuthenticationService> enumeration = authenticatorClassesMap.elements();
        while(enumeration.hasMoreElements()){
            enumeration.nextElement().init();
        }
        super.init(filterConfig);
    }

    public String GET_IAM_COOKIE(HttpServletRequest request){
        try {
            // The settings lookup is repeated only when the cached name is empty; a name that was
            // found is kept for later calls.
            cookieName = cookieName.isEmpty() ? WebServerUtil.getWebServerSettings().getProperty("apache.catalina.SESSION_COOKIE_NAME"):cookieName;
            return SecurityUtil.getCookie(request, cookieName);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception occurred in GET_IAM_COOKIE", e);
        }
        // Any failure in the lookup or the cookie read is logged and becomes an empty string
        // rather than an exception.
        return "";
    }

    public boolean isAuthenticated(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Boolean isAuthenticated = false;
        Boolean isAuthorized = false;
        try {
            SecurityRequestWrapper spRequest = SecurityRequestWrapper.getInstance(request);
            ActionRule rule = spRequest.getURLActionRule();
            // The handler is chosen by the URL rule's auth-handler attribute; a missing or empty
            // value selects the key default, for example a rule without the attribute uses the API
            // provider.
            String authType = rule.getCustomAttribute("auth-handler");
            if(authType == null || authType.isEmpty()){
                authType = "default";
            }
            // A name with no entry gives null here, so the call below fails inside the try, and
            // the generic catch logs it and returns false.
            UnifiedAuthenticationService authObj = authenticatorClassesMap.get(authType);
            isAuthenticated = authObj.authentication(request,response);
            // A failed authentication returns false quietly, while a failed authorization below is
            // raised as an exception.
            if(!isAuthenticated){
                return false;
            }
            isAuthorized = authObj.authorization(request,response);
            if(!isAuthorized){
                throw new IAMSecurityException("UNAUTHORISED");
            }
            return true;
        } catch (IAMSecurityException ex) {
            logger.log(Level.SEVERE, "Rejecting the URI due to IAM Exception in isAuthenticated ",ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in isAuthenticated ", ex);
        }
        return false;
    }

}
