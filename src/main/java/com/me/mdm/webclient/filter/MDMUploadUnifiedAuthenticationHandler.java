/*
 * Authenticates device upload requests by building a JSON of API key details from the request
 * parameters, adding the UDID and an enrollment request id (taken from the erid parameter or
 * resolved from the UDID), and passing it to validateAPIKey. A passing check returns true; every
 * other path logs the UDID and URI and throws IAMSecurityException, and an exception path first
 * sends a 403. authorization accepts every request, so authentication is the only gate.
 */
package com.me.mdm.webclient.filter;

import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;
import com.me.mdm.core.auth.APIKey;
import com.me.mdm.core.auth.MDMDeviceAPIKeyGenerator;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MDMUploadUnifiedAuthenticationHandler implements UnifiedAuthenticationService {
    public Logger deviceDataLog = Logger.getLogger("MDMDeviceDataLogger");

    @Override
    public boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String sUDID = null;
        HashMap requestParams;
        try {
            requestParams = AuthenticationHandlerUtil.getParameterValueMap(request);
            // API key details are fetched for version 2.0 from the same parameter map and turned
            // into JSON so the UDID and enrollment id can be added before validation.
            JSONObject json = JSONUtil.mapToJSON(MDMDeviceAPIKeyGenerator.getInstance().fetchAPIKeyDetails(APIKey.VERSION_2_0, requestParams));
            sUDID = (String) requestParams.get("udid");
            json.put("UDID", sUDID);
            // An explicit erid parameter wins over the UDID lookup; a non-numeric erid makes
            // Long.valueOf throw, which lands in the catch and yields a 403.
            if (requestParams.containsKey("erid")) {
                json.put("ENROLLMENT_REQUEST_ID", Long.valueOf((String) requestParams.get("erid")));
            } else if (!MDMUtil.isStringEmpty(sUDID)) {
                deviceDataLog.log(Level.INFO, "Going to transform the UDID to ERID and to be used with validateAPIKey in MDMUploadUnifiedAuthenticationHandler");
                Long erid = MDMEnrollmentRequestHandler.getInstance().getEridFromUdid(sUDID);
                // When no enrollment request matches the UDID, no id is added and validation runs
                // without it.
                if (erid != null) {
                    json.put("ENROLLMENT_REQUEST_ID", erid);
                }
            }

            // A false result falls through to the unauthenticated log and the thrown exception.
            if (MDMDeviceAPIKeyGenerator.getInstance().validateAPIKey(json)) {
                return true;
            }

        } catch (Exception e) {
            deviceDataLog.log(Level.SEVERE, "Exception in Unified Upload servlet authentication: ", e);
            try {
                // The 403 is sent only when an exception occurred; a plain failed validation
                // throws without writing a response.
                response.sendError(HttpServletResponse.SC_FORBIDDEN, I18N.getMsg("dm.mdmod.common.NOT_AUTHORIED_CONTACT_ADMINISTRATOR", new Object[0]));
            } catch (IOException ex) {
                deviceDataLog.log(Level.SEVERE, "IOException Occurred :", ex);
            }
        }
        // sUDID is still null here if the failure happened before the parameter was read.
        deviceDataLog.log(Level.INFO, "UnAuthenticated request in Unified Upload servlet authentication: {0}, {1}", new Object[]{sUDID, request.getRequestURI()});
        throw new IAMSecurityException("AGENT_UNAUTHORIZED");
    }

    @Override
    public boolean authorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        return true;
    }

    @Override
    public void init() {

    }

}
