/*
 * Gathers application-control usage statistics from the database into one Properties object for
 * tracking. getTrackerProperties resets the shared appCtrlTrackerProperties field and then runs a
 * fixed list of private collectors. Each collector runs its own queries, tallies rows into a
 * JSONObject (one stores a plain long) and stores it under a key no other collector uses, so the
 * call order does not change the result. Counters are bumped through the two increaseCount
 * overloads, which expect the key's existing value to have a specific boxed type, so collectors
 * seed their keys before counting. Most collectors catch and log their own failures and still
 * store what they had, while addAppGroupDetails stores nothing when it fails.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.smp.applicationcontrol.api.v1.model.countcard.ApplicationCountBean;
import com.me.smp.applicationcontrol.api.v1.service.DiscoveryAndRemediationService;
import com.me.smp.applicationcontrol.core.constants.AppCtrlConstants;
import com.me.smp.applicationcontrol.core.util.AppCtrlCountDBUtil;
import com.me.smp.applicationcontrol.core.util.AppCtrlDBUtil;
import com.me.smp.applicationcontrol.core.util.AppCtrlParamUtil;
import com.me.smp.applicationcontrol.core.util.DiscoveryAndRemediationDBUtil;
import com.me.smp.applicationcontrol.core.util.Rules;
import com.me.smp.applicationcontrol.metracker.MEAppCtrlTrackerConstant;
import com.me.smp.applicationcontrol.metracker.RepoTables;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MEAppCtrlTrackCommonImpl implements MEDCTracker{

    /**
     * Shared output that every collector writes into. getTrackerProperties replaces it with a
     * fresh instance when it already holds data, so a caller that kept an earlier result keeps
     * that snapshot unchanged.
     */
    private Properties appCtrlTrackerProperties = new Properties();
    private static Logger meAppCtrlLogger = Logger.getLogger("MEAppCtrlLogger");

    @Override
    public Properties getTrackerProperties() {
        // A non-empty field means an earlier call filled it, so a new object is created and keys
        // from the last run cannot leak into this one.
        if (!appCtrlTrackerProperties.isEmpty()) {
            appCtrlTrackerProperties = new Properties();
        }

        // All top-level keys written by these collectors are distinct, so reordering the calls
        // only changes the order in which queries run, not the content returned.
        addAppGroupDetails();
        addDeploymentSummaryDetails();
        greyListActionEventDrivenDetails();
        addCustomRuleDetails();
        addPrivilegeApplicationDetails();
        addAllComputerGroupPolicyAppliedStatus();
        addRepoTablesCount();
        addElevatedApplicationDetails();
        addTempAccessData();
        addremoveAdminData();
        addReportUsageCount();
        addScheduleReportUsageCount();
        addDynamicCGAssociatedCount();
        // The whole property set, with every nested JSON, is logged on each call.
        meAppCtrlLogger.log(Level.INFO, "METracking Data: " + appCtrlTrackerProperties);
        return appCtrlTrackerProperties;
    }

    /**
     * Stores one record count per RepoTables constant, keyed by its jsonKey, and adds the
     * repository-wide orphan executable count to the same JSON. A count that throws becomes 0
     * because getRepoCountByRepoName swallows the exception.
     */
    private void addRepoTablesCount() {
        JSONObject repoObject = new JSONObject();
        for (RepoTables repoMeta : RepoTables.values()) {
            Integer repoCount = getRepoCountByRepoName(repoMeta.repoTable, repoMeta.columnName, null);
            repoObject.put(repoMeta.jsonKey, repoCount);
        }
        addOrphanExecutableCount(repoObject);
        appCtrlTrackerProperties.put("RepoCount", repoObject);
    }

    /**
     * Reports whether an AppGroup policy is deployed to the custom group named "All Computers
     * Group" with GROUP_CATEGORY 10, and that policy's flexibility label. The joins walk from the
     * custom group through its filter, collection, config data and policy to
     * ApplicationPolicyDetails. All joins are inner, so any missing link yields no row.
     */
    private void addAllComputerGroupPolicyAppliedStatus() {
        final String SOURCE_METHOD = "addAllComputerGroupPolicyAppliedStatus";
        JSONObject AllCGPolicyDetails = new JSONObject();
        // Defaults "false" and "--" are what gets stored when the query finds no matching policy.
        String isACGPolicyDeployed = Boolean.FALSE.toString();
        String flex = "--";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
        selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterToCustomGroupRel", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Filter", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Policy", "ApplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"APP_POLICY_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 10, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), "All Computers Group", QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "AppGroup", QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ApplicationPolicyDetails", "APP_POLICY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ApplicationPolicyDetails", "FLEXIBILITY"));
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // Only the first ApplicationPolicyDetails row is read. If several policies match, the
            // others are not looked at.
            if (dataObject != null && !dataObject.isEmpty() && dataObject.getRow("ApplicationPolicyDetails") != null) {
                isACGPolicyDeployed = Boolean.TRUE.toString();
                Row row = dataObject.getFirstRow("ApplicationPolicyDetails");
                // HIGH_FLEXIBILITY maps to the audit-mode message text, and every other
                // flexibility value maps to the strict-mode text.
                flex = ((row.getInt("FLEXIBILITY").equals(AppCtrlConstants.HIGH_FLEXIBILITY)) ? I18N.getMsg("smp.appctrl.apppolicy.audit_mode", new Object[0]) : I18N.getMsg("smp.appctrl.apppolicy.strict_mode", new Object[0]));
                AllCGPolicyDetails.put("Flexibility", flex);
            }
            // Written outside the if so that the key is present, holding "--", even when no policy
            // row was found.
            AllCGPolicyDetails.put("Flexibility", flex);
            AllCGPolicyDetails.put("AllComputerGroupSelected", isACGPolicyDeployed);
        } catch (DataAccessException ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addAllComputerGroupPolicyAppliedStatusException while Adding All Computer Group policy deployment status Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("ACGPolicyDeploymentStatus", AllCGPolicyDetails);
    }

    /**
     * Counts elevation events overall, the subset on server operating systems, and rows in
     * ElevatedApplications. The three puts run only after all three counts succeed, so any failure
     * stores an empty JSON.
     */
    private void addElevatedApplicationDetails() {
        final String SOURCE_METHOD = "addElevatedApplicationDetails";
        JSONObject elevatedApplicationDetails = new JSONObject();
        Integer count = 0;
        Integer serverCount = 0;
        Integer manualElevatedCount = 0;
        try {
            // ACPEventReport rows are inner-joined to the resource-executable map and to Computer.
            // Events whose resource is not a known computer are therefore left out of both event
            // counts.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ACPEventReport"));
            selectQuery.addJoin(new Join("ACPEventReport", "ACPResourceExecutableList", new String[]{"RESOURCE_EXE_MAP_ID"}, new String[]{"RESOURCE_EXE_MAP_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ACPResourceExecutableList", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("ACPEventReport", "RESOURCE_EXE_MAP_ID"));
            count = DBUtil.getRecordCount(selectQuery);
            // The same query object is reused with only the IS_SERVER_OS criterion added, so
            // serverCount is always taken from the rows already counted in count.
            selectQuery.setCriteria(new Criteria(Column.getColumn("Computer", "IS_SERVER_OS"), true, QueryConstants.EQUAL));
            serverCount = DBUtil.getRecordCount(selectQuery);
            manualElevatedCount = DBUtil.getRecordCount("ElevatedApplications", "RESOURCE_EXE_MAP_ID", null);
            elevatedApplicationDetails.put("ElevatedApplicationCount", count);
            elevatedApplicationDetails.put("ApplicationsElevatedInServerOSCount", serverCount);
            elevatedApplicationDetails.put("AppsElevatedWithReason", manualElevatedCount);
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addElevatedApplicationDetailsException while Adding Elevated Application Summary Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("ElevatedApplicationDetails", elevatedApplicationDetails);
    }

    /**
     * Walks every application-group/rule row once and builds five JSONs for tracking, keeping a
     * global de-duplication of groups, rules and policy associations across all branches. The
     * result is stored only if the whole walk succeeds. A parse failure on any row, or any query
     * error, aborts the method and none of the five keys is written.
     */
    private void addAppGroupDetails() {
        final String SOURCE_METHOD = "addAppGroupDetails";
        SelectQuery appGroupDetailsSQ = new SelectQueryImpl(Table.getTable("ApplicationGroupDetails"));
        // Only APP_POLICY_ID is selected in this method. Every other column read from the rows
        // below (APP_GROUP_ID, GROUP_TYPE, APP_RULE_TYPE, GROUP_CATEGORY, APP_RULE_ID,
        // FILE_HASH_ID) must therefore be supplied by this shared builder.
        AppCtrlDBUtil.getInstance().addApplicationGroupSQ(appGroupDetailsSQ);
        // A left join keeps groups that no policy uses. Their APP_POLICY_ID is null, and that null
        // is how the loop tells associated groups from unassociated ones.
        appGroupDetailsSQ.addJoin(new Join("ApplicationGroupDetails", "ApplicationPolicyToGroupRel", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.LEFT_JOIN));
        appGroupDetailsSQ.addSelectColumn(Column.getColumn("ApplicationPolicyToGroupRel", "APP_POLICY_ID"));
        DataSet appGroupDetailsDS = null;
        Connection connection = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            appGroupDetailsDS = RelationalAPI.getInstance().executeQuery(appGroupDetailsSQ, connection);
            // The sets are shared by every branch, so a group or rule already counted under one
            // group type is never counted again under another.
            Set appRules = new HashSet(); //Used to hold appRules/AppRuleIds
            Set appGroups = new HashSet(); //Used to hold AppGroups
            JSONObject whiteListAppGroupDetails = new JSONObject();
            JSONObject blackListAppGroupDetails = new JSONObject();
            JSONObject defaultWhiteListAppGroupDetails = new JSONObject();
            JSONObject defaultBlackListAppGroupDetails = new JSONObject();
            JSONObject childProcessAppGroupDetails = new JSONObject();
            //This is used for getting hashes and check N:M relation with exe
            Set whiteListHashes = new HashSet();
            Set blackListHashes = new HashSet();
            Set defWhiteListHashes = new HashSet();
            Set defBlackListHashes = new HashSet();
            Set associatedAG = new HashSet(); //Used to hold associated app Group
            long count = 0;
            //Intializing the appGroupJson Values
            Map<String, Long> jsonDetails = new HashMap<String, Long>();
            //Setting Initial Value for JSON
            jsonDetails.put("AppGroupCount", count);
            for (String ruleTableName : Rules.getRuleTables()) {
                jsonDetails.put(ruleTableName, count);
            }
            jsonDetails.put("AssociatedAppGroupCount", count);
            if (appGroupDetailsDS != null) {
                while (appGroupDetailsDS.next()) {
                    // getAsString feeds Integer.parseInt, so a null or non-numeric column throws,
                    // ends the loop and drops all five results through the catch below.
                    Integer appGroupId = Integer.parseInt(appGroupDetailsDS.getAsString("APP_GROUP_ID"));
                    Integer appGroupType = Integer.parseInt(appGroupDetailsDS.getAsString("GROUP_TYPE"));
                    Integer appRuleType = Integer.parseInt(appGroupDetailsDS.getAsString("APP_RULE_TYPE"));
                    Integer appGroupCategory = Integer.parseInt(appGroupDetailsDS.getAsString("GROUP_CATEGORY"));
                    Long appRuleId = Long.valueOf(appGroupDetailsDS.getAsString("APP_RULE_ID"));
                    Rules rule = Rules.getRulesByRuleType(appRuleType);
                    String ruleTable = rule.getRuleTable();

                    // Rows of group type 6 only add to their rule table's counter, once per row
                    // and without the appRules check. They do not touch the group, association or
                    // hash sets.
                    if (appGroupType.equals(6)) {
                        this.increaseCount(jsonDetails, ruleTable);
                    } else if (appGroupType.equals(0)) {
                        // Example: rows (group 7, type 0, category 1, hash rule 100, policy 5),
                        // (group 7, type 0, category 1, rule 101, no policy), (group 8, type 1,
                        // category 2, rule 100, no policy) give AppGroupCount 2 and
                        // AssociatedAppGroupCount 1. Rule 100 is counted once and its hash lands
                        // only in whiteListHashes, because the third row finds 100 already in
                        // appRules.
                        if (appGroupCategory.equals(2)) {
                            if (!appGroups.contains(appGroupId)) {
                                appGroups.add(appGroupId);
                                this.increaseCount(jsonDetails, "AppGroupCount");
                            }
                            if (!appRules.contains(appRuleId)) {
                                appRules.add(appRuleId);
                                this.increaseCount(jsonDetails, ruleTable);
                                if (ruleTable.equals("ACPFileHashRules")) {
                                    Long fileHashId = Long.parseLong(appGroupDetailsDS.getAsString("FILE_HASH_ID"));
                                    defWhiteListHashes.add(fileHashId);
                                }
                            }
                            // A group counts as associated once, on the first row that carries any
                            // policy id. Later rows of that group, with or without a policy, leave
                            // the counter alone.
                            if (appGroupDetailsDS.getValue("APP_POLICY_ID") != null && !associatedAG.contains(appGroupId)) {
                                associatedAG.add(appGroupId);
                                this.increaseCount(jsonDetails, "AssociatedAppGroupCount");
                            }
                        } else {
                            if (!appGroups.contains(appGroupId)) {
                                appGroups.add(appGroupId);
                                this.increaseCount(jsonDetails, "AppGroupCount");
                            }
                            if (!appRules.contains(appRuleId)) {
                                appRules.add(appRuleId);
                                this.increaseCount(jsonDetails, ruleTable);
                                if (ruleTable.equals("ACPFileHashRules")) {
                                    Long fileHashId = Long.parseLong(appGroupDetailsDS.getAsString("FILE_HASH_ID"));
                                    whiteListHashes.add(fileHashId);
                                }
                            }
                            if (appGroupDetailsDS.getValue("APP_POLICY_ID") != null && !associatedAG.contains(appGroupId)) {
                                associatedAG.add(appGroupId);
                                this.increaseCount(jsonDetails, "AssociatedAppGroupCount");
                            }
                        }
                    } else if (appGroupType.equals(1)) {
                        if (appGroupCategory.equals(2)) {
                            if (!appGroups.contains(appGroupId)) {
                                appGroups.add(appGroupId);
                                this.increaseCount(jsonDetails, "AppGroupCount");
                            }
                            if (!appRules.contains(appRuleId)) {
                                appRules.add(appRuleId);
                                this.increaseCount(jsonDetails, ruleTable);
                                if (ruleTable.equals("ACPFileHashRules")) {
                                    Long fileHashId = Long.parseLong(appGroupDetailsDS.getAsString("FILE_HASH_ID"));
                                    defBlackListHashes.add(fileHashId);
                                }
                            }
                            if (appGroupDetailsDS.getValue("APP_POLICY_ID") != null && !associatedAG.contains(appGroupId)) {
                                associatedAG.add(appGroupId);
                                this.increaseCount(jsonDetails, "AssociatedAppGroupCount");
                            }
                        } else {
                            if (!appGroups.contains(appGroupId)) {
                                appGroups.add(appGroupId);
                                this.increaseCount(jsonDetails, "AppGroupCount");
                            }
                            if (!appRules.contains(appRuleId)) {
                                appRules.add(appRuleId);
                                this.increaseCount(jsonDetails, ruleTable);
                                if (ruleTable.equals("ACPFileHashRules")) {
                                    Long fileHashId = Long.parseLong(appGroupDetailsDS.getAsString("FILE_HASH_ID"));
                                    blackListHashes.add(fileHashId);
                                }
                            }
                            if (appGroupDetailsDS.getValue("APP_POLICY_ID") != null && !associatedAG.contains(appGroupId)) {
                                associatedAG.add(appGroupId);
                                this.increaseCount(jsonDetails, "AssociatedAppGroupCount");
                            }
                        }
                    }
                }
            }
//Setting JSON for Each APP Groups
            generateJSONDetails(whiteListAppGroupDetails, jsonDetails);
            generateJSONDetails(blackListAppGroupDetails, jsonDetails);
            generateJSONDetails(defaultWhiteListAppGroupDetails, jsonDetails);
            generateJSONDetails(defaultBlackListAppGroupDetails, jsonDetails);
            generateJSONDetails(childProcessAppGroupDetails, jsonDetails);
//Adding orphaneCount along with App Group
            whiteListAppGroupDetails.put("OrphanExecutableCount", getOrphanExecutableCount(whiteListHashes));
            blackListAppGroupDetails.put("OrphanExecutableCount", getOrphanExecutableCount(blackListHashes));
            defaultWhiteListAppGroupDetails.put("OrphanExecutableCount", getOrphanExecutableCount(defWhiteListHashes));
            defaultBlackListAppGroupDetails.put("OrphanExecutableCount", getOrphanExecutableCount(defBlackListHashes));
            // The child-process JSON gets the invalid_exe_cleanup flag in place of an orphan
            // count.
            invalidExeCount(childProcessAppGroupDetails);

            appCtrlTrackerProperties.put("WhiteListAppGroup", whiteListAppGroupDetails);
            appCtrlTrackerProperties.put("BlackListAppGroup", blackListAppGroupDetails);
            appCtrlTrackerProperties.put("DefaultWhiteListAppGroup", defaultWhiteListAppGroupDetails);
            appCtrlTrackerProperties.put("DefaultBlackListAppGroup", defaultBlackListAppGroupDetails);
            appCtrlTrackerProperties.put("ChildProcessAppGroup", childProcessAppGroupDetails);
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addAppGroupDetailsException while Adding Application Group Details To METracking", ex);
        } finally {
            // Runs on success and on failure, so the data set and connection opened above are
            // always handed back for closing.
            AppCtrlDBUtil.getInstance().safelyClosingConnection(appGroupDetailsDS, connection, SOURCE_METHOD);
        }
    }

    /**
     * Copies every entry as it is, so the values stay Long and the target's existing keys with the
     * same names are overwritten.
     */
    private void generateJSONDetails(JSONObject jsonObject, Map<String, Long> details) {
        for (Map.Entry<String, Long> jsonValues : details.entrySet()) {
            jsonObject.put(jsonValues.getKey(), jsonValues.getValue());
        }
    }

    /**
     * Tallies AppGroup policies by flexibility and privilege need, then classifies every custom
     * group linked to any of those policies by its greylist counts. Counters are seeded with int 0
     * because increaseCount(JSONObject, String) casts to int. A failure part-way still stores
     * whatever was counted.
     */
    private void addDeploymentSummaryDetails() {
        final String SOURCE_METHOD = "addDeploymentSummaryDetails";
        JSONObject deploymentDetailsObj = new JSONObject();
        JSONArray cgGreylist = new JSONArray();
        // Custom group id to the Integer returned by the policy data provider, merged over all
        // policies. A group linked to several policies appears once, with the value from the last
        // policy read.
        HashMap<Long, Integer> allCGDetails = new HashMap<>();
        int count =0;
        
        try {
            deploymentDetailsObj.put("PolicyWithPrivCount", count);
            deploymentDetailsObj.put("LowFlexibility", count);
            deploymentDetailsObj.put("MediumFlexibility", count);
            deploymentDetailsObj.put("HighFlexibility", count);
            deploymentDetailsObj.put("GreylistClearedCGCount", count);
            deploymentDetailsObj.put("CGwithNonZeroGreyProductCount", count);
            deploymentDetailsObj.put("CGwithNonZeroGreyExeCount", count);
            deploymentDetailsObj.put("CGwithNonZeroGreyStoreappCount", count);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "ApplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"APP_POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "AppGroup", QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("ApplicationPolicyDetails", "*"));
            // Only ApplicationPolicyDetails columns are selected, and the inner join with the
            // AppGroup criterion limits the rows to application policies.
            DataObject policyDeploymentDO = SyMUtil.getPersistenceLite().get(selectQuery);

            Iterator policyIterator = policyDeploymentDO.getRows("ApplicationPolicyDetails");
            while (policyIterator.hasNext()) {
                Row row = (Row) policyIterator.next();

                int flexibility = (int) row.get("FLEXIBILITY");
                Long policyID = (Long) row.get("APP_POLICY_ID");
                HashMap<Long, Integer> cgDetails = SMPPolicyDataProvider.getInstance().getCustomGroupDetailsAssociatedToPolicy(policyID, "AppGroup");
                allCGDetails.putAll(cgDetails);
                boolean isPrivGroupAssociated = (boolean) row.get("NEED_PRIVILEGE");

                // A flexibility value matching none of the three constants adds to no counter,
                // though its custom groups are still collected.
                if (flexibility == AppCtrlConstants.LOW_FLEXIBILITY) {
                    this.increaseCount(deploymentDetailsObj, "LowFlexibility");
                } else if (flexibility == AppCtrlConstants.MEDIUM_FLEXIBILITY) {
                    this.increaseCount(deploymentDetailsObj, "MediumFlexibility");
                } else if (flexibility == AppCtrlConstants.HIGH_FLEXIBILITY) {
                    this.increaseCount(deploymentDetailsObj, "HighFlexibility");
                }
                if (isPrivGroupAssociated) {
                    this.increaseCount(deploymentDetailsObj, "PolicyWithPrivCount");
                }
            }

                // Each custom group is looked up once. A zero total marks it as cleared, and
                // otherwise each non-zero category adds independently. Example: product 3, exe 0,
                // store app 2 raises CGwithNonZeroGreyProductCount and
                // CGwithNonZeroGreyStoreappCount by one each.
                allCGDetails.keySet().stream().forEach((cg) -> {
                    ApplicationCountBean countBean = AppCtrlCountDBUtil.getInstance().getGreylistApplicationCountBean(cg, allCGDetails.get(cg), null, null, Boolean.TRUE);
                    if (countBean.getTotalCount() == 0) {
                        this.increaseCount(deploymentDetailsObj, "GreylistClearedCGCount");
                    } else {
                        if (countBean.getProductCount() != 0) {
                            this.increaseCount(deploymentDetailsObj, "CGwithNonZeroGreyProductCount");
                        }
                        if (countBean.getFileHashCount() != 0) {
                            this.increaseCount(deploymentDetailsObj, "CGwithNonZeroGreyExeCount");
                        }
                        if (countBean.getStoreAppCount() != 0) {
                            this.increaseCount(deploymentDetailsObj, "CGwithNonZeroGreyStoreappCount");
                        }
                    }
                });
               deploymentDetailsObj.put("GreylistAppsCount",cgGreylist);
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addDeploymentSummaryDetailsException while Adding Deployment Summary Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("DeploymentSummary", deploymentDetailsObj);
    }

    /**
     * Copies the stored application count for each grey-list group type name. WHITELIST and
     * BLACKLIST start at 0L, so both keys exist even when the repository table is empty or
     * unreadable.
     */
    private void greyListActionEventDrivenDetails() {
        final String SOURCE_METHOD = "greyListActionEventDrivenDetails";
        JSONObject greyListEventDrivenObj = new JSONObject();
        long applicationCount = 0;
        greyListEventDrivenObj.put("WHITELIST", applicationCount);
        greyListEventDrivenObj.put("BLACKLIST", applicationCount);
        try{
            DataObject greyListActionDrivenDO = DataAccess.get("GreyListActionDrivenDetailRepo", (Criteria) null);
            if (greyListActionDrivenDO != null && !greyListActionDrivenDO.isEmpty()) {
                Iterator greyListItr = greyListActionDrivenDO.getRows("GreyListActionDrivenDetailRepo");
                while (greyListItr.hasNext()) {
                    Row row = (Row) greyListItr.next();
                    // Each row writes its own GROUP_TYPE_NAME as a key, so names other than the
                    // two seeded ones add new keys, and a repeated name keeps the last row's
                    // count.
                    String groupType = row.get("GROUP_TYPE_NAME").toString();
                    applicationCount = Long.valueOf(row.get("APPLICATION_COUNT").toString());
                    greyListEventDrivenObj.put(groupType, applicationCount);
                }
            }
        }catch(Exception ex){
            meAppCtrlLogger.log(Level.SEVERE, "greyListActionEventDrivenDetailsException while Adding Grey List Action Event Driven Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("GreyListActionDriven", greyListEventDrivenObj);
    }

    /**
     * Counts custom-rule repository rows per rule table. Every rule table is seeded with 0 so that
     * unused tables still report 0.
     */
    private void addCustomRuleDetails() {
        final String SOURCE_METHOD = "customRuleDetails";
        SelectQuery customRuleSQ = new SelectQueryImpl(Table.getTable("RepoToCustomRulesRel"));
        List<Column> selectableColumns = new ArrayList<>();
        JSONObject customRuleObj = new JSONObject();
        int count=0;
        for (String ruleTableName : Rules.getRuleTables()) {
            customRuleObj.put(ruleTableName, count);
        }
        
        // Rules with a repository get a left join from RepoToCustomRulesRel.REPO_ID to that rule's
        // column, plus their repository column in the select list. Left joins keep every relation
        // row, even where a repository table has no match.
        for (Rules rule : Rules.values()) {
            if (rule.getRepoAvail()) {
                Join join = new Join("RepoToCustomRulesRel", rule.getRepoTable(), new String[]{"REPO_ID"}, new String[]{rule.getRuleColumn()}, Join.LEFT_JOIN);
                Column selectableColumn = Column.getColumn(rule.getRepoTable(), rule.getRepoColumn());
                selectableColumns.add(selectableColumn);
                customRuleSQ.addJoin(join);
            }
        }
        selectableColumns.add(Column.getColumn("RepoToCustomRulesRel", "REPO_TYPE"));
        customRuleSQ.addSelectColumns(selectableColumns);

        DataSet customRuleDS = null;
        Connection connection = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            customRuleDS = RelationalAPI.getInstance().executeQuery(customRuleSQ, connection);
            while (customRuleDS != null && customRuleDS.next()) {
                // Each row is counted under the rule table of its REPO_TYPE.
                Integer appRepoType = Integer.parseInt(customRuleDS.getAsString("REPO_TYPE"));
                Rules rule = Rules.getRulesByRuleType(appRepoType);
                String ruleTable = rule.getRuleTable();
                this.increaseCount(customRuleObj, ruleTable);
            }
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "customRuleDetailsException while Adding Custom Rule Details To METracking", ex);
        } finally {
            AppCtrlDBUtil.getInstance().safelyClosingConnection(customRuleDS, connection, SOURCE_METHOD);
        }
        appCtrlTrackerProperties.put("CustomRule", customRuleObj);
    }

    /**
     * Counts rules per privilege group type in one grouped query and reduces them to two figures.
     * The counts are stored under the strings I18N.getMsg returns for the two message ids, so the
     * key names come from the message resources.
     */
    private void addPrivilegeApplicationDetails() {
        final String SOURCE_METHOD = "addProductCountDetailsForNW";
        DataSet privilegeDS = null;
        Connection connection = null;
        JSONObject privilegeProductDetails = new JSONObject();

        SelectQuery privilegeApplicationSQ = new SelectQueryImpl(Table.getTable("ApplicationGroupDetails"));
        privilegeApplicationSQ.addJoin(new Join("ApplicationGroupDetails", "ACPApplicationGroupToRulesRel", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));

        List<Column> selectableColumns = new ArrayList<>();
        selectableColumns.add(Column.getColumn("ApplicationGroupDetails", "GROUP_TYPE"));
        // count() makes this an aggregate column, so with the GROUP_TYPE group-by each result row
        // holds one type and its number of linked rule ids.
        selectableColumns.add(Column.getColumn("ACPApplicationGroupToRulesRel", "APP_RULE_ID").count());
        privilegeApplicationSQ.addSelectColumns(selectableColumns);

        List<Column> groupByList = new ArrayList<>();
        groupByList.add(Column.getColumn("ApplicationGroupDetails", "GROUP_TYPE"));
        GroupByClause groupByClause = new GroupByClause(groupByList);
        privilegeApplicationSQ.setGroupByClause(groupByClause);

        Criteria privilegeCriteria = new Criteria(Column.getColumn("ApplicationGroupDetails", "GROUP_TYPE"), AppCtrlConstants.PRIVILEGE_TYPES, QueryConstants.IN);
        privilegeApplicationSQ.setCriteria(privilegeCriteria);
        Integer specificCount = 0;
        Integer allWhiteListCount = 0;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            privilegeDS = RelationalAPI.getInstance().executeQuery(privilegeApplicationSQ, connection);
            while (privilegeDS != null && privilegeDS.next()) {
                Integer appGroupType = Integer.parseInt(privilegeDS.getAsString("GROUP_TYPE"));
                // The count is read by position 2, which matches the order the columns were added:
                // GROUP_TYPE first, the count second.
                Integer count = Integer.parseInt(privilegeDS.getAsString(2));
                // Types 3 and 5 are summed into the all-whitelist figure. Any other privilege type
                // overwrites specificCount, so if several other types return rows, only the last
                // one read remains.
                if (appGroupType.equals(3) || appGroupType.equals(5)) {
                    allWhiteListCount += count;
                } else {
                     specificCount = count;
                }
                
            }
            privilegeProductDetails.put(I18N.getMsg("smp.appctrl.appgroup.priv_specific_app", new Object[0]), specificCount);
            privilegeProductDetails.put(I18N.getMsg("smp.appctrl.appgroup.privilege_all_whitelist", new Object[0]), allWhiteListCount);
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addProductCountDetailsForNWException while Adding Privilege Application Count Details To METracking", ex);
        } finally {
            AppCtrlDBUtil.getInstance().safelyClosingConnection(privilegeDS, connection, SOURCE_METHOD);
        }
        appCtrlTrackerProperties.put("PrivilegeProductDetails", privilegeProductDetails);
    }

    /**
     * Counts hash-to-executable links whose product or vendor name is "unknown-acp", across the
     * whole repository rather than a given hash set. On failure the exception is logged and 0 is
     * stored.
     */
    private void addOrphanExecutableCount(JSONObject repoCountJson) {
        int orphanExecutablesCount = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ACPExecutableDetails"));
            selectQuery.addJoin(new Join("ACPExecutableDetails", "ACPExeProductVendorRel", new String[]{"EXECUTABLE_ID"}, new String[]{"EXECUTABLE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ACPExeProductVendorRel", "ACPHashExeProductVendorRel", new String[]{"EXE_PRODUCT_VENDOR_ID"}, new String[]{"EXE_PRODUCT_VENDOR_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ACPHashExeProductVendorRel", "ACPFileHashDetails", new String[]{"FILE_HASH_ID"}, new String[]{"FILE_HASH_ID"}, Join.INNER_JOIN));

            selectQuery.addJoin(new Join("ACPExeProductVendorRel", "ACPProductVendorRel", new String[]{"PRODUCT_VENDOR_ID"}, new String[]{"PRODUCT_VENDOR_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ACPProductVendorRel", "ACPProductDetails", new String[]{"PRODUCT_ID"}, new String[]{"PRODUCT_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ACPProductVendorRel", "ACPVendorDetails", new String[]{"VENDOR_ID"}, new String[]{"VENDOR_ID"}, Join.INNER_JOIN));

            // The OR means one unknown name, either product or vendor, is enough for a link to be
            // counted.
            Criteria criteria = new Criteria(Column.getColumn("ACPProductDetails", "PRODUCT_NAME"), "unknown-acp", QueryConstants.EQUAL)
                    .or(new Criteria(Column.getColumn("ACPVendorDetails", "VENDOR_NAME"), "unknown-acp", QueryConstants.EQUAL));

            selectQuery.setCriteria(criteria);

            orphanExecutablesCount = DBUtil.getRecordCount(selectQuery, "ACPHashExeProductVendorRel", "HASH_EXE_PROD_VENDOR_ID");
        } catch (Exception e) {
            meAppCtrlLogger.log(Level.SEVERE, "Exception occurred while getting orphan Executable Count : " + e);
        }
        repoCountJson.put("OrphanExecutableCount", orphanExecutablesCount);
    }

    /**
     * Wraps DBUtil.getRecordCount so a failing table yields 0 and a log line instead of stopping
     * the repository loop.
     */
    private Integer getRepoCountByRepoName(String tableName, String columnName, Criteria criteria) {
        final String SOURCE_METHOD = "getRepoCountByRepoName";
        int repoCount = 0;
        try {
            repoCount = DBUtil.getRecordCount(tableName, columnName, criteria);
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "getRepoCountByRepoNameException while Adding " + tableName + " count Details To METracking", ex);
        }
        return repoCount;
    }

    /**
     * Counts executables that have an unknown product or vendor among those linked to the given
     * file hash ids. The ids are split into batches of offSet so each IN list stays at most 20000
     * entries. A null or empty set returns 0 with no query. An exception returns the sum from the
     * batches already finished.
     */
    private int getOrphanExecutableCount(Set fileHashId) {
        final String SOURCE_METHOD = "getOrphanExecutableCount";
        int orphanExeCount = 0;
        int offSet = 20000;
        int start = 0;
        int end = offSet;
        if (fileHashId == null || fileHashId.size() == 0) {
            return 0;
        }
        try {
            // Converting the set to a list makes subList slicing possible. The HashSet order is
            // arbitrary, which does not matter because the batch counts are summed.
            List hashes = (List) fileHashId.stream().collect(Collectors.toList());
            // Example: 45000 hashes give the batches [0,20000), [20000,40000) and [40000,45000),
            // so three queries run, and start reaching 45000 ends the loop.
            end = Math.min(hashes.size(), offSet);
            // Hashes are checked in batches of offSet entries
            while (start < hashes.size()) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ACPExecutableDetails"));
                selectQuery.addJoin(new Join("ACPExecutableDetails", "ACPExeProductVendorRel", new String[]{"EXECUTABLE_ID"}, new String[]{"EXECUTABLE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ACPExeProductVendorRel", "ACPHashExeProductVendorRel", new String[]{"EXE_PRODUCT_VENDOR_ID"}, new String[]{"EXE_PRODUCT_VENDOR_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ACPHashExeProductVendorRel", "ACPFileHashDetails", new String[]{"FILE_HASH_ID"}, new String[]{"FILE_HASH_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ACPExeProductVendorRel", "ACPProductVendorRel", new String[]{"PRODUCT_VENDOR_ID"}, new String[]{"PRODUCT_VENDOR_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ACPProductVendorRel", "ACPProductDetails", new String[]{"PRODUCT_ID"}, new String[]{"PRODUCT_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ACPProductVendorRel", "ACPVendorDetails", new String[]{"VENDOR_ID"}, new String[]{"VENDOR_ID"}, Join.INNER_JOIN));
                Criteria criteria = new Criteria(Column.getColumn("ACPFileHashDetails", "FILE_HASH_ID"), hashes.subList(start, end), QueryConstants.IN);
                // The name test is built as one or-criterion before being and-ed, so the query is
                // "hash in batch AND (unknown product OR unknown vendor)".
                criteria = criteria.and(new Criteria(Column.getColumn("ACPProductDetails", "PRODUCT_NAME"), "unknown-acp", QueryConstants.EQUAL)
                        .or(new Criteria(Column.getColumn("ACPVendorDetails", "VENDOR_NAME"), "unknown-acp", QueryConstants.EQUAL)));

                selectQuery.setCriteria(criteria);
                orphanExeCount += DBUtil.getRecordCount(selectQuery, "ACPExecutableDetails", "EXECUTABLE_ID");
                start = end;
                end = Math.min(end + offSet, hashes.size());
            }
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "getOrphanExecutableCountException while checking Orphan Executable", ex);
        }
        return orphanExeCount;
    }

    /**
     * Counts temporary-access policies by duration type and by the self-elevation and all-apps
     * flags of their access details. All four counters are seeded so they appear even when nothing
     * matches. A failure part-way still stores the partial counts.
     */
    private void addTempAccessData() {
        final String SOURCE_METHOD = "addTempAccessData";
        int count = 0;
        JSONObject tempAccessData = new JSONObject();
        tempAccessData.put("FixedDurationPolicyCount", count);
        tempAccessData.put("WindowDurationPolicyCount", count);
        tempAccessData.put("SelfElevatedCount", count);
        tempAccessData.put("AllAppsAccessCount", count);
        try {
            SelectQuery tempAccessSQ = new SelectQueryImpl(Table.getTable("TemporaryAccess"));
            tempAccessSQ.addJoin(new Join("TemporaryAccess", "ApplicationAccessDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            tempAccessSQ.addSelectColumn(Column.getColumn("TemporaryAccess", "*"));
            tempAccessSQ.addSelectColumn(Column.getColumn("ApplicationAccessDetails", "*"));

            DataObject tempAccessDO = SyMUtil.getPersistence().get(tempAccessSQ);

            Iterator iterator = tempAccessDO.getRows("TemporaryAccess");
            while (iterator.hasNext()) {
                Row tempRow = (Row) iterator.next();
                // The matching access-details row is looked up inside the already fetched
                // DataObject by POLICY_ID, so no further query runs per policy. The inner join
                // makes a match expected for every row.
                Row appAccessRow = tempAccessDO.getRow("ApplicationAccessDetails", new Criteria(Column.getColumn("ApplicationAccessDetails", "POLICY_ID"), tempRow.get("POLICY_ID"), QueryConstants.EQUAL));
                Long isSelElevated = (Long) appAccessRow.get("IS_SELF_ELEVATION");
                Long isAllAppsAllowed = (Long) appAccessRow.get("IS_ALLOW_ALL_APPS");
                int durationType = (int) tempRow.get("DURATION_TYPE");
                // DURATION_TYPE 1 counts as fixed and 2 as window, and any other value adds to
                // neither.
                if (durationType == 1) {
                    this.increaseCount(tempAccessData, "FixedDurationPolicyCount");
                } else if (durationType == 2) {
                    this.increaseCount(tempAccessData, "WindowDurationPolicyCount");
                }
                // Both flags are read as Long and compared to 1, so only the value 1 counts as
                // set.
                if (isSelElevated == 1) {
                    this.increaseCount(tempAccessData, "SelfElevatedCount");
                }
                if (isAllAppsAllowed == 1) {
                    this.increaseCount(tempAccessData, "AllAppsAccessCount");
                }
            }
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addTempAccessDataException while Adding Temporary Access Count Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("TempAccessDetails", tempAccessData);
    }

    /**
     * Requires the key to hold a Long already, because the value is cast to long. A missing key
     * fails on unboxing, and the updated count is stored back as a Long.
     */
    private void increaseCount(Map jsonDetails, String key) {
        long count = (long) jsonDetails.get(key);
        count++;
        jsonDetails.put(key, count);
    }

    /**
     * A missing key starts at 0. An existing value must be an Integer, since it is cast to int,
     * which is why collectors seed counters with int literals.
     */
    private void increaseCount(JSONObject jsonObject, String key) {
        if(!jsonObject.has(key)){
            jsonObject.put(key, 0);
        }
        int count = (int) jsonObject.get(key);
        count++;
        jsonObject.put(key, count);
    }

    /**
     * Counts discovery-and-remediation entries as automatic (TYPE 1) or manual (any other type),
     * and records the member resources of the custom groups linked to them plus the number of
     * excluded local admin accounts. With no entries, the all-computers flag stays false and the
     * resource count is 0.
     */
    private void addremoveAdminData() {
        final String SOURCE_METHOD = "addDiscAndRemData";
        JSONObject removeAdminObj = new JSONObject();
        boolean isAllComputerSelected = Boolean.FALSE;
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Set resSet = new HashSet();
            int count = 0 ;
            removeAdminObj.put("RemoveAdminAutomaticPolicyCount", count);
            removeAdminObj.put("RemoveAdminManualPolicyCount", count);
            DataObject discRem = DataAccess.get("DiscoveryAndRemediation", (Criteria) null);
            Iterator iterator = discRem.getRows("DiscoveryAndRemediation");
            while (iterator.hasNext()) {
                Row discRow = (Row) iterator.next();
                int discType = (int) discRow.get("TYPE");
                if (discType == 1) {
                    this.increaseCount(removeAdminObj, "RemoveAdminAutomaticPolicyCount");
                } else {
                    this.increaseCount(removeAdminObj, "RemoveAdminManualPolicyCount");
                }
                // These lookups depend only on customerID and not on the row, so each iteration
                // fetches the same groups. The set keeps every resource id once, whatever the
                // number of rows.
                List<Long> cgIDs = DiscoveryAndRemediationService.getInstance().getAssociatedDiscoveryAndRemediationCGIds(customerID);
                isAllComputerSelected = DiscoveryAndRemediationDBUtil.getInstance().isAllComputerCustomGroupSelected(cgIDs);
                List<Long> resIDs = DiscoveryAndRemediationDBUtil.getInstance().getCustomGroupMemberIds(cgIDs, customerID);
                resSet.addAll(resIDs);
            }
            removeAdminObj.put("ACGPolicyDeploymentStatus", isAllComputerSelected);
            removeAdminObj.put("RemAdminDeployedResourceCount", resSet.size());
            int excludedAdmincount = DBUtil.getRecordCount("LocalAdminExcludeUser", "ACCOUNT_NAME", null);
            removeAdminObj.put("ExcludedAdminCount", excludedAdmincount);
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addDiscAndRemDataException while Adding Remove Admin Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("RemoveAdminDetails", removeAdminObj);
    }
    
    /**
     * Seeds every tracked report name with 0, then overwrites each one that has an AppCtrlParams
     * row with that row's PARAM_VALUE string. Unused reports therefore hold an int and used ones
     * hold a String.
     */
    private void addReportUsageCount() {
        String method = "addReportUsageCount";
        JSONObject reportUsageObj = new JSONObject();
        try {
            for (String report : MEAppCtrlTrackerConstant.ACP_METRACK_REPORTS) {
                reportUsageObj.put(report,0);
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AppCtrlParams"));
            Criteria criteria = new Criteria(Column.getColumn("AppCtrlParams", "PARAM_NAME"),MEAppCtrlTrackerConstant.ACP_METRACK_REPORTS, QueryConstants.IN);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);
            Iterator iterator = dataObject.getRows("AppCtrlParams");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String reportName = (String) row.get("PARAM_NAME");
                String usageCount = (String) row.get("PARAM_VALUE");
                reportUsageObj.put(reportName, usageCount);
            }
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addReportUsageCountException while Adding Report usage Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("ReportUsageDetails", reportUsageObj);
    }
    
    /**
     * Marks each tracked schedulable report true when at least one scheduled task points at a view
     * of that name, and false otherwise. A failure before the final loop stores an empty JSON.
     */
    private void addScheduleReportUsageCount() {
        String method = "addReportUsageCount";
        JSONObject reportUsageObj = new JSONObject();
        // Collecting the view names in a set turns the per-report check into a membership test,
        // regardless of how many tasks share a report.
        Set reports = new HashSet();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScheduleRepTask"));
            selectQuery.addJoin(new Join("ScheduleRepTask","ScheduleRepToReportRel",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ScheduleRepToReportRel","ViewParams",new String[]{"REPORT_ID"},new String[]{"VIEW_ID"},Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("ViewParams", "VIEW_NAME"),MEAppCtrlTrackerConstant.ACP_METRACK_SCHEDULE_REPORTS, QueryConstants.IN);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);
            Iterator iterator = dataObject.getRows("ViewParams");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String reportName = (String) row.get("VIEW_NAME");
                reports.add(reportName);
            }
            Arrays.stream(MEAppCtrlTrackerConstant.ACP_METRACK_SCHEDULE_REPORTS).forEach(report -> {
                reportUsageObj.put(report, reports.contains(report)?Boolean.TRUE:Boolean.FALSE);
            });
        } catch (Exception ex) {
            meAppCtrlLogger.log(Level.SEVERE, "addReportUsageCountException while Adding Schedule Report usage Details To METracking", ex);
        }
        appCtrlTrackerProperties.put("ScheduleReportUsageDetails", reportUsageObj);
    }
    
     /**
      * Stores the count of config data rows returned by the dynamic custom-group query, built with
      * the argument 2000, as a plain long rather than a JSON. A failure leaves 0.
      */
     private void addDynamicCGAssociatedCount() {
        long count =0;
        String method = "addDynamicCGAssociatedCount";
        try {       
            SelectQuery selectQuery = SMPDataProviderUtil.getInstance().getDynamicCGAssociatedCount(2000); 
            count = DBUtil.getRecordActualCount(selectQuery, "ConfigData", "CONFIG_DATA_ID");
        }catch (Exception ex) {
            meAppCtrlLogger.logp(Level.SEVERE, "MEAppCtrlTrackCommonImpl", "addDynamicCGAssociatedCount", "Exception ", ex);
        }
        appCtrlTrackerProperties.put("dynamic_Cg_Associated_Count", count);
    }
    
    /**
     * The flag is the inverse of the invalidExeCleanUp parameter. An absent value or anything
     * other than "true", ignoring case, gives true, while "TRUE" gives false.
     */
    private void invalidExeCount(JSONObject jsonObject) {
        String exeCleanUpParam = AppCtrlParamUtil.getAppCtrlParameter("invalidExeCleanUp");
        boolean result = exeCleanUpParam == null || !exeCleanUpParam.equalsIgnoreCase("true");
        jsonObject.put("invalid_exe_cleanup", result);
    }
}
