/*
 * A scheduled task that downloads dependency packages into storedir/linux/redhat-dependencies. It
 * takes package ids from the "redhatPackagesList" task property or, if that is absent, from a
 * query for flavor 32 packages not yet downloaded. Each package goes through one
 * DependencyDownloadHelper. Patch versions are then updated for the requested packages and for
 * those the helper records in statusCopiedPackages. Product XML and global metadata are
 * regenerated last. Any exception is printed, and the closing log line still runs.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.DependencyDownloadHelper;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedhatDependencyDownloadTask implements  SchedulerExecutionInterface {
	
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	
	@Override public void executeTask(Properties taskProps) {
		try {
			long threadID = Thread.currentThread().getId();
			ThreadInfo threadInfo = ManagementFactory.getThreadMXBean().getThreadInfo(threadID);
			logger.log(Level.INFO, "RedhatDependencyDownloadTask : Thread Starts : "+threadInfo.getThreadName());
			long startTime = System.currentTimeMillis();
			// The start time is stored before any list is chosen, so it is recorded even when
			// nothing is downloaded.
			PatchUtil.getInstance().setPatchDBParam("REDHAT_DEP_DOWNLOAD_STARTTIME", String.valueOf(startTime));
			ArrayList redhatPackagesList = new ArrayList();
			if(taskProps.get("redhatPackagesList") != null) {
				redhatPackagesList = (ArrayList)(taskProps.get("redhatPackagesList"));
			}
			else {
				// Returns null when no package qualifies, which skips every later step, including
				// XML and metadata regeneration.
				redhatPackagesList = getYetToDownloadPackages(32);
			}
			if(redhatPackagesList != null) {
				// For example, a storedir of "/store" on a system that uses "/" gives
				// "/store/linux/redhat-dependencies".
				String storeDir = SyMUtil.getSyMParameter("storedir")+File.separator+"linux"+File.separator+"redhat-dependencies";
				Properties props = new Properties();
				props.put("storeDir",storeDir);
				boolean forceDownload = false;
				if(taskProps.get("forceDownload") != null) {
					// The cast unboxes, so the property must hold a Boolean; without it, the
					// default is false.
					forceDownload = (boolean)(taskProps.get("forceDownload"));
				}
				props.put("forceDownload", forceDownload);
				DependencyDownloadHelper ddh = new DependencyDownloadHelper(props);
				if (redhatPackagesList != null) {
					logger.log(Level.INFO, "RedhatDependencyDownloadTask : Patches List : "+redhatPackagesList);
					for(int i=0; i<redhatPackagesList.size(); i++) {
						// Each element is cast to Long, so a list passed in through the task
						// properties must hold Long package ids.
						ddh.startDownloadOfPatches((Long) redhatPackagesList.get(i));
					}
					Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage(redhatPackagesList);
					PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList);
				}
				// statusCopiedPackages is read after all downloads, so it reflects what this
				// helper recorded during this run.
				updatePatchVersion(ddh.statusCopiedPackages);
				PatchHandler.getInstance().generateProductXML(null);
				DCMetaDataUtil.getInstance().generateGlobalMetaData();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		logger.log(Level.INFO,"Executed Dependency Download Task");
	}
	
	private void updatePatchVersion(HashSet<Long> statusCopiedPackages) {
		// The set is copied into a list because getPatchListForPackage is called with a list.
		List<Long> packageIDs = new ArrayList<>(statusCopiedPackages);
		Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage(packageIDs);
		PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList);
	}
	
	/**
	 * Returns the package ids of the given flavor that have no download status or a status other
	 * than 222 or 223; it returns null, not an empty list, when none are found or the query fails
	 * before any row is read.
	 */
	public ArrayList getYetToDownloadPackages(int flavorID) {
		ArrayList pacIDs = new ArrayList();
		try {
			DMDataSetWrapper dataWrapper = null;
			SelectQuery sq = new SelectQueryImpl(Table.getTable("PackageInfo")); 
	        // A left join keeps packages that have no status row; their STATUS_ID reads as NULL.
	        Join join = new Join("PackageInfo", "PackageDownloadStatus", new String[] { "PACKAGE_ID" },
	                new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN); 
	      //Condition to get the yet to be downloaded records
	        sq.addJoin(join);
	        sq.addSelectColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"));
	        Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), new Integer[] {222,223}, QueryConstants.NOT_IN);
	        // SQL NOT IN never matches NULL, so this explicit null check is what includes packages
	        // that were never attempted.
	        criteria = criteria.or(new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), null, QueryConstants.EQUAL));
	        Criteria flavorCrit = new Criteria(Column.getColumn("PackageInfo", "FLAVOR_ID"), Integer.valueOf(flavorID), QueryConstants.EQUAL);
	        sq.setCriteria(criteria.and(flavorCrit));
			dataWrapper = DMDataSetWrapper.executeQuery(sq);
			while(dataWrapper.next()) {
				pacIDs.add(dataWrapper.getValue("PACKAGE_ID"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred in getYetToDownloadPackages - REDHAT {0}", e);
		}
		if(pacIDs.size() > 0) {
			logger.log(Level.INFO, "Dependency Package Ids taken for Download {0} flavour {1}",new Object[] {pacIDs, flavorID});
			return pacIDs;
		}
		return null;
	}
}
