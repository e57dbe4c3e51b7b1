/*
 * Sets up Analytics Plus deletion handling by registering, in a static block, which report names
 * each base table feeds and a criteria limiting ReportBIQuery TABLE_NAME to those three report
 * names. Integration is considered on only when the isAnalyticPlusEnabled parameter reads as true,
 * and deletion notification is always requested.
 */
package com.me.dc.integration.analyticsplus;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.integration.AnalyticsPlusDeletionHandlingImpl;

import java.util.Arrays;

public class AnalyticsPlusDeletionHandling extends AnalyticsPlusDeletionHandlingImpl {

    static {
        AnalyticsPlusDeletionHandling.reportBIBaseTable.put("ManagedComputer", Arrays.asList("Computers"));
        AnalyticsPlusDeletionHandling.reportBIBaseTable.put("AaaLogin", Arrays.asList("Technicians"));
        AnalyticsPlusDeletionHandling.reportBIBaseTable.put("UserResourceMapping", Arrays.asList("Technicians and associated computers"));
        AnalyticsPlusDeletionHandling.restrictedModulesCriteria = new Criteria(new Column("ReportBIQuery", "TABLE_NAME"), new String[]{"Computers", "Technicians", "Technicians and associated computers"}, QueryConstants.IN);
    }

    @Override
    public boolean isAnalyticsPlusIntegrated() {
        final String isIntegrated = SolutionUtil.getInstance().getIntegrationParamsValue("isAnalyticPlusEnabled");
        if (isIntegrated == null) {
            return false;
        }
        // Boolean.valueOf is true only for "true" ignoring case, so any other value, including an
        // empty string, counts as not integrated.
        return Boolean.valueOf(isIntegrated);
    }

    @Override
    public boolean isDeletionNotificationNeeded() {
        return true;
    }
}
