/*
 * Answers questions about technicians: login ids, names, roles and details, and which remote
 * offices, custom groups, domains and computers fall in their scope. The work builds on static
 * helpers of SoMUserHandler such as getLoginIdForUser, getRoleForUser, getMappedValues and
 * isUserManagingComputer, and adds its own queries on AaaLogin, Resource, CustomGroupMemberRel and
 * UserRemoteOfficeMapping. getDCUsers, getUserMappingCG and getUserMappingDomainNameList log
 * failures and return what they had gathered. constructUserHashFromBranchDO and most single
 * lookups pass exceptions on or wrap them.
 */
package com.adventnet.sym.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's users (technicians): logins, roles and the scope each one manages.
 */
public class DCCoreUserHandler extends SoMUserHandler {
    private static Logger logger = Logger.getLogger(DCCoreUserHandler.class.getName());

    /** The login of the name (any domain), null when none. */
    public static Long getLoginId(String loginName) throws com.me.devicemanagement.framework.server.exception.SyMException {
        try {
            return getLoginIdForUser(loginName, null);
        } catch (Exception e) {
            // Any failure is wrapped in a SyMException with code 1001 that holds the cause.
            throw new com.me.devicemanagement.framework.server.exception.SyMException(1001, e);
        }
    }

    /** The logins whose accounts hold the fine-grained role; none when they can't be read. */
    public static ArrayList getLoginIDsForAAARoleName(String roleName) {
        try {
            // On failure an empty list comes back, so a caller can't tell a failed read from a
            // role without logins.
            return com.me.devicemanagement.framework.server.authentication.DMUserHandler.getLoginIDsForAAARoleName(roleName);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting the logins of role " + roleName, e);
            return new ArrayList();
        }
    }

    public static Long getLoginIdForUser(String loginName) throws Exception {
        return getLoginIdForUser(loginName, null);
    }

    public static Long getLoginIDForUserID(Long userId) throws Exception {
        return getLoginIdForUserId(userId);
    }

    public static String getUserNameFromUserID(Long userId) {
        try {
            Long loginId = getLoginIdForUserId(userId);
            // A user without a login gives null instead of a name lookup with a null id.
            return loginId == null ? null : getUserName(loginId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting name of user " + userId, ex);
            return null;
        }
    }

    /** AaaLogin joined with AaaAccount, all columns. */
    public static SelectQuery getLoginAccountQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        // The inner join leaves out logins that have no account row.
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        query.addSelectColumn(Column.getColumn("AaaAccount", "*"));
        return query;
    }

