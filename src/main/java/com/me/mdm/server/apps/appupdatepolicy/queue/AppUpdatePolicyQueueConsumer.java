/*
 * Consumes app update policy queue messages and routes each one by its numeric type to the
 * matching handler or listener, parsing the payload's string form as JSON. Types 301 and 302 look
 * up the apps in the given policies, split them into AFW and non-AFW groups, and call the
 * association or disassociation listener once for each non-empty group. Type 303 forwards a policy
 * modification, types 304 to 306 dispatch app update events, and type 307 resolves AFW device
 * policies unless a feature flag drops it. Exceptions are logged, so processData returns normally
 * even when a message fails.
 */
package com.me.mdm.server.apps.appupdatepolicy.queue;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.mdm.server.apps.appupdatepolicy.AppToAppUpdatePolicyHandler;
import com.me.mdm.server.apps.appupdatepolicy.listeners.AFWAppUpdateListeners;
import com.me.mdm.server.apps.appupdatepolicy.listeners.AFWAppUpdatePolicyPostAssociationListener;
import com.me.mdm.server.apps.appupdatepolicy.listeners.AppUpdatePolicyPostAssociationListener;
import com.me.mdm.server.apps.appupdatepolicy.listeners.AppUpdatePolicyPostDisAssociationListener;
import com.me.mdm.server.apps.appupdatepolicy.listeners.AppUpdatePolicyPostModificationListener;
import com.me.mdm.server.apps.appupdatepolicy.listeners.EnterpriseAppUpdateListener;
import com.me.mdm.server.apps.appupdatepolicy.listeners.StoreAppUpdateListener;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdatePolicyQueueConsumer extends DCQueueDataProcessor  {
    private static Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

    @Override
    public void processData(DCQueueData dcQueueData) {
        try {
            logger.log(Level.INFO, "AppUpdate Policy message consumed {0}", new Object[]{dcQueueData.toString()});
            // Types other than 300 to 307 match no case, so the message is only logged and then
            // ignored.
            switch (dcQueueData.queueDataType) {
                case 300: { // add new apps to already configured policies
                    JSONObject data = new JSONObject(dcQueueData.queueData.toString());
                    // The payload carries packageID and policyType as JSON arrays of longs, and
                    // the raw List cast lets the converted result be assigned to List<Long>.
                    List<Long> packageIDs =  (List) JSONUtil.getInstance().convertLongJSONArrayTOList((JSONArray) data.get("packageID"));
                    List<Long> policyType =  (List) JSONUtil.getInstance().convertLongJSONArrayTOList((JSONArray) data.get("policyType"));
                    // This type uses the key customerID, while 301, 302 and 304 to 307 read
                    // CUSTOMER_ID and 303 reads customerId; the keys are case-sensitive, so a
                    // producer must match each one exactly.
                    Long customerID = Long.valueOf(data.get("customerID").toString());
                    try {
                        AppToAppUpdatePolicyHandler.getInstance().addNewAppToConfiguredPolicies(packageIDs, policyType, customerID);
                    } catch (Exception E) {
                        logger.log(Level.SEVERE, "ISSUE IN PROCESSING APP UPDATE POLICY QUEUE---Adding new app to policies configured", E);
                    }
                    break;
                }
                case 301: { // policy associated to resources
                    JSONObject data = new JSONObject(dcQueueData.queueData.toString());

                    Collection<Long> resourceIDs = JSONUtil.getInstance()
                              .convertLongJSONArrayTOList((JSONArray) data.get("resourceIds"));

                    Collection<Long> policyConfiguredCollectionIDs = JSONUtil.getInstance()
                              .convertLongJSONArrayTOList((JSONArray) data.get("profileIds"));

                    // The apps come from the policies' profile IDs and not from the message, so
                    // the set reflects the database when the message is consumed.
                    Collection<Long> appIDs = AppUpdatePolicyDBHandler.getInstance()
                              .getSetOfAppsInGivenPolicies(policyConfiguredCollectionIDs);

                    Long customerID = Long.valueOf(data.get("CUSTOMER_ID").toString());

                    // The split map is keyed "AFWApps" and "NON_AFW_APPS"; when a key is missing
                    // or its list is empty, that listener call is skipped.
                    Map<String, List<Long>> appsSplitMap = AppUpdatePolicyDBHandler
                              .getInstance().splitAFWAppsFromGivenApps(appIDs);
                    Collection<Long> afwAppIDs = appsSplitMap.get("AFWApps");
                    if (afwAppIDs != null && !afwAppIDs.isEmpty()) {
                        // AFW apps go to the instance from getInstance(2, true) and other packages
                        // go to the default instance, so one message can make two listener calls
                        // with the same resources and resource type.
                        AppUpdatePolicyPostAssociationListener.getInstance(2,
                                  true)
                                  .invokePostAppUpdatePolicyAssociationListener(resourceIDs, afwAppIDs,
                                        (Integer) data.get("resourceType"),
                                        customerID);
                    }

                    Collection<Long> packageIDs = appsSplitMap.get("NON_AFW_APPS");
                    if (packageIDs != null && !packageIDs.isEmpty()) {
                        AppUpdatePolicyPostAssociationListener.getInstance().invokePostAppUpdatePolicyAssociationListener(resourceIDs, packageIDs,
                              (Integer) data.get("resourceType"),
                              customerID);
                    }
                    break;
                }
                case 302: { // policy disassociated from resources

                    // Disassociation follows the same lookup and split as case 301, with the
                    // disassociation listener used for both groups.
                    JSONObject data = new JSONObject(dcQueueData.queueData.toString());

                    Collection<Long> resourceIDs = JSONUtil.getInstance()
                              .convertLongJSONArrayTOList((JSONArray) data.get("resourceIds"));

                    Collection<Long> policyConfiguredCollectionIDs = JSONUtil.getInstance()
                              .convertLongJSONArrayTOList((JSONArray) data.get("profileIds"));

                    Collection<Long> appIDs = AppUpdatePolicyDBHandler.getInstance()
                              .getSetOfAppsInGivenPolicies(policyConfiguredCollectionIDs);

                    Long customerID = Long.valueOf(data.get("CUSTOMER_ID").toString());

                    Map<String, List<Long>> appsSplitMap = AppUpdatePolicyDBHandler
                              .getInstance().splitAFWAppsFromGivenApps(appIDs);
                    Collection<Long> afwAppIDs = appsSplitMap.get("AFWApps");
                    if (afwAppIDs != null && !afwAppIDs.isEmpty()) {
                        AppUpdatePolicyPostDisAssociationListener.getInstance(2,
                                  true)
                                  .invokePostPolicyDisAssociationListener(resourceIDs, afwAppIDs,
                                        (Integer) data.get("resourceType"),
                                        customerID);
                    }

                    Collection<Long> packageIDs = appsSplitMap.get("NON_AFW_APPS");
                    if (packageIDs != null && !packageIDs.isEmpty()) {
                        AppUpdatePolicyPostDisAssociationListener.getInstance().invokePostPolicyDisAssociationListener(resourceIDs, packageIDs,
                              (Integer) data.get("resourceType"),
                              customerID);
                    }
                    break;
                }
                case 303: { // policy modified
                    // All six fields are required; a missing key makes get throw, and the outer
                    // catch logs it, so the modification listener is not called.
                    JSONObject postPolicyModificationQueueItemData = new JSONObject(dcQueueData.queueData.toString());
                    Long customeId = Long.valueOf(postPolicyModificationQueueItemData.get("customerId").toString());
                    Long newCollectionId = Long.valueOf(postPolicyModificationQueueItemData.get("newCollectionId").toString());
                    Long oldCollectionId = Long.valueOf(postPolicyModificationQueueItemData.get("oldCollectionId").toString());
                    Long profileId = Long.valueOf(postPolicyModificationQueueItemData.get("profileId").toString());
                    String userName = (String) postPolicyModificationQueueItemData.get("userName");
                    Long loggedOnUser = Long.valueOf(postPolicyModificationQueueItemData.get("loggedOnUser").toString());
                    AppUpdatePolicyPostModificationListener.getInstance().invokePostPolicyModificationListener(customeId, newCollectionId, oldCollectionId, profileId, userName, loggedOnUser);
                    break;
                }
                case 304:
                // Types 304 and 305 have the same payload shape and handling.
                case 305:
                    // enterprise app updated; a label id of -1 means no specific label
                    JSONObject enterpriseAppUpdateQueueDataJSON = new JSONObject(dcQueueData.queueData.toString());
                    // A LABEL_ID of 12 becomes [12]; a LABEL_ID of -1 becomes an empty list, which
                    // the enterprise listener turns into no label filter.
                    Long labelIDAnytime = Long.valueOf(enterpriseAppUpdateQueueDataJSON.get("LABEL_ID").toString());
                    List<Long> packageId = JSONUtil.getInstance()
                            .convertLongJSONArrayTOList((JSONArray) enterpriseAppUpdateQueueDataJSON.get("PACKAGE_ID"));
                    Long enterpriseAppUpdateCustomerID = Long.valueOf(enterpriseAppUpdateQueueDataJSON.get("CUSTOMER_ID").toString());
                    EnterpriseAppUpdateListener.getInstance().invokeEnterpriseAppUpdateListeners((labelIDAnytime != -1L) ? Arrays.asList(labelIDAnytime) : new ArrayList<>(), packageId, enterpriseAppUpdateCustomerID);
                    break;
                case 306: { // store app updated
                    JSONObject storeAppUpdateQueueDataJSON = new JSONObject(dcQueueData.queueData.toString());
                    List<Long> appIds = JSONUtil.getInstance()
                            .convertLongJSONArrayTOList(storeAppUpdateQueueDataJSON.getJSONArray("PACKAGE_IDS"));
                    Long storeAppUpdateCustomerId = Long.valueOf(storeAppUpdateQueueDataJSON.get("CUSTOMER_ID").toString());
                    // getInt throws when PLATFORM_TYPE is absent; the value is unboxed for the
                    // comparison below.
                    Integer platform = storeAppUpdateQueueDataJSON.getInt("PLATFORM_TYPE");
                    // platform type 2 is Android for Work
                    if (platform == 2){
                        AFWAppUpdateListeners.getInstance().invokeAFWAppUpdateListeners(appIds, storeAppUpdateCustomerId);
                    } else {
                        StoreAppUpdateListener.getInstance().invokeStoreAppUpdateListeners(appIds, storeAppUpdateCustomerId);
                    }
                    break;
                }
                case 307 : { // resolve AFW app update policy for devices
                    // The flag is checked before any parsing, so a dropped message costs only this
                    // lookup and one log line.
                    Boolean isDropAfwPolicyUpdateQueue = MDMFeatureParamsHandler.getInstance().isFeatureEnabled("DropAFWDevicePolicyQueueItem");
                    if(isDropAfwPolicyUpdateQueue){
                        logger.log(Level.INFO,"AFW Device policy update skipped");
                        break;
                    }
                    JSONObject resolveAfwAppUpdatePolicyJSON = new JSONObject(dcQueueData.queueData.toString());
                    Long customer = Long.valueOf(resolveAfwAppUpdatePolicyJSON.get("CUSTOMER_ID").toString());
                    List<Long> deviceIds = JSONUtil.getInstance()
                            .convertLongJSONArrayTOList(resolveAfwAppUpdatePolicyJSON.getJSONArray("resourceIds"));
                    List<Long> packageIds = JSONUtil.getInstance()
                            .convertLongJSONArrayTOList(resolveAfwAppUpdatePolicyJSON.getJSONArray("PACKAGE_IDS"));
                    // optBoolean yields false when RESOLVE_CONFLICT is absent or cannot be read as
                    // a boolean.
                    Boolean resolveConflict = resolveAfwAppUpdatePolicyJSON.optBoolean("RESOLVE_CONFLICT");
                    // A new listener object is built for each message rather than taken from a
                    // shared instance.
                    new AFWAppUpdatePolicyPostAssociationListener().resolveConflictAndUpdateAFWDevicePolicy(deviceIds,packageIds,120,customer,resolveConflict);
                    break;
                }
            }

        } catch (Exception ex) {
          // Runtime failures such as a bad cast, a missing key or an unparsable number end up here
          // as well.
          logger.log(Level.SEVERE, "Exception in AppUpdatePolicyQueueConsumer",ex);
        }
    }
}
