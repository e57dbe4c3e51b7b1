/*
 * Stores the help desk integration state in four tables: named flags and values in
 * IntegrationParams, per-application server settings in ApplnServerSettings, and applications and
 * their users in IntegratedApplication and IntegratedApplicationUsers. Writes follow one
 * get-or-create pattern: read by key, reuse the first row or build a new one, then add or update
 * through the persistence layer. Boolean flags are stored as the strings "true" or "false" and
 * parsed back, so an absent flag reads as false. Whether an application is enabled comes from
 * IS_ENABLED in its settings row, which setIntegrationMode, enableIntegration and
 * disableIntegration write. The keystore methods fetch a server certificate over TLS and keep it
 * in a PKCS12 file.
 */
package com.me.dconpremise.server.mesolutions.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.sdp.SdpRequestImpl;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The standalone server's help desk integration: the saved server settings of each integrated
 * application (ApplnServerSettings, one row per APPNAME), the integration flags and values
 * (IntegrationParams) and the integrated applications with their console users
 * (IntegratedApplication, IntegratedApplicationUsers). Handed out by DCApiFactoryProvider under
 * DC_SOLUTION_UTIL_CLASS_NAME.
 */
public class SolutionUtilImpl implements SolutionUtilAPI {

    /**
     * Failures and integration events go to this log; ticket and request entries go to the
     * separate access log below.
     */
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static Logger accessLogger = Logger.getLogger("SDPAccessLog");
    private static final String SETTINGS = "ApplnServerSettings";
    private static final String PARAMS = "IntegrationParams";
    private static final String APPLICATION = "IntegratedApplication";
    private static final String APP_USERS = "IntegratedApplicationUsers";
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static SolutionUtilImpl solutionUtilImpl = null;

    public static SolutionUtilImpl getInstance() {
        if (solutionUtilImpl == null) {
            solutionUtilImpl = new SolutionUtilImpl();
        }
        return solutionUtilImpl;
    }

    /**
     * Builds the equality criteria behind every lookup here; two of them are joined with and()
     * wherever a row is keyed by two columns.
     */
    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    // ---- integration parameters

