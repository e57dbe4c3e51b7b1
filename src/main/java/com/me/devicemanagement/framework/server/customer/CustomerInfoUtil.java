/*
 * Tells which product edition and mode the server runs in, reads customers from the CustomerInfo
 * table, and picks the customer the current thread works for. getCustomerId looks first at
 * CustomerInfoThreadLocal, then falls back to the lowest customer id unless msp.mode is on.
 * Customer lists come from getCustomerInfoList, sorted by CUSTOMER_ID. The login-based methods
 * read LoginUserCustomerMapping only in MSP mode. Most readers log a database error and return an
 * empty or null result instead of throwing.
 */
package com.me.devicemanagement.framework.server.customer;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The customers of the server (CustomerInfo) and which of them the current request works for. An
 * MSP server (setting msp.mode) serves several customers, each technician those mapped to the
 * login in LoginUserCustomerMapping; any other server serves its one default customer.
 */
public class CustomerInfoUtil {
    private static final Logger LOGGER = Logger.getLogger(CustomerInfoUtil.class.getName());
    private static CustomerInfoUtil customerInfoUtil = null;
    /** Whether this is the cloud (SaaS) server; an on-premise server is not. */
    public static boolean isSAS = false;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized CustomerInfoUtil getInstance() {
        if (customerInfoUtil == null) {
            customerInfoUtil = new CustomerInfoUtil();
        }
        return customerInfoUtil;
    }

    // ---- editions and modes ----

    public static boolean isSAS() {
        // Returns the public static field, which starts false and is not set anywhere in this
        // class.
        return isSAS;
    }

    public static boolean isMSP() {
        // Reads the product setting on each call, defaulting to false when unset; any text but
        // true, in any case, counts as false.
        return Boolean.parseBoolean(SyMUtil.getProductSettingsProperty("msp.mode", "false"));
    }

    public static boolean isDC() {
        // DC is the remaining case: not MSP and not an OSD, PMP/DCPE or VMP product. Each check
        // reads the setting or the product code again.
        return !isMSP() && !isOSDProduct() && !isPMPOrPatchEdition() && !isVMPProduct();
    }

    public boolean isMSPorSAS() {
        return isMSP() || isSAS();
    }

    private static String getProductCode() {
        // Each product check below calls this again instead of keeping the code, so it sees the
        // current value every time.
        return ApiFactoryProvider.getUtilAccessAPI().getCustomerProduct();
    }

    public static boolean isOSDProduct() {
        // Comparing from the literal makes a null product code give false instead of throwing.
        return "OSD".equalsIgnoreCase(getProductCode());
    }

    public static boolean isPMPOrPatchEdition() {
        String productCode = getProductCode();
        // Both PMP and DCPE count as the patch edition.
        return "PMP".equalsIgnoreCase(productCode) || "DCPE".equalsIgnoreCase(productCode);
    }

    public static boolean isVMPProduct() {
        return "VMP".equalsIgnoreCase(getProductCode());
    }

    public static boolean isRAP() {
        return "RAP".equalsIgnoreCase(getProductCode());
    }

    public static boolean isRAPAddonEnabled() {
        // True for the RAP product itself, or when the licence returns non-null module properties
        // for RemoteAccessPlus.
        return isRAP() || (com.me.devicemanagement.framework.server.license.LicenseProvider.getInstance().getModuleProperties("RemoteAccessPlus") != null);
    }

    public static boolean isVulnerabilityEnabled() {
        return isVMPProduct() || EMSServiceUtil.isVulnerabilityEnabled();
    }

    /** Refreshes the cached licence state of the security add-on modules. */
    public static void updateAllSecurityAddOnDetailsCache() {
        try {
            // Stores the add-on licence flag under the isSecurityAddonModulesLicensed key. A
            // failure is only logged, so callers are not interrupted.
            ApiFactoryProvider.getCacheAccessAPI().putCache("isSecurityAddonModulesLicensed", SecurityAddOnFlags.getInstance().isSecurityAddonModulesLicensed(), 2);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating the security add-on details cache", ex);
        }
    }

    // ---- customers ----

    /**
     * The customer of the current request or task (CustomerInfoThreadLocal); on a server that is
     * not MSP, the default customer when none is set.
     */
    public Long getCustomerId() {
        String customerId = CustomerInfoThreadLocal.getCustomerId();
        // The thread value is text: null, empty and the literal text null all count as unset and
        // fall through to the fallback. Non-numeric text throws NumberFormatException.
        if (customerId != null && !customerId.isEmpty() && !"null".equals(customerId)) {
            return Long.valueOf(customerId);
        }
        // An MSP server gets null when no customer is set, since none is implied; any other server
        // uses the lowest customer id.
        return isMSP() ? null : getDefaultCustomer();
    }

    /** The first customer (lowest id), which a server that is not MSP works for. */
    public Long getDefaultCustomer() {
        Long[] customerIds = getCustomerIdsFromDB();
        // Element 0 is the lowest id because getCustomerInfoList sorts in ascending order. The
        // result is null when the table is empty or could not be read.
        return customerIds != null && customerIds.length > 0 ? customerIds[0] : null;
    }

    public Long[] getCustomerIdsFromDB() {
        List<Long> ids = new ArrayList<Long>();
        for (Properties customer : getCustomerInfoList()) {
            // The ids keep the ascending order of getCustomerInfoList.
            ids.add((Long) customer.get("CUSTOMER_ID"));
        }
        return ids.toArray(new Long[0]);
    }

    /** All customers, each as Properties of its CustomerInfo columns, by customer id. */
    public ArrayList<Properties> getCustomerInfoList() {
        return getCustomerInfoList(null);
    }

