/*
 * When a customer is added outside RAP mode, sets up that customer's patch download window and
 * per-customer metadata. OS-Detection metadata is always registered, and upload-patches metadata
 * only if upload-patches.json exists in the client data directory. The customer's metadata is then
 * generated. Any exception is logged and swallowed. The update, delete and first-customer events
 * do nothing.
 */
package com.me.dc.patch.listener;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadUtil;
import com.me.devicemanagement.framework.server.customer.CustomerAsyncListener;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchCustomerAsyncListnerImpl implements CustomerAsyncListener {
	
	private static Logger logger = SyMLogger.getCustomerLogger();
	
	@Override
	public void customerAdded(CustomerEvent customerEvent) {
		  Long customerID = customerEvent.customerID;
		  try {
			  // In RAP mode the whole setup is skipped and the method returns without changes.
			  if (!CustomerInfoUtil.getInstance().isRAP()) {
				  logger.log(Level.INFO, "GeneralCustomerListenerImpl () CustomerAdded going to update all patches as approved for customer  ::" + customerID);
	              DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
	              
				PatchDeclineHandler declinePatchServiceAPI = new PatchDeclineHandler();
				// Download window values are set per customer ID before any metadata work, so they
				// are in place even if a later metadata step throws.
				PatchDownloadUtil.getInstance().updateDownloadWindowValuesForCustomer(customerID);
				DCMetaDataUtil metaDataUtil =DCMetaDataUtil.getInstance();	
				
				String osDetectionFilePath = metaDataUtil.getClientDataDir() + File.separator +"OSDetection.json.gz";				
				if (ApiFactoryProvider.getFileAccessAPI().isFileExists(osDetectionFilePath)) {
				}
				
				// Registered without depending on the file check, unlike upload-patches below.
				metaDataUtil.addOrUpdateCustomerMeta("OS-Detection",customerID);
				
				String uploadPatchesFilePath = metaDataUtil.getClientDataDir() + File.separator +"upload-patches.json";	
				if (ApiFactoryProvider.getFileAccessAPI().isFileExists(uploadPatchesFilePath)) {				
					metaDataUtil.addOrUpdateCustomerMeta("upload-patches",customerID);
				}
				// Called only after both possible entries above have been added for this customer
				// ID.
				metaDataUtil.generateCustomerMetaData(customerID);
		 }
		  }catch(Exception exe){
	        
	    	// The exception is logged with its stack trace and not rethrown, so the event
	    	// dispatcher sees a normal return.
	    	logger.log(Level.SEVERE, "Exception in listener customersAdded",exe);
	    } 
		
	}

	@Override
	public void customerUpdated(CustomerEvent customerEvent) {

	}

	@Override
	public void customerDeleted(CustomerEvent customerEvent) {
		
	}

	@Override
	public void firstCustomerAdded(CustomerEvent customerEvent) {
		
	}

}
