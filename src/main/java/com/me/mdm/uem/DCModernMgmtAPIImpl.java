/*
 * Handles the computer-side callbacks of modern management. computerListener dispatches by action:
 * each case finds or creates a DeviceForEnrollment row through getDeviceForEnrollment, sets fields
 * from the request and stores it with save. On the first save, save also creates the enrollment
 * request and its template link. The Mac case then builds a signed enrollment profile from that
 * request, and the Windows case stores the one-time password through setOtp. Errors are caught and
 * reported as false success flags rather than thrown.
 */
package com.me.mdm.uem;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.ios.payload.PayloadSigningFactory;
import com.me.dc.integration.mdm.mdmactions.ComputerAction;
import com.me.dc.integration.mdm.mdmactions.FeatureParamAction;
import com.me.dc.integration.mdm.mdmactions.InventoryAction;
import com.me.dc.integration.mdm.mdmactions.LicenseAction;
import com.me.dc.server.factory.DCModernMgmtAPI;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.enrollment.ios.IOSMobileConfigHandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The MDM side of modern management, that the computer side reports its computers to. Computers
 * waiting to enroll are kept in DeviceForEnrollment (one row per serial number or computer and
 * enrollment template type: 12 Mac, 31 Windows) with the status their agent reports, each with its
 * enrollment request (DeviceEnrollmentRequest, linked to the customer's enrollment template of
 * that type when there is one); a Windows computer's request gets the one-time password the agent
 * enrolls with (EnrollmentOTP).
 */
public class DCModernMgmtAPIImpl implements DCModernMgmtAPI {
    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtLogger");
    private static final int MAC_TEMPLATE = 12;
    private static final int WINDOWS_TEMPLATE = 31;

