/*
 * A scheduled task that runs a quick update sync only when AutoUpdateDBScheduler is enabled, no
 * database update is flagged as in progress and QuickUpdatesUtil allows it. The customer sync, the
 * "PatchResources" metadata stamp and metadata regeneration run only after the static sync returns
 * 0. A SyMException is printed, and the end-of-task log line still runs.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuickUpdatesTask implements SchedulerExecutionInterface{
	
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	
	@Override
	public void executeTask(Properties properties) {
		logger.log(Level.INFO,"**********************Executing Quick Update Task Started *************************");
		
		try {
			
			String syncstatus = DBCrawlerSyncUtil.getStaticCrawlerParam("dbupdate_inprogress");
			boolean isDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler");
			
			// A null flag or "false" lets the sync run; any other value, such as "true", skips it.
			if (!isDisabled && (syncstatus == null || (syncstatus != null && syncstatus.equals("false"))) && QuickUpdatesUtil.allowQuickUpdates()){
				QuickUpdatesUtil quickUpdatesUtil = new QuickUpdatesUtil();
				int executionStatus = quickUpdatesUtil.staticAVSync(true);
				
				logger.log(Level.INFO,"Execution status of quick update task == " + executionStatus);
				
				if ( executionStatus == 0 ){
					quickUpdatesUtil.customerAVSync();			
					// Epoch milliseconds are turned into whole seconds, for example 1234567 ms
					// gives 1234.
					Long startTime = new Long(System.currentTimeMillis() / 1000L);
		            
					String mdParamName = "PatchResources";//No I18N
		            String mdParamValue = startTime.toString();
					
		            DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
					dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
					dcmetautil.generateMetaData();    
   	             
				}
			}
		} catch (SyMException e) {
			e.printStackTrace();
		}
		
		logger.log(Level.INFO,"**********************Executing Quick Update Task Ended *************************");
	}
}
