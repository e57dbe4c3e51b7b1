/*
 * Decides whether the current login may view a named graph. A fixed table maps graph names to the
 * read roles that unlock them. For a listed graph, checkIfValidUser requires two things:
 * isUserInRole must find at least one matching role, and the current customer must be accessible
 * to the logged-in user. Graph names missing from the table are always allowed. If an exception
 * occurs, listed graphs are denied and unlisted ones are still allowed.
 */
package com.me.dc.patch.core.graphs;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.msp.api.v1.service.MSPCustomerService;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.api.v1.service.DCCoreUserService;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class GraphAuthorizationUtil {
    /**
     * Graph name to the roles that grant access; holding any one listed role is enough. Filled
     * once in the static block and only read afterwards.
     */
    private static HashMap<String, List<String>> graphToRoleMap = new HashMap();
    public static Logger logger = Logger.getLogger(GraphDataProducer.class.getName());

    static {
        graphToRoleMap.put("network_scan_summary", new ArrayList(Arrays.asList("PatchMgmt_Read", "VulnerabilityMgmt_Read")));
        graphToRoleMap.put("patch_status_summary", new ArrayList(Arrays.asList("PatchMgmt_Read", "VulnerabilityMgmt_Read")));
        graphToRoleMap.put("system_health_summary", new ArrayList(Arrays.asList("PatchMgmt_Read", "VulnerabilityMgmt_Read", "Report_Read")));
        graphToRoleMap.put("apdDeploymentGraph", new ArrayList(Arrays.asList("PatchMgmt_Read")));
        graphToRoleMap.put("systemComplianceSummary", new ArrayList(Arrays.asList("PatchMgmt_Read", "Report_Read")));
        graphToRoleMap.put("patch_config_execution_summary", new ArrayList(Arrays.asList("PatchMgmt_Read")));
        graphToRoleMap.put("severity_counts", new ArrayList(Arrays.asList("PatchMgmt_Read", "VulnerabilityMgmt_Read")));
        graphToRoleMap.put("roComplianceSummary", new ArrayList(Arrays.asList("PatchMgmt_Read", "Report_Read")));
        graphToRoleMap.put("agent_not_in_contact_summary", new ArrayList(Arrays.asList("PatchMgmt_Read")));
        graphToRoleMap.put("biosProtectedSummary", new ArrayList(Arrays.asList("PatchMgmt_Read")));
        graphToRoleMap.put("secPolicyPendingMacSystems", new ArrayList(Arrays.asList("PatchMgmt_Read")));
        graphToRoleMap.put("patchComplianceGraph", new ArrayList(Arrays.asList("PatchMgmt_Read")));
        graphToRoleMap.put("quarantine_compliance_summary", new ArrayList(Arrays.asList("VulnerabilityMgmt_Read")));
        graphToRoleMap.put("nwdevice_execution_status_summary", new ArrayList(Arrays.asList("NetworkDeviceMgmt_Read")));
        graphToRoleMap.put("network_device_scan_summary", new ArrayList(Arrays.asList("NetworkDeviceMgmt_Read")));
        graphToRoleMap.put("vulnerable_computers_dpo", new ArrayList(Arrays.asList("Common_Read")));
    }

    /**
     * Customer, login and user lookups run before the table check, so they can throw even for
     * unlisted names. The catch still returns true for those names. Example: "apdDeploymentGraph"
     * for a user whose only role is "Report_Read" gives false.
     */
    public static boolean checkIfValidUser(String graphName) {
        boolean validUser = true;
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            DCUser dcUser = DCCoreUserService.getInstance().getLoginDataForUser(loginId);
            if(graphToRoleMap.containsKey(graphName)) {
                // The && short-circuits, so customer access is only checked once the role check
                // has passed.
                validUser = isUserInRole(graphName) && MSPCustomerService.isCustomerAccessibileByUser(customerId, dcUser);
            }
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception occured while checking if valid user : " + e);
            // Fails closed for graphs in the table and open for graphs outside it.
            validUser = !graphToRoleMap.containsKey(graphName);
        }
        return validUser;
    }

    private static boolean isUserInRole(String graphName) {
        boolean userInRole = false;
        try {
            List<String> userRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
            List<String> graphAccessibleRoles = graphToRoleMap.get(graphName);
            // Intersects the graph's roles with the user's roles. For example, a user with
            // "Report_Read" asking for "system_health_summary" gets a non-empty result and is in
            // role.
            List<String> userApplicableRoles = graphAccessibleRoles.stream().filter(userRoles::contains).collect(Collectors.toList());
            if(!userApplicableRoles.isEmpty()) {
                userInRole = true;
            }
        }
        catch (Exception e) {
            // Any failure, such as a null role list or an unlisted name reaching the stream,
            // leaves the result false.
            logger.log(Level.INFO, "Exception occured while checking if user is in role : " + e);
        }
        return userInRole;
    }
}
