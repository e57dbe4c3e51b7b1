/*
 * Runs scheduled custom group operations from task properties; only operation type 7503, bulk
 * deletion, is handled. For each group ID it deletes the group, then writes an action log entry.
 * Throughout, it keeps two caches current through CustomGroupCoreUtil: a per-user status map with
 * total, succeeded, in-progress and failed counts plus a running flag, and a shared set of group
 * IDs being deleted right now. Each group's outcome is published before the next begins, and the
 * running flag is cleared in a finally block even when the loop fails.
 */
package com.me.dc.customgroup.tasks;

import com.me.dc.customgroup.core.CGBasedOnADObjectsUtil;
import com.me.dc.customgroup.core.CustomGroupCoreUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomGroupsOperationsTask implements SchedulerExecutionInterface {

    private final CGBasedOnADObjectsUtil cgBasedOnADObjectsUtil = new CGBasedOnADObjectsUtil();
    private static final Logger cgLogger = Logger.getLogger("CustomGroupLogger");
    private final CustomGroupCoreUtil cgUtil = new CustomGroupCoreUtil();

    @Override
    public void executeTask(Properties taskProps) {
        try {
            // The value must be a boxed Integer; a missing or differently typed value throws, and
            // the outer catch logs it and ends the task.
            int operationType = (int) taskProps.get("operationType");
            // 7503: bulk custom group deletion
            if(operationType == 7503){
                Set<Long> cgIds = (Set<Long>) taskProps.get("cgResourceIds");
                String userName = (String) taskProps.get("userName");
                Long userId = (Long) taskProps.get("userID");
                Long customerId = (Long) taskProps.get("customerID");
                Boolean deleteAssociatedGroups = (Boolean) taskProps.get("deleteAssociatedGroups");
                // A missing flag means associated groups are kept.
                deleteAssociatedGroups = deleteAssociatedGroups != null ? deleteAssociatedGroups : Boolean.FALSE;
                // A null or empty ID set does nothing, so no status is published.
                if (cgIds != null && !cgIds.isEmpty()) {
                   deleteMultipleCustomGroups(cgIds, deleteAssociatedGroups, userName, userId, customerId);
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Caught exception during CG Operations Task...", e);
        }
    }

    private void deleteMultipleCustomGroups(Set<Long> cgIds, Boolean deleteAssociatedGroups, String userName, Long userId, Long customerId) {
        cgLogger.log(Level.INFO, "--- Start Multiple CG Deletion ---");
        // An existing status map for this user is reused and its keys overwritten; null from
        // either cache is replaced by a fresh collection.
        Map<String, String> statusMap = cgUtil.getMultiCGDeleteCacheForUser(userId);
        Set<String> currentDeleteSet = cgUtil.getMultiCGDeleteSetCache();
        if (statusMap == null) {
            statusMap = new HashMap<String, String>();
        }
        if (currentDeleteSet == null) {
            currentDeleteSet = new HashSet<String>();
        }
        try {
            Set<Long> successfulSet = new HashSet<Long>();
            Set<Long> failedSet = new HashSet<Long>();
            // Copied so IDs can be removed as each finishes without touching the caller's set.
            Set<Long> inProgressSet = new HashSet<Long>(cgIds);
            statusMap.put("isCGBulkDeletionInProgress", String.valueOf(Boolean.TRUE));
            statusMap.put("totalCount", String.valueOf(cgIds.size()));
            statusMap.put("succeededCount", "0");
            statusMap.put("inProgressCount", String.valueOf(inProgressSet.size()));
            statusMap.put("failedCount", "0");
            // Published before the loop so a reader sees the total and in-progress counts from the
            // start, e.g. 3 IDs gives total 3, in progress 3.
            cgUtil.setMultiCGDeleteCacheForUser(userId, statusMap);
            for (Long groupId : cgIds) {
                try {
                    // The ID is marked as in deletion before the delete call and cleared in the
                    // finally block below, whatever the outcome.
                    currentDeleteSet.add(groupId.toString());
                    cgUtil.setMultiCGDeleteSetCache(currentDeleteSet);
                    // The name is read before deletion so the action log can still name the group
                    // afterwards.
                    String groupName = cgBasedOnADObjectsUtil.getCGNameForID(groupId);
                    cgUtil.deleteCustomGroup(groupId, customerId, deleteAssociatedGroups);
                    successfulSet.add(groupId);
                    inProgressSet.remove(groupId);
                    statusMap.put("succeededCount", String.valueOf(successfulSet.size()));
                    statusMap.put("inProgressCount", String.valueOf(inProgressSet.size()));
                    // 1203: action log event for a deleted custom group
                    try {
                        cgUtil.addCGActionLog(customerId, userName, groupName, 1203, new String[0]);
                    } catch (Exception logException) {
                        cgLogger.log(Level.WARNING, "Exception while adding action log for deleted Custom Group => " + groupId, logException);
                    }
                } catch (Exception e) {
                    cgLogger.log(Level.WARNING, "Exception while deleting Custom Group => {0} during bulk delete...", groupId);
                    failedSet.add(groupId);
                    inProgressSet.remove(groupId);
                    statusMap.put("failedCount", String.valueOf(failedSet.size()));
                    statusMap.put("inProgressCount", String.valueOf(inProgressSet.size()));
                } finally {
                    currentDeleteSet.remove(groupId.toString());
                    cgUtil.setMultiCGDeleteCacheForUser(userId, statusMap);
                    cgUtil.setMultiCGDeleteSetCache(currentDeleteSet);
                }
            }
            if(!failedSet.isEmpty()) {
                cgLogger.log(Level.INFO, "Failed to delete the following CGs during bulk delete: {0}", failedSet);
            }
        } catch (Exception exception) {
            cgLogger.log(Level.WARNING, "Exception while deleting multiple Custom Groups...", exception);
        } finally {
            // Runs even if the loop throws, so the status never stays marked as running; the
            // counts are left as they were last set.
            statusMap.put("isCGBulkDeletionInProgress", String.valueOf(Boolean.FALSE));
            cgUtil.setMultiCGDeleteCacheForUser(userId, statusMap);
            cgUtil.setMultiCGDeleteSetCache(currentDeleteSet);
            cgLogger.log(Level.INFO, "--- End Multiple CG Deletion ---");
        }
    }
}
