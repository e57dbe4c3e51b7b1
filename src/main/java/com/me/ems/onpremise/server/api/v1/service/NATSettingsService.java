/*
 * Serves NAT settings for a REST layer: it reads the stored NAT port details, validates a proposed
 * NAT address, checks a public secondary server against that address, reports whether NAT is
 * configured and saves new settings. Each method hands the work to the NATHandler singleton or to
 * the NAT settings API handler from ApiFactoryProvider, and turns failures into an APIException
 * that carries an error code and a message key. Address validation calls isNATUpdateSafe and
 * gathers several message keys in one map, then raises a single error. Saving checks port
 * availability, then saves, then notifies the NAT-changed listeners, in that order.
 */
package com.me.ems.onpremise.server.api.v1.service;

import com.me.devicemanagement.framework.webclient.settings.SettingsUtil;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.license.LicenseUtil;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.settings.nat.NATObject;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.security.securitysettings.SecuritySettingsUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class NATSettingsService{
    private static java.util.logging.Logger logger = Logger.getLogger(NATSettingsService.class.getName());
    
    /**
     * NATHandler fills the map with the stored NAT values, then the API handler builds the
     * response from it; any failure, including a returned map that is not a HashMap, becomes
     * BAD_REQUEST NAT70800.
     */
    public Map getNATSettings() throws APIException {
        HashMap natPortDetails = new HashMap();
        HashMap responseMap = new HashMap();
        try {
            natPortDetails = NATHandler.getInstance().setNATvaluesInForm(natPortDetails);
            responseMap = (HashMap) ApiFactoryProvider.getNATSettingsAPIHandler().getNATPortDetails(natPortDetails);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting the NAT details.", ex);
            throw new APIException(Response.Status.BAD_REQUEST, "NAT70800", "dc.admin.server.nat.get_details_failed");
        }
        return responseMap;
    }
    
    /**
     * Copies the camelCase request keys to the upper-case keys kept in NATObject.natPorts; a
     * missing request key is stored as null. The handler's string is returned as is and the caller
     * decides what it means.
     */
    public String isNATUpdateSafe(String natAddress, Map natDetails) throws APIException {
        try {
            NATObject nat = new NATObject();
            HashMap natPort = new HashMap();
            nat.givenNATAddress = natAddress;
            natPort.put("NAT_CHAT_PORT", natDetails.get("natChatPort"));
            natPort.put("NAT_HTTPS_PORT", natDetails.get("natHttpsPort"));
            natPort.put("NAT_NS_PORT", natDetails.get("natNsPort"));
            natPort.put("NAT_RDS_HTTPS_PORT", natDetails.get("natRdsHttpsPort"));
            nat.natPorts = natPort;
            String result = NATHandler.getInstance().checkIsNATUpdateSafe(nat);
            return result;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while Nat Update Safe check details.", ex);
            throw ex;
        }
    }
    
    /**
     * Gathers message keys in insertion order so that several problems go back together under
     * NAT70804; returns 202 only when the map stays empty and no error is thrown.
     */
    public int getNatAddressValidationStatus(String natAddress, Map natDetails) throws APIException{
        Map errorCodeMsgMap = new LinkedHashMap();
        String errorCode = "NAT70804";
        try {
            try {
                try {
                    InetAddress inetAddress = InetAddress.getByName(natAddress);
                    // An address that does not answer within 5000 ms and one that cannot be
                    // resolved both add the same invalid key, which the map holds only once.
                    if (!inetAddress.isReachable(5000)) {
                        errorCodeMsgMap.put("ems.admin.server.nat.address.invalid", null);
                    }
                } catch (UnknownHostException uhe) {
                    errorCodeMsgMap.put("ems.admin.server.nat.address.invalid", null);
                    logger.log(Level.INFO, "validateNatAddress(): unable to reach the natAddress",uhe);
                }
                String serverType = (String) natDetails.get("natType");
                // A missing natType gives a NullPointerException here, which the outer catch
                // reports as GENERIC0005.
                if (serverType.equalsIgnoreCase("public")) {
                    // A public address is rejected if it equals this host's name or canonical
                    // name, or if it is an IP literal that isValidPublicIP rejects; any other host
                    // name skips the IP test.
                    if (InetAddress.getLocalHost().getHostName().equalsIgnoreCase(natAddress) || InetAddress.getLocalHost().getCanonicalHostName().equalsIgnoreCase(natAddress) || (NATHandler.getInstance().isIP(natAddress) && !NATHandler.getInstance().isValidPublicIP(natAddress))) {
                        errorCodeMsgMap.put("ems.admin.server.nat.public_address_invalid", null);
                    }
                }
            } 
            catch (IOException ioe) {
                logger.log(Level.SEVERE, "validateNatAddress(): Exception while validating the natAddress", ioe);
            }
            // Any managed endpoint adds not_safe. If the result below is update_not_safe as well,
            // the same key is added again, so three endpoints plus update_not_safe still leave one
            // entry.
            int manageDevicesCount = LicenseUtil.getManagedEndpoints();
            if (manageDevicesCount > 0) {
                errorCodeMsgMap.put("dc.admin.server.nat.not_safe", null);
            }
            String result = isNATUpdateSafe(natAddress, natDetails);
            if (!result.equals("update_safe")) {
                if (result.equals("update_not_safe")) {
                    errorCodeMsgMap.put("dc.admin.server.nat.not_safe", null);
                } else {
                    // Any result other than the two known values is thrown at once with the result
                    // as an argument, and the keys gathered so far are dropped.
                    throw new APIException(Response.Status.BAD_REQUEST, "NAT70803", "dc.admin.server.nat.SSL_hostname_mismatch",result);
                }
            }
            if(errorCodeMsgMap.size() > 0){
                throw new APIException(Response.Status.BAD_REQUEST, errorCode, errorCodeMsgMap);
            }
        } catch (APIException apiException) {
            logger.log(Level.SEVERE, "Exception while validating the NAT Address with error Code = " + apiException.getErrorCode(), apiException);
            throw apiException;
        } catch (Exception ex) {
            // Any other failure is reported as a generic internal error
            logger.log(Level.SEVERE, "Exception while validating the NAT Address", ex);
            throw new APIException("GENERIC0005", "ems.rest.api.internal_error");
        }
        return Response.Status.ACCEPTED.getStatusCode();
    }
    
        /**
         * Returns true only when the secondary server is public and its IP does not match the
         * given address.
         */
        public boolean isSecondaryMatchWithNAT(String natAddress) throws APIException {
        try {
            NATObject nat = new NATObject();
            nat.givenNATAddress = natAddress;
            boolean isSecPublic =  NATHandler.getInstance().isSecondaryPublic();
            if(isSecPublic){
                if(NATHandler.getInstance().isSecondaryIPMismatchWithNatAddress(nat.givenNATAddress)){
                    return true;
                }        
            }
            return false;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while Nat seconder check details.", ex);
            throw new APIException("GENERIC0005", "ems.rest.api.internal_error");

        }
    }
    
    public Map isNATConfigured() {
        Map natDetails = new HashMap();
        natDetails.put("isNATConfigured",SettingsUtil.isNATConfigured());
        return natDetails;
    }
    
     /**
      * The port check must run first because its output map is what gets saved; the listeners
      * receive the saved NATObject.
      */
     public Response saveNATSettings(Map natDetails) throws APIException {
        HashMap resultMap = new HashMap();
        HashMap natPort = null;
        try{
            natPort = (HashMap) ApiFactoryProvider.getNATSettingsAPIHandler().checkPortAvailability(natDetails);
            NATObject nat = NATHandler.getInstance().saveNATsettings(natPort);
            String statusOnSavingNATdetails = nat.statusOnSavingNATdetails;
            NATHandler.getInstance().invokeNATChangedListeners(nat);
            resultMap.put("status",statusOnSavingNATdetails);
            resultMap.put("securityAdvisoryCode",SecuritySettingsUtil.getInstance().getSecurityAdvisoryCodeAfterSavedNatSetting());
        } catch (APIException ex) {
            logger.log(Level.SEVERE, "Exception while saving the nat details..", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while saving the nat details..", ex);
            throw new APIException(Response.Status.BAD_REQUEST, "NAT70801", "dc.admin.server.nat.save_details_failed");
        }   
        // Returns 201 with the save status and the security advisory code in the body.
        return Response.status(Response.Status.CREATED).entity(resultMap).build();
    }
    
}
