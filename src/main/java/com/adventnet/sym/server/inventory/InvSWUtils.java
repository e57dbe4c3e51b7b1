/*
 * Maintains InvSW rows and the tables derived from them. The bulk setters for category, access
 * type, type and group membership all go through updateSoftware. That method runs one UPDATE on
 * InvSW filtered by an IN list of ids, skips null or empty lists and logs failures. Other methods
 * recompute derived rows: they read values through InvDBUtil from InvSWInstalled or InvSWLicense
 * and upsert one row per key. The send methods export a table as an XML file in the client data
 * directory and stamp its name in the metadata with the time in seconds.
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Software of the inventory (InvSW: type, access type 1 allowed / 2 prohibited, category,
 * group), software groups (InvSWGroup, members by GROUP_ID), installations (InvSWInstalled) and the
 * software lists sent to the agents (prohibited, commercial, blocked executables, groups).
 */
public class InvSWUtils {
    private static Logger logger = Logger.getLogger("InventoryLogger");
    private static InvSWUtils invSWUtils = null;

    /**
     * The shared instance is created on the first call and reused afterwards.
     */
    public static InvSWUtils getInstance() {
        if (invSWUtils == null) {
            invSWUtils = new InvSWUtils();
        }
        return invSWUtils;
    }

    public void assignSWToCategory(List softwareIds, Long categoryId) {
        updateSoftware(softwareIds, "CATEGORY_ID", categoryId);
    }

    public void changeSWAccessType(List softwareIds, Integer accessType) {
        updateSoftware(softwareIds, "ACCESS_TYPE", accessType);
    }

    /**
     * Two separate UPDATEs. Each failure is only logged, so the flag is written even when the type
     * update failed. A true isManual keeps autoAssignCSWDetails from overwriting the chosen type.
     */
    public void changeSWType(List softwareIds, int swType, boolean isManual) {
        updateSoftware(softwareIds, "SW_TYPE", swType);
        updateSoftware(softwareIds, "IS_TYPE_MANUAL", isManual);
    }

