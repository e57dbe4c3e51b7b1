/*
 * Carries the licence figures shown in the console, which Jackson writes out under snake_case
 * keys. With NON_NULL, any field that is unset or null is left out of the JSON, so
 * customer_license_count disappears whenever it is not set.
 */
package com.me.mdm.server.enrollment.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The MDM licence as the console shows it; customer_license_count only on MSP servers.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LicenseDetailsModel {

    @JsonProperty("is_license_limit_reached")
    private Boolean isLicenseLimitReached;
    @JsonProperty("license_type")
    private String licenseType;
    /**
     * The licence count is text while the enrolled count is an Integer, so this class does not
     * compare the two numerically.
     */
    @JsonProperty("license_count")
    private String licenseCount;
    @JsonProperty("edition")
    private String edition;
    @JsonProperty("enrolled_count")
    private Integer enrolledCount;
    /**
     * This count is set only by callers; when it stays null, NON_NULL removes its key from the
     * output.
     */
    @JsonProperty("customer_license_count")
    private Integer customerLicenseCount;

    /**
     * The accessors keep the Is prefix of the field's name, and the JSON key comes from the
     * field's JsonProperty.
     */
    public Boolean getIsLicenseLimitReached() { return isLicenseLimitReached; }
    public void setIsLicenseLimitReached(Boolean isLicenseLimitReached) { this.isLicenseLimitReached = isLicenseLimitReached; }
    public String getLicenseType() { return licenseType; }
    public void setLicenseType(String licenseType) { this.licenseType = licenseType; }
    public String getLicenseCount() { return licenseCount; }
    public void setLicenseCount(String licenseCount) { this.licenseCount = licenseCount; }
    public String getEdition() { return edition; }
    public void setEdition(String edition) { this.edition = edition; }
    public Integer getEnrolledCount() { return enrolledCount; }
    public void setEnrolledCount(Integer enrolledCount) { this.enrolledCount = enrolledCount; }
    public Integer getCustomerLicenseCount() { return customerLicenseCount; }
    public void setCustomerLicenseCount(Integer customerLicenseCount) { this.customerLicenseCount = customerLicenseCount; }
}
