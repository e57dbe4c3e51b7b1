/*
 * Builds the inventory JSON for one device by layering hardware, OS, battery, memory and storage
 * fields over the JSON of a wrapped DeviceInfoModel. Callers set fields directly, or set the four
 * memory and storage strings from a JSON object through setMemoryEvents. setDeviceInfoModel must
 * be called before toJSON, which starts from that wrapped model's output. Although the class
 * extends DeviceInfoModel, toJSON reads the wrapped instance, not the inherited part of this
 * object.
 */
package com.me.mdm.googlemgmt.Model;

import com.adventnet.i18n.I18N;
import com.me.mdm.agent.Model.DeviceInfoModel;

import org.json.JSONObject;

public class DeviceDetailsInvModel extends DeviceInfoModel {
    /**
     * Kept apart from the inherited DeviceInfoModel state. It must be set before toJSON, which
     * calls it directly and would otherwise throw NullPointerException.
     */
    DeviceInfoModel deviceInfoModel;
    private String udid;
    private String processorType;
    private String buildVersion;
    private String osName;
    private String availableRam;
    private String availableDeviceCapacity;
    private String externalCapacity;
    private String availableExternalCapacity;
    private String batteryLevel;
    private int processorCount = 0;
    private int modelType;
    private float totalRam = 0.0f;
    private float deviceCapacity = 0.0f;
    private float usedDeviceSpace = 0.0f;

    public DeviceDetailsInvModel() {
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getProcessorType() {
        // Falls back to the localized dc.common.UNKNOWN message, fetched with no format arguments,
        // so an unset value is replaced by that message rather than null.
        return this.processorType != null ? this.processorType : I18N.getMsg("dc.common.UNKNOWN", new Object[0]);
    }

    public void setProcessorType(String processorType) {
        this.processorType = processorType;
    }

    public String getBuildVersion() {
        // An unset build version reads as "0.0", not null and not the unknown message used by the
        // processor-type and OS-name getters.
        return this.buildVersion != null ? this.buildVersion : "0.0";
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getOsName() {
        return this.osName != null ? this.osName : I18N.getMsg("dc.common.UNKNOWN", new Object[0]);
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getProcessorCount() {
        return processorCount;
    }

    public void setProcessorCount(int processorCount) {
        this.processorCount = processorCount;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public float getTotalRam() {
        return totalRam;
    }

    public void setTotalRam(float totalRam) {
        this.totalRam = totalRam;
    }

    public String getAvailableRam() {
        return availableRam;
    }

    public void setAvailableRam(String availableRam) {
        this.availableRam = availableRam;
    }

    public float getDeviceCapacity() {
        return deviceCapacity;
    }

    public void setDeviceCapacity(float deviceCapacity) {
        this.deviceCapacity = deviceCapacity;
    }

    public String getExternalCapacity() {
        return externalCapacity;
    }

    public void setExternalCapacity(String externalCapacity) {
        this.externalCapacity = externalCapacity;
    }

    public String getAvailableExternalCapacity() {
        return availableExternalCapacity;
    }

    public void setAvailableExternalCapacity(String availableExternalCapacity) {
        this.availableExternalCapacity = availableExternalCapacity;
    }

    public String getAvailableDeviceCapacity() {
        return availableDeviceCapacity;
    }

    public void setAvailableDeviceCapacity(String availableDeviceCapacity) {
        this.availableDeviceCapacity = availableDeviceCapacity;
    }

    public float getUsedDeviceSpace() {
        return usedDeviceSpace;
    }

    public void setUsedDeviceSpace(float usedDeviceSpace) {
        this.usedDeviceSpace = usedDeviceSpace;
    }

    public DeviceInfoModel getDeviceInfoModel() {
        return deviceInfoModel;
    }

    public void setDeviceInfoModel(DeviceInfoModel deviceInfoModel) {
        this.deviceInfoModel = deviceInfoModel;
    }

    /**
     * Copies four values under the same key names that toJSON later writes, and defaults each
     * absent key to "0.0". For example, {"AvailableRAMMemory":"1.5"} gives availableRam "1.5" and
     * leaves the other three at "0.0". Values are kept as strings, so a number 2 becomes "2".
     * totalRam and deviceCapacity are not touched, and a null argument throws
     * NullPointerException.
     */
    public void setMemoryEvents(JSONObject memoryEvents) {
    	setAvailableRam(memoryEvents.optString("AvailableRAMMemory", "0.0"));
    	setAvailableDeviceCapacity(memoryEvents.optString("AvailableDeviceCapacity", "0.0"));
    	setExternalCapacity(memoryEvents.optString("ExternalCapacity", "0.0"));
    	setAvailableExternalCapacity(memoryEvents.optString("AvailableExternalCapacity", "0.0"));
    }

    @Override
    public JSONObject toJSON() {
        // Starts from the wrapped model's JSON. Each put below replaces any key of the same name
        // already in it, so these values win.
        JSONObject deviceDetails = deviceInfoModel.toJSON();
        // The plain String getters (UDID, battery and the memory strings) return null when unset,
        // and org.json's put removes the key when given null. For example, an unset udid leaves no
        // "UDID" entry, even if the wrapped model's JSON had one.
        deviceDetails.put("UDID", getUdid());
        deviceDetails.put("DeviceProcessorType", getProcessorType());
        deviceDetails.put("OSName", getOsName());
        deviceDetails.put("BuildVersion", getBuildVersion());
        // The int and float getters always return a value, so ModelType, ProcessorCount,
        // TotalRAMMemory and DeviceCapacity are always present, as 0 or 0.0 when unset.
        deviceDetails.put("ModelType", getModelType());
        deviceDetails.put("ProcessorCount", getProcessorCount());
        deviceDetails.put("Battery_Level", getBatteryLevel());
        deviceDetails.put("TotalRAMMemory", getTotalRam());
        deviceDetails.put("AvailableRAMMemory", getAvailableRam());
        deviceDetails.put("DeviceCapacity", getDeviceCapacity());
        deviceDetails.put("AvailableDeviceCapacity", getAvailableDeviceCapacity());
        deviceDetails.put("ExternalCapacity", getExternalCapacity());
        deviceDetails.put("AvailableExternalCapacity", getAvailableExternalCapacity());
        return deviceDetails;
    }
}
