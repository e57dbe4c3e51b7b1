/*
 * Records, reads and removes declines of patches, applications and families per custom group, and
 * rewrites the customer's declined-patches XML from the three decline tables. Most lookups go
 * through values(), which reads one column of the rows matching a criteria built by eq(), so
 * callers get distinct ids in row order. Declining for several groups runs in this order: store a
 * description with setDecsIdForDeclinedPatches, drop already declined ids with
 * getToBeDeclinedPatchList or getDeclinedPatchToMultipleCG, then add rows with
 * addToDeclinedPatches. Only addToDeclinedPatch rewrites the XML itself; after other writes the
 * file stays as it was until a generate method runs.
 */
package com.me.uems.patch_mgmt.decline_patch.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.uems.patch_mgmt.decline_patch.util.PatchDeclineDataProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Declined patches: patches (DeclinedPatches), applications (DCDeclinedApplications) and families
 * (DCDeclinedFamily) declined for a custom group of a customer, with the user, time and description
 * (DCDeclinedDescriptions) of the decline, and the groups' decline details (DeclinedPatchGroup).
 * Declining for the customer's all-computers group declines everywhere. The agents read the
 * declines of their customer from client-data/&lt;customer&gt;/patch-resources/declined-patches.xml.
 */
public class PatchDeclineHandler {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    public static final String PATCH_FOLDER_NAME = "patch-resources";
    private static PatchDeclineHandler instance = null;

    public static synchronized PatchDeclineHandler getInstance() {
        if (instance == null) {
            instance = new PatchDeclineHandler();
        }
        return instance;
    }

