/*
 * Builds the tab list for the ACP enterprise build from the product type that the license provider
 * reports. getProductSpecificTabComponents asks getEnabledTabIDs for the allowed IDs. It then
 * keeps each map in allTabList whose tabID, turned into a string, is among them. Only the
 * Enterprise and Professional types are accepted, and any other type ends in an
 * IllegalStateException.
 */
package com.me.dconpremise.server.tabcomponents.core.impl;

import com.me.dc.server.tabcomponents.core.ACPCoreTabProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ACPEnterpriseTabProvider extends ACPCoreTabProvider {

    /**
     * The order here sets the order of the returned tabs, because the filter keeps allTabList's
     * order rather than the order of defaultTabs.
     */
    private final List<Map<ServerAPIConstants.TabAttribute, Object>> allTabList = new ArrayList<Map<ServerAPIConstants.TabAttribute, Object>>() {{
        add(homeTabMap); add(appgroupTabMap); add(policyDeployTabMap); add(privMgmtTabMap); add(systemsTabMap);
        add(reportsTabMap); add(agentMap); add(adminMap); add(supportMap);
    }};

    private final String[] defaultTabs = new String[]{"Home","ApplicationGroups", "PolicyDeploy", "Privilege", "Systems", "Reports","Agent","Admin", "Support"};

    @Override
    public List<Map<ServerAPIConstants.TabAttribute, Object>> getProductSpecificTabComponents() {
        String productCategory = LicenseProvider.getInstance().getProductType();
        List<String> finalTabIDList = getEnabledTabIDs(productCategory);

        List<Map<ServerAPIConstants.TabAttribute, Object>> finalTabList = allTabList
                .stream()
                .filter(tabAttributeObjectMap -> finalTabIDList.contains(tabAttributeObjectMap.get(ServerAPIConstants.TabAttribute.tabID).toString()))
                .collect(Collectors.toList());

        return finalTabList;
    }

    /**
     * A null type makes the string switch throw NullPointerException. The returned ArrayList is a
     * copy, so changing it leaves defaultTabs as it is.
     */
    private List<String> getEnabledTabIDs(String productCategory) {
        switch (productCategory)
        {
            case "Enterprise":
            case "Professional":
                return new ArrayList<>(Arrays.asList(defaultTabs));
            default:
                throw new IllegalStateException("Unexpected value: " + productCategory);
        }
    }
}
