package com.me.mdm.server.apps.android.afw.usermgmt;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.directory.Directory;
import com.google.api.services.directory.DirectoryScopes;
import com.google.api.services.directory.model.User;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The users of a customer's Google Workspace directory, reached through the Admin SDK Directory
 * API as the enterprise service account (ESA) acting for the domain's administrator. The API's root
 * URL is the setting google.directory.url.
 */
public class GoogleUsersDirectory {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private Directory directory;

    /** Signs in with the ESA credential file of the given Google settings. */
    public void initialize(JSONObject googleESADetails) throws Exception {
        GoogleCredential credential;
        try (InputStream keyFile = new FileInputStream(googleESADetails.getString("ESA_CREDENTIAL_JSON_PATH"))) {
            credential = GoogleCredential.fromStream(keyFile);
        }
        credential = credential.createScoped(Arrays.asList(DirectoryScopes.ADMIN_DIRECTORY_USER, DirectoryScopes.ADMIN_DIRECTORY_USER_SECURITY))
                .createDelegated(googleESADetails.getString("DOMAIN_ADMIN_EMAIL_ID"));
        directory = new Directory.Builder(credential.getTransport(), credential.getJsonFactory(), credential)
                .setRootUrl(SyMUtil.getProductSettingsProperty("google.directory.url", Directory.DEFAULT_ROOT_URL))
                .setApplicationName("MDM").build();
    }

    /** The user's directory entry; empty when the directory has no such user. */
    public JSONObject getUser(JSONObject googleESADetails, String email) throws Exception {
        if (directory == null) {
            initialize(googleESADetails);
        }
        try {
            User user = directory.users().get(email).execute();
            return new JSONObject(user.toString());
        } catch (GoogleJsonResponseException ex) {
            if (ex.getStatusCode() == 404) {
                return new JSONObject();
            }
            throw ex;
        }
    }

    /** Signs the user out of every web and device session. */
    public void signOutUser(String email, Long customerId) throws Exception {
        directory.users().signOut(email).execute();
        LOGGER.log(Level.INFO, "Signed out the Google user {0} of customer {1}", new Object[]{email, customerId});
    }
}
