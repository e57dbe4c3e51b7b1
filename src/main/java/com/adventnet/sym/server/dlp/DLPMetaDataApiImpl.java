/*
 * Implements DLPMetaDataApi as a thin facade: each method forwards its arguments to one
 * configuration, custom group, add-on, archive, application control, logon tracking or metadata
 * handler and returns that handler's result unchanged. Most targets are reached through
 * getInstance() or static methods. ConfigDeployService, ConfigService, ConfigRequestHandler,
 * SecurityAddonHandlerUtil, SecurityAddonHandler and SmpNSDeployerTask are built fresh on each
 * call, and the class has no fields, so it holds no state between calls. There is no try or catch
 * here, so exceptions from the targets reach the caller as declared.
 */
package com.adventnet.sym.server.dlp;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.api.v1.service.ConfigService;
import com.me.dc.customgroup.core.DynamicCustomGroupUtil;
import com.me.dc.server.addons.SecurityAddOnFreeEditionHandler;
import com.me.dc.server.addons.SecurityAddonHandler;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.dc.server.factory.DLPMetaDataApi;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.smp.applicationcontrol.api.v1.service.AppRepoPopulationService;
import com.me.smp.applicationcontrol.core.integration.AppCtrlAddonHandler;
import com.me.smp.applicationcontrol.core.util.AppCtrlParamUtil;
import com.me.smp.common.task.SmpNSDeployerTask;
import com.me.smp.dcm.api.v1.service.ArchiveFileService;
import com.me.smp.dcm.core.addon.DCMAddonHandler;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class DLPMetaDataApiImpl implements DLPMetaDataApi {

	@Override
	public void persistConfiguration(Long customerID, Map configFieldsMap, DCUser dcuser) throws DCAPIException {
		// A new service is created per call, so nothing carries over from one persist to the next
		// at this level.
		ConfigDeployService configDeployService = new ConfigDeployService();
		configDeployService.persistConfiguration(customerID,configFieldsMap,dcuser);

	}

	@Override
	public Hashtable persistModifiedSingleConfig(Long collectionID, Long customerId, Map configFieldsMap,
												 DCUser dcuser) throws DCAPIException {
		ConfigDeployService configDeployService = new ConfigDeployService();
		return configDeployService.persistModifiedSingleConfig(collectionID, customerId, configFieldsMap, dcuser);
	}

	@Override
	public Hashtable getCollectionDetails(Long collectionId,Hashtable configFieldsMap, DCUser dcUser) throws DCAPIException {
		ConfigService cfgService = new ConfigService();
		return cfgService.getCollectionDetails(collectionId,configFieldsMap, dcUser);
	}

	@Override
	public void updateCollectionMetaDataDuringCGModify(Long collectionId, Long customerId, Properties cgProperties) {
		TargetBasedConfigHandler.getInstance().updateCollectionMetaDataDuringCGModify(collectionId, customerId, cgProperties);
	}

	@Override
	public void updateTargetVersion(Long collectionId, Boolean isGenerateXML, Boolean isGenerateCollnXML) throws SyMException {
		// Boolean.TRUE.equals turns a null flag into false rather than failing on unboxing; for
		// example, (null, TRUE) becomes (false, true).
		TargetBasedConfigHandler.getInstance().updateTargetVersion(collectionId, Boolean.TRUE.equals(isGenerateXML), Boolean.TRUE.equals(isGenerateCollnXML));

	}

	@Override
	public void handleRequest(int requestType, Properties props) throws SyMException {
		// Handles the request on the caller's thread with a fresh handler.
		ConfigRequestHandler crh = new ConfigRequestHandler();
		crh.handleRequest(requestType, props);
	}

	@Override
	public void updateAddOnStatus(int status, List<String> addons) throws Exception {
		SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
		securityAddonHandlerUtil.updateAddOnStatus(status, addons);
	}

	@Override
	public Map<String,Long> getResourcesDomainList(Long[] cgMemberResourceIds) {
		// The IDs pass straight to the CustomGroupUtil singleton, and its map is returned as is.
		return CustomGroupUtil.getInstance().getResourcesDomainList(cgMemberResourceIds);
	}

	@Override
	public List getRealManagedDomains() throws SyMException {
		return SoMHandler.getInstance().getRealManagedDomains();
	}

	@Override
	public SelectQuery getCollectionMetaDataBaseQuery(Long customerID,String domainNBName, int targetType, int applyType, int platFormId, Boolean collnRWType) throws SyMException {
		return DCMetaDataUtil.getInstance().getCollectionMetaDataBaseQuery(customerID,domainNBName,targetType,applyType, platFormId, collnRWType);
	}

	@Override
	public DataObject getBranchOfficeDO(Criteria c) throws DataAccessException {
		return BranchOfficeUtil.getBranchOfficeDO(c);
	}

	@Override
	public Map checkDynamicCGContainsNonVisibleCriteria(List<Long> customGroupIds) throws Exception{
		return DynamicCustomGroupUtil.checkDynamicCGContainsNonVisibleCriteria(customGroupIds);
	}

	@Override
	public void enableDCPDriverForUSBConfiguration() {
		DCMAddonHandler.getInstance().enableDCPDriverForUSBConfiguration();
	}

	@Override
	public boolean isUserManagingComputer(Long loginID, Long resourceID) {
		return DCCoreUserHandler.isUserManagingComputer(loginID, resourceID);
	}

	@Override
	public void executeTask(Properties props) {
		// Runs the deployer task synchronously on the caller's thread rather than through the
		// scheduler.
		new SmpNSDeployerTask().executeTask(props);
	}
  
	@Override
	public int getTrialComputers() {
		return SecurityAddOnFreeEditionHandler.getInstance().getTrialComputers();
	}

	@Override
	public boolean updateFreeEditionComputerDetailsForSecurityAddOn(JSONArray device_ids) throws Exception {
		return SecurityAddOnFreeEditionHandler.getInstance().updateFreeEditionComputerDetailsForSecurityAddOn(device_ids);
	}

	@Override
	public int getAddOnInstalledComputersCount() {
		// Each of these counts comes from a new SecurityAddonHandler created for that call.
		return new SecurityAddonHandler().getAddOnInstalledComputersCount();
	}

	@Override
	public int getManagedServersCount() {
		return new SecurityAddonHandler().getManagedServersCount();
	}

	@Override
	public String getIntegrationParamsValue() {
		// Reads the INTEGRATION_DISABLED parameter; updateIntegrationParameter below sets that
		// same key to the string "true", and no method here sets it back.
		return SolutionUtil.getInstance().getIntegrationParamsValue("INTEGRATION_DISABLED");
	}
	@Override
	public void updateIntegrationParameter() {
		SolutionUtil.getInstance().updateIntegrationParameter("INTEGRATION_DISABLED", "true");
	}
	@Override
	public HashMap getUnknownAppIDsFromCache() {

		return AppCtrlParamUtil.getInstance().getUnknownAppIDsFromCache();
	}
	
	@Override
	public JSONObject addOrUpdateRuleData(Long customerId, Long techId, JSONObject appData) throws Exception {
		// fetchAsJSON converts the service result into the JSONObject returned to the caller.
		return AppRepoPopulationService.getInstance().addOrUpdateRuleData(customerId, techId, appData).fetchAsJSON();
	}
	@Override
	public HashMap<Long, HashMap<String, Object>> getArchiveSettings(Integer archiveModuleId) {
		// This overload returns the settings for every customer, keyed by customer ID; the next
		// overload returns a single customer's map.
		IArchiveDataProvider archiveDataProvider = ArchiveDataProvider.getInstance();
		return archiveDataProvider.getArchiveSettings(archiveModuleId);
	}
	@Override
	public HashMap<String, Object> getArchiveSettings(Long customerId, Integer archiveModuleId) {
		return ArchiveDataProvider.getInstance().getArchiveSettings(customerId, archiveModuleId);
	}
	@Override
	public boolean isArchiveEnabled(HashMap<Long, HashMap<String, Object>> archiveMap, Object customerID) {
		IArchiveDataProvider archiveDataProvider = ArchiveDataProvider.getInstance();
		// The map is looked up with customerID as given, so it must be a Long equal to a key,
		// because an Integer with the same value does not match a Long key; a missing entry passes
		// null on to isArchiveEnabled.
		return archiveDataProvider.isArchiveEnabled(archiveMap.get(customerID));
	}
	@Override
	public void addupdateArchiveSetting(HashMap<String, Object> archiveMap) {
		ArchiveDataProvider.getInstance().addupdateArchiveSetting(archiveMap);

	}
	
	@Override
	public void enableUserLogonTracking(Long customerID) {
		// Enabling and disabling both forward the customer ID unchanged to the UserLogonUtil
		// singleton.
		UserLogonUtil.getInstance().enableUserLogonTracking(customerID);
	}
	
	@Override
	public void disableUserLogonTracking(Long customerID) {
		UserLogonUtil.getInstance().disableUserLogonTracking(customerID);
	}

	@Override
	public void addOrUpdateMetaDataParam(String key, String values) throws SyMException {
		DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(key, values);

	}
	@Override
	public List<HashMap<String, Object>> getDeviceIDFromDB(List<HashMap<String, Object>> whiteListDeviceBeans, Long customerId) throws Exception {
		return WhiteListDataProvider.getInstance().getDeviceIDFromDB(whiteListDeviceBeans, customerId);
	}

	@Override
	public boolean isArchiveLocationReachable(String archiveLocation) {
		return ArchiveFileService.getInstance().isArchiveLocationReachable(archiveLocation);
	}

	@Override
	public void registerACPDependentModules(String child) {
		// Child modules register with the application control add-on handler here and with the DCM
		// add-on handler below.
		AppCtrlAddonHandler.getInstance().registerChildDependentModules(child);
	}

	@Override
	public void registerDCPDependentModules(String child) {
		DCMAddonHandler.getInstance().registerChildDependentModules(child);
	}
	
	@Override
	public String getProductVendorID(Long customerId, Long techId, JSONObject appData) throws Exception{
		// Calls addOrUpdateRuleData just as addOrUpdateRuleData above does, so fetching the ID
		// also adds or updates the rule; the rule details are parsed as a JSON string.
		JSONObject ruleData = new JSONObject(AppRepoPopulationService.getInstance().addOrUpdateRuleData(customerId, techId, appData).getRuleDetails());
		// JSONObject.get throws JSONException when productVendorID is absent, and toString turns a
		// numeric ID into its text.
		return ruleData.get("productVendorID").toString();
	}

}
