/*
 * Implements SoMDependenciesApi as a facade with no state of its own. Most methods pass their
 * arguments unchanged to one helper and return that helper's result. The helper is reached through
 * a getInstance singleton, a static utility method, a DCApiFactoryProvider or ApiFactoryProvider
 * lookup, or a new helper object built for that call. The class has no fields, so it shares no
 * state between calls and needs no call order; any state lives in the helpers. A few methods
 * differ: some return fixed values, one skips work when a handler lookup yields null, and one
 * checks that a file exists before its second step.
 */
package com.me.dc.som.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.activedir.ADDataUpdator;
import com.adventnet.sym.server.activedir.util.ADReportsUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SDPSoMUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.agent.request.AgentRequestBufferConstructor;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.alerts.DCAlertsConvertor;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.authentication.DCPurposeTokenAPIKey;
import com.adventnet.sym.server.authentication.DCPurposeTokenUtil;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.ldap.ADTreeHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.ZipCreator;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.winaccess.Ping;
import com.adventnet.sym.winutil.DORelFun;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.credential.core.CredentialDAOUtil;
import com.me.dc.integration.mdm.ModernMgmtStatusUpdateHandler;
import com.me.dc.integration.mdm.UserAssignmentUtil;
import com.me.dc.integration.mdm.log.UemEcLogDeviceEvent;
import com.me.dc.integration.mdm.log.UemEcOneLineLogger;
import com.me.dc.integration.mdm.mac.MacModernMgmtUtil;
import com.me.dc.integration.mdm.mdmactions.ComputerAction;
import com.me.dc.integration.mdm.mdmactions.FeatureParamAction;
import com.me.dc.integration.mdm.mdmactions.InventoryAction;
import com.me.dc.integration.mdm.mdmactions.LicenseAction;
import com.me.dc.integration.mdm.windows.WindowsModernMgmtStatusUpdateHandler;
import com.me.dc.integration.mdm.windows.WindowsModernMgmtUtil;
import com.me.dc.license.core.LicenseUtil;
import com.me.dc.msp.core.CustomerAlertUtil;
import com.me.dc.msp.core.CustomerUtil;
import com.me.dc.pushnotification.core.PushNotificationUtil;
import com.me.dc.reports.core.PowerHistoryHandler;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.SoMDependenciesApi;
import com.me.dc.server.license.UEMTrailHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.osd.server.license.OSDLicenseUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.ws.rs.core.MultivaluedMap;

import org.json.JSONObject;

/**
 * Declares no fields and no constructor, so the implicit no-argument constructor is all a factory
 * needs to build it. Checked exceptions raised by helpers pass through unchanged, because no
 * method here catches anything.
 */
public class SoMDependenciesApiImpl implements SoMDependenciesApi {
    /**
     * Builds a new CustomerUtil on every call and returns its count directly.
     * QueryConstructionException and SQLException from that helper reach the caller as declared.
     */
    @Override
    public int getAllManagedComputerCount() throws QueryConstructionException, SQLException {

        CustomerUtil customerutil = new CustomerUtil();
        return customerutil.getAllManagedComputerCount();
    }

    @Override
    public boolean isUnifiedAgentWithBuildNo() {
        return SolutionUtil.getInstance().isUnifiedAgentWithBuildNo();
    }

    @Override
    public boolean isBundledIntegration() {
        return SolutionUtil.getInstance().isBundledIntegration();
    }

    @Override
    public boolean isSDPODIntegrationMode() {
        return SolutionUtil.getInstance().isSDPODIntegrationMode();
    }

    @Override
    public boolean isIntegrationMode(){
        return SolutionUtil.getInstance().isIntegrationMode();
    }

    @Override
    public boolean isAEIntegrationMode() {
        return SolutionUtil.getInstance().isAEIntegrationMode();
    }
    
    @Override
    public List<Long> getSDPScopedComputerIdsForMsp(Long[] resourceIDArr) {
        return SolutionUtil.getInstance().getSDPScopedComputerIdsForMsp(resourceIDArr);
    }
    
    @Override
    public String changeCustomerScope(Long customerId, int scope) {
        return SolutionUtil.getInstance().changeCustomerScope(customerId, scope);
    }

