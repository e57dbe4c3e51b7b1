/*
 * Gives the server's two API-key authenticators, one instance each, built once when the class
 * loads and shared by all callers. They differ only in whether the key may come as the apiKey
 * parameter and in which validator checks it. A request passes when a user is signed in or when
 * the validator finds a stored key for it. Authorization always passes, so the key check is the
 * only gate.
 */
package com.me.ems.onpremise.common.authentication.factory;

import com.me.akm.onpremise.akmexception.AKMException;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;
import com.me.ems.onpremise.apikeymgmt.core.util.APIKeyMgmtUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The on-premise server's authentication of API requests: a signed-in user, or an API key in the
 * Authorization header (ApiFactoryProvider.getApiKeyValidations); the integrations' requests may
 * send their key as the apiKey parameter and are checked as integration keys.
 */
public class AuthenticationFactoryProvider {

    private static Logger logger = Logger.getLogger(AuthenticationFactoryProvider.class.getName());
    private static final UnifiedAuthenticationService API_AUTHENTICATION = new APIKeyAuthentication(false);
    private static final UnifiedAuthenticationService INTEG_API_AUTHENTICATION = new APIKeyAuthentication(true);

    public static UnifiedAuthenticationService getAPIAuthenticationProvider() {
        return API_AUTHENTICATION;
    }

    public static UnifiedAuthenticationService getIntegAPIAuthenticationProvider() {
        return INTEG_API_AUTHENTICATION;
    }

    private static class APIKeyAuthentication implements UnifiedAuthenticationService {

        private final boolean isIntegration;

        APIKeyAuthentication(boolean isIntegration) {
            this.isIntegration = isIntegration;
        }

        @Override
        public void init() {
        }

        @Override
        public boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            if (request.getUserPrincipal() != null) {
                return true;
            }
            // The parameter is used only for integrations and only when present. Otherwise the
            // whole Authorization header value is taken as the key, with no scheme prefix removed.
            String apiKey = isIntegration && request.getParameter("apiKey") != null ? request.getParameter("apiKey") : request.getHeader("Authorization");
            if (apiKey == null || apiKey.isEmpty()) {
                return false;
            }
            try {
                AuthUserDOModel authUserDOModel = APIKeyMgmtUtil.setAuthDoModel(apiKey, request);
                // The framework model is written to JSON and handed to the validator chosen by
                // isIntegration, which reads it back. A key id in its answer means the key matched
                // a stored one.
                authUserDOModel = ApiFactoryProvider.getApiKeyValidations(isIntegration).convertToAuthDOModel(new ObjectMapper().writeValueAsString(authUserDOModel.getAuthFWDOModel()));
                return authUserDOModel.getAuthFWDOModel().getApiKeyId() != null;
            } catch (AKMException ex) {
                // A refused key is logged at INFO level, while any other failure is logged with
                // its stack trace; both answer false.
                logger.log(Level.INFO, "API key refused for {0}", request.getRequestURI());
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while checking the API key of " + request.getRequestURI(), ex);
            }
            return false;
        }

        @Override
        public boolean authorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            return true;
        }
    }
}
