/*
 * Withdraws the roles of modules that are out of use from everyone who holds them. The single
 * instance collects the role names of every disabled module and turns those names into ids through
 * AaaRole. It then deletes the rows that grant those ids in AaaAuthorizedRole and
 * UMRoleAaaRoleRel. The AaaRole rows themselves are kept.
 */
package com.me.devicemanagement.framework.server.roles.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.dc.uac.core.RoleManagementConstants;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the users' roles in step with the modules in use: the roles of a module that is out of
 * use (RoleManagementConstants.modulesRoleDetailsMap) are withdrawn from every account and user role.
 */
public class RoleHandlerImpl {
    private static final Logger LOGGER = Logger.getLogger(RoleHandlerImpl.class.getName());
    private static RoleHandlerImpl roleHandlerImpl = null;

    /**
     * The instance is created lazily on first use. The method is synchronized so that concurrent
     * first calls still share one instance.
     */
    public static synchronized RoleHandlerImpl getInstance() {
        if (roleHandlerImpl == null) {
            roleHandlerImpl = new RoleHandlerImpl();
        }
        return roleHandlerImpl;
    }

    public void handleUserModuleRoles() {
        try {
            List<String> withdrawnRoles = new ArrayList<String>();
            for (Map.Entry<String, Object> module : RoleManagementConstants.modulesRoleDetailsMap.entrySet()) {
                if (!DMModuleHandler.isModuleEnabled(module.getKey())) {
                    // Each map value must be a List of role names. Any other type throws
                    // ClassCastException, which is caught below, and then nothing is deleted.
                    withdrawnRoles.addAll((List<String>) module.getValue());
                }
            }
            // Nulls are removed so that only real names go into the IN criteria.
            withdrawnRoles.removeIf(role -> role == null);
            // Returning early avoids running a query with an empty IN list when every module is
            // enabled.
            if (withdrawnRoles.isEmpty()) {
                return;
            }
            List roleIds = DBUtil.getDistinctColumnValue("AaaRole", "ROLE_ID",
                    new Criteria(Column.getColumn("AaaRole", "NAME"), withdrawnRoles.toArray(), QueryConstants.IN));
            if (!roleIds.isEmpty()) {
                // Authorizations are deleted before the UM relations. If the second delete throws,
                // the first delete stays done, and the error is only logged.
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), roleIds.toArray(), QueryConstants.IN));
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("UMRoleAaaRoleRel", "ROLE_ID"), roleIds.toArray(), QueryConstants.IN));
            }
            // This is logged even when none of the names matched a role in AaaRole.
            LOGGER.log(Level.INFO, "Withdrew the roles of the modules out of use: {0}", withdrawnRoles);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while withdrawing the roles of the modules out of use", ex);
        }
    }
}