    public JSONObject getMMCompListener(ComputerAction computerAction, JSONObject jsonObject) {
        return DCApiFactoryProvider.getDCModernMgmtAPI().computerListener(computerAction, jsonObject);
    }

    @Override
    public JSONObject featureParamListener(FeatureParamAction featureParamAction, JSONObject jsobj){
        return DCApiFactoryProvider.getDCModernMgmtAPI().featureParamListener(featureParamAction, jsobj);
    }

    public int getUnifiedMCAndImgDeploymentCount(String mdmIdentifier, Integer run_status, Boolean isUemCloud) throws SyMException{
        // run_status and isUemCloud are boxed types, so null values are passed on unchanged.
        // SyMException from the helper propagates.
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUnifiedMCAndImgDeploymentCount(mdmIdentifier,run_status, isUemCloud);
    }

    /**
     * Returns a boxed Boolean from the helper without unboxing. Callers that unbox it themselves
     * must allow for null if the helper can produce one.
     */
    public Boolean isDeployedMacAddress(String mac) {
        return DCApiFactoryProvider.getModernManagementUtilAPI().isDeployedMacAddress(mac);
    }

    public Boolean isOldMSSQL(){
        return DCApiFactoryProvider.getReportAPI().isOldMSSQL();
    }

    public String getServerHashTimeValue(){
        return DCApiFactoryProvider.getDCUtilAccessAPI().getServerHashTimeValue();
    }

    /**
     * Unlike its neighbours, this goes through the framework-level ApiFactoryProvider util access
     * API rather than the DCApiFactoryProvider one.
     */
    public String getExternalServerHome(String host){
        return ApiFactoryProvider.getUtilAccessAPI().getExternalServerHome();
    }

    public int getNioWebServerPort(){
        return DCApiFactoryProvider.getDCUtilAccessAPI().getNioWebServerPort();
    }

    /**
     * Declared to throw Exception, so any failure while counting agents reaches the caller
     * unchanged.
     */
    public int getNonUpgradedAgentsCount() throws Exception {
        return DCApiFactoryProvider.getDCUtilAccessAPI().getNonUpgradedAgentsCount();
    }

    public String getAgentVersionsToDisplay(){
        return DCApiFactoryProvider.getDCUtilAccessAPI().getAgentVersionsToDisplay();
    }

    /**
     * Returns the Properties object the helper supplies. This class makes no copy of it.
     */
    public Properties getGeneralAgentROPropsMst(){
        return DCApiFactoryProvider.getDCUtilAccessAPI().getGeneralAgentROPropsMst();
    }

    public JSONObject licenseListener(LicenseAction action){
        return DCApiFactoryProvider.getDCModernMgmtAPI().licenseListener(action);
    }

    /**
     * Routed through the OSD API from DCApiFactoryProvider. The id list, deleteFlag and
     * requestType are forwarded as given, and the method returns nothing.
     */
    public void invalidateMacAddressIds(List<String> idlist, boolean deleteFlag, Integer requestType) throws Exception {
        DCApiFactoryProvider.getDCOSDApi().invalidateMacAddressIds(idlist, deleteFlag,requestType);
    }

    public List<String> getOSDDeviceIds(Long[] resourceIDs, Integer deviceType) throws Exception {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getOSDDeviceIds(resourceIDs,deviceType);
    }
    /**
     * Reaches the modern management util API on each call and returns that helper's raw Map.
     * Callers must know its key and value types, because the Map is untyped here.
     */
    public Map validateMacAddress(List<String> macList, Integer deviceType) throws Exception {
        return DCApiFactoryProvider.getModernManagementUtilAPI().validateMacAddress(macList,deviceType);
    }

    /**
     * Paging is driven by startIndex and limit. Those two values, the filter map, the customer
     * scope, the user and the domain id are all passed unchanged to the modern management util
     * API, which builds the result.
     */
    public Map getOSDDevices(MultivaluedMap<String, String> filterParams, Long[] customerIDs, Long userID, Long domIDLong, int startIndex, int limit) throws Exception{
        return DCApiFactoryProvider.getModernManagementUtilAPI().getOSDDevices(filterParams,customerIDs,userID,domIDLong,startIndex,limit);
    }

    public String generateDynamicKey(){
        return DCApiFactoryProvider.getAuthTokenAPI().generateDynamicKey();
    }

