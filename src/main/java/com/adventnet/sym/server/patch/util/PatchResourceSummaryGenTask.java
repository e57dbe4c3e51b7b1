/*
 * Scheduled task that starts patch summary generation through PatchSummaryGenHandler, choosing the
 * handler call from the METHOD_EXECUTOR property. executeTask reads optional resource, patch,
 * group and customer inputs from the task properties and passes the same Properties object on to
 * the handler. The first five executor branches return early. The resource-ID branch, and any
 * other or empty executor value, fall through to checkIntervalExecution. That check reads the
 * interval and last generation time through PatchResourceSummaryUtil and decides whether a
 * periodic full generation runs. Exceptions are logged and not rethrown.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchResourceSummaryGenTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("PatchSummaryLogger");
    private static String sourceClass = "PatchResourceSummaryGenTask";
    public static final String className = "com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask";

    @Override
    public void executeTask(Properties props) {
        try {
            String executorMethod = (String) props.getOrDefault("METHOD_EXECUTOR", "");
            // Boolean.valueOf yields true only for the text "true" in any case. A non-String value
            // fails the cast and ends in the catch below.
            Boolean isOnlySummaryGen = Boolean.valueOf((String) props.getOrDefault("IS_ONLY_SUMMARY_GEN", "false"));
            // A missing list becomes empty. The unchecked cast does not check the element types.
            List<Long> resList = props.get("resourceIdList") != null ? (List<Long>) props.get("resourceIdList") : new ArrayList<>();
            List<Long> patchIdList = props.get("patchIdList") != null ? (List<Long>) props.get("patchIdList") : new ArrayList<>();
            // Stays 0 when no group is given. A present value must be stored as a String, or the
            // cast throws.
            Long customGroup=0L;
            if (props.containsKey("customGroupID")) {
               customGroup= Long.valueOf((String) props.get("customGroupID"));
            } 
            // This is persisted before any dispatch, so it is saved even when the executor value
            // matches no branch.
            if (props.containsKey("checkAndUpdateApdCountData")) {
                PatchResourceSummaryUtil.getInstance().addOrUpdatePatchReportDetails("checkAndUpdateApdCountData",props.get("checkAndUpdateApdCountData"));
            }
            if (executorMethod.equals("initiateResourceAndDeploymentSummaryGenByRes")) {
                // An empty resource list generates nothing, but the task still returns without the
                // interval check.
                if (resList.size() > 0) {
                    Long custID = null;
                    // customerID takes precedence over customerId, and the current customer from
                    // CustomerInfoUtil is the fallback. Each resource is paired with that one
                    // customer: resList [5, 7] with custID 1 gives [[5, 1], [7, 1]].
                    if (props.containsKey("customerID")) {
                        custID = Long.parseLong(props.get("customerID").toString());
                    } else if (props.containsKey("customerId")) {
                        custID = Long.parseLong(props.get("customerId").toString());
                    } else {
                        custID = CustomerInfoUtil.getInstance().getCustomerId();
                    }
                    ArrayList<long[]> modifiedResList = new ArrayList();
                    for (Long l : resList) {
                        long resID = l;
                        modifiedResList.add(new long[]{resID, custID});
                    }
                    PatchSummaryGenHandler.getInstance().initiateResourceAndDeploymentSummaryGen(modifiedResList, isOnlySummaryGen, props);
                }

                return;
            }
            if (executorMethod.equals("initiateResourceAndDeploymentSummaryGenByPatch")) {
                PatchSummaryGenHandler.getInstance().initiateResourceAndDeploymentSummaryByPatch(patchIdList, isOnlySummaryGen, props);
                return;
            }
            if (executorMethod.equals("initiateResourceAndDeploymentSummaryGenForAllResources")) {
                PatchSummaryGenHandler.getInstance().initiateResourceAndDeploymentSummaryGenForAllResources(isOnlySummaryGen, props);
                return;
            }
            if (executorMethod.equals("initiateResourceAndDeploymentSummaryGenForCustomGroup")) {
                PatchSummaryGenHandler.getInstance().initiateResourceAndDeploymentSummaryGenForCustomGroup(customGroup, isOnlySummaryGen, props);
                return;
            }
            if (executorMethod.equals("initiateResourceAndDeploymentSummaryForCollectionID")) {
                // A missing collectionID becomes the text "null", so Long.valueOf throws, and the
                // exception is only logged.
                Long collectionID = Long.valueOf(String.valueOf(props.get("collectionID")));
                if (collectionID == null)
                    return;
                PatchSummaryGenHandler.getInstance().initiateResourceAndDeploymentSummaryForCollectionID(collectionID, isOnlySummaryGen, props);
                return;
            }
            // These two values must already be Long objects, unlike the parsed customer id above.
            // With no return here, the interval check below also runs after this call.
            if (executorMethod.equals("initiateResourceAndDeploymentSummaryForResourceID")) {
                Long resourceID = (Long) props.get("resourceID");
                Long customerID = (Long) props.get("customerID");
                PatchSummaryGenHandler.getInstance().initiateResourceAndDeploymentSummaryForResourceID(resourceID, customerID, props);
            }
            if (checkIntervalExecution(props)) {
                // The start time goes into the shared props so the handler can see it. The flag is
                // forced false whatever IS_ONLY_SUMMARY_GEN said.
                props.put("SCHEDULER_START_TIME", System.currentTimeMillis());
                isOnlySummaryGen = Boolean.FALSE;
                PatchSummaryGenHandler.getInstance().initiateSummaryGen(isOnlySummaryGen, props);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in: " + sourceClass + " : ", e);
        }
    }

    /**
     * Returns true once the stored interval, in minutes, has passed since LastSummaryGenTime. As a
     * side effect it copies the stored values into props or seeds defaults. Any error returns
     * false, which skips this run.
     */
    private boolean checkIntervalExecution(Properties props) {
        String methodName = "checkIntervalExecution";
        try {
            Integer intervalTime = 0;
            Long lastResourceSummaryGenTime = 0L;
            // If this returns null, the next line throws, and the catch returns false.
            Properties patchReportProps = PatchResourceSummaryUtil.getInstance().getPatchReportDetailsProps("PatchSummaryInterval","LastSummaryGenTime","checkAndUpdateApdCountData");
            String interval = (String) patchReportProps.getOrDefault("PatchSummaryInterval",null);
            String lastGenTime = (String) patchReportProps.getOrDefault("LastSummaryGenTime",null);
            String apdCountDataCheck = (String) patchReportProps.getOrDefault("checkAndUpdateApdCountData",null);
            // All three values must be present. If any one is missing, all five parameters are
            // reseeded below.
            if(interval != null && lastGenTime != null && apdCountDataCheck != null)
            {
                intervalTime = Integer.parseInt(interval);
                lastResourceSummaryGenTime = Long.parseLong(lastGenTime);
                props.put("LastSummaryGenTime",lastResourceSummaryGenTime);
                props.put("checkAndUpdateApdCountData",Boolean.parseBoolean(apdCountDataCheck));
            } else {
                // Seeds a 3-minute interval and a last time of 0. The local intervalTime and
                // lastResourceSummaryGenTime stay 0, so the comparison below returns true and the
                // first run generates at once. props gets TRUE for the APD flag even though FALSE
                // is stored.
                Properties updatePatchReportProps = new Properties();
                updatePatchReportProps.put("PatchSummaryInterval",3);
                updatePatchReportProps.put("LastSummaryGenTime",0);
                updatePatchReportProps.put("checkAndUpdateApdCountData",Boolean.FALSE);
                updatePatchReportProps.put("noResourceSummarySchedulerExec",Boolean.TRUE);
                updatePatchReportProps.put("fallBackResSummary",Boolean.FALSE);
                PatchResourceSummaryUtil.getInstance().addOrUpdatePatchReportDetails(updatePatchReportProps);
                props.put("checkAndUpdateApdCountData",Boolean.TRUE);
            }
            // Example: interval "3" gives 180000 ms. If the last run was at T and now is T+120000,
            // the trigger is T-60000, which is <= T, so the result is false. At T+240000 the
            // trigger is T+60000, so the result is true.
            Long intervalTimeMS = Long.valueOf(intervalTime.intValue()) * 60L * 1000L;
            Long summaryTriggerTime = System.currentTimeMillis() - intervalTimeMS;
            if (summaryTriggerTime <= lastResourceSummaryGenTime) {
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append("Exception in: ").append(sourceClass)
            .append(" : ").append("checkIntervalExecution").append(" : ").toString(), e);
            return false;
        }
    }
}
