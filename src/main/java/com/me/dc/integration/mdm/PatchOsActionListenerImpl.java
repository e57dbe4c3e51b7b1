/*
 * Records OS-update responses relayed from the MDM side into the patch response table, with one
 * method per response kind. Both methods map the incoming device id to a resource id, build a
 * parameter map tagged with a response type, and pass it to the shared table writer. They then
 * report the outcome in a JSON object with a success flag. The schedule handler also keeps a
 * running failure count and last-posted date in patch DB parameters whenever the reported status
 * is not Acknowledged. Exceptions are caught and logged rather than thrown, so callers get a JSON
 * object back.
 */
package com.me.dc.integration.mdm;

import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.server.uem.UEMDeviceHandler;
import com.me.uems.patch_mgmt.deployment.modern_mgmt.util.MacMDMPatchUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PatchOsActionListenerImpl {

    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtLogger");

    /**
     * Returns an empty object when the device id maps to no resource or when the table writer
     * reports no update. Success is true only after a confirmed write, and false when any step
     * throws.
     */
    public JSONObject postScheduleOsUpdateResponse(JSONObject request) {

        JSONObject response = new JSONObject();
        try {

            LOGGER.log(Level.INFO, "postScheduleOsUpdateResponse function started to execute in DC Side");

            Long deviceId = request.getLong("deviceId");
            Long resourceId = UEMDeviceHandler.getResourceIdFromDeviceId(deviceId);

            if (resourceId != null) {

                // PatchId is read as a string and parsed. expiryTime is taken through toString, so
                // it may arrive as a number or as a numeric string. A non-numeric value in either
                // throws and lands in the catch.
                Long patchId = Long.valueOf(request.getString("PatchId"));
                Long expiryTime = Long.valueOf(request.get("expiryTime").toString());

                // add or update mdm patch response table with resourceId, patchId, expiryTime
                HashMap map = new HashMap();
                map.put("resourceId", resourceId);
                map.put("patchId", patchId);
                map.put("expiryTime", expiryTime);
                // The whole request JSON is stored alongside the extracted keys.
                map.put("response", request);
                map.put("type", PatchConstants.scheduleOSUpdateResponse);

                Boolean isValueUpdated = MacMDMPatchUtil.getInstance().addorUpdateMDMPatchResponseTable(map);

                if (isValueUpdated) {
                    LOGGER.log(Level.INFO, "scheduleOSUpdate response added to DB Successfully for resourceId:" + resourceId + "  patchid:"
                        + patchId + " expiryTime" + expiryTime);
                    response.put("success", Boolean.TRUE);
                }

                // Status is read after the table write. A missing Status therefore leaves the row
                // written but turns the returned success flag to false through the catch, which
                // overwrites the earlier true.
                String status = request.getString("Status");
                if (!status.equals("Acknowledged")) {

                    int failureCount = 0;
                    // The counter is read, incremented and written back. A missing parameter
                    // starts from 0, so a stored "4" becomes "5" and nothing stored becomes "1". A
                    // non-numeric stored value throws before anything is written.
                    String failureCountStr = PatchUtil.getInstance().getPatchDBParameter("CURRENT_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM");
                    if (failureCountStr != null) {
                        failureCount = Integer.parseInt(failureCountStr);
                    }

                    failureCount++;

                    PatchUtil.getInstance().setPatchDBParam("CURRENT_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM", String.valueOf(failureCount));

                    // The date uses the server's default time zone, in zero-padded yyyy-MM-dd
                    // form.
                    LocalDate currentDate = LocalDate.now();
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                    String lastPostedDate = currentDate.format(formatter);

                    PatchUtil.getInstance().setPatchDBParam("PATCH_DEPLOY_FAILURE_BY_MDM_LAST_POSTED_ON", lastPostedDate);
                }
            }
        } catch (Exception e) {
            // The nested try guards the put itself, so a failure there cannot escape the handler.
            try {
                response.put("success", Boolean.FALSE);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "error while posting status update ", ex);
            }

            LOGGER.log(Level.WARNING, "error while posting status update ", e);
        }
        return response;
    }

    /**
     * Follows the same flow as the schedule handler, but with no patch id and no failure counting.
     * An unknown device yields an empty object.
     */
    public JSONObject postOsUpdateStatusResponse(JSONObject request) {

        JSONObject response = new JSONObject();
        try {

            LOGGER.log(Level.INFO, "postOsUpdateStatusResponse function started to execute in DC Side");

            Long deviceId = request.getLong("deviceId");
            Long resourceId = UEMDeviceHandler.getResourceIdFromDeviceId(deviceId);

            if (resourceId != null) {
                Long expiryTime = Long.valueOf(request.get("expiryTime").toString());

                // add or update mdm patch response table with resourceId, expiryTime
                HashMap map = new HashMap();
                map.put("resourceId", resourceId);
                map.put("expiryTime", expiryTime);
                map.put("type", PatchConstants.osUpdateResponse);
                map.put("response", request);

                Boolean isValueUpdated = MacMDMPatchUtil.getInstance().addorUpdateMDMPatchResponseTable(map);
                if (isValueUpdated) {
                    LOGGER.log(Level.INFO,
                        "OSUpdate response added to DB Successfully for resourceId:" + resourceId + " expiryTime:" + expiryTime);
                    response.put("success", Boolean.TRUE);
                }
            }

        } catch (Exception e) {
            try {
                response.put("success", Boolean.FALSE);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "error while posting status update ", ex);
            }
            LOGGER.log(Level.WARNING, "error while posting status update ", e);
        }
        return response;
    }
}