    /**
     * Picks IN when the value is an array and EQUAL otherwise, so one helper serves single ids and
     * id lists; e.g. Long[] {101, 102} gives PATCH_ID IN (101, 102), and Long 5 gives
     * GROUP_RESOURCE_ID = 5.
     */
    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    /**
     * Returns the distinct values of the column over the matching rows, in the order first met; a
     * patch declined for two groups appears once. No matching rows give an empty list, not null.
     */
    private static ArrayList values(String table, String column, Criteria criteria) throws Exception {
        ArrayList list = new ArrayList();
        Iterator rows = DataAccess.get(table, criteria).getRows(table);
        while (rows.hasNext()) {
            Object value = ((Row) rows.next()).get(column);
            if (!list.contains(value)) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Keeps only the given patches that have a decline row for this customer in any group.
     */
    public List getDeclinedPatchListInGivenPatches(Long customerId, Long[] patches) throws Exception {
        return values("DeclinedPatches", "PATCH_ID", eq("DeclinedPatches", "CUSTOMER_ID", customerId).and(eq("DeclinedPatches", "PATCH_ID", patches)));
    }

    public ArrayList getToBeDeclinedPatchList(Long customerId, ArrayList patches) throws Exception {
        // Only declines for the customer's all-computers group are subtracted, so a patch declined
        // just for some other custom group is still returned as to be declined.
        Long allGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1);
        ArrayList declined = values("DeclinedPatches", "PATCH_ID", eq("DeclinedPatches", "GROUP_RESOURCE_ID", allGroupId));
        // the request's patch ids may come as text; the caller hands the result on as Long[]
        ArrayList toDecline = new ArrayList();
        // Each id is converted through its text to Long, so 101 and "101" both become 101L and
        // removeAll, which compares with equals, can drop them; a non-numeric id throws
        // NumberFormatException. E.g. ["101","102"] with 101 declined for the all-computers group
        // yields [102].
        for (Object patch : patches) {
            toDecline.add(Long.valueOf(patch.toString()));
        }
        toDecline.removeAll(declined);
        return toDecline;
    }

    public HashMap<Long, List<Long>> getDeclinedPatchToMultipleCG(List<Long> groups, List<Long> patches, Long customerId) throws Exception {
        HashMap<Long, List<Long>> groupToPatches = new HashMap<>();
        // Each group gets its own copy of the patch list minus that group's declines; a group
        // whose patches are all declined maps to an empty list, which
        // addDeclinePatchForMultipleGroup turns into no insert.
        for (Long groupId : groups) {
            List declined = values("DeclinedPatches", "PATCH_ID", eq("DeclinedPatches", "GROUP_RESOURCE_ID", groupId));
            List<Long> toDecline = new ArrayList<>(patches);
            toDecline.removeAll(declined);
            groupToPatches.put(groupId, toDecline);
        }
        return groupToPatches;
    }

    public ArrayList getDeclinedPatchesForCG(Long groupId) throws Exception {
        return values("DeclinedPatches", "PATCH_ID", eq("DeclinedPatches", "GROUP_RESOURCE_ID", groupId));
    }

    public ArrayList getDeclinedAppsForCG(Long groupId) throws Exception {
        return values("DCDeclinedApplications", "PRODUCT_ID", eq("DCDeclinedApplications", "GROUP_RESOURCE_ID", groupId));
    }

    public ArrayList getDeclinedFamilyForCG(Long groupId) throws Exception {
        return values("DCDeclinedFamily", "FAMILY_ID", eq("DCDeclinedFamily", "GROUP_RESOURCE_ID", groupId));
    }

    /** Stores the description of a decline and returns its id. */
    public long setDecsIdForDeclinedPatches(String description) throws Exception {
        Row row = new Row("DCDeclinedDescriptions");
        row.set("DESCRIPTION_MSG", description);
        DataObject descDO = new WritableDataObject();
        descDO.addRow(row);
        descDO = DataAccess.add(descDO);
        // DataAccess.add returns the stored object, from which the generated DESCRIPTION_ID is
        // read; each call stores a new description row, even for the same text.
        return (Long) descDO.getFirstRow("DCDeclinedDescriptions").get("DESCRIPTION_ID");
    }

    public void addToDeclinedPatches(Long[] patches, Long customerId, Long userId, Long groupId, long descriptionId) throws Exception {
        // The group's existing declines are read once before the loop and skipped, so repeating a
        // decline adds no second row for the same patch and group.
        List existing = values("DeclinedPatches", "PATCH_ID", eq("DeclinedPatches", "GROUP_RESOURCE_ID", groupId));
        DataObject declineDO = new WritableDataObject();
        for (Long patchId : patches) {
            if (existing.contains(patchId)) {
                continue;
            }
            Row row = new Row("DeclinedPatches");
            row.set("PATCH_ID", patchId);
            row.set("GROUP_RESOURCE_ID", groupId);
            row.set("CUSTOMER_ID", customerId);
            row.set("USER_ID", userId);
            row.set("DESCRIPTION_ID", descriptionId);
            row.set("UPDATED_TIME", System.currentTimeMillis());
            declineDO.addRow(row);
        }
        // Nothing is written when every patch was already declined for the group.
        if (!declineDO.isEmpty()) {
            DataAccess.add(declineDO);
        }
    }

    public void addToDeclinedPatchList(Long[] patches, Long customerId, Long userId) throws Exception {
        // Declines for the all-computers group with the placeholder description "--", storing a
        // new description row on each call.
        addToDeclinedPatches(patches, customerId, userId, CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1), setDecsIdForDeclinedPatches("--"));
    }

