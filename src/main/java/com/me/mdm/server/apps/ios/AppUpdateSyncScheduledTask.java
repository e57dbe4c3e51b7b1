/*
 * Checks iOS store apps for updates and queues update-policy work for the packages whose app
 * groups changed. execute() walks each customer returned by
 * getCustomersWithoutCustomAppsScheduler, and execute(Long) runs the same steps for one customer.
 * Each run builds an AppUpdateSync and feeds it two lists: first the VPP store ids not purchased
 * from the portal, then the redemption-code app store ids. It then reads the app groups it marked
 * as updated, maps them to package ids and passes those to AppUpdatePolicyQueueProducer.
 * Exceptions are logged, not thrown.
 */
package com.me.mdm.server.apps.ios;

import com.adventnet.sym.server.mdm.apps.AppLicenseMgmtHandler;
import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.apps.vpp.VPPAppMgmtHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.mdm.server.apps.AppUpdateSync;
import com.me.mdm.server.apps.appupdatepolicy.queue.AppUpdatePolicyQueueProducer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class AppUpdateSyncScheduledTask {

	private final Logger logger = Logger.getLogger("MDMConfigLogger");

	public void execute() {
		try {
            // If fetching this list fails, no customer is processed and the outer catch logs the
            // error.
            List<Long> customerIdList = AppsUtil.getInstance().getCustomersWithoutCustomAppsScheduler();
            // Each customer has its own try, so an exception for one customer does not skip the
            // remaining customers.
            for(Long customerId: customerIdList) {
                try {
                AppUpdateSync appUpdateSync = new AppUpdateSync(customerId, 1);
                List vppStoreIds = VPPAppMgmtHandler.getInstance().getVPPAppsNotPurchasedFromPortal(customerId);
                appUpdateSync.syncStoreIds(vppStoreIds);
                // The redemption-code store ids are fetched with no customer argument, and the
                // result is synced for each customer in turn.
                List redeemStoreIds = new AppLicenseMgmtHandler().getIOSRedemptionCodeAppsStoreIDs();
                appUpdateSync.syncStoreIds(redeemStoreIds);
                JSONArray updatedAppGroupList = appUpdateSync.getUpdateAppGroupList();
                // Nothing is queued when no app group changed; otherwise the JSON array of ids
                // becomes a Long list and is resolved to package ids for the producer.
                if (updatedAppGroupList != null && updatedAppGroupList.length() > 0) {
                    List<Long> appGroupList = new JSONUtil().convertLongJSONArrayTOList(updatedAppGroupList);
                    List<Long> packageList = AppsUtil.getInstance().getPackageIdsFromAppGroupIds(appGroupList);
                    AppUpdatePolicyQueueProducer.getInstance().produceStoreAppUpdateQueueData(packageList, customerId, 1);
                }
                } catch (Exception e) {
                    this.logger.log(Level.SEVERE, "AppUpdateSyncScheduledTask: Exception for customer " + customerId + " : ", e);
                }
            }
		}
        catch (Exception e) {
            this.logger.log(Level.SEVERE, "AppUpdateSyncScheduledTask: Exception : ", e);
        }
	}

	/**
	 * To do AppUpdate Sync for the given customer
	 */
	public void execute(Long customerId) {
		// Same steps as the per-customer body of execute(), but the logged message does not
		// include the customer id.
		try {
			AppUpdateSync appUpdateSync = new AppUpdateSync(customerId, 1);
			List vppStoreIds = VPPAppMgmtHandler.getInstance().getVPPAppsNotPurchasedFromPortal(customerId);
			appUpdateSync.syncStoreIds(vppStoreIds);
			List redeemStoreIds = new AppLicenseMgmtHandler().getIOSRedemptionCodeAppsStoreIDs();
			appUpdateSync.syncStoreIds(redeemStoreIds);
			JSONArray updatedAppGroupList = appUpdateSync.getUpdateAppGroupList();
			if (updatedAppGroupList != null && updatedAppGroupList.length() > 0) {
				List<Long> appGroupList = new JSONUtil().convertLongJSONArrayTOList(updatedAppGroupList);
				List<Long> packageList = AppsUtil.getInstance().getPackageIdsFromAppGroupIds(appGroupList);
				AppUpdatePolicyQueueProducer.getInstance().produceStoreAppUpdateQueueData(packageList, customerId, 1);
			}
		} catch (Exception e) {
			this.logger.log(Level.SEVERE, "AppUpdateSyncScheduledTask: Exception : ", e);
		}
	}

}
