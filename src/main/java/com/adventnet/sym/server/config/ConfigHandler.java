/*
 * Runs the collection lifecycle on top of CollectionUtil, FilterHandler, PersistFilter and
 * TargetsUpdateUtilNew. addCollection writes the Collection row and its links, setTargets replaces
 * the collection's filters, and refreshTargets turns those filters into the target list and
 * summaries. Every change that affects targets (target edits, domain-scope updates, bulk version
 * updates) ends in refreshTargets, which deletes and re-adds the targets and then recomputes the
 * status summary and the target summary, in that order. deleteCollection removes the filters, then
 * each table in COLLECTION_TABLES, then the Collection row. A single shared instance is used, and
 * it keeps no per-call state.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.devicemanagement.framework.server.cache.CacheAccessAPIImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Creates, changes and deletes collections (configurations), their target filters and their
 * targets.
 */
public class ConfigHandler {
    private static Logger logger = Logger.getLogger(ConfigHandler.class.getName());
    private static ConfigHandler configHandler = null;
    /**
     * These dependent tables are keyed by COLLECTION_ID. deleteCollection clears each one before
     * deleting the Collection row, so a new dependent table must be listed here or its rows
     * survive the delete.
     */
    private static final String[] COLLECTION_TABLES = {"CollectionStatus", "CollnToCustomerRel", "CfgDataToCollection", "CollnToResources", "CollnStatusSummary", "CollnTargetSummary", "CollnToDeployTemplate", "CollectionMetaData", "TestGroupDetails"};

    /**
     * Lazily created. Because the method is synchronized, concurrent first calls still share one
     * instance.
     */
    public static synchronized ConfigHandler getInstance() {
        if (configHandler == null) {
            configHandler = new ConfigHandler();
        }
        return configHandler;
    }

    /**
     * Returns the same rows as CollectionUtil.getCollection: Collection left-joined with
     * CollectionStatus.
     */
    public DataObject getCollectionDO(Long collectionId) throws Exception {
        return CollectionUtil.getCollection(collectionId);
    }

    /**
     * Adds a collection from the request properties (label or configName, description,
     * configType, customerId, userID, platformId, configId or currentConfig, targetData) and
     * returns its id.
     */
    public Long addCollection(Properties props) throws Exception {
        // A prebuilt collectionDO takes the other path, and none of the property-based steps below
        // run.
        if (props.get("collectionDO") != null) {
            return addCollectionDO(props);
        }
        Row row = new Row("Collection");
        // first returns the first non-null key in order: label before configName, configName
        // before collectionName.
        row.set("COLLECTION_NAME", first(props, "label", "configName", "collectionName"));
        row.set("DESCRIPTION", first(props, "description"));
        // Worked: "user" or "USER" gives User. Anything else, including an absent key
        // (String.valueOf(null) is "null"), gives Computer.
        row.set("CONFIG_TYPE", "User".equalsIgnoreCase(String.valueOf(first(props, "configType", "CONFIG_TYPE"))) ? "User" : "Computer");
        row.set("COLLECTION_STATE", 1);
        if (first(props, "userID", "userId") != null) {
            // The value is converted through toString and Long.valueOf, so a non-numeric user id
            // throws NumberFormatException and stops the add before anything is written.
            row.set("CREATED_BY", Long.valueOf(first(props, "userID", "userId").toString()));
        }
        if (first(props, "platformId") != null) {
            row.set("PLATFORM_ID", Integer.valueOf(first(props, "platformId").toString()));
        }
        // One timestamp is used for both columns, so creation and modification times start out
        // equal.
        long now = System.currentTimeMillis();
        row.set("CREATION_TIME", now);
        row.set("MODIFIED_TIME", now);
        WritableDataObject collectionDO = new WritableDataObject();
        collectionDO.addRow(row);
        // COLLECTION_ID is generated by the add and read back from the returned DataObject; every
        // later link row needs it.
        Long collectionId = (Long) DataAccess.add(collectionDO).getFirstValue("Collection", "COLLECTION_ID");
        if (first(props, "customerId") != null) {
            addRow("CollnToCustomerRel", new String[]{"COLLECTION_ID", "CUSTOMER_ID"}, new Object[]{collectionId, Long.valueOf(first(props, "customerId").toString())});
        }
        Object configId = first(props, "configId", "currentConfig");
        // Only a plain digit string creates ConfigData. "12" does; "-1", "12a" or "" do not, and
        // the collection is then left with no configuration link.
        if (configId != null && configId.toString().matches("\\d+")) {
            Row configRow = new Row("ConfigData");
            configRow.set("CONFIG_ID", Integer.valueOf(configId.toString()));
            configRow.set("LABEL", row.get("COLLECTION_NAME"));
            WritableDataObject configDO = new WritableDataObject();
            configDO.addRow(configRow);
            // The generated CONFIG_DATA_ID is read back so the CfgDataToCollection link can point
            // at it.
            Long configDataId = (Long) DataAccess.add(configDO).getFirstValue("ConfigData", "CONFIG_DATA_ID");
            addRow("CfgDataToCollection", new String[]{"CONFIG_DATA_ID", "COLLECTION_ID"}, new Object[]{configDataId, collectionId});
        }
        // The status is written last, after all other rows exist. updateCollectionStatus creates
        // the CollectionStatus row because none exists yet.
        CollectionUtil.updateCollectionStatus(collectionId, 1);
        return collectionId;
    }