    /**
     * The dynamic token and device API key are handed to the auth token API together with
     * authType. Any exception raised while building the properties propagates.
     */
    public Properties getEncryptedAuthProperties(String dynamicToken, String deviceAPIkey, int authType) throws Exception{
        return DCApiFactoryProvider.getAuthTokenAPI().getEncryptedAuthProperties(dynamicToken, deviceAPIkey, authType);
    }

    public boolean isValidLicenseForRoamingUser(){
        return DCApiFactoryProvider.getAuthTokenAPI().isValidLicenseForRoamingUser();
    }

    public boolean isSummaryAppAccountCloud(){
        // Reads the approval API from DCApiFactoryProvider on each call. The answer therefore
        // follows whatever implementation the provider currently returns.
        return DCApiFactoryProvider.getSoMApprovalApi().isSummaryAppAccountCloud();
    }

    public String getOAuthTeamKey(){
        return DCApiFactoryProvider.getSoMApprovalApi().getOAuthTeamKey();
    }

    public Properties getDSAuthProperties(Long resourceID, Long loginID) throws Exception{
        return DCApiFactoryProvider.getAuthTokenAPI().getDSAuthProperties(resourceID, loginID);
    }

    @Override
    public JSONObject inventoryActionListener(InventoryAction inventoryAction, JSONObject jsobj){
        return DCApiFactoryProvider.getDCModernMgmtAPI().inventoryActionListener(inventoryAction, jsobj);
    }

    @Override
    public int getUEMCommonDeviceCount() {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUEMCommonDeviceCount();
    }

    @Override
    public int getUEMDCMDMDeviceCount(Integer prodType) {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUEMDCMDMDeviceCount(prodType);
    }

    @Override
    public int getUEMDCOSDDeviceCount() {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUEMDCOSDDeviceCount();
    }

    @Override
    public int getUEMDCDeviceCount(Integer customerID) {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUEMDCDeviceCount(customerID);
    }

    @Override
    public String getUEMNSFailuresErrors() {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUEMNSFailuresErrors();
    }

    /**
     * The return type is spelled out as org.json.simple.JSONObject because the import at the top
     * already binds JSONObject to org.json. The two are different classes, and callers must not
     * mix them.
     */
    @Override
    public org.json.simple.JSONObject getUEMDeploymentErrors() {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUEMDeploymentErrors();
    }

    @Override
    public int getUEMOSDDeploymentCount() {
        return DCApiFactoryProvider.getModernManagementUtilAPI().getUEMOSDDeploymentCount();
    }

    @Override
    public int getMDMOnlyAgentCount(Long customerID, Integer platformType) throws Exception{
        return DCApiFactoryProvider.getModernManagementUtilAPI().getMDMOnlyAgentCount(customerID, platformType);
    }

    @Override
    public Boolean isClientCertificateAuthenticationEnabled(){
        return DCApiFactoryProvider.getDCUtilAccessAPI().isClientCertificateAuthenticationEnabled();
    }

    @Override
    public boolean listRO(boolean checkForMobiles){
        return DCApiFactoryProvider.getDCUtilAccessAPI().listRO(checkForMobiles);
    }

    @Override
    public void updateProductUsageDetails(JSONObject jsEntity) {
        DCApiFactoryProvider.getDCUtilAccessAPI().updateProductUsageDetails(jsEntity);
    }

    /**
     * Writes the given install properties through the DC util access API and returns nothing, so
     * callers get no signal here that the write took place.
     */
    public void writeInstallProps(Properties prop){
        DCApiFactoryProvider.getDCUtilAccessAPI().writeInstallProps(prop);
    }

    /**
     * Returns nothing, so whatever the helper contributes for the RO count join must be applied to
     * the SelectQuery the caller passed in.
     */
    public void addROCountJoinSelectQuery(SelectQuery query){
        DCApiFactoryProvider.getDCUtilAccessAPI().addROCountJoinSelectQuery(query);
    }

