/*
 * On customer creation, seeds patch health-to-severity counts and advanced system health settings
 * for the new customer. It then makes sure the vulnerability and MC scope-summary lock flags
 * exist, writing each as "false" only when it is absent. On customer deletion outside RAP mode,
 * the customer's APD tasks are removed. Update and first-customer events are ignored.
 */
package com.me.dc.patch.listener;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.vulnerability.core.summary.MCSummaryUtil;
import com.me.dc.vulnerability.core.summary.VulSummaryUtil;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import com.me.devicemanagement.framework.server.customer.CustomerListener;
import com.me.uems.patch_mgmt.system_health_policy.util.SystemHealthPolicyUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchCustomerListenerImpl implements CustomerListener{

	@Override
	public void customerAdded(CustomerEvent customerEvent) {
		Long customerID = customerEvent.customerID;
		// A null customer ID skips only the per-customer seeding. The lock-flag check below still
		// runs, since those calls take no customer ID.
		if(customerID != null) {
			PatchUtil.getInstance().insertToHealthToSevCount(customerID);
			
			SystemHealthPolicyUtil.getInstance().addAdvSystemHealthSettingsToDB(customerID);
		}
		Logger vulLogger = Logger.getLogger("VulModuleLogger");
		try{
			  vulLogger.log(Level.INFO, "Going to insert DB Lock Params..");
			  String vulUserScopeLock = VulSummaryUtil.getInstance().getVulSummaryParam("IS_VUL_SCOPE_SUMMARY_IN_PROGRESS");
			  String mcUserScopeLock = MCSummaryUtil.getInstance().getMCSummaryParam("IS_MC_SCOPE_SUMMARY_IN_PROGRESS");
			  // A null read means the flag is missing. An existing value, even "true", is left
			  // untouched, so a summary marked in progress is not reset.
			  if(vulUserScopeLock == null) {
				  VulSummaryUtil.getInstance().setVulSummaryParam("IS_VUL_SCOPE_SUMMARY_IN_PROGRESS", Boolean.FALSE.toString());
			  }
			  if(mcUserScopeLock == null) { 
			  	MCSummaryUtil.getInstance().setMCSummaryParam("IS_MC_SCOPE_SUMMARY_IN_PROGRESS", Boolean.FALSE.toString());
			  }
			  // Logs success only when at least one of the two flags was written.
			  if(vulUserScopeLock == null || mcUserScopeLock == null) {
				vulLogger.log(Level.INFO, "Successfully inserted DB Lock params");	            
			  }
		}
		catch(Exception e){
			// Failures are logged at INFO and swallowed, so the listener returns normally.
			vulLogger.log(Level.INFO, "Exception while setting DB Lock params", e);
		}
		
	}

	@Override
	public void customerUpdated(CustomerEvent customerEvent) {

	}

	@Override
	public void customerDeleted(CustomerEvent customerEvent) {
		Long customerID = customerEvent.customerID;
		if(!CustomerInfoUtil.getInstance().isRAP()){
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			patchConfigUtil.deleteAPDTaskForCustomers(customerID);
		}
	}

	@Override
	public void firstCustomerAdded(CustomerEvent customerEvent) {

	}

}