    /**
     * Adds the collection built by DeploymentUtils.constructConfigProps: collectionDO (Collection,
     * CollectionStatus, CollnToCustomerRel) with its configuration (setConfigData); a test group
     * (isTestGroupDeployment) also gets its TestGroupDetails row.
     */
    private Long addCollectionDO(Properties props) throws Exception {
        DataObject collectionDO = (DataObject) props.get("collectionDO");
        Row collection = collectionDO.getFirstRow("Collection");
        // The property value is stored as given, without the Long conversion that addCollection
        // applies.
        collection.set("CREATED_BY", first(props, "userID", "userId"));
        DataAccess.add(collectionDO);
        Long collectionId = (Long) collection.get("COLLECTION_ID");
        setConfigData(collectionId, props);
        // Boolean.TRUE.equals makes a missing flag, or a flag given as a string, count as false.
        if (Boolean.TRUE.equals(props.get("isTestGroupDeployment"))) {
            String name = (String) collection.get("COLLECTION_NAME");
            // The custom group is looked up by the collection's name. The customer comes from the
            // CollnToCustomerRel row inside collectionDO.
            addRow("TestGroupDetails", new String[]{"COLLECTION_ID", "CUSTOM_GROUP_ID", "CUSTOMER_ID", "NAME"},
                    new Object[]{collectionId, PatchConfigUtil.getCustomGroupResId(name), collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID"), name});
        }
        return collectionId;
    }

    /**
     * Puts the config DOs of configDOList (ConfigData with the rows built for it) in place of the
     * collection's configuration (CfgDataToCollection) and its policy templateId in
     * CollnToDeployTemplate.
     */
    private void setConfigData(Long collectionId, Properties props) throws Exception {
        // Existing links are deleted first, so configDOList replaces the configuration rather than
        // adding to it. An empty list leaves the collection with no configuration link; a null
        // list leaves it unchanged. Each entry is an Object[] whose first element holds a
        // ConfigData row.
        if (props.get("configDOList") != null) {
            DataAccess.delete(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            for (Object config : (List) props.get("configDOList")) {
                DataObject configDO = (DataObject) ((Object[]) config)[0];
                Row link = new Row("CfgDataToCollection");
                link.set("CONFIG_DATA_ID", configDO.getFirstRow("ConfigData").get("CONFIG_DATA_ID"));
                link.set("COLLECTION_ID", collectionId);
                // The link row is added to the config DO, so the ConfigData rows and their link
                // are written by one add.
                configDO.addRow(link);
                DataAccess.add(configDO);
            }
        }
        if (props.get("templateId") != null) {
            DataObject templateDO = DataAccess.get("CollnToDeployTemplate", new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            // Upsert: the first existing template link is updated, otherwise one is added.
            Row row = templateDO.isEmpty() ? new Row("CollnToDeployTemplate") : templateDO.getFirstRow("CollnToDeployTemplate");
            row.set("COLLECTION_ID", collectionId);
            row.set("TEMPLATE_ID", props.get("templateId"));
            DBUtil.addOrUpdateRow(templateDO, row);
        }
    }

    /** Changes the name and description given in the properties, and the configuration they carry. */
    public void modifyCollection(Long collectionId, Properties props) throws Exception {
        DataObject dataObject = DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        if (dataObject.isEmpty()) {
            // Error code 1002 is raised before anything is changed.
            throw new SyMException(1002, "No collection " + collectionId, null);
        }
        Row row = dataObject.getFirstRow("Collection");
        // Only the properties that are present are applied; an absent name or description keeps
        // its old value. MODIFIED_TIME changes on every call.
        if (first(props, "label", "configName", "collectionName") != null) {
            row.set("COLLECTION_NAME", first(props, "label", "configName", "collectionName"));
        }
        if (first(props, "description") != null) {
            row.set("DESCRIPTION", first(props, "description"));
        }
        row.set("MODIFIED_TIME", System.currentTimeMillis());
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
        // The configuration and template are replaced after the row update, and only when
        // configDOList or templateId is given.
        setConfigData(collectionId, props);
    }

    /** Replaces the collection's filters with those of the target data and recomputes its targets. */
    public void setTargets(Long collectionId, String targetData, Long loginId, Long customerId, String targetCategory) throws Exception {
        // Every filter linked to the collection is deleted before new ones are built, so the
        // target data replaces the old filters rather than merging with them.
        DataObject relationDO = DataAccess.get("FilterToCollection", new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        for (Iterator it = relationDO.getRows("FilterToCollection"); it.hasNext();) {
            FilterHandler.getInstance().deleteFilter((Long) ((Row) it.next()).get("FILTER_ID"));
        }
        // Null or blank target data adds no new filters.
        if (targetData != null && !targetData.trim().isEmpty()) {
            // Each entry is an Object[] whose first element is the filter DataObject. Its
            // FILTER_ID is linked to the collection.
            for (Object filter : PersistFilter.getInstance().getNewTargetDOList(new JSONObject(targetData), loginId, targetCategory)) {
                DataObject filterDO = (DataObject) ((Object[]) filter)[0];
                addRow("FilterToCollection", new String[]{"FILTER_ID", "COLLECTION_ID"}, new Object[]{filterDO.getFirstValue("Filter", "FILTER_ID"), collectionId});
            }
        }
        refreshTargets(collectionId, customerId);
    }

    /** Works the collection's targets out again from its filters (computers of the collection's platform, when it has one). */
    public void refreshTargets(Long collectionId, Long customerId) throws Exception {
        // A null customer is looked up in CollnToCustomerRel. A collection without a customer is
        // refreshed with null.
        if (customerId == null) {
            DataObject customerDO = DataAccess.get("CollnToCustomerRel", new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            customerId = customerDO.isEmpty() ? null : (Long) customerDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
        }
        int targetType = CollectionUtil.getCollectionType(collectionId);
        // The type (-1 when unknown) and the platform id (may be null) are passed to every filter
        // evaluation below.
        Integer platformId = (Integer) CollectionUtil.getCollection(collectionId).getFirstValue("Collection", "PLATFORM_ID");
        // The LinkedHashSet drops resources matched by several filters and keeps first-seen order.
        // Worked: filters giving [5, 7] and [7, 9] yield [5, 7, 9].
        Set targets = new LinkedHashSet();
        DataObject relationDO = DataAccess.get("FilterToCollection", new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        for (Iterator it = relationDO.getRows("FilterToCollection"); it.hasNext();) {
            DataObject filterDO = FilterHandler.getInstance().getFilterDO((Long) ((Row) it.next()).get("FILTER_ID"));
            targets.addAll(TargetsUpdateUtilNew.getTargetResourceIdList(filterDO, targetType, customerId, platformId));
        }
        List targetList = new ArrayList(targets);
        // Every type except user (2) is trimmed to managed computers, including the unknown type
        // -1.
        if (targetType != 2) {
            targetList = TargetsUpdateUtilNew.filterResourceIdsWithManagedComputers(targetList);
        }
        // The old targets are deleted before the new list is added, so the list replaces them. The
        // status summary is computed from the new CollnToResources rows before the target summary
        // is updated.
        TargetsUpdateUtilNew.deleteTargetsForCollection(collectionId, true);
        TargetsUpdateUtilNew.addTargetsToCollection(collectionId, targetList);
        CollectionUtil.computeAndUpdateCollectionStatusSummary(collectionId);
        TargetsUpdateUtilNew.updateCollectionTargetSummary(collectionId);
    }

    public void updateCollectionTargets(Long collectionId, Long loginId, ConfigCollection configColl, Properties targetProps, boolean isModify, Long customerId, Boolean areXmlsToBeGenerated) throws Exception {
        // configColl's targetData is the target data and its configType is the target category.
        // The modified time is bumped only after the targets are stored.
        setTargets(collectionId, configColl.targetData, loginId, customerId, configColl.configType);
        CollectionUtil.updateCollectionModifiedTime(collectionId);
    }

    /** Deletes the collection with its status, targets and filters. */
    public void deleteCollection(long collectionId) throws Exception {
        // Filters are deleted first, then the dependent tables, and the Collection row last.
        DataObject relationDO = DataAccess.get("FilterToCollection", new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        for (Iterator it = relationDO.getRows("FilterToCollection"); it.hasNext();) {
            FilterHandler.getInstance().deleteFilter((Long) ((Row) it.next()).get("FILTER_ID"));
        }
        for (String table : COLLECTION_TABLES) {
            DataAccess.delete(new Criteria(Column.getColumn(table, "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        }
        DataAccess.delete(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        logger.log(Level.INFO, "Collection {0} deleted", collectionId);
    }

    public void addorUpdateCollectionMetaData(Long collectionId, String dataLocation, String domainName) throws Exception {
        DataObject dataObject = DataAccess.get("CollectionMetaData", new Criteria(Column.getColumn("CollectionMetaData", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        // Upsert with the same pattern as the status and template rows.
        Row row = dataObject.isEmpty() ? new Row("CollectionMetaData") : dataObject.getFirstRow("CollectionMetaData");
        row.set("COLLECTION_ID", collectionId);
        row.set("DATA_LOCATION", dataLocation);
        row.set("DOMAIN_NAME", domainName);
        DBUtil.addOrUpdateRow(dataObject, row);
    }

    /** Puts the apply-now parameters (ConfigApplyNowParams) in the cache APPLY_NOW_CONFIG_PRAMAS. */
    public void setApplyNowConfigParams() {
        try {
            // The whole parameter set is rebuilt from the table on every call and replaces the
            // cached Properties. A null PARAM_VALUE becomes the text "null". On an exception the
            // put is skipped, so the cache keeps its previous contents.
            Properties params = new Properties();
            DataObject dataObject = DataAccess.get("ConfigApplyNowParams", (Criteria) null);
            for (Iterator it = dataObject.getRows("ConfigApplyNowParams"); it.hasNext();) {
                Row row = (Row) it.next();
                params.setProperty((String) row.get("PARAM_NAME"), String.valueOf(row.get("PARAM_VALUE")));
            }
            new CacheAccessAPIImpl().putCache("APPLY_NOW_CONFIG_PRAMAS", params);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while loading apply-now parameters", ex);
        }
    }

    /** Renames the remote office in the filters that target it. */
    public void updateBranchLableFilterCompExp(String oldBranchName, String branchName, Long branchId) throws Exception {
        // Two steps. First collect every RemoteOfficeFilter expression id, then rewrite the values
        // equal to the old name. Worked: renaming East to East-1 changes every such value East.
        // With no remote-office expressions, the method returns before the second query.
        DataObject exprDO = DataAccess.get("FilterComponentExpr", new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_TYPE"), "RemoteOfficeFilter", QueryConstants.EQUAL));
        List exprIds = new ArrayList();
        for (Iterator it = exprDO.getRows("FilterComponentExpr"); it.hasNext();) {
            exprIds.add(((Row) it.next()).get("FILTER_COMP_EXPR_ID"));
        }
        if (exprIds.isEmpty()) {
            return;
        }
        DataObject valueDO = DataAccess.get("FilterComponentValue", new Criteria(Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID"), exprIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("FilterComponentValue", "PARAM_VALUE"), oldBranchName, QueryConstants.EQUAL, false)));
        for (Iterator it = valueDO.getRows("FilterComponentValue"); it.hasNext();) {
            Row row = (Row) it.next();
            row.set("PARAM_VALUE", branchName);
            valueDO.updateRow(row);
        }
        DataAccess.update(valueDO);
    }

    /** Adds and removes domains in the domain parts of the collection's filters, then refreshes its targets. */
    public void updateDomainScopeForCollnWithCGScopeFilters(Long collectionId, ArrayList filterIds, Long customerId, ArrayList domainsToAdd, ArrayList domainToAddIDValue, ArrayList domainsToRemove) {
        // For each filter: find its DomainFilter expression (adding one when it is missing),
        // delete the listed domains from it, then add each new domain as a parameter row. Targets
        // are refreshed once, after all filters. Any exception is logged, and the refresh is then
        // skipped.
        try {
            for (Object filterId : filterIds) {
                DataObject filterDO = FilterHandler.getInstance().getFilterDO(Long.valueOf(filterId.toString()));
                Row domainExpr = filterDO.getRow("FilterComponentExpr", new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_TYPE"), "DomainFilter", QueryConstants.EQUAL));
                if (domainExpr == null) {
                    domainExpr = addExpr(Long.valueOf(filterId.toString()));
                }
                if (domainsToRemove != null && !domainsToRemove.isEmpty()) {
                    DataAccess.delete(new Criteria(Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID"), domainExpr.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("FilterComponentValue", "PARAM_VALUE"), domainsToRemove.toArray(), QueryConstants.IN, false)));
                }
                for (int i = 0; domainsToAdd != null && i < domainsToAdd.size(); i++) {
                    Hashtable params = new Hashtable();
                    params.put("VALUE", domainsToAdd.get(i));
                    // The loop index i is passed with each domain value.
                    FilterHandler.constructFilterCompParamsRow(filterDO, domainExpr, params, i);
                }
            }
            refreshTargets(collectionId, customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating domain scope of collection " + collectionId, ex);
        }
    }

    /**
     * Creates an include (IS_EXCLUDE false) DomainFilter expression for the filter and returns the
     * stored row. The removal step then uses that row's FILTER_COMP_EXPR_ID.
     */
    private Row addExpr(Long filterId) throws Exception {
        Row exprRow = new Row("FilterComponentExpr");
        exprRow.set("FILTER_ID", filterId);
        exprRow.set("FILTER_TYPE", "DomainFilter");
        exprRow.set("IS_EXCLUDE", Boolean.FALSE);
        WritableDataObject exprDO = new WritableDataObject();
        exprDO.addRow(exprRow);
        return DataAccess.add(exprDO).getFirstRow("FilterComponentExpr");
    }

    /** Recomputes the targets of the collections and marks them modified. */
    public void updateTargetVersionForMultipleColln(List collectionIds, Long customerId, Boolean isGenerateCollnXML) throws SyMException {
        // Stops at the first collection that fails and wraps the cause in SyMException code 1001.
        // Collections already processed stay refreshed.
        for (Object collectionId : collectionIds) {
            try {
                refreshTargets(Long.valueOf(collectionId.toString()), customerId);
                CollectionUtil.updateCollectionModifiedTime(Long.valueOf(collectionId.toString()));
            } catch (Exception ex) {
                throw new SyMException(1001, ex);
            }
        }
    }

    public void updateVersionsAndGenerateXml(ArrayList collectionIds) throws SyMException {
        // Passes a null customer, so refreshTargets looks up each collection's own customer.
        updateTargetVersionForMultipleColln(collectionIds, null, Boolean.TRUE);
    }

    /**
     * Returns the value of the first key that has a non-null value, or null when none does.
     * Worked: {configName=A, collectionName=B} with keys label, configName, collectionName gives
     * A.
     */
    static Object first(Properties props, String... keys) {
        for (String key : keys) {
            if (props.get(key) != null) {
                return props.get(key);
            }
        }
        return null;
    }

    private static void addRow(String table, String[] columns, Object[] values) throws Exception {
        com.adventnet.sym.server.util.DBUtil.addRow(table, columns, values);
    }
}
