/*
 * Serves automatic UEM enrollment requests from agents and answers by platform. Requests are
 * routed through service into doPost, which reads platform, customer and resource id from
 * parameters and serial and UDID from headers. Platform 1 gets a freshly generated one-time
 * password, registered against its managed-computer record and returned as JSON. Platform 2 gets a
 * Mac configuration profile fetched from the modern-management API and streamed as a download.
 * Failures are reported with HTTP error codes and as device events in the one-line event log.
 */
package com.me.dc.integration.mdm.mac;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.dc.integration.mdm.ModernMgmtHandler;
import com.me.dc.integration.mdm.log.UemEcLogDeviceEvent;
import com.me.dc.integration.mdm.log.UemEcOneLineLogger;
import com.me.dc.integration.mdm.mdmactions.ComputerAction;
import com.me.dc.integration.mdm.utils.ModernMgmtEnrollmentUtils;
import com.me.dc.integration.mdm.windows.WindowsModernMgmtHandler;
import com.me.dc.server.factory.DCApiFactoryProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ModernMgmtEnrollmentServlet extends GenericServlet {

    private final Logger logger = Logger.getLogger("MDMModernMgmtLogger");

    /**
     * Parameter parsing happens before the try, so a missing or non-numeric platform, customerId
     * or resource id throws out of the servlet rather than producing the 500 below. Any enabled
     * platform other than 1 or 2 ends with nothing written.
     */
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws
        ServletException, IOException {
        int platform = Integer.parseInt(request.getParameter("platform"));
        if(ModernMgmtEnrollmentUtils.isUemAutomaticEnrollmentDisabled(platform)) {
            response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            return;
        }
        // Absent headers become "--", so neither value is null in logs or in downstream calls.
        String serialNumber = request.getHeader("SerialNumber") == null ? "--" : request.getHeader("SerialNumber");
        String udid = request.getHeader("UDID") == null ? "--" : request.getHeader("UDID");
        long customerId = Long.parseLong(request.getParameter("customerId"));
        String sResourceID = request.getParameter("resourceId");
        // agentResourceIdentifier is the fallback name for the resource id parameter.
        if (sResourceID == null) {
            sResourceID = request.getParameter("agentResourceIdentifier");
        }     
        Long resourceId = Long.parseLong(sResourceID);

        logger.log(Level.INFO,
                "ModernMgmtEnrollmentServlet: DATA-IN: CustomerId - {0}, Platform - {1}, Resource Id - {2} Serial - {3} Udid - {4}",
                new Object[] { customerId, platform, resourceId, serialNumber, udid });
        try {
            if (platform == 1) {
                createOtpForWindows(response, resourceId, serialNumber, udid, customerId);
            }
            else if (platform == 2) {
                sendMdmMacMobileConfig(response, serialNumber, udid, customerId);
            }
        }
        catch (Exception e) {
            String message = MessageFormat.format(
                    "Exception while handling automatic UEM Enrollment: Platform: {0} resourceId : {1},"
                            + " Serial Number: {2}, Udid: {3}, CustomerId: {4}", platform, resourceId, serialNumber, udid,
                    customerId);
            logger.log(Level.SEVERE, message, e);
            // Once the response is committed its status can no longer change, so sendError is
            // skipped in that case.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Looks up the managed computer by resource id, attaches a new OTP to its details with forced
     * regeneration, and asks the Windows handler to register it. Only after the handler reports
     * success is the OTP returned to the agent.
     */
    private void createOtpForWindows(HttpServletResponse servletResponse, Long resourceId, String serialNumber, String udid,
            long customerId) throws Exception {
        logger.log(Level.INFO,
                "Creating OTP for windows device: Resource Id: {0}, Serial Number: {1}, Udid: {2}, CustomerId: {3}",
                new Object[] { resourceId, serialNumber, udid, customerId });
        Criteria resourceIdCriteria = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        WindowsModernMgmtHandler windowsModernMgmtHandler = new WindowsModernMgmtHandler(ModernMgmtHandler.RESOURCE_MANAGED);
        JSONObject windowsDeviceDetails = windowsModernMgmtHandler.getModernMgmtCompatibleResources(resourceIdCriteria);
        // An empty lookup means no matching managed computer was found, and the agent is answered
        // with 400.
        if (windowsDeviceDetails.length() == 0) {
            logger.log(Level.SEVERE,
                    "There's no matching managed computer details found for the given resource id: {0} Serial Number: {1}, Udid: {2}, CustomerId: {3}",
                    new Object[] { resourceId, serialNumber, udid, customerId });
            servletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return; // nothing to do 
        }

        logger.log(Level.INFO, "Managed Computer details available: Resource Id: {0}, Serial Number: {1}, Udid: {2}, CustomerId: {3}",
            new Object[] { resourceId, serialNumber, udid, customerId });

        // BigInteger(32, ...) is uniform over 0 to 2^32-1, and hex output has no leading zeros, so
        // the token is 1 to 8 characters long. For example, 255 becomes "ff".
        String otp = new BigInteger(32, new SecureRandom()).toString(16); // 32-bit random token
        Iterator<String> windowsDeviceIter = windowsDeviceDetails.keys();
        // Only the first key of the lookup result is used. The edited details stay inside the same
        // outer object, which is what gets passed to the handler.
        String windowsDevice = windowsDeviceIter.next();
        JSONObject windowsDeviceDetailsJson = windowsDeviceDetails.getJSONObject(windowsDevice);
        windowsDeviceDetailsJson.put("force_otp_regeneration", true);
        windowsDeviceDetailsJson.put("otp", otp);

        JSONObject jsonObject = windowsModernMgmtHandler.modernMgmtCapableResourceManaged(windowsDeviceDetails);

        // A missing isSuccessfull key counts as failure.
        Boolean isOtpEnrollmentSuccess = jsonObject.optBoolean("isSuccessfull", false);
        if (isOtpEnrollmentSuccess) {
            UemEcOneLineLogger.logDeviceEvent(UemEcLogDeviceEvent.WINDOWS_OTP_CREATED, Level.INFO, serialNumber, udid,
                resourceId, -1L);
            logger.log(Level.INFO,
                "OTP successfully created for the windows device: Resource Id: {0}, Serial Number: {1}, Udid: {2}, CustomerId: {3}",
                new Object[] { resourceId, serialNumber, udid, customerId });
            JSONObject responseToAgent = new JSONObject();
            responseToAgent.put("OTP", otp);
            // The customer id sent back comes from the handler's reply, not from the request
            // parameter.
            responseToAgent.put("CUSTOMER_ID", jsonObject.getLong("customer_id"));
            OutputStream outputStream = servletResponse.getOutputStream();
            outputStream.write(responseToAgent.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();
        }
        else {
            UemEcOneLineLogger.logDeviceEvent(UemEcLogDeviceEvent.WINDOWS_OTP_CREATION_FAILED, Level.INFO, serialNumber,
                udid, resourceId, -1L);
            logger.log(Level.SEVERE,
                    "Unable to get OTP for MDM for: Resource Id: {0}, Serial Number: {1}, Udid: {2}, CustomerId: {3}",
                    new Object[] { resourceId, serialNumber, udid, customerId });
            servletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }

    /**
     * The profile arrives Base64-encoded in MOBILE_CONFIG and is decoded to raw bytes before
     * anything is written. Malformed Base64, or a missing IS_SUCCESS key, throws while the
     * response is still uncommitted, so doPost can still answer with 500.
     */
    private void sendMdmMacMobileConfig(HttpServletResponse response, String serialNumber,
                                        String udid, long customerId) throws Exception{
        JSONObject requestParams = new JSONObject();
        requestParams.put("SERIAL_NUMBER", serialNumber);
        requestParams.put("UDID", udid);
        requestParams.put("CUSTOMER_ID", customerId);

        logger.log(Level.INFO, "Getting Mobile config from MDM for: {0}, {1}, {2}",
            new Object[] {  serialNumber, udid, customerId });
        JSONObject responseJson = DCApiFactoryProvider.getDCModernMgmtAPI().computerListener(ComputerAction.GET_MAC_MOBILE_CONFIG,
            requestParams);

        if(responseJson.getBoolean("IS_SUCCESS")) {
            logger.log(Level.INFO, "Successfully obtained Mobile config from MDM for: {0}, {1}, {2}",
                new Object[] {  serialNumber, udid, customerId });
            String mobileConfigEncodedContent = responseJson.getString("MOBILE_CONFIG");
            byte[] mobileConfig = Base64.getDecoder().decode(mobileConfigEncodedContent);
            // The content type and attachment header make clients treat the body as a file named
            // mdm.mobileconfig.
            response.setContentType("application/x-apple-aspen-config");
            response.setHeader("Content-Disposition", "attachment;filename=mdm.mobileconfig");
            OutputStream os = response.getOutputStream();
            os.write(mobileConfig);
            os.flush();
            os.close();

            UemEcOneLineLogger.logDeviceEvent(UemEcLogDeviceEvent.MAC_MOBILE_CONFIG_DOWNLOAD_SUCCESS, Level.INFO,
                serialNumber, udid, -1L, -1L);

            logger.log(Level.INFO, "Successfully sent Mobile config for: {0}, {1}, {2}",
                new Object[] {  serialNumber, udid, customerId });
        } else {
            UemEcOneLineLogger.logDeviceEvent(UemEcLogDeviceEvent.MAC_MOBILE_CONFIG_DOWNLOAD_FAILED, Level.INFO,
                serialNumber, udid, -1L, -1L);
            logger.log(Level.SEVERE, "Unable to get Mobile config from MDM for: {0}, {1}, {2}",
                new Object[] {  serialNumber, udid, customerId });
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The casts assume the container passes HTTP request and response objects. Any other kind of
     * object throws ClassCastException.
     */
    @Override public void service(ServletRequest servletRequest, ServletResponse servletResponse)
            throws ServletException, IOException {
        doPost((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse);
    }

}
