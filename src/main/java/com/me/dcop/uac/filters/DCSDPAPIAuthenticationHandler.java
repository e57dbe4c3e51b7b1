/*
 * Checks a help desk API key. The key is taken from the apiKey request parameter, or from the
 * Authorization header when the parameter is absent or empty. APIKeyMgmtUtil resolves the key into
 * an auth model, which Jackson writes as JSON and SDPAPIKeyValidations parses back. The request
 * passes only when that second model carries an API key id. Authorization lets every request
 * through.
 */
package com.me.dcop.uac.filters;

import com.me.akm.onpremise.akmexception.AKMException;
import com.me.dconpremise.server.apikeymgmt.validations.SDPAPIKeyValidations;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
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
 * Authenticates the help desk's requests of the older form: the key the server made for the help
 * desk, as the apiKey parameter or the Authorization header.
 */
public class DCSDPAPIAuthenticationHandler implements UnifiedAuthenticationService {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");

    @Override
    public void init() {
    }

    @Override
    public boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String apiKey = request.getParameter("apiKey");
        if (apiKey == null || apiKey.isEmpty()) {
            apiKey = request.getHeader("Authorization");
        }
        // When neither source gave a key, the request fails at once, with no lookup and no log
        // line.
        if (apiKey == null || apiKey.isEmpty()) {
            return false;
        }
        try {
            AuthUserDOModel authUserDOModel = APIKeyMgmtUtil.setAuthDoModel(apiKey, request);
            // The first model's fields are carried into a new model by writing them as JSON and
            // reading them back, and only the new model is checked.
            authUserDOModel = new SDPAPIKeyValidations().convertToAuthDOModel(new ObjectMapper().writeValueAsString(authUserDOModel.getAuthFWDOModel()));
            return authUserDOModel.getAuthFWDOModel().getApiKeyId() != null;
        } catch (AKMException ex) {
            // A refused key is logged at INFO without the exception, and any other failure at
            // WARNING with it. Both paths fall through to false.
            logger.log(Level.INFO, "Help desk key refused for {0}", request.getRequestURI());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking the help desk key of " + request.getRequestURI(), ex);
        }
        return false;
    }

    @Override
    public boolean authorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        return true;
    }
}
