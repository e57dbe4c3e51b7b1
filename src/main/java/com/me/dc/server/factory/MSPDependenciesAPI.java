/*
 * Declares what the SoM module needs from MSP handling: computers allotted per customer, license
 * checks and alerts, billing history, customer access and mapping criteria. Four getters return
 * the ADD, DUPLICATE, DELETE and MOVE constants of the computer-managed-details handler.
 */
package com.me.dc.server.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;

import java.util.Map;
import java.util.Properties;

/**
 * What the SoM module asks of the MSP module (computers allotted to customers, customer alerts,
 * billing history, service plans); handed out by SoMApiFactoryProvider.getMSPDependenciesAPI().
 */
public interface MSPDependenciesAPI {
    /**
     * Takes the same managed count and customer as isComputerLicenseLimitExceed, and both return a
     * boolean.
     */
    boolean isComputerLicenseReached(int managedCompCount, long customerID);
    /**
     * Overloaded: this form, with a customer, returns a String; the form without arguments returns
     * a raw Map.
     */
    String getNoOfComputersAllocated(Long customerID);
    int getTotalComputersAllocated(Criteria cri);
    boolean isComputerLicenseLimitExceed(int managedCompCount, long customerID);
    Map getNoOfComputersAllocated();
    int getSoMHandlerNoOfAllocatedComp(long customerID);
    Column getSoMHandlerCompLimitCustMappingColumn();
    void validateDirectlyManagedComputer(Long customerID,Long resourceID);
    void validateLicenseAlert(Long customerID);
    void generateBillingHistoryJson(String action, Properties properties);
    String getComputerManagedDetailsHandlerADDConstant();
    String getComputerManagedDetailsHandlerDUPLICATEConstant();
    String getComputerManagedDetailsHandlerDELETEConstant();
    String getComputerManagedDetailsHandlerMOVEConstant();
    /**
     * Returns a boxed Boolean and declares DataAccessException.
     */
    Boolean hasCustomerAssociated() throws DataAccessException;
    /**
     * isAdmin and userID come from the caller, so the answer rests on what the caller says about
     * the user.
     */
    boolean isCustomerAccessibleByUser(Long customerID, boolean isAdmin, Long userID) throws Exception;
    /**
     * Takes a SelectQuery and a Criteria, and returns a SelectQuery.
     */
    SelectQuery addIntegratedProductCustomerMappingCriteriaIsActive(SelectQuery sq, Criteria criteria);
    boolean isSDPActive(long customerId) throws DataAccessException;
    /**
     * The map is keyed by Long, with Integer counts.
     */
    Map<Long, Integer> getAllottedDeviceCount(Long customerId) throws Exception;
}
