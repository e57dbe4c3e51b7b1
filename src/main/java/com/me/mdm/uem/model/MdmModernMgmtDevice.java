package com.me.mdm.uem.model;

import org.json.JSONObject;

/**
 * A device that a computer under modern management enrolled as: the MDM device (RESOURCE_ID,
 * UDID, PLATFORM_TYPE, MANAGED_STATUS), the computer it is (DC_RESOURCE_ID, SERIAL_NUMBER,
 * CUSTOMER_ID) and the status of its modern management app (MODERN_APP_STATUS).
 */
public class MdmModernMgmtDevice {
    private final JSONObject details;

    public MdmModernMgmtDevice(JSONObject details) {
        this.details = details;
    }

    public JSONObject asJson() {
        return new JSONObject(details.toString());
    }

    public boolean equals(Object other) {
        return other instanceof MdmModernMgmtDevice && details.opt("RESOURCE_ID") != null
                && details.opt("RESOURCE_ID").equals(((MdmModernMgmtDevice) other).details.opt("RESOURCE_ID"));
    }

    public int hashCode() {
        return String.valueOf(details.opt("RESOURCE_ID")).hashCode();
    }
}