    public JSONObject computerListener(ComputerAction computerAction, JSONObject requestJson) {
        JSONObject response = new JSONObject();
        try {
            switch (computerAction) {
                // The template type comes from the request here rather than being fixed, so this
                // case serves both Mac and Windows rows keyed by serial number.
                case ADD_OR_UPDATE_STATUS:
                    // A missing CUSTOMER_ID or SERIAL_NUMBER does not fail: optLong and optString
                    // supply defaults, and the row is looked up and created under those defaults.
                    Row device = getDeviceForEnrollment(requestJson.optLong("CUSTOMER_ID"), requestJson.getInt("TEMPLATE_TYPE"), "SERIAL_NUMBER", requestJson.optString("SERIAL_NUMBER"));
                    // A blank or missing UDID leaves any stored UDID untouched.
                    if (requestJson.has("UDID") && !requestJson.optString("UDID").isEmpty()) {
                        device.set("UDID", requestJson.getString("UDID"));
                    }
                    device.set("STATUS", requestJson.getInt("STATUS"));
                    // ERROR_CODE is cleared to null when the report carries none, so an earlier
                    // error does not outlive a later status.
                    device.set("ERROR_CODE", requestJson.has("ERROR_CODE") ? requestJson.getInt("ERROR_CODE") : null);
                    // USER_NAME and DOMAIN_NETBIOS_NAME change together only when NAME is sent;
                    // opt then sets a missing domain to null.
                    if (requestJson.has("NAME")) {
                        device.set("USER_NAME", requestJson.get("NAME"));
                        device.set("DOMAIN_NETBIOS_NAME", requestJson.opt("DOMAIN_NETBIOS_NAME"));
                    }
                    save(device);
                    response.put("isSuccessfull", true);
                    break;
                case GET_MAC_MOBILE_CONFIG:
                    // Unlike the status case, getLong and getString throw when a key is missing,
                    // and the catch turns this into IS_SUCCESS false.
                    Row mac = getDeviceForEnrollment(requestJson.getLong("CUSTOMER_ID"), MAC_TEMPLATE, "SERIAL_NUMBER", requestJson.getString("SERIAL_NUMBER"));
                    mac.set("UDID", requestJson.optString("UDID"));
                    // The save has to come before the profile is generated: the profile needs
                    // ENROLLMENT_REQUEST_ID, which save creates for a new device and carries on
                    // the returned row.
                    mac = save(mac);
                    byte[] profile = new IOSMobileConfigHandler().generateMobileConfig((Long) mac.get("ENROLLMENT_REQUEST_ID"), -1, 0);
                    // The profile bytes are decoded as UTF-8 for the signer, and the signed bytes
                    // are Base64-encoded for the JSON response.
                    profile = PayloadSigningFactory.getEnrollmentSigning().signPayload(new String(profile, StandardCharsets.UTF_8));
                    response.put("MOBILE_CONFIG", Base64.getEncoder().encodeToString(profile));
                    response.put("IS_SUCCESS", true);
                    break;
                case MODERN_MGMT_CAPABLE_RESOURCE_MANAGED:
                    Iterator<String> keys = requestJson.keys();
                    while (keys.hasNext()) {
                        JSONObject details = requestJson.getJSONObject(keys.next());
                        Long customerId = details.getLong("CUSTOMER_ID");
                        Row windows = getDeviceForEnrollment(customerId, WINDOWS_TEMPLATE, "DC_RESOURCE_ID", details.getLong("RESOURCE_ID"));
                        windows.set("USER_NAME", details.opt("NAME"));
                        windows.set("DOMAIN_NETBIOS_NAME", details.opt("DOMAIN_NETBIOS_NAME"));
                        // Keeping the returned row gives a new computer its ENROLLMENT_REQUEST_ID
                        // for the password step below.
                        windows = save(windows);
                        if (details.has("otp")) {
                            setOtp((Long) windows.get("ENROLLMENT_REQUEST_ID"), details.getString("otp"), details.optBoolean("force_otp_regeneration", false));
                        }
                        // Overwritten on each entry, so when several customers appear the response
                        // names the last one iterated.
                        response.put("customer_id", customerId);
                    }
                    response.put("isSuccessfull", true);
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in the modern management computer listener, action " + computerAction, e);
            // Both keys are set because the cases report success under different names. In the
            // managed-resource case, computers saved before the failing entry stay saved.
            response.put("IS_SUCCESS", false);
            response.put("isSuccessfull", false);
        }
        return response;
    }

    /** No action of the feature parameters is named by any caller. */
    public JSONObject featureParamListener(FeatureParamAction featureParamAction, JSONObject requestJson) {
        return new JSONObject();
    }

    /** GET_USAGE_DETAILS: managedCount, the devices managed by MDM (ManagedDevice, MANAGED_STATUS 2). */
    public JSONObject licenseListener(LicenseAction licenseAction) {
        JSONObject response = new JSONObject();
        try {
            // licenseAction is not examined, and no customer criterion is added, so every call
            // counts managed devices across all customers.
            response.put("managedCount", DBUtil.getRecordActualCount("ManagedDevice", "RESOURCE_ID",
                    new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL)));
        } catch (Exception e) {
            // On failure the response simply lacks managedCount rather than holding zero.
            LOGGER.log(Level.WARNING, "Exception while counting the managed devices", e);
        }
        return response;
    }

    /** No action of the inventory is named by any caller. */
    public JSONObject inventoryActionListener(InventoryAction inventoryAction, JSONObject requestJson) {
        return new JSONObject();
    }

