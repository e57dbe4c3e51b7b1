/*
 * Runs the follow-up work after app update policies are associated: first it recomputes approved
 * app version statuses for the affected resources, then it starts any-time distribution for the
 * same apps and resources. Both factory methods build a new listener on each call. The
 * two-argument factory picks a subclass for portal-purchased apps on platform 2.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.me.mdm.server.apps.appupdatepolicy.core.AnytimeAppUpdateHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppUpdatePolicyPostAssociationListener {
	protected Logger logger = Logger.getLogger("MDMProfileDistributionLog");
	
	
	public static AppUpdatePolicyPostAssociationListener getInstance() {
		return new AppUpdatePolicyPostAssociationListener();
	}
	/**
	 * A null platform or a null flag falls through to the base listener.
	 */
	public static AppUpdatePolicyPostAssociationListener getInstance(Integer platform,Boolean isPurchasedFromPortal) {
        // Platform 2 with portal-purchased apps uses the AFW listener
        if(platform!=null && platform.equals(2) && isPurchasedFromPortal!=null && isPurchasedFromPortal.equals(true)){
            return new AFWAppUpdatePolicyPostAssociationListener();
        }else{
            return new AppUpdatePolicyPostAssociationListener();
        }
    } 
	public void invokePostAppUpdatePolicyAssociationListener(Collection<Long> resourceIds, Collection<Long> appIds, int resType,Long customerId) {
		logger.log(Level.INFO,"Post app update policy association listener called for resources {0} apps {1} resourceType {2}",new Object[] {resourceIds,appIds,resType});
		try {
			// The status recompute runs first, with no platform or portal flag. If it throws, the
			// distribution step below is skipped and the exception is only logged.
			AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(resType, resourceIds, appIds);
			// The inputs are copied into new ArrayLists, so the handler gets lists whatever
			// collection type the caller passed.
			new AnytimeAppUpdateHandler().executeAnytimeDistribution(new ArrayList(appIds), customerId, new ArrayList(resourceIds));
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in invokePostAppUpdatePolicyAssociationListener", e);
		}
	}
	
		
	}