    /**
     * Software with a purchased license (InvSWLicense) counts as commercial (type 1) unless its
     * type was set by hand.
     */
    public void autoAssignCSWDetails() {
        // A null criteria reads SOFTWARE_ID from every InvSWLicense row. A software with a row
        // counts as licensed even when its LICENSE_COUNT is 0.
        ArrayList licensed = InvDBUtil.getValues("InvSWLicense", null, "SOFTWARE_ID");
        // With no licensed software, no UPDATE with an empty IN list is issued.
        if (licensed.isEmpty()) {
            return;
        }
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
            // Software whose type was set by hand keeps its type.
            updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), licensed.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("InvSW", "IS_TYPE_MANUAL"), true, QueryConstants.NOT_EQUAL)));
            // Only sets type 1. Software that loses its licence is not set back here.
            updateQuery.setUpdateColumn("SW_TYPE", 1);
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while assigning commercial software", e);
        }
    }

    /**
     * The license count of the group is that of its members together.
     */
    public void checkAndUpdateLicenseDetailsForGroups(Long groupId, Long groupSoftwareId) {
        // Sums the members' LICENSE_COUNT values, and a member without an InvSWLicense row adds 0.
        // For example, members with 5, 3 and no row give 8.
        int licenses = 0;
        for (Object softwareId : getChildSWIDs(groupId)) {
            Object count = InvDBUtil.getValue("InvSWLicense", new Criteria(Column.getColumn("InvSWLicense", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL), "LICENSE_COUNT");
            licenses += count != null ? ((Number) count).intValue() : 0;
        }
        Criteria criteria = new Criteria(Column.getColumn("InvSWLicense", "SOFTWARE_ID"), groupSoftwareId, QueryConstants.EQUAL);
        // Keyed by groupSoftwareId, the group's own software row, not by groupId.
        InvDBUtil.upsert("InvSWLicense", criteria, new Object[][]{{"SOFTWARE_ID", groupSoftwareId}, {"LICENSE_COUNT", licenses}});
    }

    /**
     * True when each software is installed on a computer the technician manages.
     */
    public boolean checkIfSoftwaresManaged(List<Long> softwareIds, long technicianId) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
            // Joins each installation to the technician's resources through UserResourceMapping,
            // matching COMPUTER_ID to RESOURCE_ID.
            query.addJoin(new Join("InvSWInstalled", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPUTER_ID"));
            query.setCriteria(new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), softwareIds.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianId, QueryConstants.EQUAL)));
            Iterator rows = DataAccess.get(query).getRows("InvSWInstalled");
            List managed = new ArrayList();
            while (rows.hasNext()) {
                managed.add(((Row) rows.next()).get("SOFTWARE_ID"));
            }
            // Repeated installations do not matter, since containsAll only checks presence. For
            // example, ids [10, 11] with rows only for 10 give false.
            return managed.containsAll(softwareIds);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking software scope of " + technicianId, e);
        }
        // A failed query also gives false, so an error reads as "not managed".
        return false;
    }

    public void deleteSWGroup(Long groupId) {
        // Members are detached (GROUP_ID set to null) before the group row goes, so no InvSW row
        // keeps the deleted group's id. A group with no members skips the UPDATE and is only
        // deleted.
        updateSoftware(getChildSWIDs(groupId), "GROUP_ID", null);
        InvDBUtil.delete("InvSWGroup", new Criteria(Column.getColumn("InvSWGroup", "GROUP_ID"), groupId, QueryConstants.EQUAL));
    }

    public List getChildSWIDs(Long groupId) {
        return InvDBUtil.getValues("InvSW", new Criteria(Column.getColumn("InvSW", "GROUP_ID"), groupId, QueryConstants.EQUAL), "SOFTWARE_ID");
    }

    public boolean getProhibitedStatus(Long softwareId) {
        Object accessType = InvDBUtil.getValue("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL), "ACCESS_TYPE");
        // Access type 2 means prohibited. A missing software or a null type gives false.
        return accessType != null && ((Number) accessType).intValue() == 2;
    }

    public Long getSoftwareID(String softwareName, String version, Long customerId) {
        Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), version, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        // Returns null when no software matches name, version and customer.
        return (Long) InvDBUtil.getValue("InvSW", criteria, "SOFTWARE_ID");
    }

    /** The computer's service tag (InvComputer) with its warranty expiry (InvComputerExtn). */
    public DataObject getWarrantyDO(Long resourceId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
        // The left join keeps a computer that has no InvComputerExtn row.
        query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("InvComputer", "*"));
        query.addSelectColumn(Column.getColumn("InvComputerExtn", "*"));
        query.setCriteria(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL));
        try {
            return DataAccess.get(query);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the warranty of " + resourceId, e);
            // On an error callers get an empty object instead of null.
            return new com.adventnet.persistence.WritableDataObject();
        }
    }

    /**
     * The group's members count as managed software of the computers they are installed on.
     */
    public void setInvComputerToManagedSWRel(List softwareIds) {
        // For each software and each computer it is installed on, one relation row is upserted.
        // Repeated calls therefore do not add duplicates.
        for (Object softwareId : softwareIds) {
            for (Object computerId : InvDBUtil.getValues("InvSWInstalled", new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL), "COMPUTER_ID")) {
                Criteria criteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "COMPUTER_ID"), computerId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
                InvDBUtil.upsert("InvComputerToManagedSWRel", criteria, new Object[][]{{"COMPUTER_ID", computerId}, {"SOFTWARE_ID", softwareId}});
            }
        }
    }

    /**
     * Installation counts of the software (InvSWSummary).
     */
    public void updateInvSWSummary(List softwareIds) {
        for (Object softwareId : softwareIds) {
            // One per InvSWInstalled row of the software. For example, three installations give
            // INSTALLATIONS 3, and software with none still gets a row with 0.
            int installations = InvDBUtil.getValues("InvSWInstalled", new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL), "COMPUTER_ID").size();
            Criteria criteria = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL);
            InvDBUtil.upsert("InvSWSummary", criteria, new Object[][]{{"SOFTWARE_ID", softwareId}, {"INSTALLATIONS", installations}});
        }
    }

    /**
     * Technician summaries are stale after the software changed.
     */
    public void updateTechSummary(List softwareIds) {
        // The list's content is not read, only whether it is empty. A non-empty list flips the
        // single global flag to false.
        if (!softwareIds.isEmpty()) {
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
        }
    }

    public void sendProhibitedSWDetails() {
        // Access type 2 means prohibited.
        sendToAgents("InvSW", new Criteria(Column.getColumn("InvSW", "ACCESS_TYPE"), 2, QueryConstants.EQUAL), "inv-prohibited-sw");
    }

    public void sendCommercialSWDetails() {
        // Type 1 means commercial, as set by autoAssignCSWDetails.
        sendToAgents("InvSW", new Criteria(Column.getColumn("InvSW", "SW_TYPE"), 1, QueryConstants.EQUAL), "inv-commercial-sw");
    }

    public void sendBlockExeDetails() {
        // A null criteria exports every row of the table.
        sendToAgents("InvBlockExecutable", null, "inv-block-exe");
    }

    public void sendSoftwareGroupDetails() {
        sendToAgents("InvSWGroup", null, "inv-sw-groups");
    }

    /**
     * Writes the rows as an XML file in the client data and marks it in the metadata, so that the
     * agents download it.
     */
    private void sendToAgents(String tableName, Criteria criteria, String name) {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // The file goes to the client data directory obtained without a customer id. Its name
            // is the name argument plus .xml, and the same name is the metadata key.
            String fileName = metaDataUtil.getClientDataDir() + File.separator + name + ".xml";
            metaDataUtil.generateXML(InvDBUtil.getDO(tableName, criteria), fileName, name);
            // Seconds here, whereas the metering and summary timestamps use milliseconds.
            metaDataUtil.addOrUpdateMetaDataParam(name, String.valueOf(System.currentTimeMillis() / 1000L));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while sending " + name + " to agents", e);
        }
    }

    private static void updateSoftware(List softwareIds, String column, Object value) {
        // Null or empty lists return without a query, so callers can pass the result of
        // getChildSWIDs directly.
        if (softwareIds == null || softwareIds.isEmpty()) {
            return;
        }
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
            updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareIds.toArray(), QueryConstants.IN));
            updateQuery.setUpdateColumn(column, value);
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating " + column + " of software " + softwareIds, e);
        }
    }
}
