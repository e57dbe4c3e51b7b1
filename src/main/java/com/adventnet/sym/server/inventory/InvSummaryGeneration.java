/*
 * Computes inventory counts for a customer, or for a technician's computers, and upserts them.
 * getComputers picks InvComputer ids joined to Resource under the given criteria, optionally
 * narrowed to a technician's login through UserResourceMapping. writeSummary counts distinct
 * SOFTWARE_ID in InvSWInstalled and distinct HW_ID in InvHWComponent over those computers and
 * stores them with the computer count and the generation time. Generating a summary sets
 * COMPLETE_SUMMARY_UPTODATE to true, globally or for the technician, and
 * updateDBUpdatedTimeForSWAndHW sets the global flag to false. The on-hold count is written
 * separately into the same summary rows.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * The inventory summaries: for a customer (InvCompleteSummary) or for a technician's computers
 * (InvTechnicianSummary), how many computers have sent their inventory, how many distinct
 * software and hardware they have and how many wait for their scan to be stored. A summary is
 * up to date (COMPLETE_SUMMARY_UPTODATE) until the inventory of its computers changes.
 */
public class InvSummaryGeneration {

    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
    private static InvSummaryGeneration invSummaryGeneration = null;

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized InvSummaryGeneration getInstance() {
        if (invSummaryGeneration == null) {
            invSummaryGeneration = new InvSummaryGeneration();
        }
        return invSummaryGeneration;
    }

    /**
     * The customer's summary over all its computers (callers pass -1 as the last argument).
     */
    public void generateAdminSummaryAndCounts(Long customerId, Long resourceId) {
        // A null technician means no scope join: every computer of the customer that has an
        // InvComputer row.
        List<Long> computers = getComputers(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL), null);
        writeSummary("InvCompleteSummary", new Criteria(Column.getColumn("InvCompleteSummary", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL), new Object[][]{{"CUSTOMER_ID", customerId}}, computers);
        // The flag is marked up to date only after the summary was written.
        InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
        // Recorded only once, at the first generation.
        if (InvDBUtil.getInstance().getInvParameter("FIRST_SUMMARY_GENERATED_TIME") == null) {
            InvDBUtil.getInstance().updateInvParameter("FIRST_SUMMARY_GENERATED_TIME", String.valueOf(System.currentTimeMillis()));
        }
        InvPostPopulationHandler.firstTimeTechSW();
    }

    /**
     * The technician's summary over the customer's computers the technician manages (callers
     * pass -1 as the last argument).
     */
    public void generateTechnicianSummaryAndCounts(Long technicianId, Long customerId, Long resourceId) {
        List<Long> computers = getComputers(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL), technicianId);
        Criteria criteria = new Criteria(Column.getColumn("InvTechnicianSummary", "TECH_ID"), technicianId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvTechnicianSummary", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        writeSummary("InvTechnicianSummary", criteria, new Object[][]{{"TECH_ID", technicianId}, {"CUSTOMER_ID", customerId}}, computers);
        // This flag is per technician and separate from the global flag that
        // generateAdminSummaryAndCounts sets.
        InvDBUtil.getInstance().updateInvTechnicianParameter(technicianId, "COMPLETE_SUMMARY_UPTODATE", "true");
    }

    public void removeTechnicianSummary(Long technicianId) {
        // Deletes by TECH_ID alone, so the technician's summaries for every customer go.
        InvDBUtil.delete("InvTechnicianSummary", "TECH_ID", technicianId);
        InvDBUtil.getInstance().deleteInvTechnicianParameter("COMPLETE_SUMMARY_UPTODATE", technicianId);
    }

