/*
 * Serves the block-executable policy API for one customer: creating, changing, reading, listing
 * and deleting policies and the executables they block. A save goes through
 * addOrUpdateBlockPolicy. It first resolves every requested executable through
 * getOrAddApplication, which adds new ones with addRow. It then either creates the collection,
 * filter and group links, or renames an existing policy and replaces its executable links, and it
 * ends by pushing the block details to the agents. Deletion runs through deletePolicy and also
 * ends with that push, while importBlockExePolicies merges each CSV record into its group's policy
 * in importRecord and saves it with the importer attached. Most lookups are limited to the
 * customer by getCollectionID and getApplications, and most failures leave as DCAPIException
 * through internalError.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.inventory.BlockExecUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.csvreader.CsvReader;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.inventory.core.CSVImporter;
import com.me.dc.inventory.types.CSVImportType;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

/**
 * Block-executable policies (see BlockExecUtil): a policy is a configuration (ConfigData,
 * CONFIG_ID 1902; its CONFIG_DATA_ID is the policy id) of a collection of the customer, targeted
 * at one custom group (Filter, FilterToCollection, FilterToCustomGroupRel), that blocks the
 * executables linked to it (PolicyToApplicationRel). The executables are kept per customer
 * (InvBlockExecutable with InvBlockExecutableDetails, ApplicationToCustomerRel) and go to the
 * agents whenever a policy changes.
 */
public class InvBlockExecutableService {
    /**
     * Logger.getLogger returns the one logger registered under this name, so these records join
     * those of any other code using "InventoryLog".
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * User parameter key; only whether it is present is checked, and it is written as "true" the
     * first time the new-policy message is shown.
     */
    private static final String NEW_POLICY_MSG_SHOWN = "BLOCK_EXE_NEW_POLICY_MSG_SHOWN";

