/*
 * A lazily created shared instance extends the framework's customer utility. The product checks
 * compare one product code with the customer's product. The data methods query Resource,
 * ManagedComputer, CollnToCustomerRel and the branch office tables per customer, several of them
 * built on the inherited customer id lookups.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.general.UtilAccessAPIImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The server's CustomerInfoUtil: the framework's customers and editions, with the products of
 * the family (by product code), collections and managed computers per customer.
 */
public class CustomerInfoUtil extends com.me.devicemanagement.framework.server.customer.CustomerInfoUtil {
    private static CustomerInfoUtil customerInfoUtil = null;

    public static synchronized CustomerInfoUtil getInstance() {
        if (customerInfoUtil == null) {
            customerInfoUtil = new CustomerInfoUtil();
        }
        return customerInfoUtil;
    }

    private static boolean isProduct(String productCode) {
        // A new UtilAccessAPIImpl is made on each call and the codes are compared ignoring case,
        // so "pmp" matches "PMP". A null product gives false for every code.
        return productCode.equalsIgnoreCase(new UtilAccessAPIImpl().getCustomerProduct());
    }

    public static boolean isPMPProduct() {
        return isProduct("PMP");
    }

    public static boolean isPMP() {
        return isPMPProduct();
    }

    public static boolean isACPProduct() {
        return isProduct("ACP");
    }

    public static boolean isBSPProduct() {
        return isProduct("BSP");
    }

    public static boolean isDCPProduct() {
        return isProduct("DCP");
    }

    public static boolean isDLPProduct() {
        return isProduct("DLP");
    }

    public static boolean isUESProduct() {
        return isProduct("UES");
    }

    /**
     * Both inherited checks must hold; isMSP is not called when isSAS is false.
     */
    public static boolean isSASAndMSP() {
        return isSAS() && isMSP();
    }

    /** Records whether the remote access add-on is on. */
    public static void setIsRAPEnabledProperty(String isRAPEnabled) {
        // The value is stored as passed, with no check that it reads true or false.
        SyMUtil.updateSyMParameter("IS_RAP_ENABLED", isRAPEnabled);
    }

    public List<Long> getCustomerIdList() {
        // The inherited id array is copied into a new ArrayList, so callers may add or remove ids
        // without touching the array.
        return new ArrayList<Long>(Arrays.asList(getCustomerIdsFromDB()));
    }

    public String getCustomerName(Long customerId) {
        return getCustomerNameFromID(customerId);
    }

    public Long getCustomerIDForCollnID(Long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("CollnToCustomerRel", new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        // Returns null when the collection has no customer mapping.
        return dataObject.isEmpty() ? null : (Long) dataObject.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    }

    /** The resources of the list that belong to the customer. */
    public List filterCustomerMappedResource(List resourceIds, Long customerId) {
        List mapped = new ArrayList();
        // Null or empty input returns an empty list without querying.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return mapped;
        }
        // Ids of other customers and ids with no Resource row are dropped. Example: [1, 2, 3]
        // where 2 belongs to another customer gives [1, 3]. On failure the error is logged and the
        // ids found so far are returned.
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        try {
            for (Iterator it = DataAccess.get("Resource", criteria).getRows("Resource"); it.hasNext();) {
                mapped.add(((Row) it.next()).get("RESOURCE_ID"));
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(CustomerInfoUtil.class.getName()).log(java.util.logging.Level.WARNING, "Exception while filtering the customer's resources", e);
        }
        return mapped;
    }

    /** Managed computers of the customer that also meet the criteria. */
    public int getManagedComputersCount(long customerId, Criteria criteria) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            // Only rows of the customer with status 61 count, and the caller's criteria, if any,
            // narrows them further with AND. Example: 40 such computers, of which the criteria
            // keeps 10, gives 10.
            Criteria countCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
            query.setCriteria(criteria == null ? countCriteria : countCriteria.and(criteria));
            // The count is the number of ManagedComputer rows fetched, so every matching row is
            // loaded in order to count it.
            return DataAccess.get(query).size("ManagedComputer");
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /** Customer id to the number of its managed computers. */
    public Map getManagedComputersCount() throws SyMException {
        Map counts = new HashMap();
        // One count query runs per customer; the first failure throws and no partial map is
        // returned.
        for (Long customerId : getCustomerIdsFromDB()) {
            counts.put(customerId, getManagedComputersCount(customerId, null));
        }
        return counts;
    }

    /**
     * Remote offices of the login's customers that are mapped to an integrated product, each with
     * BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME and INTEGRATED_PRODUCT_ID.
     */
    public List getIntegratedProductRemoteOffices(Long loginId) throws Exception {
        List<Long> customerIds = getCustomerIDsForLogIn(loginId);
        List offices = new ArrayList();
        // A login with no customers gets an empty list without a query, which also keeps an IN
        // criteria with no values from being built.
        if (customerIds == null || customerIds.isEmpty()) {
            return offices;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addJoin(new Join("BranchOfficeDetails", "IntegratedProductRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "*"));
        query.addSelectColumn(Column.getColumn("IntegratedProductRemoteOfficeMapping", "*"));
        query.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerIds.toArray(), QueryConstants.IN));
        DataObject dataObject = DataAccess.get(query);
        // Rows are walked by mapping, and each mapping's office row is found within the same
        // fetched DataObject. An office mapped to two integrated products therefore yields two
        // entries.
        for (Iterator it = dataObject.getRows("IntegratedProductRemoteOfficeMapping"); it.hasNext();) {
            Row mapping = (Row) it.next();
            Row office = dataObject.getRow("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), mapping.get("BRANCH_OFFICE_ID"), QueryConstants.EQUAL));
            Properties props = new Properties();
            props.put("BRANCH_OFFICE_ID", mapping.get("BRANCH_OFFICE_ID"));
            props.put("BRANCH_OFFICE_NAME", office.get("BRANCH_OFFICE_NAME"));
            props.put("INTEGRATED_PRODUCT_ID", mapping.get("INTEGRATED_PRODUCT_ID"));
            offices.add(props);
        }
        return offices;
    }
}
