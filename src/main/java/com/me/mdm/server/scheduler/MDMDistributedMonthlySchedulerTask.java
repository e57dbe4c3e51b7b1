/*
 * Monthly scheduled job that first deletes unused enrollment templates for the customer IDs read
 * from the database, then may purge data from resource-to-profile history and command history in
 * batches. Each purge runs only when its flag name is allowed for the user or enabled as a feature
 * parameter. The template cleanup sits in its own try block, so a failure there is logged and the
 * purges are still attempted.
 */
package com.me.mdm.server.scheduler;

import com.adventnet.sym.server.mdm.util.DeletionFrameworkByBatching;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MDMDistributedMonthlySchedulerTask implements SchedulerExecutionInterface
{
	private static final Logger mdmEnrollLogger = Logger.getLogger("MDMEnrollment");
	@Override
	public void executeTask(Properties taskInfo) {
		mdmEnrollLogger.log(Level.INFO,
				"[EnrollmentTemplateCleanupTask] enrollment template cleanup task begin.. ");
		// Catching here keeps a template cleanup failure from skipping the feature-gated purges
		// below.
		try {
			Long[] customerList = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
			new EnrollmentTemplateHandler().deleteUnusedEnrollmentTemplate(customerList);
		}
		catch (Exception e){
			mdmEnrollLogger.log(Level.SEVERE,
					"[EnrollmentTemplateCleanupTask] Exception in enrollment template cleanup task.. ", e);
		}
		mdmEnrollLogger.log(Level.INFO,
				"[EnrollmentTemplateCleanupTask] enrollment template cleanup task end.. ");

		// Either source can switch the purge on; both checks use the same flag name.
		if (MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("DeleteUnwantedResourceToProfileHistoryData")
		|| MDMFeatureParamsHandler.getInstance().isFeatureEnabled("DeleteUnwantedResourceToProfileHistoryData")) {
			mdmEnrollLogger.log(Level.INFO, "The delete unwanted resource to profile is enabled");
          //Calling the delete unwanted data in resource to profile history table..
          new DeletionFrameworkByBatching().deleteUnwandedDataOnResourceToProfileHistroy(new DeletionFrameworkByBatching.BatchAndTotalDeletecount());
       }
	   // This check is independent of the one above, so both, one or neither purge can run in one
	   // execution.
	   if (MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("DeleteUnwantedCommandHistoryData")
	   || MDMFeatureParamsHandler.getInstance().isFeatureEnabled("DeleteUnwantedCommandHistoryData")) {
		mdmEnrollLogger.log(Level.INFO, "The delete unwanted CommandHistory is enabled");
		   // Each purge gets its own new BatchAndTotalDeletecount instance rather than sharing one
		   // with the first purge.
		   new DeletionFrameworkByBatching().deleteUnwandedDataOnCommandHistory(new DeletionFrameworkByBatching.BatchAndTotalDeletecount());
	   }
	}
}
