/*
 * Checks that a device request carries the API key issued for the device it names. authentication
 * reads the whole body into a DeviceRequest and asks extractUDID for the UDID. It builds the key
 * details from the request parameters plus the UDID and its enrollment request id, and passes them
 * to the key validator. An empty UDID, a rejected key or any exception ends in a 403 response and
 * an IAMSecurityException. authorization accepts every request, and validateUDID lets subclasses
 * reconcile a query UDID with one read from the body.
 */
package com.me.mdm.webclient.filter;

import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.core.auth.APIKey;
import com.me.mdm.core.auth.MDMDeviceAPIKeyGenerator;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Authenticates a managed device's request: the device named by the request (its UDID) must send the
 * API key given to its enrollment request. Subclasses take the UDID from the body the device sends.
 */
public class MDMDeviceUnifiedAuthenticationHandler implements UnifiedAuthenticationService {
    public Logger deviceDataLog = Logger.getLogger("MDMDeviceDataLogger");

    @Override
    public void init() {
    }

    @Override
    public boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String sUDID = null;
        try {
            DeviceRequest deviceRequest = new DeviceRequest();
            // The body is read once into bytes and a UTF-8 string so that extractUDID overrides
            // can parse it without reading the consumed servlet stream again.
            deviceRequest.deviceRequestDatabytes = IOUtils.toByteArray(request.getInputStream());
            deviceRequest.deviceRequestData = new String(deviceRequest.deviceRequestDatabytes, StandardCharsets.UTF_8);
            sUDID = extractUDID(request, deviceRequest);
            if (!MDMUtil.isStringEmpty(sUDID)) {
                deviceRequest.initDeviceRequest(sUDID);
                HashMap requestParams = AuthenticationHandlerUtil.getParameterValueMap(request);
                // Key details are fetched for APIKey.VERSION_2_0 from the first value of each
                // request parameter. The UDID and, when one is found, the enrollment request id
                // are added, so the validator receives them with the key details.
                JSONObject json = JSONUtil.mapToJSON(MDMDeviceAPIKeyGenerator.getInstance().fetchAPIKeyDetails(APIKey.VERSION_2_0, requestParams));
                json.put("UDID", sUDID);
                Long erid = MDMEnrollmentRequestHandler.getInstance().getEridFromUdid(sUDID);
                if (erid != null) {
                    json.put("ENROLLMENT_REQUEST_ID", erid);
                }
                // Only a positive validation returns true; a false result falls through to the
                // refusal below, as does an empty UDID.
                if (MDMDeviceAPIKeyGenerator.getInstance().validateAPIKey(json)) {
                    return true;
                }
            }
        } catch (Exception e) {
            deviceDataLog.log(Level.SEVERE, "Exception in device request authentication: ", e);
        }
        // On refusal, the 403 is sent before the exception is thrown. A failure to send it is only
        // logged, so the IAMSecurityException is still raised.
        deviceDataLog.log(Level.INFO, "UnAuthenticated device request: {0}, {1}", new Object[]{sUDID, request.getRequestURI()});
        try {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, I18N.getMsg("dm.mdmod.common.NOT_AUTHORIED_CONTACT_ADMINISTRATOR", new Object[0]));
        } catch (Exception ex) {
            deviceDataLog.log(Level.SEVERE, "Exception while refusing the device request", ex);
        }
        throw new IAMSecurityException("AGENT_UNAUTHORIZED");
    }

    /**
     * Every request that passed authentication is authorized; no further check is made here.
     */
    @Override
    public boolean authorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        return true;
    }

    /** The UDID the request names: its udid parameter. */
    public String extractUDID(HttpServletRequest request, DeviceRequest devicerequest) throws Exception {
        return request.getParameter("udid");
    }

    /**
     * The device's UDID from the query string and from the body: either when the other is absent,
     * and null when both are given and differ.
     */
    public String validateUDID(String paramUDID, String bodyUDID) {
        // Worked cases: (null, "A") gives "A"; ("A", null) gives "A"; ("A", "A") gives "A"; ("A",
        // "B") logs the mismatch and gives null.
        if (MDMUtil.isStringEmpty(paramUDID)) {
            return bodyUDID;
        }
        if (MDMUtil.isStringEmpty(bodyUDID) || paramUDID.equals(bodyUDID)) {
            return paramUDID;
        }
        deviceDataLog.log(Level.WARNING, "UDID of the query {0} differs from the UDID of the body {1}", new Object[]{paramUDID, bodyUDID});
        return null;
    }
}