    /**
     * A null criteria reads every customer. Null column values are left out because Properties, a
     * Hashtable, rejects null values. On an error the error is logged and the list built so far is
     * returned.
     */
    private ArrayList<Properties> getCustomerInfoList(Criteria criteria) {
        ArrayList<Properties> customers = new ArrayList<Properties>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerInfo"));
            query.addSelectColumn(Column.getColumn("CustomerInfo", "*"));
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            // The ascending sort by id is what makes the first entry the default customer.
            query.addSortColumn(new SortColumn(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), true));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            Iterator rows = dobj.getRows("CustomerInfo");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Properties customer = new Properties();
                for (Object column : row.getColumns()) {
                    Object value = row.get((String) column);
                    if (value != null) {
                        customer.put(column, value);
                    }
                }
                customers.add(customer);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the customers", ex);
        }
        return customers;
    }

    public String getCustomerNameFromID(Long customerId) {
        // Returns from inside the loop, so only the first match is used. The result is null when
        // no row matches or the read failed.
        for (Properties customer : getCustomerInfoList(new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))) {
            return (String) customer.get("CUSTOMER_NAME");
        }
        return null;
    }

    public String getCustomerName(Long customerId) {
        return getCustomerNameFromID(customerId);
    }

    /** The customers mapped to the login; every customer when the server is not MSP. */
    public ArrayList<Long> getCustomerIDsForLogIn(Long loginId) {
        ArrayList<Long> customerIds = new ArrayList<Long>();
        try {
            // Without MSP, every customer is visible to every login, so the mapping table is not
            // read.
            if (!isMSP()) {
                for (Long customerId : getCustomerIdsFromDB()) {
                    customerIds.add(customerId);
                }
                return customerIds;
            }
            // There is one row per login-customer pair; the ids come out in the order the rows are
            // returned, not sorted.
            DataObject dobj = SyMUtil.getPersistence().get("LoginUserCustomerMapping",
                    new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), loginId, QueryConstants.EQUAL));
            Iterator rows = dobj.getRows("LoginUserCustomerMapping");
            while (rows.hasNext()) {
                customerIds.add((Long) ((Row) rows.next()).get("CUSTOMER_ID"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the customers of login " + loginId, ex);
        }
        return customerIds;
    }

    /** The customers the logged-in user may see. */
    public Long[] getCustomers() {
        // Uses the login id of the logged-in user as reported by the auth API, then the same rules
        // as getCustomerIDsForLogIn.
        return getCustomerIDsForLogIn(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()).toArray(new Long[0]);
    }

    /**
     * The customers mapped to the user's logins, each as a map of CUSTOMER_ID and CUSTOMER_NAME.
     */
    public List<Map> getCustomersForLoginUser(Long userId) {
        List<Map> customers = new ArrayList<Map>();
        try {
            // A user can have several AaaLogin rows. The customers of each login are appended in
            // turn, so a customer mapped to two logins appears twice.
            DataObject logins = SyMUtil.getPersistence().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, QueryConstants.EQUAL));
            Iterator rows = logins.getRows("AaaLogin");
            while (rows.hasNext()) {
                for (Long customerId : getCustomerIDsForLogIn((Long) ((Row) rows.next()).get("LOGIN_ID"))) {
                    Map<String, Object> customer = new HashMap<String, Object>();
                    customer.put("CUSTOMER_ID", customerId);
                    // Runs one extra name query for each customer id.
                    customer.put("CUSTOMER_NAME", getCustomerNameFromID(customerId));
                    customers.add(customer);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the customers of user " + userId, ex);
        }
        return customers;
    }

    /** The customer of the logged-in user: the request's customer, else the user's first. */
    public Long getCustomerIDForLoginUser() {
        Long customerId = getCustomerId();
        if (customerId == null) {
            // Falls back to the first of the user's visible customers; for example, visible [5, 9]
            // gives 5. The list keeps the mapping order on MSP, so this is not always the lowest
            // id.
            Long[] customers = getCustomers();
            customerId = customers.length > 0 ? customers[0] : null;
        }
        return customerId;
    }

    /**
     * The customer ids; with mspFilter 0 (or on a server that is not MSP) every customer, else
     * those of the logged-in user.
     */
    public Long[] getCxIdsWithMspFilter(int mspFilter) throws SyMException {
        // mspFilter 0 means no filter. Any other value, for example 1, limits an MSP server to the
        // logged-in user's customers.
        if (mspFilter == 0 || !isMSP()) {
            return getCustomerIdsFromDB();
        }
        return getCustomers();
    }

    public Long getCustomerIDForResID(Long resourceId) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            // An unknown resource id gives an empty result and so null; a resource without a
            // CUSTOMER_ID also gives null.
            if (!dobj.isEmpty()) {
                return (Long) dobj.getFirstRow("Resource").get("CUSTOMER_ID");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the customer of resource " + resourceId, ex);
        }
        return null;
    }

    /** The distinct customers of the resources. */
    public ArrayList getCustIDsForResList(ArrayList resourceIds) throws SyMException {
        ArrayList<Long> customerIds = new ArrayList<Long>();
        try {
            // Fetches all the resources in one IN query.
            DataObject dobj = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
            Iterator rows = dobj.getRows("Resource");
            while (rows.hasNext()) {
                Long customerId = (Long) ((Row) rows.next()).get("CUSTOMER_ID");
                // Null customers are skipped and contains keeps each id once, in row order. For
                // example, resources of customers 3, 3 and 7 give [3, 7].
                if (customerId != null && !customerIds.contains(customerId)) {
                    customerIds.add(customerId);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the customers of resources", ex);
        }
        return customerIds;
    }
}
