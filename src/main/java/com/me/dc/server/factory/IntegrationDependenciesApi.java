/*
 * Declares what the SoM module needs from integrations: OS compatibility checks, asset state and
 * asset computer updates, the integrated product names of an office or a customer, and hooks that
 * add payload and query parts.
 */
package com.me.dc.server.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * What the SoM module asks of the integrations (help desk, other products' branch offices and
 * customers); handed out by SoMApiFactoryProvider.getIntegrationDependenciesApi().
 */
public interface IntegrationDependenciesApi {
    /**
     * Takes an OS name Criteria and returns a Criteria for a caller to use in its query.
     */
    Criteria getIncompatibleOsCriteria(Criteria osNameCriteria);
    void updateAssetStateInfo(final String assetStateId, final String assetState, final String ownership, final Map<String, String> assetInfofromDB);
    /**
     * Returns a set of strings drawn from the asset rows passed in.
     */
    HashSet<String> updateIntegrateApplicationComputers(final ArrayList<Hashtable> assetToTable);
    ArrayList getRemovableListFromIntgrationsService(final List removableIDs);
    void updateIntegAssetComputer(final List<Object> list, final String status);
    /**
     * Overloaded with an int form, so a caller can check an OS type held as a String or as an int.
     */
    boolean isOsCompatible(String osType);
    boolean isOsCompatible(int osType);
    String getIntegratedProductNameOfRO(Long officeId) throws Exception;
    /**
     * The caller supplies the Logger along with the column properties and customer.
     */
    void addIntegrationPayload(HashMap columnProperties, Long customerId, Logger logger);
    /**
     * Returns nothing, so any effect must be made on the SelectQuery that is passed in.
     */
    void addIntegrationSelectQuery(SelectQuery sq);
    String getAssetSupportedActions(Integer assetManagedStatus);
    String getIntegratedProductNameOfCustomer(Long customerId) throws Exception;
    Long getIntegrationIdOfIntegrationName(String integrationName) throws Exception;
    /**
     * isActive is a boxed Boolean, so null may be passed.
     */
    void addROProductDataMapping(Long officeId, Long integratedROId, Long integratedProductId, String integratedROName, Boolean isActive) throws Exception;
}
