/*
 * Finds which of the given resources had an app profile deployed under a policy that forces silent
 * installation. The query joins MDMResourceToDeploymentConfigs to DeploymentPolicy and
 * AppDeploymentPolicy, and also to Resource when a customer filter is needed. Results are read
 * through DMDataSetWrapper. Errors are logged, and the list gathered so far is returned.
 */
package com.me.mdm.server.deployment.policy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The deployment policies of apps: how each app profile was deployed to each resource
 * (MDMResourceToDeploymentConfigs, DeploymentPolicy, AppDeploymentPolicy).
 */
public class AppDeploymentPolicyImpl {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /** Those of the resources whose deployment of the app profile installs it silently (FORCE_APP_INSTALL); of the customer when one is given. */
    public List<Long> getSilentInstallDeployedResources(List<Long> resourceIds, Long profileId, Long customerId) {
        List<Long> silent = new ArrayList<>();
        // A null or empty list returns an empty result without querying, so no IN criteria is
        // built with no values.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return silent;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("MDMResourceToDeploymentConfigs"));
            query.addJoin(new Join("MDMResourceToDeploymentConfigs", "DeploymentPolicy", new String[]{"DEPLOYMENT_CONFIG_ID"}, new String[]{"DEPLOYMENT_CONFIG_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("DeploymentPolicy", "AppDeploymentPolicy", new String[]{"DEPLOYMENT_POLICY_ID"}, new String[]{"DEPLOYMENT_POLICY_ID"}, Join.INNER_JOIN));
            // All three conditions must hold: the resource is in the list, the profile matches and
            // FORCE_APP_INSTALL is true.
            Criteria criteria = new Criteria(Column.getColumn("MDMResourceToDeploymentConfigs", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("MDMResourceToDeploymentConfigs", "PROFILE_ID"), profileId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("AppDeploymentPolicy", "FORCE_APP_INSTALL"), Boolean.TRUE, QueryConstants.EQUAL));
            // The Resource join is added only for a customer filter, so a null customerId does not
            // restrict by customer.
            if (customerId != null) {
                query.addJoin(new Join("MDMResourceToDeploymentConfigs", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            // Only RESOURCE_ID is selected and nothing removes duplicates, so a resource with
            // several matching deployment rows appears once for each.
            query.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "RESOURCE_ID"));
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
            while (dataSet.next()) {
                silent.add((Long) dataSet.getValue("RESOURCE_ID"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the silent-install resources of profile " + profileId, ex);
        }
        return silent;
    }
}
