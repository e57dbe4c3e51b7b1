/*
 * Finds the other technicians whose custom-group scope is equal to, a proper subset of, or a
 * proper superset of a given login's scope, and returns them as login ids or user ids. Each public
 * method passes a comparison to getLoginIds. That method loads the whole UserCustomGroupMapping
 * table into one group set per login, tests every other login against the given one, and keeps
 * only the customer's users on an MSP server. The user-id variants pass that result through
 * toUserIds.
 */
package com.me.ems.framework.summaryscope.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compares the scopes of technicians. A technician's scope is the set of custom groups mapped to
 * the login in UserCustomGroupMapping; a login with no mapping manages every computer and is no
 * scoped technician. On an MSP server only the technicians of the customer
 * (LoginUserCustomerMapping) count.
 */
public class TechnicianScopeCoreUtil {
    private static final Logger LOGGER = Logger.getLogger("CustomGroupLogger");

    /** Other technicians whose scope is the same as the login's. */
    public static List<Long> getSameScopeEqualSetLoginIds(Long loginId, Long customerId) {
        // Equality compares set contents, so row order and repeated rows play no part: groups {7,
        // 9} match {9, 7}.
        return getLoginIds(loginId, customerId, (own, other) -> other.equals(own));
    }

    /** Other technicians whose scope lies within the login's scope and is smaller. */
    public static List<Long> getSameScopeSubSetLoginIds(Long loginId, Long customerId) {
        // Suppose the own scope is {1, 2, 3}. A login with {1, 2} matches, while a login with {1,
        // 2, 3} fails the size test and one with {1, 4} fails containsAll.
        return getLoginIds(loginId, customerId, (own, other) -> own.containsAll(other) && own.size() > other.size());
    }

    /** Other technicians whose scope holds the login's scope and is larger. */
    public static List<Long> getSameScopeSuperSetLoginIds(Long loginId, Long customerId) {
        // This is the mirror of the subset test: own {1, 2} is matched by another login holding
        // {1, 2, 3} but not by one holding {1, 2}.
        return getLoginIds(loginId, customerId, (own, other) -> other.containsAll(own) && other.size() > own.size());
    }

    public static List<Long> getSameScopeEqualSetUserIds(Long loginId, Long customerId) {
        return toUserIds(getSameScopeEqualSetLoginIds(loginId, customerId));
    }

    public static List<Long> getSameScopeSubSetUserIds(Long loginId, Long customerId) {
        return toUserIds(getSameScopeSubSetLoginIds(loginId, customerId));
    }

    public static List<Long> getSameScopeSuperSetUserIds(Long loginId, Long customerId) {
        return toUserIds(getSameScopeSuperSetLoginIds(loginId, customerId));
    }

    /**
     * matches receives the given login's scope first and the other login's scope second.
     */
    private static List<Long> getLoginIds(Long loginId, Long customerId, BiPredicate<Set<Long>, Set<Long>> matches) {
        List<Long> loginIds = new ArrayList<>();
        try {
            Map<Long, Set<Long>> scopes = new HashMap<>();
            DataObject mappingDO = DataAccess.get("UserCustomGroupMapping", (Criteria) null);
            Iterator<Row> rows = mappingDO.getRows("UserCustomGroupMapping");
            while (rows.hasNext()) {
                Row row = rows.next();
                // Groups the rows by LOGIN_ID, and each login's set gathers its GROUP_RESOURCE_ID
                // values.
                scopes.computeIfAbsent((Long) row.get("LOGIN_ID"), k -> new HashSet<>()).add((Long) row.get("GROUP_RESOURCE_ID"));
            }
            Set<Long> ownScope = scopes.get(loginId);
            // A login with no mapping rows has no scope to compare, so the result is empty.
            if (ownScope == null) {
                return loginIds;
            }
            Set<Long> customerUsers = null;
            // Customer filtering applies only when a customer id is given and the server is MSP.
            // Otherwise customerUsers stays null and every matching login passes.
            if (customerId != null && CustomerInfoUtil.isMSP()) {
                customerUsers = new HashSet<>();
                Iterator<Row> customerRows = DataAccess.get("LoginUserCustomerMapping", new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).getRows("LoginUserCustomerMapping");
                while (customerRows.hasNext()) {
                    customerUsers.add((Long) customerRows.next().get("DC_USER_ID"));
                }
            }
            for (Map.Entry<Long, Set<Long>> scope : scopes.entrySet()) {
                // The given login is skipped, so it never appears in its own result.
                if (scope.getKey().equals(loginId) || !matches.test(ownScope, scope.getValue())) {
                    continue;
                }
                // LoginUserCustomerMapping holds DC user ids, so each login's DC user id is looked
                // up before the membership check.
                if (customerUsers == null || customerUsers.contains(DMUserHandler.getDCUserID(scope.getKey()))) {
                    loginIds.add(scope.getKey());
                }
            }
        } catch (Exception ex) {
            // A failure is logged and the logins collected before it are returned.
            LOGGER.log(Level.SEVERE, "Exception while comparing the technicians' scopes", ex);
        }
        return loginIds;
    }

    /**
     * A login whose user lookup fails is logged and dropped, so the user list can be shorter than
     * the login list.
     */
    private static List<Long> toUserIds(List<Long> loginIds) {
        List<Long> userIds = new ArrayList<>();
        for (Long loginId : loginIds) {
            try {
                userIds.add(DMUserHandler.getUserIdForLoginId(loginId));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while getting the user of login " + loginId, ex);
            }
        }
        return userIds;
    }
}
