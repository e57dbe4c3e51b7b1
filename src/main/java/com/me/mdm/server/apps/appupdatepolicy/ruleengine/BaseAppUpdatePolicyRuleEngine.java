/*
 * Resolves the distribution for each resource and app in three batched steps. getPolicySources
 * finds, for each resource, the users and groups whose policies also apply to it.
 * getPolicyCollections then maps every such source, and the resource itself, to the collections of
 * its app update policies from both association tables, and getAppDistributionTypes reads each
 * collection's per-app type. resolvePolicyConflicts walks resource, app, source and collection,
 * keeping the lowest-ranked type. Each engine is new per getInstance call and holds only its
 * resource type, which decides how sources are found.
 */
package com.me.mdm.server.apps.appupdatepolicy.ruleengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decides, for each resource of a type (101 group, 2 user, 120 device) and each app, how the app's
 * updates reach it when several app update policies name the app. A group has the policies
 * associated to it; a user also those of its groups; a device also those of its user and of the
 * groups of either. The most restrictive distribution wins: manual (DISTRIBUTION_TYPE 0) over
 * scheduled (2) over anytime (1); an app no policy names is "PolicyNotAssociated".
 * The result maps "ManualDistribution", "Scheduled", "Anytime" and "PolicyNotAssociated" each to
 * resource id to the apps (package ids) of that kind.
 */
public class BaseAppUpdatePolicyRuleEngine {

    private static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");
    /**
     * Type 101 skips the source lookup entirely, 120 adds each device's user before the group
     * lookup, and any other value goes straight to the group lookup.
     */
    private final int resourceType;

    protected BaseAppUpdatePolicyRuleEngine(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * A new engine is made on each call; no instance is shared.
     */
    public static BaseAppUpdatePolicyRuleEngine getInstance(int resourceType) {
        return new BaseAppUpdatePolicyRuleEngine(resourceType);
    }

    public HashMap<String, HashMap<Long, List<Long>>> resolvePolicyConflicts(Collection<Long> appIds, Set resourceIds) throws Exception {
        HashMap<String, HashMap<Long, List<Long>>> resolved = new HashMap<>();
        // All four kinds are present even when empty, so callers can get any of them without a
        // null check.
        for (String kind : new String[]{"ManualDistribution", "Scheduled", "Anytime", "PolicyNotAssociated"}) {
            resolved.put(kind, new HashMap<>());
        }
        // resourceIds is a raw Set whose elements are taken as Long ids.
        List<Long> resources = new ArrayList<Long>(resourceIds);
        Map<Long, Set<Long>> sources = getPolicySources(resources);
        Set<Long> allSources = new HashSet<>();
        sources.values().forEach(allSources::addAll);
        // The resources count as sources themselves, so policies associated to them directly are
        // included.
        allSources.addAll(resources);
        Map<Long, Set<Long>> collectionsOfSource = new HashMap<>();
        // Every id is looked up in both association tables; an id with no rows in a table adds
        // nothing, and mergeInto unions the results per id.
        mergeInto(collectionsOfSource, getPolicyCollections("RecentProfileForResource", "RESOURCE_ID", allSources));
        mergeInto(collectionsOfSource, getPolicyCollections("RecentProfileForGroup", "GROUP_ID", allSources));
        Set<Long> allCollections = new HashSet<>();
        collectionsOfSource.values().forEach(allCollections::addAll);
        // A single query covers the collections of all resources.
        Map<Long, Map<Long, Integer>> appDistributionOfCollection = getAppDistributionTypes(allCollections);

        for (Long resourceId : resources) {
            // The set is copied so that adding the resource id leaves the shared sources map
            // unchanged; a group (101) has no entry and gets only itself.
            Set<Long> resourceSources = new HashSet<>(sources.getOrDefault(resourceId, new HashSet<>()));
            resourceSources.add(resourceId);
            for (Long appId : appIds) {
                Integer winning = null;
                for (Long source : resourceSources) {
                    for (Long collectionId : collectionsOfSource.getOrDefault(source, new HashSet<>())) {
                        // A collection that does not name the app gives null and is ignored.
                        Integer type = appDistributionOfCollection.getOrDefault(collectionId, new HashMap<>()).get(appId);
                        // Example: a device's own policy names the app as anytime (1) and its
                        // group's policy as scheduled (2); rank 2 gives way to rank 1, so
                        // scheduled wins, and a manual (0) from its user would beat both.
                        if (type != null && (winning == null || rank(type) < rank(winning))) {
                            winning = type;
                        }
                    }
                }
                // Any type other than 0 or 2 lands in Anytime, the same fallback rank uses.
                String kind = winning == null ? "PolicyNotAssociated" : winning == 0 ? "ManualDistribution" : winning == 2 ? "Scheduled" : "Anytime";
                // A resource enters a kind only when one of its apps falls there; within each list
                // the apps keep the order of appIds.
                resolved.get(kind).computeIfAbsent(resourceId, k -> new ArrayList<>()).add(appId);
            }
        }
        LOGGER.log(Level.INFO, "Policy conflicts of resource type {0} resolved: {1}", new Object[]{resourceType, resolved});
        return resolved;
    }

    /** Manual first, then scheduled, then anytime. */
    private static int rank(int distributionType) {
        // A lower number wins, and unknown types rank with anytime.
        return distributionType == 0 ? 0 : distributionType == 2 ? 1 : 2;
    }

    private static void mergeInto(Map<Long, Set<Long>> target, Map<Long, Set<Long>> source) {
        // Values are unioned per key rather than replaced, so an id with rows in both tables keeps
        // all its collections.
        source.forEach((key, values) -> target.computeIfAbsent(key, k -> new HashSet<>()).addAll(values));
    }

    /** Resource id to the other resources (its user, groups) whose policies apply to it. */
    private Map<Long, Set<Long>> getPolicySources(List<Long> resources) throws Exception {
        Map<Long, Set<Long>> sources = new HashMap<>();
        // Type 101 gets no further sources, and an empty input skips the queries.
        if (resourceType == 101 || resources.isEmpty()) {
            return sources;
        }
        Map<Long, Set<Long>> members = new HashMap<>();
        for (Long resourceId : resources) {
            // Each resource is its own member so that its direct groups are found; for devices,
            // the user is added below.
            members.computeIfAbsent(resourceId, k -> new HashSet<>()).add(resourceId);
        }
        if (resourceType == 120) {
            SelectQuery users = new SelectQueryImpl(Table.getTable("ManagedUserToDevice"));
            users.setCriteria(new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"), resources.toArray(), QueryConstants.IN));
            users.addSelectColumn(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"));
            users.addSelectColumn(Column.getColumn("ManagedUserToDevice", "MANAGED_USER_ID"));
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(users);
            while (dataSet.next()) {
                Long device = (Long) dataSet.getValue("MANAGED_DEVICE_ID");
                Long user = (Long) dataSet.getValue("MANAGED_USER_ID");
                // members holds every requested device, and the IN query returns only those, so
                // get never yields null here.
                members.get(device).add(user);
                // The user also becomes a direct source of the device.
                sources.computeIfAbsent(device, k -> new HashSet<>()).add(user);
            }
        }
        Set<Long> allMembers = new HashSet<>();
        members.values().forEach(allMembers::addAll);
        Map<Long, Set<Long>> groupsOfMember = new HashMap<>();
        SelectQuery groups = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        // One IN query fetches the groups of all members: the resources and, for devices, their
        // users.
        groups.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), allMembers.toArray(), QueryConstants.IN));
        groups.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
        groups.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(groups);
        while (dataSet.next()) {
            groupsOfMember.computeIfAbsent((Long) dataSet.getValue("MEMBER_RESOURCE_ID"), k -> new HashSet<>()).add((Long) dataSet.getValue("GROUP_RESOURCE_ID"));
        }
        for (Map.Entry<Long, Set<Long>> resource : members.entrySet()) {
            for (Long member : resource.getValue()) {
                // A device ends with its users plus the groups of the device and of those users;
                // for example, device 7 with user 3 in group 10, and itself in group 11, gets {3,
                // 10, 11}.
                sources.computeIfAbsent(resource.getKey(), k -> new HashSet<>()).addAll(groupsOfMember.getOrDefault(member, new HashSet<>()));
            }
        }
        return sources;
    }