    /**
     * Routed through the OSD API even though it concerns remote offices. branchRelatedDetails is
     * typed as Object and passed untouched, so its expected shape is set by the helper.
     */
    public void addOrModifyRemoteOffice(Long branchOfficeID, Long customerID, Object branchRelatedDetails, boolean isSingleBranchAdd, boolean showNotification, Long requesterId) throws Exception{
        DCApiFactoryProvider.getDCOSDApi().addOrModifyRemoteOffice(branchOfficeID,customerID,branchRelatedDetails,isSingleBranchAdd,showNotification,requesterId);
    }

    public JSONObject getOSDDetailsROForModify(Long resID){
        return DCApiFactoryProvider.getDCOSDApi().getOSDDetailsROForModify(resID);
    }

    /**
     * Calls a static method on ApiFactory directly; no factory provider lookup is involved.
     */
    public boolean isMDMApplicableProduct(){
        return ApiFactory.isMDMApplicableProduct();
    }

    @Override
    public Long addAlert(Long resourceId, String remarks, Object alertObject, Long alertType, Long priority) {
        return AlertsUtil.getInstance().addAlert(resourceId, remarks, alertObject, alertType, priority);
    }

    @Override
    public void addOrUpdatePatchComputerInfo(Long resId, Properties patchCompInfoProp) throws Exception {
        AgentStatusUpdator.getInstance().addOrUpdatePatchComputerInfo(resId, patchCompInfoProp);
    }

    @Override
    public boolean accessAddOrUpdateUserComputerMappingInfo(List userInfoList, Long agentId) {
        return AgentStatusUpdator.getInstance().accessAddOrUpdateUserComputerMappingInfo(userInfoList, agentId);
    }

    @Override
    public boolean accessCleanUpUserResId(List userInfoList, Long resId) {
        return AgentStatusUpdator.getInstance().accessCleanUpUserResId(userInfoList, resId);
    }

    @Override
    public void accesscalculateValidAgentInstDiffTime() {
        AgentStatusUpdator.getInstance().accesscalculateValidAgentInstDiffTime();
    }
    
    @Override
    public void groupEventNotifierActionCompleted(Long groupResId, Integer action) {
        GroupEventNotifier.getInstance().actionCompleted(groupResId, action);
    }

    @Override
    public String taskUtilGetTaskName(int taskType) {
        return TaskUtil.getInstance().getTaskName(taskType);
    }

    @Override
    public byte[] createFolderZip(String folderPath, ArrayList fileNameList, ByteArrayOutputStream appZipBytes, boolean replaceFloor) {
        return new ZipCreator().createFolderZip(folderPath, fileNameList, appZipBytes, replaceFloor);
    }

    @Override
    public String createFolderZipInTemp(String folderNameInTemp, ArrayList fileNameList, boolean replaceFloor) {
        return new ZipCreator().createFolderZipInTemp(folderNameInTemp, fileNameList, replaceFloor);
    }

    @Override
    public boolean isCheckSumEnabled(Long customerId) {
        return ChecksumUtil.getInstance().isCheckSumEnabled(customerId);
    }

    @Override
    public DataObject addOrUpdateSHA256CheckSumValues(Long newProduct_ID, String productFileArray, String tempFolderPath) {
        return ChecksumUtil.getInstance().addOrUpdateSHA256CheckSumValues(newProduct_ID, productFileArray, tempFolderPath);
    }

    @Override
    public void createOrUpdateCertificateForDistributionServer(String distributionServerHost, String distributionServerHostIP, String distributionServerDisplayName, String probeID, String branchId) throws Exception {
        BranchOfficeWebclientUtil.createOrUpdateCertificateForDistributionServer(distributionServerHost, distributionServerHostIP, distributionServerDisplayName, probeID, branchId);
    }

    @Override
    public  Properties getStatusProps(int status) {
        return StatusUtil.getStatusProps(status);
    }

    @Override
    public int getManagedComputersCount(long customerID, Criteria criteria2) throws SyMException {
        return CustomerInfoUtil.getInstance().getManagedComputersCount(customerID, criteria2);
    }

    @Override
    public Map getManagedComputersCount() throws SyMException {
        return CustomerInfoUtil.getInstance().getManagedComputersCount();
    }

    @Override
    public List getIntegratedProductRemoteOffices(Long loginID) throws Exception {
            return new CustomerInfoUtil().getIntegratedProductRemoteOffices(loginID);
        }