    @Override
    public String getIntegrationParamsValue(String paramName) {
        try {
            // Only the first matching row is read. Null comes back both when no row exists and
            // when the read fails, so callers cannot tell the two apart.
            DataObject paramDO = DataAccess.get(PARAMS, eq(PARAMS, "PARAM_NAME", paramName));
            if (!paramDO.isEmpty()) {
                return (String) paramDO.getFirstRow(PARAMS).get("PARAM_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the integration parameter " + paramName, e);
        }
        return null;
    }

    @Override
    public void updateIntegrationParameter(String paramName, String paramValue) {
        try {
            DataObject paramDO = DataAccess.get(PARAMS, eq(PARAMS, "PARAM_NAME", paramName));
            // Reusing the existing row keeps one row per parameter name, so a repeated call
            // overwrites the value.
            Row row = paramDO.isEmpty() ? new Row(PARAMS) : paramDO.getFirstRow(PARAMS);
            row.set("PARAM_NAME", paramName);
            row.set("PARAM_VALUE", paramValue);
            // A new data object goes through add and an existing one through update; the other
            // call would not write that case.
            if (paramDO.isEmpty()) {
                paramDO.addRow(row);
                SyMUtil.getPersistence().add(paramDO);
            } else {
                paramDO.updateRow(row);
                SyMUtil.getPersistence().update(paramDO);
            }
        } catch (Exception e) {
            // Failures are only logged, so callers get no sign that the value was not saved.
            logger.log(Level.WARNING, "Exception while updating the integration parameter " + paramName, e);
        }
    }

    @Override
    public void deleteIntegrationParameter(String paramName) {
        try {
            DataAccess.delete(PARAMS, eq(PARAMS, "PARAM_NAME", paramName));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting the integration parameter " + paramName, e);
        }
    }

    @Override
    public boolean getIntegrationParams(String paramName) {
        // Boolean.parseBoolean returns true only for "true" in any case: "TRUE" gives true, while
        // "yes", null or an absent parameter give false.
        return Boolean.parseBoolean(getIntegrationParamsValue(paramName));
    }

    @Override
    public void setIntegrationMode(Boolean isEnabled, String productName) {
        // The product name itself is the parameter key; a null isEnabled is stored as "null",
        // which reads back as false.
        updateIntegrationParameter(productName, String.valueOf(isEnabled));
    }

    /** Turns the help desk (HelpDesk settings) integration on or off. */
    @Override
    public void setIntegrationMode(boolean isEnabled) {
        // Only sdpEnabled is passed, so constructServerSettingsRow leaves the saved server, port,
        // protocol and key as they are; when no row exists, one is created with just the flag and
        // timestamps.
        Properties settings = new Properties();
        settings.put("sdpEnabled", String.valueOf(isEnabled));
        try {
            addOrUpdateServerSettings(SolutionUtil.APPNAME, settings);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while setting the integration mode", e);
        }
    }

    @Override
    public void addOrUpdatePluginParams(String pluginName, String paramValue) {
        updateIntegrationParameter(pluginName, paramValue);
    }

    @Override
    public boolean getLeftTreeOption(String optionName, boolean defaultValue) {
        String value = getIntegrationParamsValue(optionName);
        // Unlike getIntegrationParams, an absent value yields the caller's default: with "false"
        // stored and default true the result is false, with nothing stored it is true.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean isSWDIntegrationMode() {
        return getIntegrationParams(SolutionUtil.SDP_SWD_INTEGRATION);
    }

    @Override
    public boolean isHTRIntegrationMode() {
        return getIntegrationParams(SolutionUtil.SDP_HTR_INTEGRATION);
    }

    @Override
    public boolean isDisableSWNotifyScan() {
        return getIntegrationParams(SolutionUtil.DISABLE_SWNOTIFY_SCAN);
    }

    @Override
    public boolean isRDSIntegrationMode() {
        return getIntegrationParams(SolutionUtil.SDP_RDS_INTEGRATION);
    }

    @Override
    public boolean isAssetDelIntegrationMode() {
        return getIntegrationParams(SolutionUtil.SDP_ASSET_DEL_INTEGRATION);
    }

    /** The inventory XML post is stopped once SDP_XML_POST is set to false. */
    @Override
    public boolean isSDPXMLPOSTStopped() {
        // Only an explicit "false", in any case, stops the post; an absent parameter or any other
        // value leaves it running.
        return "false".equalsIgnoreCase(getIntegrationParamsValue(SolutionUtil.SDP_XML_POST));
    }

    @Override
    public String getAssetDelValue() {
        return getIntegrationParamsValue(SolutionUtil.SDP_ASSET_DEL_VALUE);
    }

    @Override
    public String getAssetStateId() {
        return getIntegrationParamsValue(SolutionUtil.SDP_ASSETSTATEID_VALUE);
    }

    @Override
    public String getPostOwner() {
        return getIntegrationParamsValue(SolutionUtil.SDP_POST_OWNER);
    }

    @Override
    public String getSWTypePostingtoSDPOD() {
        return getIntegrationParamsValue(SolutionUtil.SDPOD_SWTYPE_POST);
    }

    @Override
    public String getTemplateConfig() {
        return getIntegrationParamsValue("SDP_TEMPLATE_CONFIG");
    }

    @Override
    public boolean isTemplateConfigMode() {
        // Any stored value turns the mode on, including one that is not a boolean.
        return getTemplateConfig() != null;
    }

    @Override
    public String getLastSWTypeUpdateTime() {
        return getIntegrationParamsValue(SolutionUtil.SDPOD_SWTYPE_UPDATETIME);
    }

    @Override
    public boolean isMDMAssetDelIntegrationMode() {
        return getIntegrationParams(SolutionUtil.SDP_MDM_ASSET_DEL_INTEGRATION);
    }

    @Override
    public String getMDMAssetDelValue() {
        return getIntegrationParamsValue(SolutionUtil.SDP_MDM_ASSET_DEL_VALUE);
    }

    @Override
    public String getMDMPostOwner() {
        return getIntegrationParamsValue(SolutionUtil.SDP_MDM_POST_OWNER);
    }

    @Override
    public boolean removeSDPLinkEnabled() {
        return getIntegrationParams("REMOVE_SDP_LINK");
    }

    @Override
    public void setRemoveSDPLink(Boolean removeSDPLink) {
        updateIntegrationParameter("REMOVE_SDP_LINK", String.valueOf(removeSDPLink));
    }

    @Override
    public boolean isInvIntegrationMode() {
        return getIntegrationParams(SolutionUtil.SDP_INV_INTEGRATION);
    }

    @Override
    public boolean isMDMInvIntegrationMode() {
        return getIntegrationParams(SolutionUtil.SDP_MDM_INV_INTEGRATION);
    }

    @Override
    public boolean isInvHTRIntegrationMode() {
        // Both flags must be "true".
        return isInvIntegrationMode() && isHTRIntegrationMode();
    }

    @Override
    public boolean isProhibitIntegrationMode() {
        return getIntegrationParams("SDP_PROHIBIT_INTEGRATION");
    }

    @Override
    public boolean isIframeIntegrationModeEnabled() {
        return getIntegrationParams("SDP_IFRAME_INTEGRATION");
    }

    @Override
    public boolean isBundledIntegration() {
        return getIntegrationParams(SolutionUtil.SDPOD_BUNDLED_INTEGRATION);
    }

    @Override
    public void setAgentIntegrationSettings(boolean isEnabled) {
        updateIntegrationParameter("AGENT_INTEGRATION_ENABLED", String.valueOf(isEnabled));
    }

    @Override
    public void updateSkipAuthentiationValue(Boolean skipAuthentication) {
        updateIntegrationParameter("SKIP_AUTHENTICATION", String.valueOf(skipAuthentication));
    }

    @Override
    public void updateSDPPropertyForTracking() {
        // Stores a snapshot of the current HelpDesk IS_ENABLED state as "true" or "false"; it does
        // not follow later changes.
        updateIntegrationParameter("SDP_TRACKING_PROPERTY", String.valueOf(getSDPIntegrationMode()));
    }

    @Override
    public String getSDPPropertyForTracking() {
        return getIntegrationParamsValue("SDP_TRACKING_PROPERTY");
    }

    @Override
    public void updateHelpDeskVideoFileDetails(String videoFileId, Long videoId) {
        // The key comes from the numeric id (id 7 gives HELPDESK_VIDEO_7), while getVideoFileID
        // builds it from a name, so a lookup matches only when the name given equals that number's
        // decimal text.
        updateIntegrationParameter("HELPDESK_VIDEO_" + videoId, videoFileId);
    }

    @Override
    public String getVideoFileID(String videoName) {
        return getIntegrationParamsValue("HELPDESK_VIDEO_" + videoName);
    }

    @Override
    public void DeleteHelpDeskOlderVideos() {
        try {
            // The pattern uses the HELPDESK_VIDEO_ prefix that updateHelpDeskVideoFileDetails
            // writes.
            DataAccess.delete(PARAMS, new Criteria(Column.getColumn(PARAMS, "PARAM_NAME"), "HELPDESK_VIDEO_*", QueryConstants.LIKE));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting the help desk videos", e);
        }
    }

    @Override
    public void updateInvalertConsent(String consentValue, Long customerId, Long userId) {
        // One value per customer: a later call for the same customer overwrites the earlier
        // consent.
        updateIntegrationParameter("INVALERT_CONSENT_" + customerId, consentValue);
    }

    // ---- server settings of the integrated applications

    @Override
    public DataObject getServerSettingsDO(String settingName) throws Exception {
        return DataAccess.get(SETTINGS, eq(SETTINGS, "APPNAME", settingName));
    }

    @Override
    public DataObject getServerSettings() throws Exception {
        // A null criteria reads every settings row, one per application.
        return DataAccess.get(SETTINGS, (Criteria) null);
    }

    /** The saved settings row of the application as properties (column = value), or null when none is saved. */
    @Override
    public Properties getServerSettings(String settingName) throws SyMException {
        try {
            DataObject settingsDO = getServerSettingsDO(settingName);
            if (settingsDO.isEmpty()) {
                return null;
            }
            // Only the first row is used; the lookup by APPNAME gives one row per application as
            // long as addOrUpdateServerSettings is the writer.
            Row row = settingsDO.getFirstRow(SETTINGS);
            Properties settings = new Properties();
            for (String column : row.getColumns()) {
                // Null columns are skipped because Properties, as a Hashtable, rejects null
                // values.
                if (row.get(column) != null) {
                    // Values keep their column types (IS_ENABLED stays a Boolean), so readers
                    // compare objects; getProperty returns null for any value that is not a
                    // String.
                    settings.put(column, row.get(column));
                }
            }
            return settings;
        } catch (Exception e) {
            throw new SyMException(1002, "Could not read the server settings of " + settingName, e);
        }
    }

    /**
     * Sets the row from the settings: serverName, serverPort, serverProtocol, sdpAuthKey (or
     * authKey / AUTHENDICATION_KEY) and sdpEnabled (or ELAEnabled); keys not given keep the row's value.
     */
    @Override
    public Row constructServerSettingsRow(Row row, String settingName, Properties settings) throws Exception {
        row.set("APPNAME", settingName);
        setIfPresent(row, "SERVER", settings.get("serverName"));
        setIfPresent(row, "PORT", settings.get("serverPort"));
        setIfPresent(row, "PROTOCOL", settings.get("serverProtocol"));
        // sdpAuthKey wins over AUTHENDICATION_KEY, so a Properties read back from
        // getServerSettings can be saved again without losing the key.
        Object key = settings.get("sdpAuthKey") != null ? settings.get("sdpAuthKey") : settings.get("AUTHENDICATION_KEY");
        setIfPresent(row, "AUTHENDICATION_KEY", key);
        Object enabled = settings.get("sdpEnabled") != null ? settings.get("sdpEnabled") : settings.get("ELAEnabled");
        if (enabled != null) {
            // Going through the string form accepts both Boolean and String input: Boolean.TRUE or
            // "True" gives true, and any other text gives false.
            row.set("IS_ENABLED", Boolean.valueOf(String.valueOf(enabled)));
        }
        // MODIFIED_TIME is reset on every save, even when no setting changed.
        row.set("MODIFIED_TIME", System.currentTimeMillis());
        return row;
    }

    private static void setIfPresent(Row row, String column, Object value) {
        if (value != null) {
            // Values are stored in string form, so a port given as the Integer 8080 is saved as
            // "8080".
            row.set(column, String.valueOf(value));
        }
    }

    @Override
    public void addOrUpdateServerSettings(String settingsName, Properties settings) throws SyMException {
        try {
            DataObject settingsDO = getServerSettingsDO(settingsName);
            if (settingsDO.isEmpty()) {
                Row row = constructServerSettingsRow(new Row(SETTINGS), settingsName, settings);
                // CREATED_TIME is set only for a new row; an update keeps the original value.
                row.set("CREATED_TIME", System.currentTimeMillis());
                settingsDO.addRow(row);
                SyMUtil.getPersistence().add(settingsDO);
            } else {
                Row row = constructServerSettingsRow(settingsDO.getFirstRow(SETTINGS), settingsName, settings);
                settingsDO.updateRow(row);
                SyMUtil.getPersistence().update(settingsDO);
            }
            // Reached only after the write succeeds; any failure becomes SyMException code 1002
            // below.
            logger.log(Level.INFO, "Server settings of {0} saved", settingsName);
        } catch (Exception e) {
            throw new SyMException(1002, "Could not save the server settings of " + settingsName, e);
        }
    }

    /** Saves the settings of the application named by productName (HelpDesk when none is given). */
    @Override
    public void updateServerDetails(Properties serverDetails) throws Exception {
        // The productName entry also stays in the settings, but constructServerSettingsRow ignores
        // it; it only picks the row.
        String productName = serverDetails.getProperty("productName", SolutionUtil.APPNAME);
        addOrUpdateServerSettings(productName, serverDetails);
    }

    /** As the callers pass them: host, port, protocol, technician key, enabled, action, application. */
    @Override
    public void updateServerDetails(String serverHost, String serverPort, String serverProtocol, String authKey, boolean isEnabled, String action, String productName) throws Exception {
        Properties serverDetails = new Properties();
        // Properties.put throws NullPointerException on a null host, port or protocol, so such a
        // call fails before anything is saved.
        serverDetails.put("serverName", serverHost);
        serverDetails.put("serverPort", serverPort);
        serverDetails.put("serverProtocol", serverProtocol);
        // Leaving the key out when it is null keeps the saved key, because the row builder only
        // sets keys that are present.
        if (authKey != null) {
            serverDetails.put("sdpAuthKey", authKey);
        }
        serverDetails.put("sdpEnabled", String.valueOf(isEnabled));
        // The product name is normalized, so "SDP" and "servicedesk" both save under the HelpDesk
        // row; the log shows the name as given.
        serverDetails.put("productName", getProductAppName(productName));
        logger.log(Level.INFO, "Updating the server details of {0} (action {1})", new Object[]{productName, action});
        updateServerDetails(serverDetails);
    }

    private boolean isEnabled(String settingName) {
        try {
            Properties settings = getServerSettings(settingName);
            // Enabled only when a row exists and IS_ENABLED holds Boolean.TRUE; a read failure
            // also counts as disabled.
            return settings != null && Boolean.TRUE.equals(settings.get("IS_ENABLED"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking the integration of " + settingName, e);
        }
        return false;
    }

    @Override
    public boolean isIntegrationMode() {
        return isEnabled(SolutionUtil.APPNAME);
    }

    @Override
    public boolean getSDPIntegrationMode() {
        return isIntegrationMode();
    }

    @Override
    public boolean isAEIntegrationMode() {
        return isEnabled(SolutionUtil.APPNAME_AE);
    }

    @Override
    public boolean isSDPODIntegrationMode() {
        return isEnabled(SolutionUtil.APPNAME_SDPOD);
    }

    @Override
    public boolean showorhideSDPODSettings() {
        // && binds tighter than ||: true when SDPOD is enabled, or when neither HelpDesk nor AE
        // is. With only AE enabled the result is false.
        return isSDPODIntegrationMode() || !isIntegrationMode() && !isAEIntegrationMode();
    }

    @Override
    public void deleteSDPODTabledetails() {
        try {
            DataAccess.delete(SETTINGS, eq(SETTINGS, "APPNAME", SolutionUtil.APPNAME_SDPOD));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting the on-demand help desk settings", e);
        }
    }

    @Override
    public boolean isProductNew(String productName) {
        try {
            // A product counts as new when it has no settings row; a failed read also reports it
            // as new.
            return getServerSettingsDO(getProductAppName(productName)).isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking the settings of " + productName, e);
        }
        return true;
    }

    @Override
    public String getProductAppName(String productName) {
        // Matching ignores case, and null maps to the HelpDesk name; an unknown name such as
        // "MyApp" is returned unchanged and used as the row key.
        if (productName == null || productName.equalsIgnoreCase("SDP") || productName.equalsIgnoreCase("SDPMSP") || productName.equalsIgnoreCase("servicedesk")) {
            return SolutionUtil.APPNAME;
        }
        if (productName.equalsIgnoreCase("AE") || productName.equalsIgnoreCase("assetExplorer")) {
            return SolutionUtil.APPNAME_AE;
        }
        if (productName.equalsIgnoreCase("SDPOD")) {
            return SolutionUtil.APPNAME_SDPOD;
        }
        return productName;
    }

    @Override
    public String getSDPAuthenticationKey(String productName) {
        try {
            Properties settings = getServerSettings(getProductAppName(productName));
            // The key column is written in string form, so getProperty returns it; null when no
            // row or no key is saved.
            return settings == null ? null : settings.getProperty("AUTHENDICATION_KEY");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the key of " + productName, e);
        }
        return null;
    }

    @Override
    public boolean isAuthuKeyAvailable() {
        String key = getSDPAuthenticationKey(SolutionUtil.APPNAME);
        return key != null && !key.isEmpty();
    }

    @Override
    public String getsdpProtocol(String productName) {
        try {
            Properties settings = getServerSettings(getProductAppName(productName));
            return settings == null ? null : settings.getProperty("PROTOCOL");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the protocol of " + productName, e);
        }
        return null;
    }

    @Override
    public JSONArray getIntegratedAppsProtocol() {
        JSONArray apps = new JSONArray();
        try {
            // Only rows with IS_ENABLED true are listed; org.json's put drops a null value, so a
            // row without PROTOCOL yields an object with APPNAME only.
            Iterator rows = getServerSettings().getRows(SETTINGS);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                if (Boolean.TRUE.equals(row.get("IS_ENABLED"))) {
                    apps.put(new JSONObject().put("APPNAME", row.get("APPNAME")).put("SERVER_PROTOCOL", row.get("PROTOCOL")));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while listing the integrated applications", e);
        }
        return apps;
    }

    @Override
    public HttpURLConnection setAuthDetailsForSDPConnection(HttpURLConnection connection) {
        String key = getSDPAuthenticationKey(SolutionUtil.APPNAME);
        if (key != null) {
            // The stored key goes through Encoder.convertFromBase before it is sent; with no saved
            // key the connection is returned without the header.
            connection.setRequestProperty("AUTHTOKEN", Encoder.convertFromBase(key));
        }
        return connection;
    }

    @Override
    public URLWrapper setAuthDetailsForSDPConnection(URLWrapper urlWrapper) {
        String key = getSDPAuthenticationKey(SolutionUtil.APPNAME);
        if (key != null) {
            urlWrapper.setRequestProperty("AUTHTOKEN", Encoder.convertFromBase(key));
        }
        return urlWrapper;
    }

    @Override
    public HttpsURLConnection setSSLFactoryforHttpsURLconnection(HttpsURLConnection connection) {
        try {
            File keystoreFile = new File(SdpRequestConstants.SDP_KEYSTORE_PATH);
            // With no keystore file the connection keeps its default socket factory.
            if (keystoreFile.exists()) {
                KeyStore keyStore = loadKeystore(keystoreFile, SdpRequestConstants.SDP_KEYSTORE_PASSPHRASE);
                javax.net.ssl.TrustManagerFactory trustFactory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                // Trust is built from the entries of the help desk keystore, which
                // handleKeystoreFile fills.
                trustFactory.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustFactory.getTrustManagers(), null);
                connection.setSSLSocketFactory(context.getSocketFactory());
            }
        } catch (Exception e) {
            // On any failure the connection is returned unchanged, with the default socket
            // factory.
            logger.log(Level.WARNING, "Exception while setting the help desk certificate", e);
        }
        return connection;
    }

    // ---- the help desk server's build

    @Override
    public String getSDPBuildNumber() throws Exception {
        // Returns the value saved by the last successful getBuildNumberFromSDP, or null if none
        // was saved.
        return getIntegrationParamsValue("SDP_BUILD_NUMBER");
    }

    /** Asks the help desk for its build (v3 build_info) and stores it under SDP_BUILD_NUMBER. */
    @Override
    public String getBuildNumberFromSDP() throws Exception {
        String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
        JSONObject result = SdpRequestImpl.getInstance().getSDPResultJSONv3API(baseURL);
        if (result == null) {
            // When the help desk gives no answer, the last stored build number is returned
            // instead.
            return getSDPBuildNumber();
        }
        // JSONObject.get throws when build_number is missing, so such an answer propagates to the
        // caller and nothing is stored.
        String buildNumber = String.valueOf(result.get("build_number"));
        updateIntegrationParameter("SDP_BUILD_NUMBER", buildNumber);
        return buildNumber;
    }

    /** As called: (the help desk's base URL ending in "/", the technician key). Null when the key opens it, else why not. */
    @Override
    public String validateKey(String baseURL, String technicianKey) {
        HttpURLConnection conn = null;
        try {
            // The path is appended directly, so baseURL must end with "/"; getValidationResultMap
            // adds it.
            conn = (HttpURLConnection) new java.net.URL(baseURL + "api/v3/app_resources/build_info").openConnection();
            conn.setRequestProperty("AUTHTOKEN", technicianKey);
            // getResponseCode sends the request; any code other than 200, redirects included, is
            // reported as a refusal with that code.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return null;
            }
            return "The help desk refused the key (HTTP " + code + ")";
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while validating the key", e);
            return "The help desk could not be reached: " + e.getMessage();
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    @Override
    public Map getValidationResultMap(String key) {
        Map result = new HashMap();
        String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
        String error = baseURL == null ? "No help desk server is saved" : validateKey(baseURL + "/", key);
        // isValid is always present; errorMessage appears only when validation failed.
        result.put("isValid", error == null);
        if (error != null) {
            result.put("errorMessage", error);
        }
        return result;
    }

    /** True when a v3 answer says status_code 2000, or a legacy answer says Success. */
    @Override
    public boolean getResponseStatus(String responseData) {
        if (responseData == null) {
            return false;
        }
        try {
            // Only text that starts with "{" is parsed as JSON; anything else goes straight to the
            // text check at the end.
            if (responseData.trim().startsWith("{")) {
                JSONObject response = new JSONObject(responseData);
                JSONObject status = response.optJSONObject("response_status");
                if (status != null) {
                    // A v3 answer is judged by response_status alone: status_code 2000 is success
                    // and any other code is failure.
                    return status.optInt("status_code") == 2000;
                }
                JSONObject operation = response.optJSONObject("operation");
                // An operation without a result makes optJSONObject return null and optString
                // throw; that exception is logged and the text check below runs.
                return operation != null && "Success".equalsIgnoreCase(operation.optJSONObject("result").optString("status"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the help desk's answer", e);
        }
        // The last resort is a plain substring search on the raw answer.
        return responseData.contains("<status>Success</status>");
    }

    @Override
    public void getStatusProps(String statusKey, Properties statusProps) {
        // STATUS gets "true" only when the flag is stored as "true".
        statusProps.setProperty("STATUS", String.valueOf(getIntegrationParams(statusKey)));
    }

    @Override
    public String encodeParameter(String parameter) {
        // Form encoding: "a b&c" becomes "a+b%26c".
        return parameter == null ? null : URLEncoder.encode(parameter, StandardCharsets.UTF_8);
    }

    @Override
    public int getSDPODAssetLimt() {
        String limit = getIntegrationParamsValue("SDPOD_ASSET_LIMIT");
        try {
            // Absent or non-numeric values give 0; "25" gives 25.
            return limit == null ? 0 : Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- integrated applications and their users

    @Override
    public void createIntegrationApplication(String productName, int productId) {
        try {
            DataObject appDO = DataAccess.get(APPLICATION, eq(APPLICATION, "APPLICATION_NAME", productName));
            Row row = appDO.isEmpty() ? new Row(APPLICATION) : appDO.getFirstRow(APPLICATION);
            row.set("APPLICATION_NAME", productName);
            // STATUS holds the productId argument; getIntegratedApplicationId passes ACTIVE_USER
            // here.
            row.set("STATUS", productId);
            if (appDO.isEmpty()) {
                appDO.addRow(row);
                SyMUtil.getPersistence().add(appDO);
            } else {
                appDO.updateRow(row);
                SyMUtil.getPersistence().update(appDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating the integrated application " + productName, e);
        }
    }

    @Override
    public long getIntegratedApplicationId(String productName) {
        return getIntegratedApplicationId(productName, false);
    }

    /** -1 when the application is unknown and not to be created. */
    @Override
    public long getIntegratedApplicationId(String productName, boolean isCreate) {
        try {
            DataObject appDO = DataAccess.get(APPLICATION, eq(APPLICATION, "APPLICATION_NAME", productName));
            // Creating the application and reading it again is how APPLICATION_ID is obtained,
            // since this code never sets that column itself.
            if (appDO.isEmpty() && isCreate) {
                createIntegrationApplication(productName, SolutionUtil.ACTIVE_USER);
                appDO = DataAccess.get(APPLICATION, eq(APPLICATION, "APPLICATION_NAME", productName));
            }
            if (!appDO.isEmpty()) {
                // The cast expects APPLICATION_ID to be read back as a Long.
                return (Long) appDO.getFirstRow(APPLICATION).get("APPLICATION_ID");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the integrated application " + productName, e);
        }
        // -1 covers both an unknown application not to be created and a failed read.
        return -1L;
    }

    /** The users the application (id as the callers pass it) kept hidden are shown in the console again. */
    @Override
    public void changeIntegratedUsers(Long applicationId) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(APP_USERS);
            updateQuery.setCriteria(eq(APP_USERS, "APPLICATION_ID", applicationId));
            // One bulk update sets every user row of the application to ACTIVE_USER, whatever its
            // current status.
            updateQuery.setUpdateColumn("STATUS", SolutionUtil.ACTIVE_USER);
            SyMUtil.getPersistence().update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while changing the users of the application " + applicationId, e);
        }
    }

    @Override
    public void addIntegratedServiceUser(Properties userProps) {
        try {
            // A missing or non-numeric loginID, applicationID or status throws
            // NumberFormatException, which is logged, and nothing is written.
            Long loginId = Long.valueOf(userProps.getProperty("loginID"));
            Long applicationId = Long.valueOf(userProps.getProperty("applicationID"));
            // Rows are keyed by login and application together, so repeat calls update one row per
            // pair.
            DataObject userDO = DataAccess.get(APP_USERS, eq(APP_USERS, "LOGIN_ID", loginId).and(eq(APP_USERS, "APPLICATION_ID", applicationId)));
            Row row = userDO.isEmpty() ? new Row(APP_USERS) : userDO.getFirstRow(APP_USERS);
            row.set("LOGIN_ID", loginId);
            row.set("APPLICATION_ID", applicationId);
            row.set("STATUS", Integer.valueOf(userProps.getProperty("status")));
            if (userDO.isEmpty()) {
                userDO.addRow(row);
                DataAccess.add(userDO);
            } else {
                userDO.updateRow(row);
                DataAccess.update(userDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding the integrated user " + userProps, e);
        }
    }

    @Override
    public void deleteHiddenUser(Long loginId, Long applicationId) {
        try {
            // Deletes by criteria alone, matching the login and application pair.
            DataAccess.delete(eq(APP_USERS, "LOGIN_ID", loginId).and(eq(APP_USERS, "APPLICATION_ID", applicationId)));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while removing the integrated user " + loginId, e);
        }
    }

    /** STATUS of the login for the application (as called: login id, application name); 0 when none. */
    @Override
    public long getSDPUserStatus(Long userId, String appName) {
        try {
            // An unknown application gives id -1, and that value is still used in the lookup.
            long appId = getIntegratedApplicationId(appName);
            DataObject userDO = DataAccess.get(APP_USERS, eq(APP_USERS, "LOGIN_ID", userId).and(eq(APP_USERS, "APPLICATION_ID", appId)));
            if (!userDO.isEmpty() && userDO.getFirstRow(APP_USERS).get("STATUS") != null) {
                // Going through Number accepts STATUS whether it is read as an Integer or a Long.
                return ((Number) userDO.getFirstRow(APP_USERS).get("STATUS")).longValue();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the user status of " + userId, e);
        }
        return 0L;
    }

    @Override
    public List getDisabledUsers(String integAppName) {
        List loginIds = new ArrayList();
        try {
            long appId = getIntegratedApplicationId(integAppName);
            // Only DISABLED_USER rows are returned; an unknown application or a failure gives an
            // empty list.
            DataObject userDO = DataAccess.get(APP_USERS, eq(APP_USERS, "APPLICATION_ID", appId).and(eq(APP_USERS, "STATUS", SolutionUtil.DISABLED_USER)));
            Iterator rows = userDO.getRows(APP_USERS);
            while (rows.hasNext()) {
                loginIds.add(((Row) rows.next()).get("LOGIN_ID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while listing the disabled users of " + integAppName, e);
        }
        return loginIds;
    }

    @Override
    public long getSDPNewCustomerData(Long customerId, boolean isNewCustomer) {
        String key = "SDP_NEW_CUSTOMER_" + customerId;
        if (isNewCustomer) {
            // Marking a customer as new stamps the current time in milliseconds; later calls with
            // false only read that stamp.
            updateIntegrationParameter(key, String.valueOf(System.currentTimeMillis()));
        }
        String value = getIntegrationParamsValue(key);
        // 0 when no stamp exists; a stored value that is not a number throws NumberFormatException
        // to the caller.
        return value == null ? 0L : Long.parseLong(value);
    }

    @Override
    public boolean isSDPManagedComputer(String resourceName) {
        try {
            DataObject computerDO = DataAccess.get("Resource", eq("Resource", "NAME", resourceName));
            if (!computerDO.isEmpty()) {
                // Only the first resource with that name is checked.
                Long resourceId = (Long) computerDO.getFirstRow("Resource").get("RESOURCE_ID");
                return !DataAccess.get("IntegratedApplicationComputers", eq("IntegratedApplicationComputers", "RESOURCE_ID", resourceId)).isEmpty();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking the computer " + resourceName, e);
        }
        return false;
    }

    // ---- certificates of https help desks

    private static KeyStore loadKeystore(File keystoreFile, char[] password) throws Exception {
        // Both keystore loaders use PKCS12; a missing file gives an empty store, since load with a
        // null stream initializes a new one.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if (keystoreFile.exists()) {
            try (FileInputStream in = new FileInputStream(keystoreFile)) {
                keyStore.load(in, password);
            }
        } else {
            keyStore.load(null, password);
        }
        return keyStore;
    }

    /** As called: (host, port, keystore path, passphrase, alias): stores the certificate the host presents. */
    @Override
    public void handleKeystoreFile(String host, int port, String keystorePath, char[] password, String alias) throws Exception {
        // A one-element array lets the anonymous trust manager hand the certificate back out of
        // the handshake.
        X509Certificate[] presented = new X509Certificate[1];
        TrustManager recorder = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // The first certificate of the chain, the server's own, is recorded during the
                // handshake.
                presented[0] = chain[0];
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{recorder}, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port)) {
            // The handshake is what calls checkServerTrusted; a failed handshake throws before the
            // keystore is touched, and the socket is closed either way.
            socket.startHandshake();
        }
        File keystoreFile = new File(keystorePath);
        // The existing store is loaded so its other entries survive the rewrite;
        // setCertificateEntry replaces an existing certificate entry with the same alias.
        KeyStore keyStore = loadKeystore(keystoreFile, password);
        keyStore.setCertificateEntry(alias, (Certificate) presented[0]);
        if (keystoreFile.getParentFile() != null) {
            // Creates missing parent directories so that the FileOutputStream below can open the
            // file.
            keystoreFile.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(keystoreFile)) {
            // The whole store is written back, protected by the same password it was loaded with.
            keyStore.store(out, password);
        }
        logger.log(Level.INFO, "Certificate of {0}:{1} stored under {2}", new Object[]{host, port, alias});
    }

    @Override
    public boolean createKeystore(String keystoreName) {
        try {
            File keystoreFile = new File(keystoreName);
            // An existing file is left untouched and still reports true; only a new file is
            // written, as an empty store.
            if (!keystoreFile.exists()) {
                KeyStore keyStore = loadKeystore(keystoreFile, SdpRequestConstants.SDP_KEYSTORE_PASSPHRASE);
                try (FileOutputStream out = new FileOutputStream(keystoreFile)) {
                    keyStore.store(out, SdpRequestConstants.SDP_KEYSTORE_PASSPHRASE);
                }
            }
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while creating the keystore " + keystoreName, e);
        }
        return false;
    }

    @Override
    public void deleteIntegKeystoreFile() {
        // The result of File.delete is ignored, so a missing or locked file passes silently.
        new File(SdpRequestConstants.SDP_KEYSTORE_PATH).delete();
    }

    // ---- access log

    @Override
    public void doAccessLogTicketEntries(Properties logDetails, boolean isSuccess) {
        // Ticket outcomes go to the access log with the details given.
        accessLogger.log(Level.INFO, "Ticket {0}: {1}", new Object[]{isSuccess ? "posted" : "failed", logDetails});
    }

    @Override
    public void doAccessLogEntries(JSONObject logJSON, String requestType) {
        accessLogger.log(Level.INFO, "{0}: {1}", new Object[]{requestType, logJSON});
    }

    @Override
    public void doAccessLogEntriesforScanFailure(HashMap scanDetails) {
        accessLogger.log(Level.INFO, "Scan failure: {0}", scanDetails);
    }

    // ---- what this server has no data or peer for: logged, nothing changed

    @Override
    public void updatePasswordRule() {
        logger.log(Level.INFO, "updatePasswordRule: no password rule is kept for the integration");
    }

    @Override
    public void updateColumnTrimStatusForPulgin(String pluginName) {
        // Records the plugin as trimmed under the key pluginName + "_COLUMN_TRIMMED".
        updateIntegrationParameter(pluginName + "_COLUMN_TRIMMED", "true");
    }

    @Override
    public void addSDPInvPostQueue(DCQueueData queueData) {
        logger.log(Level.WARNING, "No help desk inventory post queue is registered; data {0} not queued", queueData);
    }

    @Override
    public String updateDCServerDetailsToSDP(String serverName, String serverId) throws Exception {
        // Both values are kept as integration parameters, which getHowToAccessDC reads back; the
        // server id given is returned as is.
        updateIntegrationParameter("DC_SERVER_NAME", serverName);
        updateIntegrationParameter("DC_SERVER_ID", serverId);
        return serverId;
    }

    @Override
    public HashMap getHowToAccessDC() {
        HashMap access = new HashMap();
        // Values missing from the table come back as null entries in the map.
        access.put("SERVER_NAME", getIntegrationParamsValue("DC_SERVER_NAME"));
        access.put("SERVER_ID", getIntegrationParamsValue("DC_SERVER_ID"));
        return access;
    }

    @Override
    public void addWorklogEnrtyToSDP(HashMap worklogDetails, HashMap ticketDetails) {
        logger.log(Level.INFO, "Worklog {0} for ticket {1} is posted by the request handler", new Object[]{worklogDetails, ticketDetails});
    }

    @Override
    public void addRDSHistoryToSDP(HashMap historyDetails, HashMap ticketDetails) throws Exception {
        logger.log(Level.INFO, "Remote session history {0} for ticket {1} is posted by the request handler", new Object[]{historyDetails, ticketDetails});
    }

    @Override
    public void postDCLicenseToSDP() {
        logger.log(Level.INFO, "postDCLicenseToSDP: nothing to post for an unlicensed install");
    }

    @Override
    public void addOrUpdatePostTable(Long customerId, String postType, Boolean isEnabled, Boolean isUpdated, Boolean isDeleted) {
        // Customer 5 and type "INV" store key "INV_5" with JSON such as
        // {"isEnabled":true,"isUpdated":false,"isDeleted":false}; a null flag is dropped by
        // org.json's put.
        updateIntegrationParameter(postType + "_" + customerId, new JSONObject().put("isEnabled", isEnabled).put("isUpdated", isUpdated).put("isDeleted", isDeleted).toString());
    }

    @Override
    public void sdpModifyCredentialHandler() {
        logger.log(Level.INFO, "sdpModifyCredentialHandler: the technician key is saved with the server settings");
    }

    @Override
    public Properties constructServerProps(String urlString, Map integrationParams) throws Exception {
        java.net.URL url = new java.net.URL(urlString);
        Properties serverProps = new Properties();
        serverProps.put("serverName", url.getHost());
        serverProps.put("serverPort", String.valueOf(url.getPort() == -1 ? url.getDefaultPort() : url.getPort()));
        serverProps.put("serverProtocol", url.getProtocol());
        // The key is copied only when the map carries authKey, so without it the saved key is
        // kept.
        if (integrationParams != null && integrationParams.get("authKey") != null) {
            serverProps.put("sdpAuthKey", integrationParams.get("authKey"));
        }
        return serverProps;
    }

    @Override
    public Hashtable enableIntegration(String integApp, Map integrationParams, HttpServletRequest request, Long customerId) throws DCAPIException {
        Hashtable result = new Hashtable();
        try {
            // A missing url turns into the text "null", which java.net.URL rejects; that failure,
            // like a null map, ends as a BAD_REQUEST DCAPIException.
            Properties serverProps = constructServerProps(String.valueOf(integrationParams.get("url")), integrationParams);
            serverProps.put("sdpEnabled", "true");
            // The application name is normalized, so "SDP" and "servicedesk" enable the same
            // HelpDesk row.
            addOrUpdateServerSettings(getProductAppName(integApp), serverProps);
            result.put("status", "success");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while enabling " + integApp, e);
            throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST);
        }
        return result;
    }

    @Override
    public String disableIntegration(DCUser loginuser, Long customerId, Map params, String applicationName) {
        Properties disableProps = new Properties();
        // Only the flag is sent, so the saved host, port and key stay; when no row exists, a
        // disabled one is created.
        disableProps.put("sdpEnabled", "false");
        try {
            addOrUpdateServerSettings(getProductAppName(applicationName), disableProps);
            return "success";
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while disabling " + applicationName, e);
        }
        // Any save failure is logged and reported to the caller as "failed".
        return "failed";
    }

    @Override
    public Hashtable checkIntegrationCompatablity(String integApp, Properties serverProps) throws DCAPIException {
        Hashtable result = new Hashtable();
        // The result holds only isNew, from whether a settings row already exists for the
        // normalized name.
        result.put("isNew", isProductNew(integApp));
        return result;
    }

    @Override
    public boolean MultipleAppAccountAPIExplorer() {
        return getIntegrationParams("MULTIPLE_APP_ACCOUNT_API_EXPLORER");
    }

    @Override
    public boolean isAPIExplorerEnabled() {
        return getIntegrationParams("API_EXPLORER_ENABLED");
    }
}
