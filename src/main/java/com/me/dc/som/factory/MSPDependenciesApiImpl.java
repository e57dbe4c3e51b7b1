/*
 * Answers license, customer-access and billing queries for customers. License checks use a new
 * DCLicenseImplMSP on each call, and alerts and billing history use new CustomerAlertUtil and
 * ComputerManagedDetailsHandler objects. Customer access and device counts go to CustomerUtil.
 * Some methods read tables directly: the allocated computer count through DBUtil, and active
 * integration mappings through DataAccess with built criteria. The only shared state is a static
 * logger used by the two methods that catch exceptions.
 */
package com.me.dc.som.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.dc.msp.core.CustomerAlertUtil;
import com.me.dc.msp.core.CustomerUtil;
import com.me.dc.msp.core.billing.ComputerManagedDetailsHandler;
import com.me.dc.msp.core.billing.ServicePlanManagementHandler;
import com.me.dc.server.factory.MSPDependenciesAPI;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSPDependenciesApiImpl implements MSPDependenciesAPI{
    /**
     * Shared by the methods that catch exceptions; they log only a message naming the method, not
     * the exception itself.
     */
    private static Logger somLogger = Logger.getLogger("SoMLogger");

    @Override
    public boolean isComputerLicenseReached(int managedCompCount, long customerID) {
        // Every license method builds a new DCLicenseImplMSP, so no license state is kept between
        // calls here.
        return new DCLicenseImplMSP().isComputerLicenseReached(managedCompCount,customerID);
    }

    @Override
    public String getNoOfComputersAllocated(Long customerID) {
        return new DCLicenseImplMSP().getNoOfComputersAllocated(customerID);
    }

    @Override
    public int getTotalComputersAllocated(Criteria cri) {
        return new DCLicenseImplMSP().getTotalComputersAllocated(cri);
    }

    @Override
    public boolean isComputerLicenseLimitExceed(int managedCompCount, long customerID) {
        return new DCLicenseImplMSP().isComputerLicenseLimitExceed(managedCompCount,customerID);
    }

    @Override
    public Map getNoOfComputersAllocated() {
        return new DCLicenseImplMSP().getNoOfComputersAllocated();
    }

    @Override
    public int getSoMHandlerNoOfAllocatedComp(long customerID) {
        // On any exception, including a null value whose unboxing fails, the message is logged and
        // 0 is returned, so 0 also stands for a failed read.
        int noOfAllocatedComp=0;
        try{
            noOfAllocatedComp = (Integer) DBUtil.getValueFromDB("ComputerLimitToCustomerMapping","CUSTOMER_ID", customerID,"NO_OF_COMPUTERS");
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in getSoMHandlerNoOfAllocatedComp()");
        }
        return noOfAllocatedComp;
    }

    @Override
    public Column getSoMHandlerCompLimitCustMappingColumn() {
        // The no-argument Column is kept as the result only if the two-argument constructor
        // throws.
        Column column = new Column();
        try{
            column = new Column("ComputerLimitToCustomerMapping", "CUSTOMER_ID");
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in getSoMHandlerCompLimitCustMappingColumn()");
        }
        return column;
    }

    @Override
    public void validateDirectlyManagedComputer(Long customerID,Long resourceID) {
        // A new alert util is built per call; it takes no result back and declares no checked
        // exception.
        CustomerAlertUtil customerAlertUtil = new CustomerAlertUtil();
        customerAlertUtil.validateDirectlyManagedComputer(customerID,resourceID);
    }

    @Override
    public void validateLicenseAlert(Long customerID) {
        CustomerAlertUtil customerAlertUtil = new CustomerAlertUtil();
        customerAlertUtil.validateLicenseAlert(customerID);
    }

    @Override
    public void generateBillingHistoryJson(String action, Properties properties) {
        ComputerManagedDetailsHandler computerManagedDetailsHandler = new ComputerManagedDetailsHandler();
        computerManagedDetailsHandler.generateBillingHistoryJson(action, properties);
    }

    @Override
    public String getComputerManagedDetailsHandlerADDConstant() {
        new ComputerManagedDetailsHandler();
        // Each of the four constant getters returns one literal action name: add, duplicate,
        // delete or move.
        return "add";
    }

    @Override
    public String getComputerManagedDetailsHandlerDUPLICATEConstant() {
        new ComputerManagedDetailsHandler();
        return "duplicate";
    }

    @Override
    public String getComputerManagedDetailsHandlerDELETEConstant() {
        new ComputerManagedDetailsHandler();
        return "delete";
    }

    @Override
    public String getComputerManagedDetailsHandlerMOVEConstant() {
        new ComputerManagedDetailsHandler();
        return "move";
    }

    @Override
    public Boolean hasCustomerAssociated() throws DataAccessException {
        // DataAccessException from the service-plan handler propagates to the caller.
        ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
        return servicePlanManagementHandler.hasCustomerAssociated();
    }

    @Override
    public boolean isCustomerAccessibleByUser(Long customerID, boolean isAdmin, Long userID) throws Exception {
        return CustomerUtil.isCustomerAccessibleByUser(customerID, isAdmin, userID);
    }

    @Override
    public SelectQuery addIntegratedProductCustomerMappingCriteriaIsActive(SelectQuery sq, Criteria criteria){
        // The query must already include CustomerInfo. The inner join drops customers that have no
        // IntegratedProductCustomerMapping row.
        sq.addJoin(new Join("CustomerInfo", "IntegratedProductCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
        // The combined criteria is assigned back because and returns the result. A null criteria
        // argument would throw here. setCriteria replaces any criteria already on sq, and the same
        // sq is changed and returned.
        criteria = criteria.and(new Criteria(Column.getColumn("IntegratedProductCustomerMapping", "IS_ACTIVE"), Boolean.valueOf(true), QueryConstants.EQUAL));
        sq.setCriteria(criteria);
        return sq;
    }

    @Override
    public boolean isSDPActive(long customerId) throws DataAccessException {
        // Matches any active mapping row for the customer, and no product column is tested. For
        // example, customer 5 with only an IS_ACTIVE=false row gives an empty DataObject and so
        // returns false.
        Criteria sdpActive = new Criteria(new Column("IntegratedProductCustomerMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        sdpActive = sdpActive.and(new Criteria(new Column("IntegratedProductCustomerMapping", "IS_ACTIVE"), Boolean.valueOf(true), QueryConstants.EQUAL));
        DataObject dObj = DataAccess.get("IntegratedProductCustomerMapping", sdpActive);
        if(dObj.isEmpty()){
            return false;
        }
        else{
            return true;
        }

    }

    @Override
    public Map<Long, Integer> getAllottedDeviceCount(Long customerId) throws Exception {
        CustomerUtil customerUtil = new CustomerUtil();
        // Optional.of throws NullPointerException when customerId is null, before CustomerUtil is
        // reached.
        return customerUtil.getAllottedDeviceCount(Optional.of(customerId));
    }
}
