/*
 * Reads and changes user roles for the role-management resources. Reads build their maps through
 * the RoleManagementUtil held by the singleton. Writes first go through getRoleName, which rejects
 * unknown ids with NOT_FOUND, and through getAaaRoleNames, which turns module access levels into
 * fine-grained role names. They end in setAaaRoles, which rewrites UMRoleAaaRoleRel and the
 * authorized roles of every account mapped to the role. Every check runs before the first write,
 * so a request refused by a check leaves the tables as they were. The role named
 * DMUserHandler.ADMINISTRATOR_ROLE is refused by both update and delete.
 */
package com.me.dc.uac.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.core.RoleManagementConstants;
import com.me.dc.uac.core.RoleManagementUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * The user roles of the server (UMRole) and the fine-grained roles each grants (UMRoleAaaRoleRel
 * to AaaRole), behind RoleManagementFactoryProvider. A role's details name, per licensed module,
 * the access level chosen: the index in RoleManagementConstants.modulesRoleDetailsMap (0 Read,
 * 1 Write, 2 Admin, -1 no access); a level grants the module's roles up to it. Accounts mapped to
 * a role (UsersRoleMapping) get its fine-grained roles again when it changes.
 */
public class RoleManagementService {
    private static Logger logger = Logger.getLogger("UserManagementLogger");
    private static RoleManagementService instance = null;
    /**
     * One helper per service instance; since the service is a singleton, every caller shares it.
     */
    private RoleManagementUtil roleManagementUtil = new RoleManagementUtil();

    public static synchronized RoleManagementService getInstance() {
        if (instance == null) {
            instance = new RoleManagementService();
        }
        return instance;
    }

