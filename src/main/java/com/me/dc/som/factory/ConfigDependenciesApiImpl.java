/*
 * Implements the configuration dependency interface by passing each call to the configuration,
 * filter, target-update, script and driver-deploy helpers, or by returning a fixed string or
 * integer. The class holds no fields. Some methods build a new ConfigHandler on each call, while
 * the rest go through getInstance accessors or static methods, so any state lives in those
 * helpers. Exceptions from the helpers reach the caller unchanged.
 */
package com.me.dc.som.factory;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.MacDriverDeployService;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.server.factory.ConfigDependenciesApi;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ConfigDependenciesApiImpl implements ConfigDependenciesApi {

    /**
     * A fresh ConfigHandler is created on every call and then dropped, so nothing carries over
     * between calls through this class.
     */
    public void configHandlerSetApplyNowConfigParams() {
        final ConfigHandler confHandler = new ConfigHandler();
        confHandler.setApplyNowConfigParams();
    }

    /**
     * Unlike the neighbouring methods, this one goes through the shared ConfigHandler instance,
     * and any exception it raises propagates unchanged.
     */
    public void updateBranchLableFilterCompExp(final String oldbranchName, final String branchName, final Long branchId) throws Exception {
        ConfigHandler.getInstance().updateBranchLableFilterCompExp(oldbranchName, branchName, branchId);
    }

    /**
     * The raw ArrayList arguments are passed on as the same references, without copying or null
     * checks, so the handler receives the caller's own lists.
     */
    public void updateDomainScopeForCollnWithCGScopeFilters(final Long collnId, final ArrayList filterIds, final Long customerId, final ArrayList domainsToAdd, final ArrayList domainToAddIDValue, final ArrayList domainsToRemove) {
        final ConfigHandler confHandler = new ConfigHandler();
        confHandler.updateDomainScopeForCollnWithCGScopeFilters(collnId, filterIds, customerId, domainsToAdd, domainToAddIDValue, domainsToRemove);
    }

    /**
     * SyMException from the handler propagates to the caller; the Boolean flag is passed as a
     * boxed value and is not checked for null here.
     */
    public void updateTargetVersionForMultipleColln(final List collectionIds, final Long customerID, final Boolean isGenerateCollnXML) throws SyMException {
        final ConfigHandler confHandler = new ConfigHandler();
        confHandler.updateTargetVersionForMultipleColln(collectionIds, customerID, isGenerateCollnXML);
    }
    
    public String getApplyNowConfigParamsConstant(){
        // The key is returned exactly as spelled here, so any code that looks up or compares this
        // key must use the identical string.
        return "APPLY_NOW_CONFIG_PRAMAS";
    }

    public String getQueueApplyConfigProcessConstant(){
        // Queue name literal for the apply-config process; callers get the string, not a queue
        // object.
        return "cfg-apply-config-process";
    }
    
    public String getQueueApplyUpdatesConfigProcessConstant(){
        // Queue name for the apply-updates process, kept distinct from the apply-config queue name
        // above.
        return "cfg-apply-updates-config-process";
    }
    
    @Override
    public void modifyMacCGAndCollection(Long customerId, String groupName, Long newResource, String operation) throws Exception{
        // Passes the operation string unchanged to the deploy service singleton; the meaning of
        // each operation value is decided there.
        MacDriverDeployService.getInstance().modifyMacCGAndCollection(customerId, groupName, newResource, operation);
    }

    @Override
    public boolean compareVersions(String version1, String version2){
        // The comparison result comes entirely from the deploy service, and no null check on
        // either version is done here.
        return MacDriverDeployService.getInstance().compareVersions(version1, version2);
    }

    @Override
    public String getMacOS13CGConstant() {
        // The three Mac group constants share one prefix and differ only in the trailing OS
        // number.
        return "Mac_Mdm_Enrolled@OperSys_13";
    }

    @Override
    public String getMacOS14CGConstant() {
        return "Mac_Mdm_Enrolled@OperSys_14";
    }

    @Override
    public String getMacOS15CGConstant() {
        return "Mac_Mdm_Enrolled@OperSys_15";
    }

    @Override
    public DataObject constructFilterCompParamsRow(DataObject filterDO, Row fcExprRow, Hashtable fcParamsProperties, Integer usagePattern) throws Exception {
        // Static call, so the filter DataObject passed in is handed over as is, and any exception
        // propagates.
        return FilterHandler.constructFilterCompParamsRow(filterDO, fcExprRow, fcParamsProperties, usagePattern);
    }

    @Override
    public int getCategory(int classID) {
        return FilterHandler.getInstance().getCategory(classID);
    }

    @Override
    public Row setFilterRow() throws Exception {
        // The returned Row comes from the PersistFilter singleton, and exceptions propagate.
        return PersistFilter.getInstance().setFilterRow();
    }

    @Override
    public int getFilterCategoryID(int targetType) {
        return PersistFilter.getInstance().getFilterCategoryID(targetType);
    }

    @Override
    public int getFilterClassID(int targetType) {
        return PersistFilter.getInstance().getFilterClassID(targetType);
    }

    @Override
    public int getDomainConstant() {
        // Fixed integer returned as is; it is not read from any table or setting.
        return 4;
    }

    @Override
    public String getIsAdDomainConstant() {
        return "isADDomain";
    }

    @Override
    public List getScriptList(final String platformName, final Long customerID, final Integer offset, final Integer limit, final String filter) 
                    throws DCAPIException {
        // Offset, limit and filter are boxed or nullable values passed through unchecked, so
        // paging and filtering rules belong to SingleConfigUtil.
        return SingleConfigUtil.getInstance().getScriptList(platformName, customerID, offset, limit, filter);
    }

    @Override
    public void addADUserToDBForMSP(List guidList, int resourceType,String domainNBName, long customerID, boolean isUpdate) throws SyMException {
        // Static call on TargetsUpdateUtilNew; the isUpdate flag and GUID list go through
        // unchanged.
        TargetsUpdateUtilNew.addADUserToDBForMSP(guidList, resourceType, domainNBName, customerID, isUpdate);
    }

}
