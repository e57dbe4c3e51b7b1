package com.me.mdm.googlemgmt;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.services.androidmanagement.v1.AndroidManagement;
import com.google.api.services.androidmanagement.v1.AndroidManagementScopes;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the Android Management services of one customer share: the API client signed in as the
 * customer's enterprise service account, the resource names of its enterprise, and the batch
 * callbacks. The API's root URL is the setting google.androidmanagement.url.
 */
public class BaseContext {
    public Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
    public AndroidManagement googleManagement;
    public URIBuilder uriBuilder;
    public GoogleCallBacks googleCallBacks;

    public BaseContext(Long customerID) {
        GoogleESAUtil googleESAUtil = new GoogleESAUtil(customerID, GoogleForWorkSettings.SERVICE_TYPE_AFW);
        this.uriBuilder = new URIBuilder(googleESAUtil.getEnterpriseId());
        this.googleCallBacks = new GoogleCallBacks(this);
        try {
            GoogleCredential credential = new GoogleMgmtContext(googleESAUtil).getGoogleCredentialInstance().createScoped(AndroidManagementScopes.all());
            this.googleManagement = new AndroidManagement.Builder(credential.getTransport(), credential.getJsonFactory(), credential)
                    .setRootUrl(SyMUtil.getProductSettingsProperty("google.androidmanagement.url", AndroidManagement.DEFAULT_ROOT_URL))
                    .setApplicationName("MDM").build();
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while creating the Android Management client for customer " + customerID, exception);
        }
    }

    /** Resource names of the enterprise (enterprises/<id>) and of its tokens, devices and policies. */
    public static class URIBuilder {
        private final String enterpriseID;

        public URIBuilder(String enterpriseID) {
            this.enterpriseID = enterpriseID;
        }

        public String getEnterprisesBaseURI() {
            return "enterprises/" + enterpriseID;
        }

        public String getEnrollmentTokenIDURI(String enrollmentTokenID) {
            return getEnterprisesBaseURI() + "/enrollmentTokens/" + enrollmentTokenID;
        }

        public String getDeviceIDURI(String deviceID) {
            return getEnterprisesBaseURI() + "/devices/" + deviceID;
        }

        public String getPolicyIDURI(String policyID) {
            return getEnterprisesBaseURI() + "/policies/" + policyID;
        }
    }
}
