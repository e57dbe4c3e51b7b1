package com.adventnet.sym.webclient.mdm;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The check-in endpoint of Apple devices (the profile's CheckInURL, ?erid=): each message
 * (Authenticate, TokenUpdate, CheckOut, DeclarativeManagement ...) is queued on mdm-data as it
 * came, for its processor; the answer is empty.
 */
public class IOSCheckinServlet extends IOSServerServlet {

    private static final Logger LOGGER = Logger.getLogger("MDMCheckinLogger");

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            HashMap hashPlist = getDeviceMessage(request);
            if (hashPlist == null) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            LOGGER.log(Level.INFO, "Check-in {0} of {1} (request {2})", new Object[]{hashPlist.get("MessageType"), hashPlist.get("UDID"), request.getParameter("erid")});
            addToQueue(getCustomerId(request), (String) hashPlist.get("UDID"), request.getParameter("erid"), new JSONObject(hashPlist).toString(), CHECKIN_DATA);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while queueing the device's check-in", ex);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
