/*
 * Declares the server calls that the security add-ons make, obtained through
 * SoMApiFactoryProvider.getDLPMetaDataApi(). Configuration and collection methods report failure
 * as DCAPIException, and meta data methods report it as SyMException. The archive, tracking and
 * count methods declare no checked exception. Several members repeat BLMMetaDataApi's signatures,
 * but persistConfiguration returns nothing here, while BLMMetaDataApi returns a Hashtable.
 */
package com.me.dc.server.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the security add-ons (data leak prevention, application and device control) use of the
 * server: configurations, collections, custom groups, add-on status and licences, archive and
 * white-list settings, rule data and meta data.
 */
public interface DLPMetaDataApi {
    void persistConfiguration(Long customerID, Map configFieldsMap, DCUser dcuser) throws DCAPIException;
    /**
     * Works on one collection by its id and returns a Hashtable, unlike persistConfiguration
     * above.
     */
    Hashtable persistModifiedSingleConfig(Long collectionID, Long customerId, Map configFieldsMap, DCUser dcuser) throws DCAPIException;
    Hashtable getCollectionDetails(Long collectionId,Hashtable configFieldsMap, DCUser dcUser) throws DCAPIException;
    void updateCollectionMetaDataDuringCGModify(Long collectionId, Long customerId, Properties cgProperties);
    void updateTargetVersion(Long collectionId, Boolean isGenerateXML, Boolean isGenerateCollnXML) throws SyMException;
    void handleRequest(int requestType, Properties props) throws SyMException;
    /**
     * Takes a single int status for the whole list of add-on names.
     */
    void updateAddOnStatus(int status, List<String> addons) throws Exception;
    Map<String,Long> getResourcesDomainList(Long[] cgMemberResourceIds);
    List getRealManagedDomains() throws SyMException;
    /**
     * collnRWType is a boxed Boolean, so null is possible besides true and false.
     */
    SelectQuery getCollectionMetaDataBaseQuery(Long customerID,String domainNBName, int targetType, int applyType, int platFormId, Boolean collnRWType) throws SyMException;
    DataObject getBranchOfficeDO(Criteria c) throws DataAccessException;
    Map checkDynamicCGContainsNonVisibleCriteria(List<Long> customGroupIds) throws Exception;
    void enableDCPDriverForUSBConfiguration();
    boolean isUserManagingComputer(Long loginID, Long resourceID);
    void executeTask(Properties props);
    int getTrialComputers();
    /**
     * Takes the device ids as a JSONArray and declares Exception.
     */
    boolean updateFreeEditionComputerDetailsForSecurityAddOn(JSONArray device_ids) throws Exception;
    int getAddOnInstalledComputersCount();
    int getManagedServersCount();
    String getIntegrationParamsValue();
    void updateIntegrationParameter();
    HashMap getUnknownAppIDsFromCache();
    JSONObject addOrUpdateRuleData(Long customerId, Long techId, JSONObject appData) throws Exception;
    /**
     * Overloaded: this form, without a customer, returns a map keyed by Long in the shape that
     * isArchiveEnabled takes; the next form returns the settings for one customer.
     */
    HashMap<Long, HashMap<String, Object>> getArchiveSettings(Integer archiveModuleId);
    HashMap<String, Object> getArchiveSettings(Long customerId, Integer archiveModuleId);
    /**
     * customerID is typed Object here, not Long.
     */
    boolean isArchiveEnabled(HashMap<Long, HashMap<String, Object>> archiveMap, Object customerID);
    void addupdateArchiveSetting(HashMap<String, Object> archiveMap);
    /**
     * Paired with disableUserLogonTracking; each takes one customer.
     */
    void enableUserLogonTracking(Long customerID);
    void disableUserLogonTracking(Long customerID);
    void addOrUpdateMetaDataParam(String key, String values) throws SyMException;
    /**
     * Takes the white-list device entries and a customer, and returns entries of the same map
     * shape.
     */
    List<HashMap<String, Object>> getDeviceIDFromDB(List<HashMap<String, Object>> whiteListDeviceBeans, Long customerId) throws Exception;
    boolean isArchiveLocationReachable(String archiveLocation);
    /**
     * Has the same signature as registerDCPDependentModules; each takes one child name.
     */
    void registerACPDependentModules(String child);
    void registerDCPDependentModules(String child);
    /**
     * Takes the same customer, tech and app data arguments as addOrUpdateRuleData.
     */
    String getProductVendorID(Long customerId, Long techId, JSONObject appData) throws Exception;
}
