/*
 * Handles a queued Authenticate check-in. It reads the enrollment request ID, customer ID, UDID
 * and request time from the params. It then stores the UDID on the enrollment request and passes
 * the customer ID to the message handler under the "NO_DEVICE_ENROLLED" key. Any exception is
 * logged at SEVERE and swallowed, and the method returns null either way.
 */
package com.me.mdm.server.enrollment.checkin;

import com.adventnet.sym.server.mdm.message.MDMMessageHandler;
import com.me.mdm.server.command.CommandResponseProcessor;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AuthenticateProcessor implements CommandResponseProcessor.QueuedResponseProcessor {
    @Override
    public JSONObject processQueuedCommand(JSONObject params) {
        Logger.getLogger("MDMLogger").log(Level.INFO, "inside AuthenticateProcessor.processQueuedCommand()");
        String messageType = "Authenticate";
        try {
            final JSONObject jsonObject = params.getJSONObject("hashPlist");
            final HashMap hashPlist = (HashMap) jsonObject.toMap();
            final String erid = params.getString("ENROLLMENT_REQUEST_ID");
            // A non-numeric ID throws NumberFormatException here, which jumps to the catch, so
            // neither update below runs.
            Long enrollmentRequestId =  Long.parseLong(erid);
            final Long customerId = params.getLong("CUSTOMER_ID");
            final String udid = params.getString("UDID");
            // The cast needs reqTime stored as a Long. An Integer value throws ClassCastException,
            // and a missing key makes get throw.
            final Long reqTime = (Long) params.get("reqTime");
            Logger.getLogger("MDMLogger").log(Level.INFO, "AuthenticateProcessor.processQueuedCommand():- enrollmentRequestId={0}, customerID={1}, udid={2}, reqTime={3}", new Object[]{erid, customerId, udid, reqTime});
            if (enrollmentRequestId != null) {
                JSONObject enrollmentProps = new JSONObject();
                enrollmentProps.put("UDID", udid);
                MDMEnrollmentRequestHandler.getInstance().updateEnrollmentRequestProperties(enrollmentRequestId, enrollmentProps);
            }
            // Reached only when every step above succeeded.
            MDMMessageHandler.getInstance().messageAction("NO_DEVICE_ENROLLED", customerId);
        } catch (final Exception e) {
            Logger.getLogger("MDMLogger").log(Level.SEVERE, "Exception while AuthenticateProcessor request queue", e);
        }
        return null;
    }
}
