/*
 * Holds the secure gateway server settings that Jackson reads and writes as JSON. It groups
 * configuration state, NAT, email, server and gateway property objects, licence and update status,
 * and sync timing. Several properties carry JSON names that differ from their Java fields. Two
 * getters return a fresh empty object in place of null, so those properties never serialize as
 * missing.
 */
package com.me.ems.onpremise.security.securegatewayserver.api.v1.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Null properties are left out of the JSON output. The update and licence flags start at false, so
 * they are written unless explicitly set to null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SecureGatewayServerSettings {

    private Boolean isSGSConfigured;
    private String url;
    private Boolean isSGSUIEnabled;
    private Long sgsUIAccessExpiryInDays;
    private Boolean isServerRestartRequired;
    private NATProperties natProperties;
    private EmailInformation emailInformation;
    private ServerProperties serverProperties;
    private SecureGatewayServerLicenseInfo sgsTrialLicenceInfo;
    private SecureGatewayServerProperties secureGatewayServerProperties;
    private String sgsBanner;
    /**
     * Starts at false instead of null, so the flag is serialized even when no caller sets it.
     */
    private Boolean isUpdateAvailable =false;
    private Map<String,Object> updateDetails;
    private Boolean isValidLicense =false;
    private String configCode;
    private String dataLastSyncTime;
    private String dataSyncFrequency;
    private String statusLastSyncTime;
    private String statusSyncFrequency;
    public ServerProperties getServerProperties() {
        return serverProperties;
    }

    public void setServerProperties(ServerProperties serverProperties) {
        this.serverProperties = serverProperties;
    }


    public EmailInformation getEmailInformation() {
        return emailInformation;
    }

    public void setEmailInformation(EmailInformation emailInformation) {
        this.emailInformation = emailInformation;
    }

    @JsonProperty("isSGSConfigured")
    public Boolean getIsSGSConfigured() {
        return isSGSConfigured;
    }

    public void setIsSGSConfigured(Boolean isSGSConfigured) {
        this.isSGSConfigured = isSGSConfigured;
    }

    /**
     * Jackson derives the property name url from the capitalised accessor name by lower-casing its
     * leading capitals.
     */
    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public NATProperties getNatProperties() {
        return natProperties;
    }

    public void setNatProperties(NATProperties natProperties) {
        this.natProperties = natProperties;
    }
    /**
     * Written and read in JSON as isSGSUIAccessEnabled. The setter shares the getter's derived
     * name, so the rename covers both directions.
     */
    @JsonProperty("isSGSUIAccessEnabled")
    public Boolean getIsSGSUIEnabled() {
        return isSGSUIEnabled;
    }

    public Boolean getServerRestartRequired() {
        return isServerRestartRequired;
    }
    /**
     * The rename placed on the setter also applies to the getter, whose name alone would give the
     * JSON property serverRestartRequired.
     */
    @JsonProperty("isServerRestartRequired")
    public void setServerRestartRequired(Boolean serverRestartRequired) {
        isServerRestartRequired = serverRestartRequired;
    }

    public void setIsSGSUIEnabled(Boolean isSGSUIEnabled) {
        this.isSGSUIEnabled = isSGSUIEnabled;
    }

    public SecureGatewayServerLicenseInfo getSgsTrialLicenceInfo() {
        // When no value is set, each call returns a new unstored instance, so edits made to it are
        // lost. Because this getter never returns null, the property always appears in the JSON
        // output.
        return sgsTrialLicenceInfo==null?new SecureGatewayServerLicenseInfo():sgsTrialLicenceInfo;
    }

    public void setSgsTrialLicenceInfo(SecureGatewayServerLicenseInfo sgsTrialLicenceInfo) {
        this.sgsTrialLicenceInfo = sgsTrialLicenceInfo;
    }

    @JsonProperty("sgsProperties")
    public SecureGatewayServerProperties getSecureGatewayServerProperties() {
        // Exposed in JSON as sgsProperties. As with the licence info, an unset value yields a new
        // empty object on every call and nothing is cached.
        return secureGatewayServerProperties==null? new SecureGatewayServerProperties(): secureGatewayServerProperties;
    }

    public void setSecureGatewayServerProperties(SecureGatewayServerProperties secureGatewayServerProperties) {
        this.secureGatewayServerProperties = secureGatewayServerProperties;
    }

    public String getSgsBanner() {
        return sgsBanner;
    }

    public void setSgsBanner(String sgsBanner) {
        this.sgsBanner = sgsBanner;
    }

    /**
     * Serialized as updateAvailable because Jackson takes the name from this accessor, not from
     * the field.
     */
    public Boolean getUpdateAvailable() {
        return isUpdateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        isUpdateAvailable = updateAvailable;
    }

    public Map<String, Object> getUpdateDetails() {
        return updateDetails;
    }

    public void setUpdateDetails(Map<String, Object> updateDetails) {
        this.updateDetails = updateDetails;
    }

    /**
     * Serialized as validLicense for the same reason, and it defaults to false.
     */
    public Boolean getValidLicense() {
        return isValidLicense;
    }

    public void setValidLicense(Boolean validLicense) {
        isValidLicense = validLicense;
    }

    public String getConfigCode() {
        return configCode;
    }

    public void setConfigCode(String configCode) {
        this.configCode = configCode;
    }

    /**
     * Exposed in JSON as uiAccessExpiryDays; the matching setter is bound under the same renamed
     * property.
     */
    @JsonProperty("uiAccessExpiryDays")
    public Long getSgsUIAccessExpiryInDays() {
        return sgsUIAccessExpiryInDays;
    }

    public void setSgsUIAccessExpiryInDays(Long sgsUIAccessExpiryInDays) {
        this.sgsUIAccessExpiryInDays = sgsUIAccessExpiryInDays;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so an unset licence or properties object prints as null here
        // even though its getter would return an empty object.
        return "SecureGatewayServerSettings{" +
                "isSGSConfigured=" + isSGSConfigured +
                ", url='" + url + '\'' +
                ", isSGSUIEnabled=" + isSGSUIEnabled +
                ", natProperties=" + natProperties +
                ", sgsProperties=" + secureGatewayServerProperties +
                ", emailInformation=" + emailInformation +
                ", serverProperties=" + serverProperties +
                ", sgsUIAccessExpiryInDays=" + sgsUIAccessExpiryInDays +
                ", sgsTrialLicenceInfo=" + sgsTrialLicenceInfo +
                ", sgsBanner=" + sgsBanner +
                ", updateDetails=" + updateDetails +
                ", isUpdateAvailable=" + isUpdateAvailable +
                ", isValidLicense=" + isValidLicense +
                ", configCode=" + configCode +
                '}';
    }
}
