/*
 * Decides whether the current user may view a named graph. A fixed table maps each graph name to
 * the roles allowed to see it, and the check passes when the user holds at least one of those
 * roles.
 */
package com.me.dc.inventory.graphs;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphAuthorizationUtil {
    public static Logger logger = Logger.getLogger(GraphDataProducer.class.getName());

    /**
     * Holding any one listed role grants access to that graph.
     */
    private static final HashMap<String, List<String>> graphToRoleMap = new HashMap<String, List<String>>(){{
        put("computer_by_os", Arrays.asList("Inventory_Read","Report_Read"));
        put("computer_audit_summary", Arrays.asList("Inventory_Read"));
        put("computer_disk_usage", Arrays.asList("Inventory_Read","Report_Read"));
        put("computer_file_type_info", Arrays.asList("Inventory_Read"));
        put("computer_by_manufacturer", Arrays.asList("Inventory_Read","Report_Read"));
        put("computer_by_age", Arrays.asList("Inventory_Read","Report_Read"));
        put("computer_by_memory", Arrays.asList("Inventory_Read","Report_Read"));
        put("windows_11_compatibility", Arrays.asList("Inventory_Read","Report_Read"));
        put("antivirus_status_details", Arrays.asList("CA_Read", "Settings_Read"));
        put("ad_computer_report", Arrays.asList("Report_Read"));
    }};

    public static boolean isUserInRole(String graphName) {
        try {
            List<String> userRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
            List<String> graphAccessibleRoles = graphToRoleMap.getOrDefault(graphName, new ArrayList<String>());
            // Unknown graph names fall back to an empty list, and anyMatch on an empty stream is
            // false, so a graph missing from the table is denied to every user.
            return graphAccessibleRoles.stream().anyMatch(userRoles::contains);
        } catch (Exception e) {
            // Any failure while fetching roles is logged and treated as a denial instead of being
            // thrown to the caller.
            logger.log(Level.SEVERE, "Exception occurred while validating user", e);
            return false;
        }
    }
}