    @Override
    public void agentStsDataProcessorMMHandleStatusUpdate(Properties statusMap) throws Exception {
        ModernMgmtStatusUpdateHandler modernMgmtStatusUpdateHandler = ModernMgmtStatusUpdateHandler.getInstance(302);
        if (modernMgmtStatusUpdateHandler != null) {
            modernMgmtStatusUpdateHandler.handleStatusUpdate(statusMap);
        }
    }

    @Override
    public void agentStsDataProcessorWinMMHandleStatusUpdate(Properties statusMap) throws Exception {
            new WindowsModernMgmtStatusUpdateHandler().handleStatusUpdate(statusMap);
    }

    @Override
    public int getCopyLinkToken() {
        return 1000;
    }

    @Override
    public int getMultiAppAccSummaryToken() {
        return 1002;
    }

    @Override
    public String generatePurposeToken(int tokenPurpose, Long purposeId, Long managedForId) throws Exception {
        return new DCPurposeTokenAPIKey().generatePurposeToken(tokenPurpose, purposeId, managedForId);
    }

    @Override
    public String generatePurposeToken(int tokenPurpose) throws Exception {
        return new DCPurposeTokenAPIKey().generatePurposeToken(tokenPurpose);
    }

    @Override
    public String getPurposeToken(int purposeType, Long purposeId, Long managedForId) throws Exception {
        return DCPurposeTokenUtil.getPurposeToken(purposeType, purposeId, managedForId);
    }

    @Override
    public int getDaysToExpire(String purposeToken) throws Exception {
        return DCPurposeTokenUtil.getDaysToExpire(purposeToken);
    }

    @Override
    public boolean hasExpired(String purposeToken) throws Exception {
        return DCPurposeTokenUtil.hasExpired(purposeToken);
    }

    @Override
    public boolean invalidatePurposeToken(String purposeToken) throws Exception {
        return DCPurposeTokenUtil.invalidatePurposeToken(purposeToken);
    }

    @Override
    public int getPurposeKeyForPurposeToken(String purposeToken) throws Exception {
        return DCPurposeTokenUtil.getPurposeKeyForPurposeToken(purposeToken);
    }

    @Override
    public Long getUserIDForPurposeToken(String purposeToken) throws Exception {
        return DCPurposeTokenUtil.getUserIDForPurposeToken(purposeToken);
    }

    @Override
    public Long getPurposeIDForPurposeToken(String purposeToken) throws Exception {
        return DCPurposeTokenUtil.getPurposeIDForPurposeToken(purposeToken);
    }

    @Override
    public void sendComputerAlert(Long alertId) {
            CustomerAlertUtil customerAlertUtil = new CustomerAlertUtil();
            customerAlertUtil.sendComputerAlert(alertId);
    }

    @Override
    public String getUemTrailEnableTimeKey() {
        return UEMTrailHandler.uemTrailEnableTimeKey;
    }

    @Override
    public String getUemTrailEnableKey() {
        return UEMTrailHandler.uemTrailEnableKey;
    }

    @Override
    public boolean enableUemTrail() {
        return UEMTrailHandler.enableUemTrail();
    }

    @Override
    public String getStoreUrl() {
            LicenseUtil licenseUtil = new LicenseUtil();
            return licenseUtil.getStoreUrl();
    }

    @Override
    public boolean isUserClosedMessage(String filename, String msgName) throws Exception {
            return MessageProvider.getInstance().isUserClosedMessage(filename, msgName);
    }

    @Override
    public int getFreeEditionComputers() {
            return FreeEditionHandler.getInstance().getFreeEditionComputers();
    }

    @Override
    public String getSecurityParams(String paramString) throws Exception {
        return SecurityUtil.getSecurityParams(paramString);
    }

    @Override
    public void updateDBForSecuringRO(Long customerID, Long startLong, Long lastCommontMsgIdLong) throws DataAccessException, SyMException {
        SecurityUtil.updateDBForSecuringRO(customerID,startLong,lastCommontMsgIdLong);
    }

    @Override
    public void checkAndShowHTTPSAlerts(boolean isHTTPSEnabled) throws Exception {
        SecurityUtil.checkAndShowHTTPSAlerts(isHTTPSEnabled);
    }