    /**
     * Builds the equality criterion on table.column that every id and customer filter in this
     * class uses.
     */
    private static Criteria equal(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /**
     * A DCAPIException raised inside a try block passes through unchanged, so BAD_REQUEST and
     * NOT_FOUND keep their status; any other exception becomes INTERNAL_ERROR.
     */
    private static DCAPIException internalError(Exception e) {
        return e instanceof DCAPIException ? (DCAPIException) e : new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
    }

    /**
     * Admins pass without a role check; anyone else needs the Inventory_Write role.
     */
    public boolean isUserAuthorisedForBlockPolicy(DCUser dcUser) {
        return dcUser.isAdminUser() || DMUserHandler.isUserInRole(dcUser.getLoginID(), "Inventory_Write");
    }

    /** "status" true, with the "policyID", when the custom group of the customer has a policy. */
    public Hashtable checkIfPolicyExistsForCustomGroup(Long customGroupID, Long customerID) throws DCAPIException {
        Hashtable result = new Hashtable();
        // BlockExecUtil.getPolicyID gives -1 for a group without a policy, which is how the test
        // below reads it.
        Long policyID = BlockExecUtil.getPolicyID(customGroupID);
        // The -1 test short-circuits, so no query runs for a group without a policy; a policy that
        // belongs to another customer also gives false, and then no policyID is returned.
        boolean exists = policyID != -1L && arePoliciesUnderCustomer(new ArrayList(List.of(policyID)), customerID);
        result.put("status", exists);
        if (exists) {
            result.put("policyID", policyID);
        }
        return result;
    }

    /**
     * Stops at the first id that does not resolve and returns false; an empty list returns true.
     * Each id is parsed through its text, so a non-numeric id ends as INTERNAL_ERROR.
     */
    public boolean arePoliciesUnderCustomer(ArrayList policyIDs, Long customerID) throws DCAPIException {
        try {
            for (Object policyID : policyIDs) {
                if (getCollectionID(Long.valueOf(String.valueOf(policyID)), customerID) == null) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** The policy's collection when the policy is a block-executable one of the customer; else null. */
    private static Long getCollectionID(Long policyID, Long customerID) throws Exception {
        // The inner joins mean that a policy without ConfigData or without a customer relation for
        // its collection yields no row and so null.
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
        // CONFIG_ID 1902 limits the match to block-executable configurations, so the id of any
        // other configuration gives null.
        Criteria criteria = equal("CfgDataToCollection", "CONFIG_DATA_ID", policyID).and(equal("ConfigData", "CONFIG_ID", 1902));
        // A null customer drops the customer filter; deletePolicy relies on this to find the
        // collection of any block policy.
        if (customerID != null) {
            criteria = criteria.and(equal("CollnToCustomerRel", "CUSTOMER_ID", customerID));
        }
        query.setCriteria(criteria);
        // Only the first matching row is read.
        Row row = DataAccess.get(query).getRow("CfgDataToCollection");
        return row == null ? null : (Long) row.get("COLLECTION_ID");
    }

    /**
     * Adds (policyID -1) or changes the policy of the custom group "customGroupID" with the
     * executables of "applications": saved ones by "applicationID", new ones by their
     * applicationName, blockRule, executableName, md5Hash, sha256Hash, fileSize, description and
     * version. During a CSV import the importer gets the reason of a refused record.
     */
    public HashMap addOrUpdateBlockPolicy(HashMap blockExePolicyDetails, DCUser dcUser, Long customerID, Long policyID, CSVImporter csvImporter) throws DCAPIException {
        try {
            // The id is parsed from its text form, so a missing customGroupID fails to parse and
            // surfaces as INTERNAL_ERROR.
            Long customGroupID = Long.valueOf(String.valueOf(blockExePolicyDetails.get("customGroupID")));
            // The group name is both the existence check below and the default label of the
            // policy.
            String groupName = (String) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", customGroupID, "NAME");
            List applications = (List) blockExePolicyDetails.get("applications");
            if (groupName == null || applications == null || applications.isEmpty()) {
                // The importer records the refusal before the throw; the catch below rethrows the
                // same exception through internalError, so the caller still gets BAD_REQUEST.
                if (csvImporter != null) {
                    csvImporter.handleFailedRecord("dc.inventory.block.invalid_policy");
                }
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "dc.inventory.block.invalid_policy");
            }
            // Every executable is resolved, and new ones are added, before any policy row is
            // touched, so an invalid entry stops the save before a collection is created or any
            // links are cleared.
            List<Long> applicationIDs = new ArrayList<Long>();
            for (Object application : applications) {
                Long applicationID = getOrAddApplication((Map) application, customerID);
                // Entries that resolve to the same executable produce one link. For example, an
                // applicationID of 7 and a name already saved as 7 give the single link 7.
                if (!applicationIDs.contains(applicationID)) {
                    applicationIDs.add(applicationID);
                }
            }
            String policyName = blockExePolicyDetails.get("policyName") != null ? (String) blockExePolicyDetails.get("policyName") : groupName;
            Properties props = new Properties();
            props.put("label", policyName);
            // -1 asks for a new policy; any other id must already be a block policy of this
            // customer.
            if (policyID == -1L) {
                props.put("customerId", customerID);
                props.put("userID", dcUser.getUserID());
                props.put("configId", "1902");
                Long collectionID = ConfigHandler.getInstance().addCollection(props);
                // The config data id linked to the new collection is read back and becomes the
                // policy id returned to the caller.
                policyID = (Long) DataAccess.get("CfgDataToCollection", equal("CfgDataToCollection", "COLLECTION_ID", collectionID)).getFirstValue("CfgDataToCollection", "CONFIG_DATA_ID");
                // The filter is created first because its generated FILTER_ID is needed by the two
                // link rows that tie it to the collection and the custom group.
                Long filterID = addRow("Filter", new String[]{"CREATED_BY", "CREATED_TIME"}, new Object[]{dcUser.getUserID(), System.currentTimeMillis()}, "FILTER_ID");
                addRow("FilterToCollection", new String[]{"FILTER_ID", "COLLECTION_ID"}, new Object[]{filterID, collectionID}, null);
                addRow("FilterToCustomGroupRel", new String[]{"FILTER_ID", "GROUP_RESOURCE_ID"}, new Object[]{filterID, customGroupID}, null);
            } else {
                Long collectionID = getCollectionID(policyID, customerID);
                if (collectionID == null) {
                    // Also raised when the id belongs to another customer or to a configuration
                    // other than a block policy.
                    throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.NOT_FOUND, "dc.inventory.block.policy_not_found");
                }
                // On update only the label changes; the filter and group links are left as they
                // are, so customGroupID here only supplies the name check and the default label.
                ConfigHandler.getInstance().modifyCollection(collectionID, props);
                // All existing links are removed and then rebuilt from the list, so the list
                // replaces the whole set. For example, a policy blocking {3,4} that is saved with
                // [4,9] ends up blocking {4,9}.
                DataAccess.delete("PolicyToApplicationRel", equal("PolicyToApplicationRel", "POLICY_ID", policyID));
            }
            for (Long applicationID : applicationIDs) {
                addRow("PolicyToApplicationRel", new String[]{"POLICY_ID", "APPLICATION_ID"}, new Object[]{policyID, applicationID}, null);
            }
            // Runs after every successful add or update so the agents receive the new block list.
            InvSWUtils.getInstance().sendBlockExeDetails();
            logger.log(Level.INFO, "Block-executable policy {0} of group {1} saved by {2}", new Object[]{policyID, customGroupID, dcUser.getName()});
            HashMap result = new HashMap();
            result.put("status", "success");
            result.put("policyID", policyID);
            return result;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while saving the block-executable policy", e);
            // Failures are logged here and rethrown; a DCAPIException keeps its own status.
            throw internalError(e);
        }
    }

    /** The saved executable of the customer with the id, or the one with the name, added when new. */
    private Long getOrAddApplication(Map application, Long customerID) throws Exception {
        if (application.get("applicationID") != null) {
            // For a saved executable only its id counts; the other fields of the entry are
            // ignored.
            Long applicationID = Long.valueOf(String.valueOf(application.get("applicationID")));
            // The id must belong to this customer's executables, otherwise the whole policy is
            // refused as invalid.
            if (getApplications(customerID, equal("InvBlockExecutable", "EXECUTABLE_ID", applicationID)).isEmpty()) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "dc.inventory.block.invalid_policy");
            }
            return applicationID;
        }
        String name = (String) application.get("applicationName");
        // executableName is required only for a new executable; the name is trimmed before it is
        // matched and stored.
        if (name == null || name.trim().isEmpty() || application.get("executableName") == null) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "dc.inventory.block.invalid_policy");
        }
        List<Map> existing = getApplications(customerID, new Criteria(Column.getColumn("InvBlockExecutableDetails", "APPLICATION_NAME"), name.trim(), QueryConstants.EQUAL, false));
        // An executable already saved under this name is reused, and the block rule, hashes and
        // other fields of the entry are discarded.
        if (!existing.isEmpty()) {
            // getApplications sorts by name, so when several match, the first in that order wins.
            return (Long) existing.get(0).get("applicationID");
        }
        // Three rows are needed: the executable with its generated EXECUTABLE_ID, its details
        // keyed by that id, and the customer link, without which the inner join in getApplications
        // would never find it again.
        Long applicationID = addRow("InvBlockExecutable", new String[]{"EXECUTABLE_NAME"}, new Object[]{application.get("executableName")}, "EXECUTABLE_ID");
        addRow("InvBlockExecutableDetails", new String[]{"EXECUTABLE_ID", "APPLICATION_NAME", "BLOCK_RULE", "MD5_HASH", "SHA256_HASH", "FILE_SIZE", "DESCRIPTION", "VERSION"},
                new Object[]{applicationID, name.trim(), application.get("blockRule"), application.get("md5Hash"), application.get("sha256Hash"),
                        application.get("fileSize") == null ? null : Long.valueOf(String.valueOf(application.get("fileSize"))), application.get("description"), application.get("version")}, null);
        addRow("ApplicationToCustomerRel", new String[]{"APPLICATION_ID", "CUSTOMER_ID"}, new Object[]{applicationID, customerID}, null);
        return applicationID;
    }

    /** Adds one row and gives back the generated column when one is named. */
    private static Long addRow(String table, String[] columns, Object[] values, String generatedColumn) throws Exception {
        Row row = new Row(table);
        // Columns and values are paired by index, so both arrays must be the same length, and
        // extra values are ignored.
        for (int i = 0; i < columns.length; i++) {
            row.set(columns[i], values[i]);
        }
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        // The object returned by DataAccess.add is kept because the generated column is read from
        // it.
        dataObject = DataAccess.add(dataObject);
        return generatedColumn == null ? null : (Long) dataObject.getFirstValue(table, generatedColumn);
    }

    /** The customer's saved executables meeting the criteria, by name. */
    private static List<Map> getApplications(Long customerID, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvBlockExecutable"));
        query.addJoin(new Join("InvBlockExecutable", "InvBlockExecutableDetails", new String[]{"EXECUTABLE_ID"}, new String[]{"EXECUTABLE_ID"}, Join.INNER_JOIN));
        // The customer link stores the executable id in APPLICATION_ID, which is why the two
        // differently named columns are joined.
        query.addJoin(new Join("InvBlockExecutable", "ApplicationToCustomerRel", new String[]{"EXECUTABLE_ID"}, new String[]{"APPLICATION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("InvBlockExecutable", "*"));
        query.addSelectColumn(Column.getColumn("InvBlockExecutableDetails", "*"));
        Criteria customer = equal("ApplicationToCustomerRel", "CUSTOMER_ID", customerID);
        // The customer filter is always applied and any extra criteria are ANDed to it, so a null
        // criteria lists every executable of the customer.
        query.setCriteria(criteria == null ? customer : customer.and(criteria));
        DataObject dataObject = DataAccess.get(query);
        List<Map> applications = new ArrayList<Map>();
        // One map is built per details row; the executable name is looked up by id in the same
        // fetched object rather than by a second query.
        for (Iterator it = dataObject.getRows("InvBlockExecutableDetails"); it.hasNext();) {
            Row details = (Row) it.next();
            Map<String, Object> application = new LinkedHashMap<String, Object>();
            application.put("applicationID", details.get("EXECUTABLE_ID"));
            application.put("applicationName", details.get("APPLICATION_NAME"));
            application.put("executableName", dataObject.getValue("InvBlockExecutable", "EXECUTABLE_NAME", equal("InvBlockExecutable", "EXECUTABLE_ID", details.get("EXECUTABLE_ID"))));
            application.put("blockRule", details.get("BLOCK_RULE"));
            application.put("md5Hash", details.get("MD5_HASH"));
            application.put("sha256Hash", details.get("SHA256_HASH"));
            application.put("fileSize", details.get("FILE_SIZE"));
            application.put("description", details.get("DESCRIPTION"));
            application.put("version", details.get("VERSION"));
            applications.add(application);
        }
        // The sort ignores case, and String.valueOf turns a null name into "null" rather than
        // failing.
        applications.sort((a, b) -> String.valueOf(a.get("applicationName")).compareToIgnoreCase(String.valueOf(b.get("applicationName"))));
        return applications;
    }

    public Hashtable deleteBlockPolicy(DCUser dcUser, Long policyID) throws DCAPIException {
        // The user only supplies the name passed to BlockExecUtil.deletePolicy.
        deletePolicy(policyID, dcUser.getName());
        Hashtable result = new Hashtable();
        result.put("status", "success");
        return result;
    }

    private void deletePolicy(Long policyID, String loginName) throws DCAPIException {
        try {
            // The collection is looked up first, while the policy's rows are still in place,
            // without a customer filter.
            Long collectionID = getCollectionID(policyID, null);
            DataAccess.delete("PolicyToApplicationRel", equal("PolicyToApplicationRel", "POLICY_ID", policyID));
            BlockExecUtil.deletePolicy(policyID, loginName);
            // For an unknown or non-block id the collection step is skipped, but the link removal,
            // BlockExecUtil.deletePolicy and the agent push still run.
            if (collectionID != null) {
                ConfigHandler.getInstance().deleteCollection(collectionID);
            }
            InvSWUtils.getInstance().sendBlockExeDetails();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting the block-executable policy " + policyID, e);
            throw internalError(e);
        }
    }

    /** Deletes the policies of "policyIDs" on behalf of the signed-in user. */
    public Map deleteBlockPolicies(Map requestParams) throws DCAPIException {
        String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        List deleted = new ArrayList();
        // Ids are deleted in list order; a failure throws at once, so ids before it stay deleted
        // and ids after it are not tried.
        for (Object policyID : (List) requestParams.get("policyIDs")) {
            deletePolicy(Long.valueOf(String.valueOf(policyID)), loginName);
            deleted.add(policyID);
        }
        Map result = new HashMap();
        result.put("status", "success");
        result.put("deletedPolicyIDs", deleted);
        return result;
    }

    /** True once, for a user of a customer that has policies: the message for a new policy is shown the first time. */
    public HashMap canSuccessMsgForNewPolicyBeShown(Long customerID, Long loginID) {
        HashMap result = new HashMap();
        boolean show = false;
        try {
            Long userID = DMUserHandler.getUserIdForLoginId(loginID);
            // The stored flag is checked first, so once it is set the policy query is skipped.
            show = SyMUtil.getUserParameter(userID, NEW_POLICY_MSG_SHOWN) == null && hasPolicies(customerID);
            if (show) {
                // The flag is written only when the message is shown, so a customer with no
                // policies yet can still see it later.
                SyMUtil.updateUserParameter(userID, NEW_POLICY_MSG_SHOWN, "true");
            }
        } catch (Exception e) {
            // A failure while reading gives false, but a failure while storing the flag still
            // returns true, because show was already set.
            logger.log(Level.WARNING, "Exception while checking the new policy message", e);
        }
        result.put("showMessage", show);
        return result;
    }

    private static boolean hasPolicies(Long customerID) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
        query.setCriteria(equal("ConfigData", "CONFIG_ID", 1902).and(equal("CollnToCustomerRel", "CUSTOMER_ID", customerID)));
        // True when the customer has at least one block policy.
        return !DataAccess.get(query).isEmpty();
    }

    /** Whether the customer has saved executables to pick from. */
    public HashMap isSavedAppAvailableForDropDown(Long customerID) throws DCAPIException {
        try {
            HashMap result = new HashMap();
            // Fetches every saved executable of the customer only to test whether the list is
            // empty.
            result.put("isSavedAppAvailable", !getApplications(customerID, null).isEmpty());
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** The customer's custom groups whose names contain the text, a page of them, each with whether it has a policy. */
    public ArrayList getCustomGroups(DCUser dcUser, String customGroupName, Long customerID, Integer offset, Integer limit, boolean isPolicyApplied) throws DCAPIException {
        ArrayList groups = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            // Only groups of this customer are listed; the inner join with CustomGroup drops
            // resources that are not custom groups.
            Criteria criteria = equal("Resource", "CUSTOMER_ID", customerID);
            if (customGroupName != null && !customGroupName.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), customGroupName, QueryConstants.CONTAINS, false));
            }
            query.setCriteria(criteria);
            List<Row> rows = new ArrayList<Row>();
            for (Iterator it = DataAccess.get(query).getRows("Resource"); it.hasNext();) {
                rows.add((Row) it.next());
            }
            // Sorting and paging are done in memory after all matching groups are fetched.
            rows.sort((a, b) -> String.valueOf(a.get("NAME")).compareToIgnoreCase(String.valueOf(b.get("NAME"))));
            // With 25 groups, offset 20 and limit 10 give from 20 and to 25; offset 30 gives from
            // 25 and to 25, an empty page. Without a limit, the page runs to the end.
            int from = offset == null ? 0 : Math.min(offset, rows.size());
            int to = limit == null ? rows.size() : Math.min(from + limit, rows.size());
            for (Row row : rows.subList(from, to)) {
                Map<String, Object> group = new LinkedHashMap<String, Object>();
                group.put("customGroupID", row.get("RESOURCE_ID"));
                group.put("customGroupName", row.get("NAME"));
                if (isPolicyApplied) {
                    // One policy lookup runs per group on the page, and only when asked; otherwise
                    // the key is absent.
                    group.put("isPolicyApplied", BlockExecUtil.getPolicyID((Long) row.get("RESOURCE_ID")) != -1L);
                }
                groups.add(group);
            }
        } catch (Exception e) {
            throw internalError(e);
        }
        return groups;
    }

    /** What the web console offers for the CSV import of policies: its headers and sample file. */
    public Hashtable getNavigationProperties() {
        Hashtable properties = new Hashtable();
        properties.put("mandatoryHeaders", CSVImportType.BLOCKEXE.mandatoryHeaders);
        properties.put("optionalHeaders", CSVImportType.BLOCKEXE.optionalHeaders);
        properties.put("sampleFileName", CSVImportType.BLOCKEXE.sampleFileName);
        return properties;
    }

    /** A page of the customer's saved executables, by name and block rule when given. */
    public ArrayList getSavedExecutables(String executableName, Integer offset, Integer limit, String blockMethod, Long customerID) throws DCAPIException {
        try {
            // With neither filter set the criteria stays null and every executable of the customer
            // is listed.
            Criteria criteria = null;
            if (executableName != null && !executableName.isEmpty()) {
                criteria = new Criteria(Column.getColumn("InvBlockExecutableDetails", "APPLICATION_NAME"), executableName, QueryConstants.CONTAINS, false);
            }
            if (blockMethod != null && !blockMethod.isEmpty()) {
                Criteria rule = new Criteria(Column.getColumn("InvBlockExecutableDetails", "BLOCK_RULE"), blockMethod, QueryConstants.EQUAL, false);
                criteria = criteria == null ? rule : criteria.and(rule);
            }
            List<Map> applications = getApplications(customerID, criteria);
            int from = offset == null ? 0 : Math.min(offset, applications.size());
            int to = limit == null ? applications.size() : Math.min(from + limit, applications.size());
            // The page is copied because subList is only a view of the full list.
            return new ArrayList(applications.subList(from, to));
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public Hashtable getPolicyDetails(Long policyID, Long customerID) {
        Hashtable details = new Hashtable();
        try {
            Long collectionID = getCollectionID(policyID, customerID);
            if (collectionID == null) {
                // A policy that is not a block policy of this customer gives an empty table rather
                // than an error.
                return details;
            }
            details.put("policyID", policyID);
            details.put("policyName", DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collectionID, "COLLECTION_NAME"));
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToCollection"));
            query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "*"));
            query.setCriteria(equal("FilterToCollection", "COLLECTION_ID", collectionID));
            // Only the first group linked through the policy's filter is reported.
            Row group = DataAccess.get(query).getRow("FilterToCustomGroupRel");
            if (group != null) {
                details.put("customGroupID", group.get("GROUP_RESOURCE_ID"));
                details.put("customGroupName", DBUtil.getValueFromDB("Resource", "RESOURCE_ID", group.get("GROUP_RESOURCE_ID"), "NAME"));
            }
            List applicationIDs = DBUtil.getDistinctColumnValue("PolicyToApplicationRel", "APPLICATION_ID", equal("PolicyToApplicationRel", "POLICY_ID", policyID));
            // An empty link list skips the query, so the IN criterion never gets an empty array.
            // Linked executables of another customer are left out by the customer filter in
            // getApplications.
            details.put("applications", applicationIDs.isEmpty() ? new ArrayList()
                    : getApplications(customerID, new Criteria(Column.getColumn("InvBlockExecutable", "EXECUTABLE_ID"), applicationIDs.toArray(), QueryConstants.IN)));
        } catch (Exception e) {
            // Errors are only logged, so the caller may receive the fields filled before the
            // failure.
            logger.log(Level.WARNING, "Exception while reading the block-executable policy " + policyID, e);
        }
        return details;
    }

    /** Whether the customer already saved an executable with the "applicationName". */
    public Hashtable checkIfExecutableExists(Map blockExePolicyDetails, Long customerID) throws DCAPIException {
        try {
            String name = String.valueOf(blockExePolicyDetails.get("applicationName")).trim();
            Hashtable result = new Hashtable();
            // Uses the same trimmed-name match that getOrAddApplication uses to reuse an
            // executable.
            result.put("isExecutablePresent", !getApplications(customerID, new Criteria(Column.getColumn("InvBlockExecutableDetails", "APPLICATION_NAME"), name, QueryConstants.EQUAL, false)).isEmpty());
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /**
     * Imports policies from the CSV file (CSVImportType.BLOCKEXE): each record blocks its executable
     * for the custom group of its name, in the group's policy (added when the group has none).
     * Refused records go to the importer's error files; the counts come back.
     */
    public HashMap importBlockExePolicies(Long customerID, DCUser dcUser, File csvFile) throws DCAPIException {
        CsvReader reader = null;
        try {
            // The file is read as UTF-8 with comma-separated fields.
            reader = new CsvReader(csvFile.getPath(), ',', StandardCharsets.UTF_8);
            CSVImporter importer = new CSVImporter(reader, CSVImportType.BLOCKEXE, dcUser.getUserID()).initialize();
            HashMap result = new HashMap();
            // When the importer reports a header failure no record is read, but failed records are
            // still persisted and completion is still marked.
            if (!importer.isHeaderFailure()) {
                while (reader.readRecord()) {
                    // The error flag is cleared per record so a refusal of one record does not
                    // mark the next as failed.
                    importer.resetError();
                    importRecord(reader, importer, customerID, dcUser);
                    if (!importer.isErrorRecord()) {
                        importer.incrementSuccessRecordCount();
                    }
                }
            }
            // Runs only when the import finishes without an exception; the catch skips it.
            importer.persistFailedErrorRecords(null);
            importer.markCompletion();
            result.put("successCount", importer.getSuccessRecordCount());
            result.put("failedCount", importer.getFailedRecordCount());
            return result;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while importing block-executable policies", e);
            throw internalError(e);
        } finally {
            if (reader != null) {
                // The reader is closed on success and on failure.
                reader.close();
            }
        }
    }

    private void importRecord(CsvReader reader, CSVImporter importer, Long customerID, DCUser dcUser) throws Exception {
        // The trimmed group name must match a custom group of this customer.
        String groupName = reader.get("Custom Group Name").trim();
        Criteria groupCriteria = new Criteria(Column.getColumn("Resource", "NAME"), groupName, QueryConstants.EQUAL, false)
                .and(equal("Resource", "CUSTOMER_ID", customerID));
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.setCriteria(groupCriteria);
        // Errors from this query are not caught here, so they end the whole import through its
        // catch.
        Row group = DataAccess.get(query).getRow("Resource");
        if (group == null) {
            importer.handleFailedRecord("dc.inventory.block.import.no_group", groupName);
            return;
        }
        Map<String, Object> application = new HashMap<String, Object>();
        application.put("applicationName", reader.get("Application Name"));
        application.put("blockRule", reader.get("Block Rule"));
        application.put("executableName", reader.get("Executable Name"));
        application.put("md5Hash", reader.get("MD5 Hash"));
        application.put("sha256Hash", reader.get("SHA-256 Hash"));
        // An empty size cell becomes null so that getOrAddApplication skips parsing it.
        application.put("fileSize", reader.get("File Size (Bytes)").isEmpty() ? null : reader.get("File Size (Bytes)"));
        application.put("description", reader.get("Description"));
        application.put("version", reader.get("Version"));
        Long groupID = (Long) group.get("RESOURCE_ID");
        Long policyID = BlockExecUtil.getPolicyID(groupID);
        List applications = new ArrayList();
        if (policyID != -1L) {
            // Existing links are passed by id so the save keeps them and adds the record's
            // executable. For example, a policy blocking {3,4} and a record for X end up blocking
            // {3,4,X}; if X resolves to 3, the duplicate check keeps {3,4}.
            for (Object applicationID : DBUtil.getDistinctColumnValue("PolicyToApplicationRel", "APPLICATION_ID", equal("PolicyToApplicationRel", "POLICY_ID", policyID))) {
                applications.add(Map.of("applicationID", applicationID));
            }
        }
        applications.add(application);
        HashMap policy = new HashMap();
        policy.put("customGroupID", groupID);
        policy.put("applications", applications);
        try {
            // A group without a policy gets -1 here, so its first record creates the policy and
            // later records extend it.
            addOrUpdateBlockPolicy(policy, dcUser, customerID, policyID, importer);
        } catch (DCAPIException e) {
            // addOrUpdateBlockPolicy wraps every failure as DCAPIException, so any refused save
            // counts as one failed record and the import goes on.
            importer.handleFailedRecord("dc.inventory.block.invalid_policy");
        }
    }
}