    /**
     * Shorthand for an equality criteria on one column, used by the lookups and deletes below.
     */
    private static Criteria equal(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /** The licensed modules of each product with their Read, Write and Admin slots, none chosen. */
    public Map getRolesAndLicenseModules() throws DCAPIException {
        Map<String, Object> roleDetailsMap = new LinkedHashMap<String, Object>();
        roleManagementUtil.constructRoleDetailsMap(roleManagementUtil.getLicenseModules(), roleDetailsMap);
        return roleDetailsMap;
    }

    /** The role's name and its licensed modules with the slots it grants marked. */
    public Map getRoleDetailsMap(Long roleID) throws DCAPIException {
        // getRoleName runs first, so an unknown roleID fails with NOT_FOUND before the module map
        // is built.
        String roleName = getRoleName(roleID);
        Map<String, Object> roleDetailsMap = new LinkedHashMap<String, Object>();
        roleDetailsMap.put("roleId", roleID);
        roleDetailsMap.put("roleName", roleName);
        try {
            Map<String, Object> modules = new LinkedHashMap<String, Object>();
            // The fine-grained roles that the user role grants, read by DMUserHandler.getRoleList,
            // decide which slots are marked.
            roleManagementUtil.constructRoleDetailsMap(roleManagementUtil.getLicenseModules(), modules, DMUserHandler.getRoleList(String.valueOf(roleID)));
            roleDetailsMap.put("roleDetails", modules);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading the roles of " + roleID, e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return roleDetailsMap;
    }

    /** Every user role with the number of users holding it. */
    public Map getRoleDetailsMap() {
        List<Map> roles = new ArrayList<Map>();
        try {
            // Both tables are read once. Each role's user count is then taken from the in-memory
            // mapping rows by DBUtil.getDOSize, with the role's id as criteria, instead of one
            // query per role.
            DataObject roleDO = DataAccess.get("UMRole", (Criteria) null);
            DataObject mappingDO = DataAccess.get("UsersRoleMapping", (Criteria) null);
            for (Iterator it = roleDO.getRows("UMRole"); it.hasNext();) {
                Row row = (Row) it.next();
                Map<String, Object> role = new LinkedHashMap<String, Object>();
                role.put("roleId", row.get("UM_ROLE_ID"));
                role.put("roleName", row.get("UM_ROLE_NAME"));
                role.put("usersCount", DBUtil.getDOSize(mappingDO, "UsersRoleMapping", equal("UsersRoleMapping", "UM_ROLE_ID", row.get("UM_ROLE_ID"))));
                roles.add(role);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading the user roles", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        Map<String, Object> rolesMap = new HashMap<String, Object>();
        rolesMap.put("roles", roles);
        return rolesMap;
    }

    /** The fine-grained role names that the chosen access levels grant, with their dependencies. */
    public Set<String> getAaaRoleNames(Map roleDetails) throws DCAPIException {
        // Insertion order follows the modules and levels sent, and a role name shared by two
        // modules is kept once.
        Set<String> roleNames = new LinkedHashSet<String>();
        if (roleDetails != null) {
            for (Object moduleName : roleDetails.keySet()) {
                List<String> moduleRoles = (List<String>) RoleManagementConstants.modulesRoleDetailsMap.get(String.valueOf(moduleName));
                // A module name not in modulesRoleDetailsMap is rejected with BAD_REQUEST, so no
                // role is built from an unknown selection.
                if (moduleRoles == null) {
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_ENTITY, "mdm.api.error.invalid_role_selection");
                }
                int level = Integer.parseInt(String.valueOf(roleDetails.get(moduleName)));
                // Indexes 0 up to the level are taken, bounded by the list size. With slots [Read,
                // Write, Admin], level 1 adds Read and Write, level -1 adds nothing, and level 5
                // stops after Admin. Null slots are skipped.
                for (int index = 0; index <= level && index < moduleRoles.size(); index++) {
                    if (moduleRoles.get(index) != null) {
                        roleNames.add(moduleRoles.get(index));
                    }
                }
            }
        }
        // handleDependencyRoleNames runs even when roleDetails is null and the set is empty. Any
        // names it adds must go into this set, since the set itself is what is returned.
        roleManagementUtil.handleDependencyRoleNames(roleNames);
        return roleNames;
    }

    public Response addRole(Map roleDetailMap, String userName, HttpServletRequest request) throws DCAPIException {
        String roleName = (String) roleDetailMap.get("roleName");
        // A missing or blank name is rejected. The name is stored trimmed, so " Helpdesk " is
        // saved as "Helpdesk".
        if (roleName == null || roleName.trim().isEmpty()) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_ENTITY, "ems.rest.api.invalid_input");
        }
        // A duplicate name is refused with CONFLICT before getAaaRoleNames and before any write,
        // so a refused request adds nothing.
        if (isRoleNameExist(roleName).get("isRoleNameExist")) {
            throw new DCAPIException(Response.Status.CONFLICT, DCAPIErrorCodes.INVALID_ENTITY, "dc.admin.uac.role_name_exists");
        }
        Set<String> aaaRoleNames = getAaaRoleNames((Map) roleDetailMap.get("roleDetails"));
        try {
            DataObject roleDO = new WritableDataObject();
            Row roleRow = new Row("UMRole");
            roleRow.set("UM_ROLE_NAME", roleName.trim());
            roleDO.addRow(roleRow);
            // The row is built without an id, so the generated UM_ROLE_ID is read from the object
            // that add returns. The role row must exist before setAaaRoles links fine-grained
            // roles to that id.
            roleDO = DataAccess.add(roleDO);
            Long roleId = (Long) roleDO.getFirstValue("UMRole", "UM_ROLE_ID");
            setAaaRoles(roleId, aaaRoleNames);
            logger.log(Level.INFO, "Role {0} added by {1}", new Object[]{roleName, userName});
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("roleId", roleId);
            // A new role answers 201 Created with its id.
            return Response.status(Response.Status.CREATED).entity(result).build();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding the role " + roleName, e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    public Response updateRole(Map roleDetailMap, String userName, HttpServletRequest request) throws DCAPIException {
        Long roleId = Long.valueOf(String.valueOf(roleDetailMap.get("roleId")));
        String existingName = getRoleName(roleId);
        // getRoleName has already turned an unknown id into NOT_FOUND; here the Administrator role
        // itself is refused with FORBIDDEN.
        if (DMUserHandler.ADMINISTRATOR_ROLE.equals(existingName)) {
            throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.ACCESS_DENIED, "dc.admin.uac.default_role_not_editable");
        }
        String roleName = (String) roleDetailMap.get("roleName");
        // The duplicate check runs only when the trimmed name differs from the current one
        // ignoring case, so renaming "Helpdesk" to " helpdesk " skips it. A null name keeps the
        // current name.
        if (roleName != null && !roleName.trim().equalsIgnoreCase(existingName) && isRoleNameExist(roleName).get("isRoleNameExist")) {
            throw new DCAPIException(Response.Status.CONFLICT, DCAPIErrorCodes.INVALID_ENTITY, "dc.admin.uac.role_name_exists");
        }
        // The selection is converted before any write, so an unknown module fails the request
        // before a rename is saved.
        Set<String> aaaRoleNames = getAaaRoleNames((Map) roleDetailMap.get("roleDetails"));
        try {
            if (roleName != null) {
                DataObject roleDO = DataAccess.get("UMRole", equal("UMRole", "UM_ROLE_ID", roleId));
                Row roleRow = roleDO.getFirstRow("UMRole");
                roleRow.set("UM_ROLE_NAME", roleName.trim());
                roleDO.updateRow(roleRow);
                DataAccess.update(roleDO);
            }
            // Without roleDetails, the role's fine-grained roles and its users' authorized roles
            // stay as they are.
            if (roleDetailMap.get("roleDetails") != null) {
                setAaaRoles(roleId, aaaRoleNames);
            }
            logger.log(Level.INFO, "Role {0} modified by {1}", new Object[]{roleId, userName});
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("roleId", roleId);
            return Response.ok().entity(result).build();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while modifying the role " + roleId, e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    /** Deletes a role that no user holds; the default Administrator role stays. */
    public Response deleteRole(String roleID, String userName, HttpServletRequest request) throws DCAPIException {
        Long roleId = Long.valueOf(roleID);
        String roleName = getRoleName(roleId);
        if (DMUserHandler.ADMINISTRATOR_ROLE.equals(roleName)) {
            throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.ACCESS_DENIED, "dc.admin.uac.default_role_not_editable");
        }
        try {
            // A role still mapped to any user can't be deleted.
            if (!DataAccess.get("UsersRoleMapping", equal("UsersRoleMapping", "UM_ROLE_ID", roleId)).isEmpty()) {
                throw new DCAPIException(Response.Status.CONFLICT, DCAPIErrorCodes.INVALID_ENTITY, "dc.admin.uac.role_in_use");
            }
            // The relation rows go first, then the role row they refer to.
            DataAccess.delete("UMRoleAaaRoleRel", equal("UMRoleAaaRoleRel", "UM_ROLE_ID", roleId));
            DataAccess.delete("UMRole", equal("UMRole", "UM_ROLE_ID", roleId));
            logger.log(Level.INFO, "Role {0} deleted by {1}", new Object[]{roleName, userName});
            return Response.ok().build();
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while deleting the role " + roleId, e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    /** For each module of RoleManagementConstants, whether the roles of roleIds (comma separated) grant any of its roles. */
    public Map<String, Boolean> getApplicableModules(Map<String, String> roleMap) throws DCAPIException {
        Set<String> granted = new LinkedHashSet<String>();
        try {
            // roleIds is split on commas and each part is trimmed, so "3, 7" looks up roles 3 and
            // 7. A missing key becomes the text "null". Any exception from the lookup is answered
            // with BAD_REQUEST.
            for (String roleId : String.valueOf(roleMap.get("roleIds")).split(",")) {
                granted.addAll(DMUserHandler.getRoleList(roleId.trim()));
            }
        } catch (Exception e) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_PARAMS, "ems.rest.api.invalid_input");
        }
        // The TreeMap returns the modules sorted by name.
        Map<String, Boolean> modules = new TreeMap<String, Boolean>();
        for (Map.Entry<String, Object> module : RoleManagementConstants.modulesRoleDetailsMap.entrySet()) {
            boolean applicable = false;
            for (Object role : (List) module.getValue()) {
                // A module is applicable when any non-null role in its list is granted: with slots
                // [Read, Write, Admin] and only Write granted, it is true.
                applicable |= role != null && granted.contains(role);
            }
            modules.put(module.getKey(), applicable);
        }
        return modules;
    }

    public List<Map> getApplicableRoles() {
        // The same list that getRoleDetailsMap builds, each entry with roleId, roleName and
        // usersCount.
        return (List<Map>) getRoleDetailsMap().get("roles");
    }

    public Map<String, Boolean> isRoleNameExist(String roleName) throws DCAPIException {
        boolean exists = false;
        try {
            // The name is trimmed before the lookup, so " Helpdesk " finds a stored "Helpdesk".
            Criteria criteria = new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), roleName == null ? null : roleName.trim(), QueryConstants.EQUAL, false);
            exists = !DataAccess.get("UMRole", criteria).isEmpty();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while checking the role name " + roleName, e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        result.put("isRoleNameExist", exists);
        return result;
    }

    /**
     * Never throws: a read failure is logged and, like an unknown id, answered with false.
     */
    public Map<String, Boolean> isDefaultAdministratorRole(Long roleID) {
        String roleName = null;
        try {
            roleName = (String) DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", roleID, "UM_ROLE_NAME");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the role " + roleID, e);
        }
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        result.put("isDefaultAdministratorRole", DMUserHandler.ADMINISTRATOR_ROLE.equals(roleName));
        return result;
    }