    /** Every technician: LOGIN_ID, USER_ID, NAME, DOMAINNAME and ROLE. */
    public static ArrayList getDCUsers() {
        ArrayList users = new ArrayList();
        try {
            // The null Criteria reads every AaaLogin row.
            for (Iterator it = DataAccess.get("AaaLogin", (Criteria) null).getRows("AaaLogin"); it.hasNext();) {
                Row login = (Row) it.next();
                Hashtable user = new Hashtable();
                for (String column : new String[]{"LOGIN_ID", "USER_ID", "NAME", "DOMAINNAME"}) {
                    // Null columns are skipped because a Hashtable rejects null values.
                    if (login.get(column) != null) {
                        user.put(column, login.get(column));
                    }
                }
                String role = getRoleForUser((Long) login.get("LOGIN_ID"));
                // A login without a role gets "--", so every entry has a ROLE key.
                user.put("ROLE", role == null ? "--" : role);
                users.add(user);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while listing technicians", ex);
        }
        // Technicians read before a failure are still returned.
        return users;
    }

    /** The login details (LOGIN_ID, USER_ID, NAME, DOMAINNAME, ROLE) of the user; null when unknown. */
    public static Properties getUserInfo(String loginName, String domainName) throws Exception {
        Long loginId = getLoginIdForUser(loginName, domainName);
        if (loginId == null) {
            return null;
        }
        Properties userInfo = new Properties();
        for (Map.Entry<String, Object> detail : getLoginDetails(loginId).entrySet()) {
            // Properties is a Hashtable and rejects nulls, so empty details are left out; for the
            // same reason ROLE is set only when one is known.
            if (detail.getValue() != null) {
                userInfo.put(detail.getKey(), detail.getValue());
            }
        }
        String role = getRoleForUser(loginId);
        if (role != null) {
            userInfo.put("ROLE", role);
        }
        return userInfo;
    }

    /** Whether an administrator other than the signed-in one exists. */
    public static boolean isOtherAdministratorAvailable() throws Exception {
        Long loginId = getLoginId();
        // Returns true at the first administrator whose LOGIN_ID is not equal to the signed-in
        // login; when the signed-in login is the only administrator, or there is none, the answer
        // is false.
        for (Object admin : getDefaultAdministratorRoleUserList()) {
            if (!((Hashtable) admin).get("LOGIN_ID").equals(loginId)) {
                return true;
            }
        }
        return false;
    }

    /** The remote offices mapped to the technician. */
    public static List getUserMappingRO(Long loginId) {
        return getMappedValues("UserRemoteOfficeMapping", loginId, "BRANCH_OFFICE_ID");
    }

    public static boolean isUserManagingRemoteOffice(Long loginId, Long branchOfficeId) {
        // The || short-circuits, so the office mapping is read only for a technician who does not
        // manage all computers.
        return isUserManagingAllComputers(loginId) || getUserMappingRO(loginId).contains(branchOfficeId);
    }

    /**
     * The custom groups mapped to the technician, each a Hashtable of CUSTOM_GP_ID and
     * CUSTOM_GP_NAME; with onlyDomain, those having members of the domain only. Empty when they
     * cannot be read.
     */
    public static List getUserMappingCG(Long loginId, boolean onlyDomain, String domainName) {
        List domainGroups = new ArrayList();
        try {
            List groups = getMappedValues("UserCustomGroupMapping", loginId, "GROUP_RESOURCE_ID");
            // The domain filter runs only when it is asked for, a domain is given and some group
            // is mapped, so no query is built with an empty IN list.
            if (onlyDomain && domainName != null && !groups.isEmpty()) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
                // A group stays when at least one of its members is in the domain, matched without
                // regard to case: groups 11 and 12, where only 11 has a member in domain sales,
                // leave just 11 for sales.
                query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groups.toArray(), QueryConstants.IN)
                        .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false)));
                List inDomain = new ArrayList();
                for (Iterator it = DataAccess.get(query).getRows("CustomGroupMemberRel"); it.hasNext();) {
                    Object groupId = ((Row) it.next()).get("GROUP_RESOURCE_ID");
                    // Each group is kept once, however many of its members match.
                    if (!inDomain.contains(groupId)) {
                        inDomain.add(groupId);
                    }
                }
                groups = inDomain;
            }
            // Checked again because the domain filter can leave no group at all.
            if (!groups.isEmpty()) {
                for (Iterator it = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groups.toArray(), QueryConstants.IN)).getRows("Resource"); it.hasNext();) {
                    Row group = (Row) it.next();
                    Hashtable groupDetails = new Hashtable();
                    groupDetails.put("CUSTOM_GP_ID", group.get("RESOURCE_ID"));
                    // A missing name becomes "" because a Hashtable takes no null.
                    groupDetails.put("CUSTOM_GP_NAME", group.get("NAME") == null ? "" : group.get("NAME"));
                    domainGroups.add(groupDetails);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting the custom groups of login " + loginId, ex);
        }
        return domainGroups;
    }

    /** Domains of the computers in the technician's scope. */
    public static List getUserMappingDomainNameList(Long loginId) {
        List domains = new ArrayList();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
        try {
            for (Iterator it = DataAccess.get(query).getRows("Resource"); it.hasNext();) {
                Row resource = (Row) it.next();
                Object domain = resource.get("DOMAIN_NETBIOS_NAME");
                // The contains test runs first, so a domain already listed skips the scope check;
                // a null domain can be listed once.
                if (!domains.contains(domain) && isUserManagingComputer(loginId, (Long) resource.get("RESOURCE_ID"))) {
                    domains.add(domain);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the domains of login " + loginId, ex);
        }
        return domains;
    }

    /** True when every resource (ids as text) is in the technician's scope. */
    public static boolean isUserManagingResources(long loginId, HashSet<String> resourceIds) {
        // Each id is parsed with Long.valueOf, so non-numeric text throws NumberFormatException;
        // the first id outside the scope ends the loop, and an empty set gives true.
        for (String resourceId : resourceIds) {
            if (!isUserManagingComputer(loginId, Long.valueOf(resourceId))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUserAvailable(Criteria loginCriteria) throws Exception {
        // True when at least one AaaLogin row matches the criteria.
        return !DataAccess.get("AaaLogin", loginCriteria).isEmpty();
    }

    /**
     * The technicians mapped to the remote offices of the DataObject (BranchOfficeDetails rows),
     * each as LOGIN_ID, NAME, DOMAINNAME and BRANCH_OFFICE_ID.
     */
    public static List constructUserHashFromBranchDO(DataObject branchDO) throws DataAccessException {
        List users = new ArrayList();
        for (Iterator it = branchDO.getRows("BranchOfficeDetails"); it.hasNext();) {
            Object branchOfficeId = ((Row) it.next()).get("BRANCH_OFFICE_ID");
            // Each office's mapped logins are read with one query per office, so a technician
            // mapped to two offices gives two entries.
            for (Iterator mt = DataAccess.get("UserRemoteOfficeMapping", new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL)).getRows("UserRemoteOfficeMapping"); mt.hasNext();) {
                Long loginId = (Long) ((Row) mt.next()).get("LOGIN_ID");
                DataObject loginDO = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
                // Mappings whose AaaLogin row no longer exists are skipped.
                if (!loginDO.isEmpty()) {
                    Hashtable user = new Hashtable();
                    user.put("LOGIN_ID", loginId);
                    user.put("NAME", loginDO.getFirstValue("AaaLogin", "NAME"));
                    user.put("DOMAINNAME", loginDO.getFirstValue("AaaLogin", "DOMAINNAME"));
                    user.put("BRANCH_OFFICE_ID", branchOfficeId);
                    users.add(user);
                }
            }
        }
        return users;
    }
}
