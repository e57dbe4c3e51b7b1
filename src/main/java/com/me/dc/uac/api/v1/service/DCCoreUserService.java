/*
 * Builds the DCUser of a login and lists a customer's users page by page, all read from the
 * persistence tables through DataAccess. getLoginDataForUser combines the login row with two
 * further queries: getRoleName for the user-management role and getRoles for the fine-grained role
 * names. getAllUsersForCustomers reuses getRoleName once for each listed user. Nothing is shared
 * between calls except the lazily created singleton.
 */
package com.me.dc.uac.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The server's users: logins (AaaLogin: LOGIN_ID, USER_ID, NAME, DOMAINNAME, "-" for local users),
 * their privileges (AaaAccount, AaaAuthorizedRole, AaaRole), their user-management role
 * (UsersRoleMapping, UMRole) and the customers they manage (LoginUserCustomerMapping).
 */
public class DCCoreUserService {

    private static final Logger LOGGER = Logger.getLogger("UserManagementLogger");
    private static DCCoreUserService instance = null;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DCCoreUserService getInstance() {
        if (instance == null) {
            instance = new DCCoreUserService();
        }
        return instance;
    }

    public DCUser getLoginDataForUser(Long loginId) throws Exception {
        DataObject loginDO = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        // An unknown login id gives null rather than an exception, so callers must check for it.
        if (loginDO.isEmpty()) {
            return null;
        }
        Row login = loginDO.getFirstRow("AaaLogin");
        String domainName = (String) login.get("DOMAINNAME");
        // A null or "-" domain marks a local login; a DOMAINNAME such as "CORP" gives authType
        // "domain".
        boolean local = domainName == null || domainName.equals("-");
        return new DCUser((Long) login.get("USER_ID"), loginId, (String) login.get("NAME"), domainName, local ? "local" : "domain",
                getRoleName(loginId), getRoles(loginId));
    }

    private String getRoleName(Long loginId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("UsersRoleMapping"));
        query.addJoin(new Join("UsersRoleMapping", "UMRole", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("UMRole", "*"));
        query.addSelectColumn(Column.getColumn("UsersRoleMapping", "*"));
        query.setCriteria(new Criteria(Column.getColumn("UsersRoleMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        DataObject roleDO = DataAccess.get(query);
        // No mapping gives a null role name; with several mappings the first UMRole row is taken.
        return roleDO.isEmpty() ? null : (String) roleDO.getFirstRow("UMRole").get("UM_ROLE_NAME");
    }

    private Set<String> getRoles(Long loginId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAccount"));
        query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AaaRole", "*"));
        query.addSelectColumn(Column.getColumn("AaaAccount", "*"));
        query.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*"));
        query.setCriteria(new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        Set<String> roles = new HashSet<>();
        // The names come from AaaRole rows reached through the account's authorized roles. A login
        // with no account or no roles drops out of the inner joins and gives an empty set, and
        // duplicate names collapse.
        Iterator rows = DataAccess.get(query).getRows("AaaRole");
        while (rows.hasNext()) {
            roles.add((String) ((Row) rows.next()).get("NAME"));
        }
        return roles;
    }

    /** One page of the customer's users ("users": name, domain, role) and their total ("usersCount"). */
    public Map getAllUsersForCustomers(HttpServletRequest request, Long loginId, Long customerId, Integer pageNumber, Integer recordsPerPage) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
            // Only an MSP server maps its users to customers; elsewhere every user serves the one customer.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                // The inner join keeps only users mapped to this customer, so an MSP user with no
                // mapping for it is left out.
                query.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "*"));
                query.setCriteria(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            query.addSortColumn(new SortColumn(Column.getColumn("AaaLogin", "NAME"), true));
            List<Map> users = new ArrayList<>();
            Iterator rows = DataAccess.get(query).getRows("AaaLogin");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Map user = new HashMap();
                user.put("loginID", row.get("LOGIN_ID"));
                user.put("userID", row.get("USER_ID"));
                user.put("userName", row.get("NAME"));
                user.put("domainName", row.get("DOMAINNAME"));
                // Each user costs one more query for the role name, made before paging, so the
                // whole list is read and resolved even for a small page.
                user.put("roleName", getRoleName((Long) row.get("LOGIN_ID")));
                users.add(user);
            }
            // pageNumber counts from 0 and paging happens in memory. With 25 users and 10 per
            // page, page 1 gives from 10 and to 20, page 2 gives 20 to 25, and page 3 gives 25 to
            // 25, an empty list.
            int from = Math.min(pageNumber * recordsPerPage, users.size());
            int to = Math.min(from + recordsPerPage, users.size());
            Map result = new HashMap();
            result.put("users", users.subList(from, to));
            // usersCount is the total before paging, so the client can work out the number of
            // pages.
            result.put("usersCount", users.size());
            return result;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while listing the users of customer " + customerId, e);
            // Any failure is logged and answered with null instead of an exception.
            return null;
        }
    }
}