    /** New patches of declined applications and families are declined for the same groups. */
    public void addToDeclinedPatch(Long customerId, ArrayList newPatches) throws Exception {
        // Each declined application row is handled on its own: its product's patches among
        // newPatches are declined for that row's group with the row's user and description, so a
        // new patch takes over the original decline's details.
        Iterator rows = DataAccess.get("DCDeclinedApplications", eq("DCDeclinedApplications", "CUSTOMER_ID", customerId)).getRows("DCDeclinedApplications");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            List patches = PatchDeclineDataProvider.getInstance().getProductPatchesToDecline(new Integer[]{(Integer) row.get("PRODUCT_ID")}, newPatches);
            addToDeclinedPatches((Long[]) patches.toArray(new Long[0]), customerId, (Long) row.get("USER_ID"), (Long) row.get("GROUP_RESOURCE_ID"), (Long) row.get("DESCRIPTION_ID"));
        }
        // Families are handled the same way through their applications; a patch covered by both an
        // application and a family decline for one group is added once, because
        // addToDeclinedPatches reads the rows the first loop stored and skips them.
        rows = DataAccess.get("DCDeclinedFamily", eq("DCDeclinedFamily", "CUSTOMER_ID", customerId)).getRows("DCDeclinedFamily");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            List patches = PatchDeclineDataProvider.getInstance().getFamilyPatchesToDecline(new Integer[]{(Integer) row.get("FAMILY_ID")}, newPatches);
            addToDeclinedPatches((Long[]) patches.toArray(new Long[0]), customerId, (Long) row.get("USER_ID"), (Long) row.get("GROUP_RESOURCE_ID"), (Long) row.get("DESCRIPTION_ID"));
        }
        generateDeclinedPatchesXML(customerId);
    }

    public void addDeclinePatchForMultipleGroup(HashMap<Long, List<Long>> groupToPatches, Long customerId, Long userId, long descriptionId) throws Exception {
        for (Long groupId : groupToPatches.keySet()) {
            addToDeclinedPatches(groupToPatches.get(groupId).toArray(new Long[0]), customerId, userId, groupId, descriptionId);
        }
    }

    public void removeFromDeclinedPatches(Long[] patches, Long customerId, Long groupId) throws Exception {
        // Only rows matching customer, group and one of the patches are deleted; declines of the
        // same patches in other groups stay.
        DataAccess.delete(eq("DeclinedPatches", "CUSTOMER_ID", customerId).and(eq("DeclinedPatches", "PATCH_ID", patches)).and(eq("DeclinedPatches", "GROUP_RESOURCE_ID", groupId)));
    }

    /** Patches declined for the given group are no longer declined for single other groups. */
    public static void removePartiallyDeclinedPatches(Long customerId, Long groupId, Long[] patches) throws Exception {
        // E.g. after declining patch 101 for group 5, the customer's rows of 101 for groups 7 and
        // 9 are deleted and group 5's row stays.
        DataAccess.delete(eq("DeclinedPatches", "CUSTOMER_ID", customerId).and(eq("DeclinedPatches", "PATCH_ID", patches))
                .and(new Criteria(Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"), groupId, QueryConstants.NOT_EQUAL)));
    }

    public void addOrUpDateDeclinedPatchGroup(Long groupId, Long userId, String description) throws Exception {
        // Upsert keyed by group: the first row found is overwritten, or a new row is inserted when
        // the group has none, so repeated calls keep one row with the latest user, description and
        // time.
        DataObject groupDO = DataAccess.get("DeclinedPatchGroup", eq("DeclinedPatchGroup", "GROUP_RESOURCE_ID", groupId));
        Row row = groupDO.isEmpty() ? new Row("DeclinedPatchGroup") : groupDO.getFirstRow("DeclinedPatchGroup");
        row.set("GROUP_RESOURCE_ID", groupId);
        row.set("USER_ID", userId);
        row.set("DESCRIPTION", description);
        row.set("UPDATED_TIME", System.currentTimeMillis());
        if (groupDO.isEmpty()) {
            groupDO.addRow(row);
            DataAccess.add(groupDO);
        } else {
            groupDO.updateRow(row);
            DataAccess.update(groupDO);
        }
    }

    public void addOrUpdateMultipleDeclinedGroups(List<Long> groups, Long userId, String description) throws Exception {
        for (Long groupId : groups) {
            addOrUpDateDeclinedPatchGroup(groupId, userId, description);
        }
    }

    /** Keeps the groups that are not of the given group type (e.g. 2, dynamic groups). */
    public static List<Long> removeDynamicCustomGroup(List<Long> groups, int groupType) throws Exception {
        // Works on a copy, so the caller's list is left as given; ids of existing groups of the
        // given type are removed, and ids with no CustomGroup row are kept.
        List<Long> kept = new ArrayList<>(groups);
        kept.removeAll(values("CustomGroup", "RESOURCE_ID", eq("CustomGroup", "RESOURCE_ID", groups.toArray(new Long[0])).and(eq("CustomGroup", "GROUP_TYPE", groupType))));
        return kept;
    }

    public boolean isValidMultipleCGList(Long[] groups) {
        try {
            // Compares distinct groups found with distinct ids given, so duplicates in the input
            // do not fail the check; e.g. [5, 5, 7] is valid when 5 and 7 both exist. Any query
            // exception is logged and reads as invalid.
            return values("CustomGroup", "RESOURCE_ID", eq("CustomGroup", "RESOURCE_ID", groups)).size() == new java.util.HashSet<>(Arrays.asList(groups)).size();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking custom groups", e);
            return false;
        }
    }

    /** Superseded patches among the given ones are dropped from the customer's missing patches (of the given resources, or all). */
    public void removeSupersededPatchesFromMissing(Long customerId, List<Long> patches, List<Long> resources) throws Exception {
        // A patch counts as superseded when ISSUPERCEDED is anything but 0; given ids without a
        // Patch row are ignored.
        List superseded = values("Patch", "PATCHID", eq("Patch", "PATCHID", patches.toArray(new Long[0])).and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.NOT_EQUAL)));
        if (superseded.isEmpty()) {
            return;
        }
        DeleteQuery query = new DeleteQueryImpl("AffectedPatchStatus");
        // The join to Resource limits the delete to the customer's computers through
        // Resource.CUSTOMER_ID.
        query.addJoin(new Join("AffectedPatchStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria crit = eq("Resource", "CUSTOMER_ID", customerId).and(eq("AffectedPatchStatus", "PATCH_ID", superseded.toArray(new Long[0])));
        // A null resource list means every computer of the customer; otherwise only the listed
        // resources lose their rows.
        if (resources != null) {
            crit = crit.and(eq("AffectedPatchStatus", "RESOURCE_ID", resources.toArray(new Long[0])));
        }
        query.setCriteria(crit);
        DataAccess.delete(query);
        LOGGER.log(Level.INFO, "Superseded patches {0} removed from missing patches of customer {1}", new Object[]{superseded, customerId});
    }

    /**
     * The three generate methods each rewrite the whole file from all three tables, so any of them
     * brings it up to date after any decline change.
     */
    public void generateDeclinedPatchesXML(Long customerId) throws Exception {
        writeDeclineXML(customerId);
    }

    public void generateDeclinedApplicationesXML(Long customerId) throws Exception {
        writeDeclineXML(customerId);
    }

    public void generateXMLforAllComputersGroup(Long customerId) throws Exception {
        writeDeclineXML(customerId);
    }

    private void writeDeclineXML(Long customerId) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeclinedPatches>\n");
        // Each row becomes one empty element with its id and group, e.g. patch 101 declined for
        // group 5 gives <Patch ID="101" GROUP_RESOURCE_ID="5"/>; patches, applications and
        // families are written in that order.
        appendRows(xml, "DeclinedPatches", "PATCH_ID", "Patch", customerId);
        appendRows(xml, "DCDeclinedApplications", "PRODUCT_ID", "Application", customerId);
        appendRows(xml, "DCDeclinedFamily", "FAMILY_ID", "Family", customerId);
        xml.append("</DeclinedPatches>\n");
        File file = new File(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + customerId
                + File.separator + PATCH_FOLDER_NAME + File.separator + "declined-patches.xml");
        // Creates the customer and patch-resources folders on the first write; Files.write then
        // replaces any earlier content of the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void appendRows(StringBuilder xml, String table, String idColumn, String element, Long customerId) throws Exception {
        Iterator rows = DataAccess.get(table, eq(table, "CUSTOMER_ID", customerId)).getRows(table);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            xml.append("  <").append(element).append(" ID=\"").append(row.get(idColumn)).append("\" GROUP_RESOURCE_ID=\"").append(row.get("GROUP_RESOURCE_ID")).append("\"/>\n");
        }
    }
}