    private String getRoleName(Long roleId) throws DCAPIException {
        String roleName = null;
        try {
            roleName = (String) DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", roleId, "UM_ROLE_NAME");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the role " + roleId, e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        // Callers rely on this to reject unknown role ids before any change; a read error gives
        // INTERNAL_ERROR instead.
        if (roleName == null) {
            throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.NOT_FOUND, "ems.rest.api.invalid_input");
        }
        return roleName;
    }

    /**
     * Replaces the fine-grained roles of the user role with those of the names known in AaaRole,
     * and gives every account holding the user role exactly those roles.
     */
    private void setAaaRoles(Long roleId, Set<String> aaaRoleNames) throws Exception {
        // All of the role's old relation rows are removed first, so the new set replaces them
        // rather than adding to them.
        DataAccess.delete("UMRoleAaaRoleRel", equal("UMRoleAaaRoleRel", "UM_ROLE_ID", roleId));
        List roleIds = new ArrayList();
        // With no names, the AaaRole query is skipped and roleIds stays empty. The role then keeps
        // no fine-grained roles, and its accounts lose all their authorized ones.
        if (!aaaRoleNames.isEmpty()) {
            DataObject aaaRoleDO = DataAccess.get("AaaRole", new Criteria(Column.getColumn("AaaRole", "NAME"), aaaRoleNames.toArray(), QueryConstants.IN));
            roleIds = DBUtil.getColumnValuesAsList(aaaRoleDO.getRows("AaaRole"), "ROLE_ID");
        }
        DataObject relDO = new WritableDataObject();
        for (Object aaaRoleId : roleIds) {
            Row rel = new Row("UMRoleAaaRoleRel");
            rel.set("UM_ROLE_ID", roleId);
            rel.set("ROLE_ID", aaaRoleId);
            relDO.addRow(rel);
        }
        DataAccess.add(relDO);
        // For each distinct login mapped to the role, every AaaAuthorizedRole row of its account
        // is deleted and replaced by the role's ROLE_IDs. For example, an account with roles 4 and
        // 9, given a new set of 4 and 12, ends with 4 and 12.
        for (Object loginId : DBUtil.getDistinctColumnValue("UsersRoleMapping", "LOGIN_ID", equal("UsersRoleMapping", "UM_ROLE_ID", roleId))) {
            Long accountId = DMUserHandler.getAccountIdForLoginId((Long) loginId);
            DataAccess.delete("AaaAuthorizedRole", equal("AaaAuthorizedRole", "ACCOUNT_ID", accountId));
            DataObject authorizedDO = new WritableDataObject();
            for (Object aaaRoleId : roleIds) {
                Row authorized = new Row("AaaAuthorizedRole");
                authorized.set("ACCOUNT_ID", accountId);
                authorized.set("ROLE_ID", aaaRoleId);
                authorizedDO.addRow(authorized);
            }
            DataAccess.add(authorizedDO);
        }
    }
}
