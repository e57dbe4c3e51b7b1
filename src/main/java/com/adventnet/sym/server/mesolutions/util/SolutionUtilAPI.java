/*
 * Declares the operations that the integration code expects from the implementation returned by
 * SolutionUtil.getInstance. The methods cover integration-mode flags, stored integration
 * parameters, server settings rows, keystore handling, authenticated connections to the help desk
 * server, access logging, and MSP customer and remote office mapping. Every concrete class must
 * implement the abstract methods. The default methods either do nothing or return neutral values
 * (false, null, "none", "Not Applicable", or an argument unchanged), so an implementation without
 * those features still compiles, and callers must cope with those values.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.zoho.security.api.wrapper.URLWrapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SolutionUtilAPI {

    public boolean isSWDIntegrationMode();

    boolean isHTRIntegrationMode();

    boolean isDisableSWNotifyScan();

    boolean isRDSIntegrationMode();

    boolean isAssetDelIntegrationMode();

    boolean isSDPXMLPOSTStopped();

    String getAssetDelValue();

    String getAssetStateId();

    /**
     * This "none" and the false from isMDMAssetDisposeIntegrationMode below go together: an
     * implementation that overrides neither reports the dispose integration as off, with no
     * dispose value.
     */
    default String getMDMAssetDisposeValue() {
        return "none";
    }

    default boolean isMDMAssetDisposeIntegrationMode() {
        return false;
    }

    String getPostOwner();

    String getSWTypePostingtoSDPOD();
    
    String getTemplateConfig();

    String getLastSWTypeUpdateTime();

    boolean isMDMAssetDelIntegrationMode();

    String getMDMAssetDelValue();
    
    String getMDMPostOwner();

    boolean removeSDPLinkEnabled();

    /**
     * Takes the password as char[] rather than String, so an implementation is able to overwrite
     * it after use; it declares Exception, so callers must handle any failure.
     */
    void handleKeystoreFile(String keystoreName, int keyLength, String alias, char[] password, String keyType) throws Exception;

    void deleteIntegKeystoreFile();

    /**
     * A call with a product name has no effect unless an implementation overrides this overload;
     * the no-argument form above has no default, so every implementation supplies it.
     */
    default void deleteIntegKeystoreFile(String productName) {

    }

    boolean isTemplateConfigMode();

    void setRemoveSDPLink(Boolean removeSDPLink);

    void deleteIntegrationParameter(String paramName);

    /**
     * The first overload takes each field separately and the second takes a Properties bag; both
     * declare Exception, and the implementation decides which property names the Properties form
     * reads.
     */
    void updateServerDetails(String serverName, String serverHost, String serverPort, String serverProtocol, boolean isSecure, String userName, String password) throws Exception;

    void updateServerDetails(Properties serverDetails) throws Exception;

    String validateKey(String key, String productName);

    /**
     * The server-settings methods mix checked exceptions. This method and
     * getServerSettings(String), which returns Properties, throw SyMException, while
     * constructServerSettingsRow, getServerSettings() and getServerSettingsDO throw Exception, so
     * callers using several of them need both catch paths.
     */
    void addOrUpdateServerSettings(String settingsName, Properties settings) throws SyMException;

    Row constructServerSettingsRow(Row row, String settingName, Properties settings) throws Exception;

    DataObject getServerSettings() throws Exception;

    void updatePasswordRule();

    void updateSDPPropertyForTracking();

    void addOrUpdatePluginParams(String pluginName, String paramValue);

    void updateColumnTrimStatusForPulgin(String pluginName);

    void addSDPInvPostQueue(DCQueueData queueData);

    String updateDCServerDetailsToSDP(String serverName, String serverId) throws Exception;

    HashMap getHowToAccessDC();

    String encodeParameter(String parameter);

    boolean getResponseStatus(String responseData);

    /**
     * Returns nothing, so any result can only come back through the statusProps argument the
     * caller passes in.
     */
    void getStatusProps(String statusKey, Properties statusProps);

    boolean isAuthuKeyAvailable();

    void doAccessLogTicketEntries(Properties logDetails, boolean isSuccess);

    void doAccessLogEntries(JSONObject logJSON, String requestType);

    void doAccessLogEntriesforScanFailure(HashMap scanDetails);

    void addWorklogEnrtyToSDP(HashMap worklogDetails, HashMap ticketDetails);

    void addRDSHistoryToSDP(HashMap historyDetails, HashMap ticketDetails) throws Exception;

    void postDCLicenseToSDP();

    void addOrUpdatePostTable(Long customerId, String postType, Boolean isEnabled, Boolean isUpdated, Boolean isDeleted);

    void updateSkipAuthentiationValue(Boolean skipAuthentication);

    void updateHelpDeskVideoFileDetails(String videoFileId, Long videoId);

    String getVideoFileID(String videoName);

    void DeleteHelpDeskOlderVideos();

    void updateInvalertConsent(String consentValue, Long customerId, Long userId);

    boolean isSDPODIntegrationMode();

    boolean isAEIntegrationMode();

    /**
     * Overloaded with setIntegrationMode(boolean) further down: a call such as
     * setIntegrationMode(true) resolves to that one-argument form, and this form is chosen only
     * when a product name is also passed.
     */
    void setIntegrationMode(Boolean isEnabled, String productName);

    void updateIntegrationParameter(String paramName, String paramValue);

    default void updateAnalyticPlusParam() {

    }

    Properties getServerSettings(String settingName) throws SyMException;

    DataObject getServerSettingsDO(String settingName) throws Exception;

    String getSDPPropertyForTracking();

    boolean getSDPIntegrationMode();

    boolean isIntegrationMode();

    long getSDPUserStatus(Long userId, String loginName);

    String getBuildNumberFromSDP() throws Exception;

    String getSDPBuildNumber() throws Exception;

    boolean isInvIntegrationMode();

    boolean isMDMInvIntegrationMode();

    boolean getIntegrationParams(String paramName);

    String getIntegrationParamsValue(String paramName);

    Map getValidationResultMap(String key);

    boolean isIframeIntegrationModeEnabled();

    String getProductAppName(String productName);

    boolean getLeftTreeOption(String optionName, boolean defaultValue);

    void setIntegrationMode(boolean isEnabled);

    boolean isProhibitIntegrationMode();

    boolean isInvHTRIntegrationMode();

    boolean isProductNew(String productName);

    JSONArray getIntegratedAppsProtocol();

    void createIntegrationApplication(String productName, int productId);

    long getIntegratedApplicationId(String productName);

    /**
     * Both overloads return a primitive long, so neither can signal an absent id with null; the
     * isCreate flag is the only difference between them.
     */
    long getIntegratedApplicationId(String productName, boolean isCreate);

    void changeIntegratedUsers(Long customerId);

    /** Makes the login (loginID) a user of the integrated application (applicationID) at "status". */
    void addIntegratedServiceUser(Properties userProps);

    /** Removes the login's row as a user of the integrated application. */
    void deleteHiddenUser(Long loginId, Long applicationId);

    boolean createKeystore(String keystoreName);

    void sdpModifyCredentialHandler();

    HttpsURLConnection setSSLFactoryforHttpsURLconnection(HttpsURLConnection connection);

    int getSDPODAssetLimt();

    String getSDPAuthenticationKey(String productName);

    /**
     * Overloaded for HttpURLConnection and URLWrapper; each form returns the same type it
     * receives, so the call can be chained while a request is being built.
     */
    HttpURLConnection setAuthDetailsForSDPConnection(HttpURLConnection connection);

    URLWrapper setAuthDetailsForSDPConnection(URLWrapper urlWrapper);

    String getsdpProtocol(String productName);

    boolean showorhideSDPODSettings();

    void deleteSDPODTabledetails();

    long getSDPNewCustomerData(Long customerId, boolean isNewCustomer);

    Properties constructServerProps(String urlString, Map integrationParams) throws Exception;

    /**
     * Returns a raw Hashtable and declares the checked DCAPIException, while disableIntegration
     * below returns a String and declares no checked exception.
     */
    Hashtable enableIntegration(String integApp, Map integrationParams, HttpServletRequest request, Long customerId) throws DCAPIException;

    String disableIntegration(DCUser loginuser, Long customerId, Map params, String applicationName);

    boolean MultipleAppAccountAPIExplorer();

    boolean isAPIExplorerEnabled();

    List getDisabledUsers(String integAppName);

    boolean isBundledIntegration();

    default boolean isPointProductIntegration() {
        return false;
    }

    void setAgentIntegrationSettings(boolean isEnabled);

    Hashtable checkIntegrationCompatablity(String integApp, Properties serverProps) throws DCAPIException;

    default boolean isUnifiedAgentWithBuildNo() {
        return false;
    }

    boolean isSDPManagedComputer(String resourceName);

    /**
     * Returns null rather than a query unless overridden, so callers must check the result before
     * adding to or running it.
     */
    default SelectQuery getUsersQueryWithRange(Boolean showHiddenUser, String sortOrder, String searchStr, ArrayList<String> userList, Range range, List<String> selectFields, Long reference) throws Exception {
        return null;
    }

    default boolean isHTREnabledForOtherIntegrations(Long customerID) {
        return false;
    }

    default boolean addSDPODZipProcessingQueue(DCQueueData sdpodZipResponseQData) {
        return false;
    }

    /**
     * Every MSP customer and remote office default from here through getMappedRemoteOffices
     * returns null, so a caller must handle a null Hashtable when the implementation does not
     * override these methods.
     */
    default Hashtable addIntegratedMSPCustomerInDC(JSONObject custObjJson, Long customerId, String login) throws Exception {
        return null;
    }

    default Hashtable getUnMappedCustomers(int startIndex, int pagelimit, String searchValue) throws Exception {
        return null;
    }

    default Hashtable getMappedCustomers(Long customerId) throws Exception {
        return null;
    }

    default Hashtable mapIntegratedMSPCustomerInDC(JSONObject remoteCusJSON, Long dclientId, String integProductname) throws Exception {
        return null;
    }

    default Hashtable updateIntegratedMSPCustomerInDC(JSONObject custBODY, Long custId, String integProductName) throws Exception {
        return null;
    }

    default Hashtable getUnMappedRemoteOffices(Long customerId, String searchValue, int startindex, int pagelimit) throws Exception {
        return null;
    }

    default Hashtable addMSPRemoteOfficeInDC(JSONObject remoteOfficeJSON, Long customerId, Long loginUserId, String productname, String filter) throws Exception {
        return null;
    }

    default Hashtable mapMSPRemoteOfficeInDC(JSONObject remoteCusJson, Long msproductId, Long userId, String integProductname, String msProductName) throws Exception {
        return null;
    }

    default Hashtable deleteIntegratedMSPCustomerInDC(Long msproductId, Long customerId) throws Exception {
        return null;
    }

    default Hashtable getMappedRemoteOffices(Long msproductId, Long remoteCusId) throws Exception {
        return null;
    }

    /**
     * Returns a null String by default, while the two SDP posting defaults below return the text
     * "Not Applicable"; callers must handle both kinds of default.
     */
    default String changeCustomerScope(Long addCustomerIds, int customerScope) {
        return null;
    }

    /**
     * Returns null, not an empty list, by default, so iterating the result without a check throws
     * NullPointerException.
     */
    default List<Long> getSDPScopedComputerIdsForMsp(Long[] resourceIDArr) {
        return null;
    }

    /**
     * Returns the marker "Not Applicable" when not overridden, as does customerStatusUpdateToSDP.
     */
    default String postCustomersAssociationTOSDP(List<Long> customerIds) {
        return "Not Applicable";
    }

    default String customerStatusUpdateToSDP(Long customerID, int newScope) {
        return "Not Applicable";
    }

    /**
     * Returns null by default; a caller that opens or casts the result without a check gets
     * NullPointerException.
     */
    default URLConnection createURLConnectoinSDP(URL urlForGetReq, String requestMethod, String requestParam, HashMap<String, String> httpPropertiesMap, String enctype, String requestType, boolean doOutput) throws Exception {
        return null;
    }

    /**
     * Returns false by default although it declares Exception, which leaves room for overriding
     * versions to throw.
     */
    default boolean isMSPBundleNewCriteria(Long customerID) throws Exception {
        return false;
    }

    /**
     * Does nothing by default, but declares DataAccessException so that overriding versions may
     * throw it.
     */
    default void mspBundlePPMUpdateDBEntry() throws DataAccessException {

    }

    /**
     * By default returns the checkCustomerAllotmentRes argument itself: a map with one entry comes
     * back as that same object, still holding one entry.
     */
    default Map checkCustomerAllotment(List<Long> allIds, Map checkCustomerAllotmentRes, Long customerID) throws Exception {
        return checkCustomerAllotmentRes;
    }

    /**
     * Does nothing unless overridden, unlike createKeystore and handleKeystoreFile, which every
     * implementation must supply.
     */
    default void sdpKeystoreHandling() {

    }

   

}
