/*
 * Reads the device UDID from a plist request body by sanitizing the XML, parsing it into a map and
 * reconciling its UDID entry with the "udid" query parameter through the inherited validateUDID.
 */
package com.me.mdm.webclient.filter;

import com.adventnet.sym.server.mdm.PlistWrapper;
import com.me.mdm.agent.handlers.DeviceRequest;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class PlistAuthenticationHandler extends MDMDeviceUnifiedAuthenticationHandler {

    @Override
    public String extractUDID(HttpServletRequest request, DeviceRequest devicerequest) throws Exception {
        String paramUDID = request.getParameter("udid");
        String sUDID = null;
        // An empty body skips parsing, so the method returns null.
        if (!((String) devicerequest.deviceRequestData).isEmpty()) {
            String strData = AuthenticationHandlerUtil.sanitizeXML((String) devicerequest.deviceRequestData);
            HashMap hashPlist = PlistWrapper.getInstance().getHashFromPlist(strData);
            String bodyUDID = (String) hashPlist.get("UDID");
            sUDID = validateUDID(paramUDID, bodyUDID);
        }
        return sUDID;
    }
}
