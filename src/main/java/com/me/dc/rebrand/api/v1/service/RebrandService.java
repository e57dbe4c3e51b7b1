/*
 * Handles rebranding settings: it turns request parameters and uploaded logos into a map, saves
 * that map through the agent DAO and the factory-supplied rebrand save API, reads stored details
 * back with column-style keys renamed to camelCase, resets branding, and streams stored logo
 * images. The methods share no state beyond two helper objects created per instance;
 * validateCustomer and setUserDetails are static. The reset methods read loginName and customerID
 * from the map they receive, which setUserDetails and getRebrandDetailsFromRequest can fill.
 * Failures are logged and rethrown as DCAPIException, and an existing DCAPIException keeps its own
 * status and error code.
 */
package com.me.dc.rebrand.api.v1.service;

import com.adventnet.iam.security.UploadedFileItem;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.msp.core.CustomerUtil;
import com.me.dc.rebrand.core.RebrandDAOUtil;
import com.me.dc.rebrand.core.RebrandSaveAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.rebrand.core.RebrandUtil;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class RebrandService {

    /**
     * Output goes to the logger named AdminLogger, which is shared by every instance.
     */
    private static Logger logger = Logger.getLogger("AdminLogger");
    RebrandDAOUtil rebrandDAOUtil = new RebrandDAOUtil();
    CustomerUtil customerUtil = new CustomerUtil();


    /**
     * Agent branding is saved before the enterprise branding, so an exception from the agent save
     * means the save API is never called. The result is true when either save reports success, so
     * true does not mean both succeeded.
     */
    public boolean saveEnterprise(Map rebrandDetails) throws DCAPIException {
        boolean saveStatus = false,agentSaveStatus = false;
        try {
            agentSaveStatus = rebrandDAOUtil.saveAgentRebranding(rebrandDetails);
            RebrandSaveAPI rebrandSaveAPI = DCApiFactoryProvider.getRebrandSaveAPI();
            saveStatus = rebrandSaveAPI.save(rebrandDetails);
            // Example: agent save false and enterprise save true gives true; only false and false
            // gives false.
            return saveStatus || agentSaveStatus;
        }  catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught while saving Rebrand Enterprise", ex);
            // Rethrowing keeps the status and code of an error raised below; any other exception
            // becomes INTERNAL_SERVER_ERROR with REBRAND_APPLY_FAILED.
            if (ex instanceof DCAPIException) {
                throw (DCAPIException) ex;
            }
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.REBRAND_APPLY_FAILED, "dc.admin.rebranding.apply_failed");
        }
    }

    /**
     * The map from the save API is renamed in place by extractData, so callers get camelCase keys
     * and no entries with null values.
     */
    public Map getRebrandDetails() throws DCAPIException {
        Map rebrandDetails;
        try {
            RebrandSaveAPI rebrandSaveAPI = DCApiFactoryProvider.getRebrandSaveAPI();
            rebrandDetails = rebrandSaveAPI.getRebrandDetails();
            extractData(rebrandDetails);
            return rebrandDetails;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught while Retreiving Rebrand Details ", ex);
            if (ex instanceof DCAPIException) {
                throw (DCAPIException) ex;
            }
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.admin.rebranding.get_details_failed");
        }
    }


    /**
     * Insertion order is kept: customerID first when given, then request parameters, then the two
     * logo items. A request with no parameters and neither logo is rejected with
     * PRECONDITION_FAILED.
     */
    public Map getRebrandDetailsFromRequest(Long customerID, HttpServletRequest request) throws DCAPIException {
        Map rebrandDetails = new LinkedHashMap();
        if (customerID != null) {
            rebrandDetails.put("customerID", customerID);
        }
        try {
            UploadedFileItem dcLogo= WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFileItem(request, "dcLogo");
            UploadedFileItem agentLogo= WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFileItem(request, "agentLogo");
            Map details = request.getParameterMap();
            Set set = details.keySet();
            if(set.isEmpty() && (dcLogo == null && agentLogo == null)){
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.REBRAND_PARAM_MISSING, "dc.admin.rebranding.insufficient_data");
            }
            for (Object parameter : set) {
                // Servlet parameter maps hold String arrays, and only the first value is kept; for
                // example color=a&color=b stores "a".
                rebrandDetails.put(parameter, ((String[]) details.get(parameter))[0]);
            }

            if (dcLogo != null) {
                rebrandDetails.put("dcLogo", dcLogo);
            }
            if (agentLogo != null) {
                rebrandDetails.put("agentLogo", agentLogo);
            }

            return rebrandDetails;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught while Extracting Rebranding Details From Request ", ex);
            if (ex instanceof DCAPIException) {
                // The insufficient-data error thrown above passes through unchanged. Any other
                // exception, such as one from reading the uploaded files, is reported with the
                // same PRECONDITION_FAILED and REBRAND_PARAM_MISSING.
                throw ex;
            }
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.REBRAND_PARAM_MISSING, "dc.admin.rebranding.insufficient_data");
        }
    }

    public boolean saveAgentMsp(Map rebrandDetails) throws DCAPIException {
        // The agent DAO is called directly, so its exceptions are neither logged nor wrapped here.
        return rebrandDAOUtil.saveAgentRebranding(rebrandDetails);
    }

    /**
     * The save API receives the map with its camelCase keys. constructData then renames the
     * address fields to uppercase keys in the caller's map before RebrandUtil receives it, so the
     * two calls must stay in this order. The result is true if either call succeeds.
     */
    public boolean saveWebConsoleMSP(Map rebrandDetails) throws DCAPIException {
        try {
            RebrandSaveAPI rebrandSaveAPI = DCApiFactoryProvider.getRebrandSaveAPI();
            boolean webconsoleSaveStatus = rebrandSaveAPI.saveWebconsoleMSP(rebrandDetails);
            constructData(rebrandDetails);
            boolean rebrandCommDetailsStatus = RebrandUtil.setRebrandCommDetails(rebrandDetails);
            return webconsoleSaveStatus || rebrandCommDetailsStatus;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught while saving Msp Webconsole MSP Details ", ex);
            if (ex instanceof DCAPIException) {
                throw (DCAPIException) ex;
            }
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.REBRAND_APPLY_FAILED, "dc.admin.rebranding.apply_failed");
        }
    }

    /**
     * In demo mode nothing is reset and false is returned without an error. Otherwise the reset
     * runs, event 121 is recorded and true is returned. Any exception, including one from the demo
     * check, becomes REBRAND_RESET_WEBCONSOLE_ERROR.
     */
    public boolean resetRebrandWebconsole(Map rebrandDetails) throws DCAPIException {
        boolean resetStatus = false;
        try {
            if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                rebrandDAOUtil.resetRebrand();
                // The user name comes from the loginName entry; if that key is missing, null is
                // passed as the user argument.
                DCEventLogUtil.getInstance().addEvent(121, (String) rebrandDetails.get("loginName"), null, "dc.admin.reset.rebranding.webconsole", null, false);
                resetStatus = true;

            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while resetting rebrand webconsole ", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.REBRAND_RESET_WEBCONSOLE_ERROR, "dc.admin.reset.rebranding.failed");
        }
        return resetStatus;
    }

    public boolean resetRebrandAgent(HttpServletRequest request, Map rebrandDetails) throws DCAPIException {
        boolean resetStatus = false;
        // The webapps context path is added to the caller's map before the try block, so it is set
        // even in demo mode, and a failure here is not wrapped.
        rebrandDetails.put("path", DMWebClientCommonUtil.getWebappsContextPath(request));
        try {
            if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                    rebrandDAOUtil.resetRebrandAgent(rebrandDetails);
                    // customerID must be stored as a Long; a String value, for example one taken
                    // from a request parameter, fails the cast and is reported as
                    // REBRAND_RESET_AGENT_ERROR.
                    String customerName = CustomerInfoUtil.getInstance().getCustomerName((Long) rebrandDetails.get("customerID"));
                    DCEventLogUtil.getInstance().addEvent(121, (String) rebrandDetails.get("loginName"), null, "dc.admin.reset.rebranding.msp_agent", customerName, false, (Long) rebrandDetails.get("customerID"));
                    resetStatus = true;
            }
        } catch (Exception e) {
             logger.log(Level.WARNING, "Exception while resetting rebrand for agent", e);
             throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.REBRAND_RESET_AGENT_ERROR, "dc.admin.reset.rebranding.failed");
        }
        return resetStatus;
    }

    /**
     * Each remove returns null for an absent key, so put first stores null under the uppercase
     * name, and the final removeIf drops those entries along with any other null-valued ones. For
     * example, {city=X, fax=null} becomes {CITY=X}.
     */
    private void constructData(Map<Object, Object> rebrandDetails) {
        rebrandDetails.put("DOOR_NO", rebrandDetails.remove("doorNo"));
        rebrandDetails.put("STREET", rebrandDetails.remove("street"));
        rebrandDetails.put("LANDMARK", rebrandDetails.remove("landmark"));
        rebrandDetails.put("CITY", rebrandDetails.remove("city"));
        rebrandDetails.put("POSTALCODE", rebrandDetails.remove("postalCode"));
        rebrandDetails.put("STATE", rebrandDetails.remove("state"));
        rebrandDetails.put("COUNTRY", rebrandDetails.remove("country"));
        rebrandDetails.put("LANDLINE", rebrandDetails.remove("landline"));
        rebrandDetails.put("FAX", rebrandDetails.remove("fax"));
        rebrandDetails.put("EMAIL", rebrandDetails.remove("email"));
        rebrandDetails.entrySet().removeIf(entry -> (null == entry.getValue()));
    }

    /**
     * Does the reverse of constructData for the address keys, then renames the fields of each
     * entry in customerList. Those entries are cast to Map and changed in place, so the caller's
     * nested maps change as well.
     */
    private void extractData(Map<Object, Object> rebrandDetails) {
        rebrandDetails.put("doorNo", rebrandDetails.remove("DOOR_NO"));
        rebrandDetails.put("street", rebrandDetails.remove("STREET"));
        rebrandDetails.put("landmark", rebrandDetails.remove("LANDMARK"));
        rebrandDetails.put("city", rebrandDetails.remove("CITY"));
        rebrandDetails.put("postalCode", rebrandDetails.remove("POSTALCODE"));
        rebrandDetails.put("state", rebrandDetails.remove("STATE"));
        rebrandDetails.put("country", rebrandDetails.remove("COUNTRY"));
        rebrandDetails.put("landline", rebrandDetails.remove("LANDLINE"));
        rebrandDetails.put("fax", rebrandDetails.remove("FAX"));
        rebrandDetails.put("email", rebrandDetails.remove("EMAIL"));
        if(rebrandDetails.get("customerList")!=null){
            List customerList = (List) rebrandDetails.get("customerList");
            for (int i = 0; i < customerList.size(); i++) {
                Map<Object, Object> customerDetails = (Map) customerList.get(i);
                customerDetails.put("customerID", customerDetails.remove("CUSTOMER_ID"));
                customerDetails.put("customerName", customerDetails.remove("CUSTOMER_NAME"));
                customerDetails.put("brandText", customerDetails.remove("BRAND_TEXT"));
                customerDetails.put("agentLogoPath", customerDetails.remove("ICON_PATH"));
                customerDetails.put("isRebranded", customerDetails.remove("IS_REBRANDED")); //No I18N
                customerDetails.put("modifiedTime", customerDetails.remove("MODIFIEDTIME")); //No I18N
                // Null removal runs per customer map, so a customer without a brand text simply
                // has no brandText key.
                customerDetails.entrySet().removeIf(entry -> (null == entry.getValue()));
            }
        }

        // Removes the null placeholders left by absent uppercase keys, and any null values that
        // came from the save API.
        rebrandDetails.entrySet().removeIf(entry -> (null == entry.getValue()));
    }
    /**
     * When the server is not MSP, the default customer is used unless an explicit id is given. An
     * empty string or "all", in any case, keeps that default. Example: MSP with "all" leaves null
     * and gets BAD_REQUEST naming the X-Customer header; non-MSP with "all" returns the default
     * customer.
     */
    public static Long validateCustomer(String customerIdStr) throws DCAPIException {
        Long customerID = null;
        if (!com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP()) {
            customerID = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getDefaultCustomer();
        }
        if (customerIdStr != null && !customerIdStr.isEmpty() && !customerIdStr.equalsIgnoreCase("all")) {
            // A non-numeric id throws NumberFormatException, which is not converted to
            // DCAPIException here.
            customerID = Long.parseLong(customerIdStr);
        }
        if (customerID == null) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.rest.api_header_missing", new String[] {"X-Customer"});
        }
        return customerID;
    }

    /**
     * The principal must be a DCUser; another principal type fails the cast. Both login id and
     * name are required, otherwise the request is rejected as UNAUTHORIZED.
     */
    public static void setUserDetails(SecurityContext securityContext, Map credentialDetails) throws DCAPIException {
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        Long loginID = dcUser != null ? dcUser.getLoginID() : null;
        String loginName = dcUser != null ? dcUser.getName() : null;
        if (loginID == null || loginName == null) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.NO_CONTENT, "dc.rest.api_service_not_found");
        }
        credentialDetails.put("loginID", loginID);
        credentialDetails.put("loginName", loginName);
    }

    /**
     * The stored logo path is appended to the client data parent directory by plain string
     * concatenation, decoded with ImageIO and re-encoded as PNG into a 200 response body. If
     * ImageIO cannot decode the file it returns null and the write throws, so an unreadable image
     * is reported through the catch like any other failure.
     */
    public Response getRebrandImage(Long customerID) throws DCAPIException{
        try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream()){
            String imagePath = customerUtil.getCustomerLogoPath(customerID);
            imagePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + imagePath;
            BufferedImage readImage;
            // The inner try closes the file stream as soon as decoding finishes, before encoding
            // starts.
            try (InputStream imageStream = ApiFactoryProvider.getFileAccessAPI().readFile(imagePath)) {
                readImage = ImageIO.read(imageStream);
            }
            ImageIO.write(readImage, "png", outputStream);
            byte[] bytes = outputStream.toByteArray();
            return Response.ok(bytes).build();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the rebrand image", e);
            // Only the exception message goes to the client; the full stack trace stays in the
            // log.
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Works like getRebrandImage, but takes the path from the rebrandedAgentLogo entry of the
     * agent logo details and re-encodes the image as GIF.
     */
    public Response getRebrandAgentImage(Long customerID) throws DCAPIException{
        try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream()){
            String imagePath =(String)customerUtil.getAgentLogoDetails(customerID).get("rebrandedAgentLogo");
            imagePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + imagePath;
            BufferedImage readImage;
            try (InputStream imageStream = ApiFactoryProvider.getFileAccessAPI().readFile(imagePath)) {
                readImage = ImageIO.read(imageStream);
            }
            // The image is always re-encoded as GIF, whatever format the stored file uses.
            ImageIO.write(readImage, "gif", outputStream);
            byte[] bytes = outputStream.toByteArray();
            return Response.ok(bytes).build();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the rebrand agent image", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }
}
