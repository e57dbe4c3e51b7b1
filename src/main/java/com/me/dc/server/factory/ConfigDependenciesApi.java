/*
 * Declares what the SoM module needs from configuration: edits to the Mac driver groups and their
 * per-OS group constants, filter rows, category and class ids by target type, domain constants,
 * paged script lists and MSP user import.
 */
package com.me.dc.server.factory;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.List;

/**
 * What the SoM module asks of the configuration module (filters, scripts, the Mac driver groups),
 * handed out by SoMApiFactoryProvider.getConfigDependenciesApi().
 */
public interface ConfigDependenciesApi {

    void modifyMacCGAndCollection(Long customerId, String groupName, Long newResource, String operation) throws Exception;

    /**
     * Returns a boolean rather than an ordering, so a caller gets a single yes or no for each pair
     * of version strings.
     */
    boolean compareVersions(String version1, String version2);

    String getMacOS13CGConstant();

    String getMacOS14CGConstant();

    String getMacOS15CGConstant();

    /**
     * usagePattern is a boxed Integer, so a caller may pass null.
     */
    DataObject constructFilterCompParamsRow(DataObject filterDO, Row fcExprRow, Hashtable fcParamsProperties, Integer usagePattern) throws Exception;

    int getCategory(int classID);

    Row setFilterRow() throws Exception;

    int getFilterCategoryID(int targetType);

    int getFilterClassID(int targetType);

    int getDomainConstant();

    String getIsAdDomainConstant();

    /**
     * offset and limit are boxed Integers, so a caller may pass null for either.
     */
    List getScriptList(String platformName, Long customerID, Integer offset, Integer limit, String filter) throws DCAPIException;

    /**
     * customerID is a primitive long, and failures arrive as SyMException.
     */
    void addADUserToDBForMSP(List guidList, int resourceType, String domainNBName, long customerID, boolean isUpdate) throws SyMException;
}
