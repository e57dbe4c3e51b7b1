/*
 * Runs Apple account-driven user enrollment over HTTP, with every failure logged and answered with
 * 403. GET checks the templateToken, encapiKey and user-identifier (email) parameters, runs the
 * handler's precheck, then redirects the device to an authorization URL returned by
 * AdminEnrollmentHandler. POST reads the signed device request, blocks models whose self
 * enrollment is restricted, and authenticates the Bearer token by hex-decoding it into query
 * parameters for the handler to verify. Without a token the device gets a 401 challenge pointing
 * at a redirect endpoint. Once verified, it receives a signed configuration profile built for the
 * erid carried in that token.
 */
package com.me.mdm.agent.servlets.ios;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.sym.server.mdm.inv.MDMInvDataPopulator;
import com.adventnet.sym.server.mdm.ios.payload.PayloadSigningFactory;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.dd.plist.NSDictionary;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.agent.servlets.dep.IOSDEPServlet;
import com.me.mdm.core.enrollment.AppleAccountDrivenUserEnrollmentHandler;
import com.me.mdm.server.dep.AdminEnrollmentHandler;
import com.me.mdm.server.enrollment.EnrollRestrictionHandler;
import com.me.mdm.server.enrollment.ios.IOSMobileConfigHandler;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public class IOSADUEServlet extends IOSDEPServlet {
    /**
     * Kept apart from the inherited logger, which authenticate and the self-enrollment block in
     * doPost write to instead.
     */
    private final Logger mdmEnrollmentLogger = Logger.getLogger("MDMEnrollment");
    /**
     * One handler instance serves every request this servlet handles, for both verification in
     * authenticate and the precheck in doGet.
     */
    private final AppleAccountDrivenUserEnrollmentHandler appleUserEnrollmentHandler = new AppleAccountDrivenUserEnrollmentHandler();

    @Override
    protected String getAuthorization(final HttpServletRequest httpServletRequest) {
        String requestHeaderValue = super.getAuthorization(httpServletRequest);
        if (requestHeaderValue == null) {
            return null;
        }
        // replace drops every occurrence of the word, not only a leading one, and trim removes the
        // surrounding spaces, so "Bearer 74656d" becomes "74656d", which is then read as a hex
        // string.
        requestHeaderValue = requestHeaderValue.replace("Bearer", "").trim();
        return requestHeaderValue;
    }

    @Override
    public boolean authenticate(final HttpServletRequest request, final HttpServletResponse response,
            final JSONObject requestJSON) throws Exception {
        try {
            boolean isAuthenticated = false;
            String authorizationString = this.getAuthorization(request);
            // doPost puts the request parameter here; if it was absent, org.json's put with null
            // stores no key, so getString throws and doPost answers 403.
            String templateToken = requestJSON.getString("templateToken");
            // Returning false rather than throwing is what makes doPost send the 401 challenge
            // instead of a 403.
            if (MDMStringUtils.isEmpty(authorizationString)) {
                logger.log(Level.WARNING, "Authorization token is Empty for templateToken :{0} ",
                                        templateToken);
                return false;
            }
            // The hex token is expanded into name/value pairs; the handler checks them against the
            // template token and signals rejection by throwing.
            Map<String, String> hexStringDecode = MDMUtil.extractQueryParamsFromHexString(authorizationString);
            try {
                appleUserEnrollmentHandler.verifyDeviceForAccountDrivenUserEnrollment(hexStringDecode, templateToken);
                isAuthenticated = true;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception occured");
                // Rethrown so a token that fails verification reaches doPost's catch and ends in
                // 403, not in a new 401 challenge.
                throw e;
            }
            // Only reachable with true, because every failure above either returns false early or
            // throws.
            return isAuthenticated;

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error occured in IOSADUEServlet", ex);
            throw ex;
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response, DeviceRequest deviceRequest) {
        String templateToken = request.getParameter("templateToken");
        String managedAppleId = request.getParameter("user-identifier");
        String encapiKey = request.getParameter("encapiKey");
        try {
            // Any missing value, or a user identifier that is not a valid email, is turned into an
            // exception so the catch below answers 403.
            if (MDMUtil.isStringEmpty(templateToken) ||
                    MDMUtil.isStringEmpty(encapiKey) ||
                    MDMUtil.isStringEmpty(managedAppleId) ||
                    (!MDMUtil.getInstance().isValidEmail(managedAppleId))) {

                mdmEnrollmentLogger.log(Level.WARNING,
                    "The Parameters received from Client was invlaid templateToken : {0}, encapiKey : {1}, managedAppleId : {2}",
                    new Object[]{templateToken,encapiKey,managedAppleId});
                throw new Exception("The required params are not received");
            }
            // Throws when the managed Apple ID or template cannot use this enrollment, which skips
            // the redirect and yields 403.
            appleUserEnrollmentHandler.doPreCheckForAccountDrivenUserEnrollment(managedAppleId, templateToken);
            redirectToSelfEnrollADAuthPage(request, response, templateToken, encapiKey, managedAppleId);
        }
        catch(Exception ex){
            mdmEnrollmentLogger.log(Level.SEVERE,"Error Eccoured in doGet of Account Driven User Enrollment",ex);
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
    }

    @Override
    public void doPut(HttpServletRequest request, HttpServletResponse response, DeviceRequest deviceRequest) {
        mdmEnrollmentLogger.log(Level.WARNING, "PUT-> not Configured For IOSADUEServlet");
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response, DeviceRequest deviceRequest) {
        final JSONObject requestJSON = new JSONObject();
        String templateToken = request.getParameter("templateToken");
        String encapiKey = request.getParameter("encapiKey");

        requestJSON.put("templateToken", templateToken);
        requestJSON.put("encapiKey", encapiKey);
        try {

            // Defaults used when the request names no product; the OS version passed to the
            // profile generator is always 16.
            String productName = "iPhone";
            int osVersion = 16;
            // The signed request body is parsed first; a "product" entry from parsing overrides
            // the default, and a PRODUCT key in the plist overrides both.
            Map<String, Object> extractedDataFromRequest = getNsDictionaryFromSignedContent(deviceRequest.deviceRequestDatabytes, request, response, productName);
            if(extractedDataFromRequest.containsKey("product"))
            {
                productName = (String) extractedDataFromRequest.get("product");
            }
            NSDictionary nsDictionary = (NSDictionary) extractedDataFromRequest.get("NSDictionary"); 
            if(nsDictionary.containsKey("PRODUCT")) {
                productName = nsDictionary.objectForKey("PRODUCT").toString();
            }
            EnrollRestrictionHandler enrollRestrictionHandler = new EnrollRestrictionHandler();
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            int modelType = MDMInvDataPopulator.getInstance().getModelType(productName);
            // The restriction is looked up for the current customer and the model type derived
            // from the product name, with platform value 1.
            boolean isSelfEnrollmentBlockedForModelPlatform = enrollRestrictionHandler
                    .isSelfEnrollmentBlockedForModelPlatform(customerId, modelType, 1);

            if (isSelfEnrollmentBlockedForModelPlatform) {
                logger.log(Level.INFO,
                        "Blocking Apple Device: self enroll not allowed for {0} with encapiKey : {1} and templateToken : {2}",
                        new Object[]{modelType,encapiKey,templateToken});
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            // Authentication runs only after the restriction check, so a blocked model gets 403
            // whether or not it carries a token.
            boolean isAuthenticated = authenticate(request, response, requestJSON);
            if (!isAuthenticated) {
                sendAuthenticateResponse(response, templateToken, encapiKey);
                return;
            }
            // The token is decoded a second time to read the enrollment request id that
            // verification already accepted.
            String authorizationString = getAuthorization(request);
            Map<String, String> decodedParams = MDMUtil.extractQueryParamsFromHexString(authorizationString);
            // If the decoded parameters hold no erid, Long.valueOf(null) throws
            // NumberFormatException and the device gets 403.
            long erid = Long.valueOf(decodedParams.get("erid"));    
            byte[] mdmProfile = new IOSMobileConfigHandler().generateMobileConfig(erid,
                    MDMInvDataPopulator.getModelType(productName), osVersion);
            // The generated profile bytes are read as UTF-8 text before being signed, and the
            // signed bytes replace the unsigned ones.
            mdmProfile = PayloadSigningFactory.getEnrollmentSigning().signPayload(new String(mdmProfile, StandardCharsets.UTF_8));
            // This content type makes the device treat the body as a configuration profile to
            // install.
            response.setContentType("application/x-apple-aspen-config");
            response.setStatus(HttpServletResponse.SC_OK);
            OutputStream outputStream = response.getOutputStream();
            outputStream.write(mdmProfile);
            outputStream.close();
            String remarks = "MDM Profile Delivered for Apple Account Driven User Enrollment with template Token "
                    + templateToken + " encapiKey " + encapiKey;
            // The security log entry is written only after the profile bytes have been written and
            // the stream closed.
            SecurityOneLineLogger.log("ENROLLMENT", "MDM_PAYLOAD_DELIVERED_SUCCESSFULLY", remarks, Level.INFO);
        } catch (Exception ex) {
            // The exception message is joined to the pattern text, so any brace sequences in it
            // are also read as placeholders by the formatter.
            mdmEnrollmentLogger.log(Level.SEVERE, ex.getMessage()+". Exception Occured, Received encapiKey : {0}, templateToken : {1}",
                                    new Object[]{encapiKey,templateToken});
            mdmEnrollmentLogger.log(Level.SEVERE, "Exception Occured in" + this.getClass(), ex);
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
    }

    /**
     * Builds <server URL>/mdm/client/v0/enroll/accountdrivenuserenrollmentredirect/<hex>, where
     * hex encodes "templateToken=…&encapiKey=…"; for templateToken "ab" and encapiKey "k" the
     * 28-character string becomes 56 hex digits. The 401 with a WWW-Authenticate Bearer header of
     * method "apple-as-web" sends the device to that URL to sign in.
     */
    private void sendAuthenticateResponse(final HttpServletResponse httpServletResponse, String templateToken, String encapiKey) {
        try{
            UriBuilder uriBuilder = UriBuilder.fromUri(
                MDMApiFactoryProvider.getMDMUtilAPI().getServerURLOnTomcatPortForClientAuthSetup());
            uriBuilder.path("/mdm/client/v0/enroll");
            uriBuilder.path("accountdrivenuserenrollmentredirect");
            // getBytes uses the platform default charset, so non-ASCII values encode differently
            // from server to server.
            uriBuilder.path(Hex.encodeHexString(("templateToken=" + templateToken + 
                                                "&encapiKey=" + encapiKey).getBytes()));
            httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpServletResponse.setHeader("WWW-Authenticate", "Bearer method=\""
                + "apple-as-web" + "\", url=\"" + uriBuilder.build().toString() + "\"");
        }
        catch(Exception ex){
            // Errors are only logged, so the response may go out without the 401 status or the
            // challenge header.
            mdmEnrollmentLogger.log(Level.SEVERE,"Exception Occured while gettingADAuthEndpoint",ex);
        }
        
    }

    /**
     * Wraps the enrollment details in an ADUEWebViewSolicitation message, with the template token
     * stored under three key spellings and TEMPLATE_TYPE 13. AdminEnrollmentHandler processes it
     * along with the client IP and user agent, and the browser is redirected to the URL it returns
     * under AutherzationURL.
     */
    private void redirectToSelfEnrollADAuthPage(HttpServletRequest request,HttpServletResponse response, String templateToken, String encapiKey, String managedAppleId) throws Exception{
        JSONObject msgRequestJson = new JSONObject();
        JSONObject msgJson = new JSONObject();
        msgJson.put("isAccountDrivenUserEnrollment",true);
        msgJson.put("TemplateToken",templateToken);//NO I18N
        msgJson.put("TEMPLATE_TOKEN",templateToken);//NO I18N
        msgJson.put("TEMPLATE_TYPE",13);//NO I18N
        msgJson.put("templateToken",templateToken);
        msgJson.put("managedAppleId",managedAppleId);
        msgJson.put("encapiKey",encapiKey);
        msgRequestJson.put("Message",msgJson);
        msgRequestJson.put("MsgRequestType","ADUEWebViewSolicitation");//NO I18N
        SecurityRequestWrapper srw = MDMUtil.getInstance().getSecurityRequestWrapper(request);
        String ip = srw.getRemoteUserIPAddr();
        String userAgentStr = srw.getUserAgent().toString();
        msgJson = new AdminEnrollmentHandler().processMessage(ip,userAgentStr,msgRequestJson);
        // If the returned JSON lacks that key, get throws and doGet answers 403 instead of
        // redirecting.
        response.sendRedirect((String) msgJson.get("AutherzationURL"));
    }
}
