/*
 * Loads one customer's Google integration settings for a given service type when constructed, and
 * keeps them as plain fields exposed through getters. The constructor calls initialize, which
 * reads the settings JSON and copies each value in through its setter. The configuration flag can
 * only be set there, but the other fields have public setters and can be overwritten afterwards.
 */
package com.me.mdm.googlemgmt;

import com.adventnet.persistence.DataAccessException;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The object holds the ESA User Credentials.
 */
public class GoogleESAUtil {
    private Long BUSINESS_STORE_ID;
    private String ESA_EMAIL_ID;
    private String ESA_CREDENTIAL_JSON_PATH;
    private String DOMAIN_ADMIN_EMAIL_ID;
    private String ENTERPRISE_ID;
    private int ENTERPRISE_TYPE;
    private int OAUTH_TYPE;
    private boolean isConfigured;
    public Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * If loading throws a DataAccessException, every field keeps its Java default: null for the
     * ids, emails and path, 0 for the two type fields, and false for the configured flag.
     */
    public GoogleESAUtil(Long customerID, Integer serviceType) {
        initialize(customerID, serviceType);
    }

    private void initialize(Long customerID, Integer serviceType) {
        try {
            JSONObject afwSettings = GoogleForWorkSettings.getGoogleForWorkSettings(customerID, serviceType);
            // Each get call throws a JSONException if its key is missing or has the wrong type.
            // That is not a DataAccessException, so it escapes the constructor instead of being
            // logged.
            this.setBusinessstoreId(afwSettings.getLong("BUSINESSSTORE_ID"));
            this.setDomainAdminEmailId(afwSettings.getString("DOMAIN_ADMIN_EMAIL_ID"));
            this.setEnterpriseId(afwSettings.getString("ENTERPRISE_ID"));
            this.setEnterpriseType(afwSettings.getInt("ENTERPRISE_TYPE"));
            this.setEsaCredentialJsonPath(afwSettings.getString("ESA_CREDENTIAL_JSON_PATH"));
            this.setEsaEmailId(afwSettings.getString("ESA_EMAIL_ID"));
            this.setOauthType(afwSettings.getInt("OAUTH_TYPE"));
            this.setConfigurationStatus(afwSettings.getBoolean("isConfigured"));
        } catch (DataAccessException dataAccessException) {
            logger.log(Level.SEVERE, "Exception while initializing ESA Util", dataAccessException);
        }
    }

    public Long getBusinessstoreId() {
        return BUSINESS_STORE_ID;
    }

    public void setBusinessstoreId(Long businessstoreId) {
        this.BUSINESS_STORE_ID = businessstoreId;
    }

    public String getEsaEmailId() {
        return ESA_EMAIL_ID;
    }

    public void setEsaEmailId(String esaEmailId) {
        this.ESA_EMAIL_ID = esaEmailId;
    }

    public String getEsaCredentialJsonPath() {
        return ESA_CREDENTIAL_JSON_PATH;
    }

    public void setEsaCredentialJsonPath(String esaCredentialJsonPath) {
        this.ESA_CREDENTIAL_JSON_PATH = esaCredentialJsonPath;
    }

    public String getDomainAdminEmailId() {
        return DOMAIN_ADMIN_EMAIL_ID;
    }

    public void setDomainAdminEmailId(String domainAdminEmailId) {
        this.DOMAIN_ADMIN_EMAIL_ID = domainAdminEmailId;
    }

    public String getEnterpriseId() {
        return ENTERPRISE_ID;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.ENTERPRISE_ID = enterpriseId;
    }

    public int getEnterpriseType() {
        return ENTERPRISE_TYPE;
    }

    public void setEnterpriseType(int enterpriseType) {
        this.ENTERPRISE_TYPE = enterpriseType;
    }

    public int getOauthType() {
        return OAUTH_TYPE;
    }

    public void setOauthType(int oauthType) {
        this.OAUTH_TYPE = oauthType;
    }

    private void setConfigurationStatus(boolean status){
        this.isConfigured = status;
    }
     /**
      * Returns false both when the stored flag is false and when loading failed with a
      * DataAccessException, so false alone does not tell the two cases apart.
      */
     public boolean getConfigurationStatus(){
        return isConfigured;
    }
}
