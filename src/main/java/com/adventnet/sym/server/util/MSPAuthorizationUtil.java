/*
 * Decides on an MSP server whether a user may act on a customer and on that customer's items.
 * isAccessible first passes the one customer to isCustomerListAccessible, which checks it against
 * the customer ids mapped to the user's login. It then reads the relation table picked by type and
 * counts the rows that match both the ids and the customer. Both methods log any exception and
 * return false, so a failed lookup denies access.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On an MSP server, whether a user may reach a customer and that customer's collections (type 0),
 * tasks (type 5) and custom groups (types 11 and 12).
 */
public class MSPAuthorizationUtil {

    private static final Logger LOGGER = Logger.getLogger(MSPAuthorizationUtil.class.getName());
    private static MSPAuthorizationUtil instance = null;

    public static synchronized MSPAuthorizationUtil getInstance() {
        if (instance == null) {
            instance = new MSPAuthorizationUtil();
        }
        return instance;
    }

    /** True when every customer of the list is mapped to the user's login. */
    public boolean isCustomerListAccessible(List customers, Long userId) {
        try {
            // The user id gives a login id, and that login's customer ids form the allowed set.
            // Each entry is compared through its string form parsed as a Long, so Longs and
            // numeric strings both work. An empty customer list yields true.
            List<Long> allowed = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(DMUserHandler.getLoginIdForUserId(userId));
            for (Object customer : customers) {
                if (!allowed.contains(Long.valueOf(customer.toString()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the customers " + customers + " of user " + userId, ex);
            return false;
        }
    }

    /**
     * True when the user may reach the customer and every id (a Long or a list of them) belongs to
     * that customer.
     */
    public boolean isAccessible(Object ids, Long customerId, Long userId, int type) {
        try {
            List<Long> customers = new ArrayList<Long>();
            customers.add(customerId);
            if (!isCustomerListAccessible(customers, userId)) {
                return false;
            }
            // A List of ids is used as given; any other value is wrapped as a one-element list.
            List idList = ids instanceof List ? (List) ids : new ArrayList(java.util.Collections.singletonList(ids));
            // Type 0 reads CollnToCustomerRel and type 5 reads TaskToCustomerRel. Every other
            // type, custom groups 11 and 12 included, reads Resource.
            String table = type == 0 ? "CollnToCustomerRel" : type == 5 ? "TaskToCustomerRel" : "Resource";
            String idColumn = type == 0 ? "COLLECTION_ID" : type == 5 ? "TASK_ID" : "RESOURCE_ID";
            Criteria criteria = new Criteria(Column.getColumn(table, idColumn), idList.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn(table, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(table, criteria);
            int found = 0;
            for (Iterator rows = dataObject.getRows(table); rows.hasNext(); rows.next()) {
                found++;
            }
            // Duplicates count once: ids [7, 7, 9] need two matching rows. An id that is missing
            // or belongs to another customer leaves the count short, so the result is false.
            return found == new java.util.HashSet(idList).size();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking ids " + ids + " of customer " + customerId + " for user " + userId, ex);
            return false;
        }
    }
}