    /** The customer's device of the template type with the given key (a new row when none). */
    private Row getDeviceForEnrollment(Long customerId, int templateType, String keyColumn, Object key) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("DeviceForEnrollment", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DeviceForEnrollment", "TEMPLATE_TYPE"), templateType, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DeviceForEnrollment", keyColumn), key, QueryConstants.EQUAL));
        // When several rows match, getRow yields just one of them.
        Row row = DataAccess.get("DeviceForEnrollment", criteria).getRow("DeviceForEnrollment");
        if (row == null) {
            // A new row carries only the lookup fields and has no DEVICE_FOR_ENROLLMENT_ID, which
            // is how save knows to add it rather than update it.
            row = new Row("DeviceForEnrollment");
            row.set("CUSTOMER_ID", customerId);
            row.set("TEMPLATE_TYPE", templateType);
            row.set(keyColumn, key);
        }
        return row;
    }

    /** Stores the device, with a new enrollment request when it has none. */
    private Row save(Row device) throws Exception {
        device.set("UPDATED_TIME", System.currentTimeMillis());
        DataObject dataObject = new WritableDataObject();
        // A row loaded with a request id skips this block, so each device row gets its enrollment
        // request once.
        if (device.get("ENROLLMENT_REQUEST_ID") == null) {
            Integer templateType = (Integer) device.get("TEMPLATE_TYPE");
            DataObject requestDO = new WritableDataObject();
            Row request = new Row("DeviceEnrollmentRequest");
            request.set("UDID", device.get("UDID"));
            // Template 12 gives platform 1; 31, or any other type, gives 3.
            request.set("PLATFORM_TYPE", templateType == MAC_TEMPLATE ? 1 : 3);
            request.set("ENROLLMENT_TYPE", templateType);
            request.set("REQUEST_STATUS", 1);
            request.set("REQUESTED_TIME", System.currentTimeMillis());
            requestDO.addRow(request);
            // The request is added on its own first, so the database assigns
            // ENROLLMENT_REQUEST_ID, read back from requestDO, before the device row and the
            // template link refer to it.
            DataAccess.add(requestDO);
            Long requestId = (Long) requestDO.getFirstRow("DeviceEnrollmentRequest").get("ENROLLMENT_REQUEST_ID");
            device.set("ENROLLMENT_REQUEST_ID", requestId);
            Row template = DataAccess.get("EnrollmentTemplate", new Criteria(Column.getColumn("EnrollmentTemplate", "CUSTOMER_ID"), device.get("CUSTOMER_ID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE"), templateType, QueryConstants.EQUAL))).getRow("EnrollmentTemplate");
            // When the customer has no template of this type, the request is left without an
            // EnrollmentTemplateToRequest link.
            if (template != null) {
                Row templateToRequest = new Row("EnrollmentTemplateToRequest");
                templateToRequest.set("ENROLLMENT_REQUEST_ID", requestId);
                templateToRequest.set("TEMPLATE_ID", template.get("TEMPLATE_ID"));
                dataObject.addRow(templateToRequest);
            }
        }
        // A row never stored has no Long id, so it is added in one call together with any template
        // link. The row returned comes from the added data object and carries the generated
        // values.
        if (!(device.get("DEVICE_FOR_ENROLLMENT_ID") instanceof Long)) {
            dataObject.addRow(device);
            DataAccess.add(dataObject);
            return dataObject.getFirstRow("DeviceForEnrollment");
        }
        // An existing row is written by fetching its stored data object and updating the changed
        // row into it. Any new template link is added separately afterwards.
        DataObject existing = DataAccess.get("DeviceForEnrollment", new Criteria(Column.getColumn("DeviceForEnrollment", "DEVICE_FOR_ENROLLMENT_ID"), device.get("DEVICE_FOR_ENROLLMENT_ID"), QueryConstants.EQUAL));
        existing.updateRow(device);
        DataAccess.update(existing);
        if (!dataObject.isEmpty()) {
            DataAccess.add(dataObject);
        }
        return device;
    }

    /** The request's one-time password; an existing one is kept unless regeneration is forced. */
    private void setOtp(Long enrollmentRequestId, String otp, boolean forceRegeneration) throws Exception {
        DataObject dataObject = DataAccess.get("EnrollmentOTP", new Criteria(Column.getColumn("EnrollmentOTP", "ENROLLMENT_REQUEST_ID"), enrollmentRequestId, QueryConstants.EQUAL));
        Row row = dataObject.getRow("EnrollmentOTP");
        // An existing password with no forced regeneration changes nothing, not even
        // GENERATED_TIME.
        if (row != null && !forceRegeneration) {
            return;
        }
        boolean isNew = row == null;
        row = isNew ? new Row("EnrollmentOTP") : row;
        row.set("ENROLLMENT_REQUEST_ID", enrollmentRequestId);
        row.set("OTP_PASSWORD", otp);
        row.set("GENERATED_TIME", System.currentTimeMillis());
        // A new row is added to the fetched, empty data object; an existing row is updated in
        // place.
        if (isNew) {
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }
}