    @Override
    public Boolean isValidCredential(Long loggedUserId, String userAuthToken, Long customerId, Long credentialId) {
            return new CredentialDAOUtil().isValidCredential(loggedUserId,userAuthToken,customerId,credentialId);
    }

    @Override
    public boolean isCredentialActive(Long customerId, String domainName) {
            return new CredentialDAOUtil().isCredentialActive(customerId,domainName);
    }

    @Override
    public void updateUserAssignmentJson(long customerId, boolean isUserAssigned) throws DataAccessException {
        new UserAssignmentUtil().updateUserAssignmentJson(customerId,isUserAssigned);
    }

    @Override
    public DataObject getDomainTypeCredentialDO(Criteria domainNameCriteria) throws DataAccessException {
        return new DCCredentialManager().getDomainTypeCredentialDO(domainNameCriteria);
    }

    @Override
    public boolean isPowerReportEnabled(Long customerID) throws DCAPIException {
        return PowerHistoryHandler.getInstance().isPowerReportEnabled(customerID);
    }

    @Override
    public boolean isUserLogonEnabled(Long customerID) throws SyMException {
        return UserLogonUtil.getInstance().isUserLogonEnabled(customerID);
    }

    @Override
    public void enableUserLogonTracking(String domainNetbiosName, Long customerID) {
        UserLogonUtil.getInstance().enableUserLogonTracking(domainNetbiosName, customerID);
    }

    @Override
    public void disableUserLogonTracking(String domainNetbiosName, Long customerID) {
        UserLogonUtil.getInstance().disableUserLogonTracking(domainNetbiosName, customerID);
    }

    @Override
    public void addADUpdateStatus(Long customerId, int type, int status, long syncTime) {
        ADDataUpdator.getInstance().addADUpdateStatus(customerId, type, status, syncTime);
    }

    @Override
    public void updateViewCountSummary() {
        ADDataUpdator.getInstance().updateViewCountSummary();
    }

    @Override
    public Hashtable getResourceIdsForGUIDs(List listOfGUIDs, Long customerId, String sourceName, int sourceType) throws SyMException {
        return ADDataUpdator.getInstance().getResourceIdsForGUIDs(listOfGUIDs, customerId, sourceName, sourceType);
    }

    @Override
    public void addUserResourceDetails(List listOfPropsToUpdate) throws SyMException {
        ADDataUpdator.getInstance().addUserResourceDetails(listOfPropsToUpdate);
    }

    @Override
    public void deleteADResourceForDomainNetbiosName(Long customerID, String domainNetbios) {
        ADReportsUtil.deleteADResourceForDomainNetbiosName(customerID, domainNetbios);
    }

    @Override
    public Long executeNow(Properties properties) throws Exception {
        return new DCTaskExecutor().executeNow(properties);
    }

    @Override
    public String getPARAM_INTEGRATION_PRODUCT_CODE() {
        return "integrationProductCode";
    }

    @Override
    public boolean isUserManagingComputer(Long userID, Long resourceId) {
        return DCCoreUserHandler.isUserManagingComputer(userID, resourceId);
    }

    @Override
    public List getUserMappingRO(Long userID) {
        return DCCoreUserHandler.getUserMappingRO(userID);
    }

    @Override
    public List constructUserHashFromBranchDO(DataObject branchDO) throws DataAccessException {
        return DCCoreUserHandler.constructUserHashFromBranchDO(branchDO);
    }

    @Override
    public void addManagedComputerAdObjectRel(Long resourceId, Long objectId, Long customerId) throws DataAccessException {
        new ADTreeHandler().addManagedComputerAdObjectRel(resourceId, objectId, customerId);
    }

    @Override
    public Properties convertAlertsToEventVariables(Long resId, Properties alertProps) {
        return DCAlertsConvertor.newInstance().convertAlertsToEventVariables(resId, alertProps);
    }

    @Override
    public void logDeviceEvent(long resId) {
        UemEcOneLineLogger.logDeviceEvent(UemEcLogDeviceEvent.MODERN_STATUS_UPDATED, Level.INFO, "--", "--", resId, -1L);
    }

    @Override
    public String accessGetAgentRequestBuffer(int requestTypeID, Properties reqProp) throws DataAccessException, Do2XmlConverterException, Exception {
        return new AgentRequestBufferConstructor().accessGetAgentRequestBuffer(requestTypeID, reqProp);
    }

