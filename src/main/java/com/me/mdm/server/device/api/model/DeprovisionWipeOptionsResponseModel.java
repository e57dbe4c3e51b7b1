/*
 * Jackson DTO for the wipe and deprovision options response, carrying device counts, wipe flags
 * and remark strings. The constructor presets every field except unManagedDeviceIds and
 * showWipeOptions, so under NON_NULL those two keys are omitted until set. For example, a freshly
 * built instance serializes with both counts 0, all five flags false and the three remarks "--",
 * without unmanaged_device_ids or show_wipe_options. A setter called with null drops that key from
 * the output.
 */
package com.me.mdm.server.device.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * NON_NULL skips null fields when writing JSON. ignoreUnknown lets deserialization accept keys
 * that have no matching field.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeprovisionWipeOptionsResponseModel {

    /**
     * Boxed Long so it can be null, but the constructor starts it at 0L.
     */
    @JsonProperty("personal_devices_count")
    private Long personalDevicesCount;

    @JsonProperty("corporate_devices_count")
    private Long corporateDevicesCount;

    /**
     * No default is set, so this stays null and is left out of the JSON until a list is assigned.
     */
    @JsonProperty("unmanaged_device_ids")
    private List<Long> unManagedDeviceIds;

    /**
     * Keys and values are stored exactly as the caller supplies them. This class neither fills nor
     * checks them.
     */
    @JsonProperty("show_wipe_options")
    private Map<String,Boolean> showWipeOptions;

    @JsonProperty("is_ios_device_exist")
    private Boolean isIosDeviceExist;

    @JsonProperty("is_apns_expired")
    private Boolean isApnsExpired;

    @JsonProperty("is_complete_wipe_enabled_for_all_devices")
    private Boolean isCompleteWipeEnabledForAllDevices;

    @JsonProperty("is_complete_wipe_enabled")
    private Boolean isCompleteWipeEnabled;

    /**
     * The JSON key is "restrict_corporate_wipe", which differs from the field name. The accessors
     * are getCorporateWipeRestricted and setCorporateWipeRestricted.
     */
    @JsonProperty("restrict_corporate_wipe")
    private Boolean isCorporateWipeRestricted;

    /**
     * This field and the two remark fields below start as "--" rather than null, so they always
     * appear in the output unless explicitly set to null.
     */
    @JsonProperty("complete_wipe_enabled_remarks")
    private String completeWipeEnabledRemarks;

    @JsonProperty("complete_wipe_disabled_remarks_text")
    private String completeWipeDisabledRemarksText;

    @JsonProperty("complete_wipe_disabled_remarks_code")
    private String completeWipeDisabledRemarksCode;

    /**
     * Sets the non-null defaults used by NON_NULL serialization. Jackson also calls this
     * no-argument constructor when deserializing, so keys absent from the input keep these
     * defaults.
     */
    public DeprovisionWipeOptionsResponseModel() {
        personalDevicesCount = 0L;
        corporateDevicesCount = 0L;
        isIosDeviceExist = Boolean.FALSE;
        isApnsExpired = Boolean.FALSE;
        isCompleteWipeEnabledForAllDevices = Boolean.FALSE;
        isCompleteWipeEnabled = Boolean.FALSE;
        isCorporateWipeRestricted = Boolean.FALSE;;
        completeWipeEnabledRemarks = "--";
        completeWipeDisabledRemarksText = "--";
        completeWipeDisabledRemarksCode = "--";
    }

    public Long getPersonalDevicesCount() {
        return personalDevicesCount;
    }

    public void setPersonalDevicesCount(Long personalDevicesCount) {
        this.personalDevicesCount = personalDevicesCount;
    }

    public Long getCorporateDevicesCount() {
        return corporateDevicesCount;
    }

    public void setCorporateDevicesCount(Long corporateDevicesCount) {
        this.corporateDevicesCount = corporateDevicesCount;
    }

    public List<Long> getUnManagedDeviceIds() {
        return unManagedDeviceIds;
    }

    public void setUnManagedDeviceIds(List<Long> unManagedDeviceIds) {
        this.unManagedDeviceIds = unManagedDeviceIds;
    }

    public Map<String, Boolean> getShowWipeOptions() {
        return showWipeOptions;
    }

    public void setShowWipeOptions(Map<String, Boolean> showWipeOptions) {
        this.showWipeOptions = showWipeOptions;
    }

    public Boolean getIosDeviceExist() {
        return isIosDeviceExist;
    }

    public void setIsIosDeviceExist(Boolean isIosDeviceExist) {
        this.isIosDeviceExist = isIosDeviceExist;
    }

    public Boolean getIsApnsExpired() {
        return isApnsExpired;
    }

    public void setIsApnsExpired(Boolean isApnsExpired) {
        this.isApnsExpired = isApnsExpired;
    }

    public Boolean getIsCompleteWipeEnabled() {
        return isCompleteWipeEnabled;
    }

    /**
     * This setter writes the all-devices flag. The per-device flag is set separately through
     * setIsCompleteWipeEnabled.
     */
    public void setIsCompleteWipeEnabledForAllDevices(Boolean isCompleteWipeEnabledForAllDevices) {
        this.isCompleteWipeEnabledForAllDevices = isCompleteWipeEnabledForAllDevices;
    }

    public Boolean getIsCompleteWipeEnabledForAllDevices() {
        return isCompleteWipeEnabledForAllDevices;
    }

    public void setIsCompleteWipeEnabled(Boolean isCompleteWipeEnabled) {
        this.isCompleteWipeEnabled = isCompleteWipeEnabled;
    }

    public String getCompleteWipeEnabledRemarks() {
        return completeWipeEnabledRemarks;
    }

    public void setCompleteWipeEnabledRemarks(String completeWipeEnabledRemarks) {
        this.completeWipeEnabledRemarks = completeWipeEnabledRemarks;
    }

    public String getCompleteWipeDisabledRemarksText() {
        return completeWipeDisabledRemarksText;
    }

    public void setCompleteWipeDisabledRemarksText(String completeWipeDisabledRemarksText) {
        this.completeWipeDisabledRemarksText = completeWipeDisabledRemarksText;
    }

    public String getCompleteWipeDisabledRemarksCode() {
        return completeWipeDisabledRemarksCode;
    }

    public void setCompleteWipeDisabledRemarksCode(String completeWipeDisabledRemarksCode) {
        this.completeWipeDisabledRemarksCode = completeWipeDisabledRemarksCode;
    }

    public Boolean getCorporateWipeRestricted() {
        return isCorporateWipeRestricted;
    }

    public void setCorporateWipeRestricted(Boolean corporateWipeRestricted) {
        isCorporateWipeRestricted = corporateWipeRestricted;
    }
}
