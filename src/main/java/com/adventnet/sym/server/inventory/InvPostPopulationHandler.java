package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Work after population and after computers come and go: the software summary (installations
 * per software) kept in step with what the computers have installed, and the computers that the
 * next summaries must count again.
 */
public class InvPostPopulationHandler {

    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * The overall sync: every software's installations counted again.
     */
    public static void firstTimeTechSW() {
        updateSWSummary();
    }

    public static void SyncData(Properties props) {
        logger.log(Level.INFO, "Inventory sync for {0}", props);
        updateSWSummary();
    }

    /**
     * Computers managed since the last summary (InvSummaryDiffList, EVENT_TYPE 1): the summaries
     * count them on their next run.
     */
    public static void updateComputersAddedEventToDiffList(List resourceIds) {
        updateDiffList(resourceIds, 1);
    }

    /** Computers deleted or no longer managed since the last summary (EVENT_TYPE 2). */
    public static void updateComputersDeletedEventToDiffList(List resourceIds) {
        updateDiffList(resourceIds, 2);
    }

    /** Managed computers were deleted: the software summary is counted again without them. */
    public static void setDeletionofMC(List resourceIds) {
        InvDBUtil.getInstance().updateInvParameter("MANAGED_COMPUTERS_DELETED", "true");
        updateSWSummary();
    }

    /**
     * The technician now manages all computers: kept in the cache
     * "technicianswithAllManagedComputers" that the user-modified event reads.
     */
    public static void updateTechnicianWithAllManagedComputers(Long technicianId) {
        HashSet<Long> technicians = (HashSet<Long>) ApiFactoryProvider.getCacheAccessAPI().getCache("technicianswithAllManagedComputers", 2);
        if (technicians == null) {
            technicians = new HashSet<Long>();
        }
        technicians.add(technicianId);
        ApiFactoryProvider.getCacheAccessAPI().putCache("technicianswithAllManagedComputers", technicians, 2);
    }

    /** Summaries stop following single events (EVENT_BASED_SUMMARY_FLOW false) until counted again. */
    public static void disableEventBasedFlow() {
        InvDBUtil.getInstance().updateInvParameter("EVENT_BASED_SUMMARY_FLOW", "false");
    }

    /** The next summaries count every computer again, from a clean event list. */
    public static void updateInvParamsForInitialSummaryCount() {
        InvDBUtil.delete("InvSummaryDiffList", (Criteria) null);
        InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
        InvDBUtil.getInstance().deleteInvParamsForAllAdmins("COMPLETE_SUMMARY_UPTODATE");
    }

    private static void updateDiffList(List resourceIds, int eventType) {
        for (Object resourceId : resourceIds) {
            Long id = Long.valueOf(resourceId.toString());
            InvDBUtil.upsert("InvSummaryDiffList", new Criteria(Column.getColumn("InvSummaryDiffList", "RESOURCE_ID"), id, QueryConstants.EQUAL), new Object[][]{{"RESOURCE_ID", id}, {"EVENT_TYPE", eventType}, {"EVENT_TIME", System.currentTimeMillis()}});
        }
        InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
    }

    private static void updateSWSummary() {
        HashMap<Long, Integer> installations = new HashMap<Long, Integer>();
        for (Object softwareId : InvDBUtil.getValues("InvSWInstalled", null, "SOFTWARE_ID")) {
            installations.merge((Long) softwareId, 1, Integer::sum);
        }
        for (Object softwareId : InvDBUtil.getValues("InvSWSummary", null, "SOFTWARE_ID")) {
            installations.putIfAbsent((Long) softwareId, 0);
        }
        for (Long softwareId : installations.keySet()) {
            InvDBUtil.upsert("InvSWSummary", new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL), new Object[][]{{"SOFTWARE_ID", softwareId}, {"INSTALLATIONS", installations.get(softwareId)}});
        }
        logger.log(Level.INFO, "Software summary updated for {0} software", installations.size());
    }
}