    @Override
    public boolean isApprovedInSDP(Long resourceID) {
        return SDPSoMUtil.isApprovedInSDP(resourceID);
    }

    @Override
    public boolean isDeclinedInSDP(Long resourceID) {
        return SDPSoMUtil.isDeclinedInSDP(resourceID);
    }

    @Override
    public boolean isSDPManaged(Long resourceID) {
        return SDPSoMUtil.isSDPManaged(resourceID);
    }

    @Override
    public boolean isResourceAddedInSDP(Long resourceID) {
        return SDPSoMUtil.isResourceAddedInSDP(resourceID);
    }

    @Override
    public void processSDPWFA(Properties properties) {
        SDPSoMUtil.processSDPWFA(properties);
    }

    @Override
    public boolean isSummaryServer() {
        return SyMUtil.isSummaryServer();
    }

    @Override
    public boolean isProbeServer() {
        return SyMUtil.isProbeServer();
    }

    @Override
    public void addOrUpdateMMChecksum(String addwindowset, String addMacset) throws Exception {
            // The Windows checksum update runs first and unconditionally. If it throws, the method
            // exits before the Mac step starts.
            WindowsModernMgmtUtil windowsModernMgmtUtil = new WindowsModernMgmtUtil();
            windowsModernMgmtUtil.addOrUpdateMsiChecksum(addwindowset);
            MacModernMgmtUtil macModernMgmtUtil = new MacModernMgmtUtil();
            // File might not be present
            if(new File(macModernMgmtUtil.getAgentPkgPath()).exists())
            {
                // Runs only when the path returned by getAgentPkgPath names an existing file.
                // Otherwise the Mac set is ignored and no error is raised.
                macModernMgmtUtil.addOrUpdatePackageChecksum(addMacset);
            }
    }

    @Override
    public List getComputersForSite(String siteDisplayName) throws SyMException {
        return DORelFun.getComputersForSite(siteDisplayName);
    }

    @Override
    public boolean ping(String ip) {
        return Ping.ping(ip);
    }

    @Override
    public boolean isMSPBundleNewCriteria(Long customerId) throws Exception{
        return SolutionUtil.getInstance().isMSPBundleNewCriteria(customerId);
    }

    @Override
    public Map checkCustomerAllotment(List<Long> computersAdded, Map returnMap, Long loginId) throws Exception{
        return SolutionUtil.getInstance().checkCustomerAllotment(computersAdded, returnMap, loginId);
    }

    @Override
    public boolean isServiceTagDeployedByOSD(String serviceTag) {
        return OSDLicenseUtil.getInstance().isServiceTagDeployedByOSD(serviceTag);
    }

    public void handleUnifiedSDPApproval(List<Long> resourceIDList,int approvalSource){
        SDPSoMUtil.handleUnifiedSDPApproval(resourceIDList, approvalSource);
    }

    @Override
    public Map handleSDPApprovalStatus(List resIDList,Integer status) throws Exception {
        return SDPSoMUtil.handleSDPApprovalStatus(resIDList, status);
    }

    /**
     * Paging by startIndex and limit is applied by SDPSoMUtil. This method passes the values
     * through and returns the helper's Map.
     */
    public Map getMismatchComputers(Long customerId,int startIndex,int limit) throws Exception{
        return SDPSoMUtil.getMismatchComputers(customerId, startIndex, limit);
    }

    public Map sdpWFAStatusUpdate(Map wfaMap){
        return SDPSoMUtil.sdpWFAStatusUpdate(wfaMap);
    }

    @Override
    public int getApprovalNotificationModuleId(){
        return 18;
    }

    @Override
    public List<Hashtable> getPushNotifyUsersList(int moduleId, Long customerId) throws DCAPIException {
        return new PushNotificationUtil().getPushNotifyUsersList(moduleId, customerId);
    }

    @Override
    public String getNameForZaaid(Long zaaid){
        return DCApiFactoryProvider.getSoMApprovalApi().getNameForZaaid(zaaid);
    }

    @Override
    public boolean isUserManagingRemoteOffice(Long loggedUserId, Long roId) {
        return DCCoreUserHandler.isUserManagingRemoteOffice(loggedUserId, roId);
    }
}