    /**
     * Counts the computers of the customer (of the technician when set) whose post waits in the
     * queue (InvClientScanStatus 5, or 1 with priority) into the summary's SCAN_ON_HOLD_COUNT.
     */
    void updateScanOnHoldCount(Long technicianId, Long customerId) {
        List<Long> computers = getComputers(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL), technicianId);
        // One per InvClientScanStatus row with status 1 or 5. With no computers the count is 0 and
        // no query runs.
        int onHold = computers.isEmpty() ? 0 : InvDBUtil.getValues("InvClientScanStatus", new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), computers.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("InvClientScanStatus", "SCAN_STATUS"), new Integer[]{1, 5}, QueryConstants.IN)), "RESOURCE_ID").size();
        // A null technician writes the customer's row, otherwise the row keyed by technician and
        // customer.
        if (technicianId == null) {
            InvDBUtil.upsert("InvCompleteSummary", new Criteria(Column.getColumn("InvCompleteSummary", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL), new Object[][]{{"CUSTOMER_ID", customerId}, {"SCAN_ON_HOLD_COUNT", onHold}});
        } else {
            Criteria criteria = new Criteria(Column.getColumn("InvTechnicianSummary", "TECH_ID"), technicianId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("InvTechnicianSummary", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            InvDBUtil.upsert("InvTechnicianSummary", criteria, new Object[][]{{"TECH_ID", technicianId}, {"CUSTOMER_ID", customerId}, {"SCAN_ON_HOLD_COUNT", onHold}});
        }
    }

    /**
     * Marks the computers' software and hardware as changed now, so that the next summaries count
     * them again.
     */
    public void updateDBUpdatedTimeForSWAndHW(Long[] computerIds) {
        long now = System.currentTimeMillis();
        // Each table gets its own try, so a failure on one does not stop the other.
        for (String table : new String[]{"InvSWInstalled", "InvHWComponent"}) {
            try {
                UpdateQuery query = new UpdateQueryImpl(table);
                query.setCriteria(new Criteria(Column.getColumn(table, "COMPUTER_ID"), computerIds, QueryConstants.IN));
                query.setUpdateColumn("DB_UPDATED_TIME", now);
                DataAccess.update(query);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while updating DB_UPDATED_TIME of " + table, e);
            }
        }
        // Set to false even when an update failed. Technician flags are not changed here.
        InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
    }

    /** The technicians (login ids) that hold the Inventory_Read role. */
    public ArrayList filterTechnicianWithInvReadScope(JSONArray technicianIds) {
        ArrayList technicians = new ArrayList();
        // The technicians keep their input order.
        for (Long technicianId : jsonArrayToLongArray(technicianIds)) {
            if (DMUserHandler.isUserInRole(technicianId, "Inventory_Read")) {
                technicians.add(technicianId);
            }
        }
        return technicians;
    }

    /** True for a static group of computers (GROUP_TYPE 1, MEMBERSHIP_TYPE 1). */
    public boolean isUniqueStaticCG(Long cgId) {
        Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), cgId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"), 1, QueryConstants.EQUAL));
        // True when a CustomGroup row matches the id with both type 1 values.
        return InvDBUtil.getValue("CustomGroup", criteria, "RESOURCE_ID") != null;
    }

    public Long[] jsonArrayToLongArray(JSONArray array) {
        // A null array gives an empty result. Each element is parsed from its toString, so ["12",
        // 34] gives {12, 34}, and a non-numeric element throws NumberFormatException.
        Long[] values = new Long[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Long.valueOf(array.get(i).toString());
        }
        return values;
    }

    /** Computers that sent their inventory, within the criteria on Resource (and the technician's scope). */
    private static List<Long> getComputers(Criteria criteria, Long technicianId) {
        List<Long> computers = new ArrayList<Long>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
            query.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            if (technicianId != null) {
                query.addJoin(new Join("InvComputer", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                // Narrows the caller's criteria to resources mapped to the technician's login.
                criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianId, QueryConstants.EQUAL));
            }
            query.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            query.setCriteria(criteria);
            for (Iterator rows = DataAccess.get(query).getRows("InvComputer"); rows.hasNext(); ) {
                computers.add((Long) ((Row) rows.next()).get("COMPUTER_ID"));
            }
        } catch (Exception e) {
            // After an error the list may be empty or partial, and the summary then counts fewer
            // computers.
            logger.log(Level.WARNING, "Exception while reading the computers of a summary", e);
        }
        return computers;
    }

    private static void writeSummary(String table, Criteria criteria, Object[][] keys, List<Long> computers) {
        int software = 0;
        int hardware = 0;
        // With no computers the counts stay 0 and no IN query with empty values is issued.
        if (!computers.isEmpty()) {
            // The HashSet makes software installed on three computers count once.
            software = new HashSet(InvDBUtil.getValues("InvSWInstalled", new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), computers.toArray(), QueryConstants.IN), "SOFTWARE_ID")).size();
            hardware = new HashSet(InvDBUtil.getValues("InvHWComponent", new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), computers.toArray(), QueryConstants.IN), "HW_ID")).size();
        }
        // Key pairs come first, then the four count columns. For example, two technician keys give
        // six pairs, with COMPUTER_COUNT at index 2.
        Object[][] values = new Object[keys.length + 4][];
        System.arraycopy(keys, 0, values, 0, keys.length);
        values[keys.length] = new Object[]{"COMPUTER_COUNT", computers.size()};
        values[keys.length + 1] = new Object[]{"SOFTWARE_COUNT", software};
        values[keys.length + 2] = new Object[]{"HARDWARE_COUNT", hardware};
        // Generation time in milliseconds.
        values[keys.length + 3] = new Object[]{"GENERATED_TIME", System.currentTimeMillis()};
        InvDBUtil.upsert(table, criteria, values);
        logger.log(Level.INFO, "{0} {1}: {2} computers, {3} software, {4} hardware", new Object[]{table, java.util.Arrays.deepToString(keys), computers.size(), software, hardware});
    }
}