    /** Resource (or group) id to the collections of the app update policies associated to it. */
    private Map<Long, Set<Long>> getPolicyCollections(String table, String idColumn, Set<Long> ids) throws Exception {
        Map<Long, Set<Long>> collections = new HashMap<>();
        if (ids.isEmpty()) {
            return collections;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        query.addJoin(new Join(table, "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        // PROFILE_TYPE 12 keeps only app update policies among the profiles associated to these
        // ids.
        query.setCriteria(new Criteria(Column.getColumn(table, idColumn), ids.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 12, QueryConstants.EQUAL)));
        query.addSelectColumn(Column.getColumn(table, idColumn));
        query.addSelectColumn(Column.getColumn(table, "COLLECTION_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            // A source with several policies collects all of their collections.
            collections.computeIfAbsent((Long) dataSet.getValue(idColumn), k -> new HashSet<>()).add((Long) dataSet.getValue("COLLECTION_ID"));
        }
        return collections;
    }

    /** Collection id to package id to the DISTRIBUTION_TYPE of the policy version that names the package. */
    private Map<Long, Map<Long, Integer>> getAppDistributionTypes(Set<Long> collections) throws Exception {
        Map<Long, Map<Long, Integer>> types = new HashMap<>();
        if (collections.isEmpty()) {
            return types;
        }
        // The shared base query is extended here with the three columns read below.
        SelectQuery query = AppUpdatePolicyDBHandler.getInstance().getPackageConfigQuery(collections);
        query.addSelectColumn(Column.getColumn("AutoAppUpdatePackageConfig", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("AutoAppUpdatePackageConfig", "DISTRIBUTION_TYPE"));
        query.addSelectColumn(Column.getColumn("AutoAppUpdatePackageList", "PACKAGE_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            // If one collection lists a package twice, the type from the later row replaces the
            // earlier one.
            types.computeIfAbsent((Long) dataSet.getValue("COLLECTION_ID"), k -> new HashMap<>()).put((Long) dataSet.getValue("PACKAGE_ID"), (Integer) dataSet.getValue("DISTRIBUTION_TYPE"));
        }
        return types;
    }
}
