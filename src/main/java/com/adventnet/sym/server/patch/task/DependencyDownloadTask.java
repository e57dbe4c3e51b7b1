/*
 * A scheduled task that downloads pending Linux dependency packages flavour by flavour. It then
 * refreshes patch versions, queues RedhatDependencyDownloadTask and regenerates the product XML
 * and global metadata. For each flavour, executeTask asks getYetToDownloadPackages for pending
 * package ids, optionally narrowed to one collection, and passes them to a
 * DependencyDownloadHelper built with that flavour's store directory and force flag. Patch
 * versions are updated from both the listed packages and the helper's statusCopiedPackages. The
 * whole run is skipped when DS direct download is enabled, and any exception ends it early.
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
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DependencyDownloadTask is used to download the dependency packages of each flavour which are yet to be downloaded.
 */
public class DependencyDownloadTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties taskProps) {
        try {
            // With DS direct download enabled, nothing is recorded or downloaded, not even the
            // start time.
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                return;
            }
            long startTime = System.currentTimeMillis();
            // The start time, in milliseconds, is saved before any download, so it marks the
            // beginning of this run.
            PatchUtil.getInstance().setPatchDBParam("LINUX_DEP_DOWNLOAD_STARTTIME", String.valueOf(startTime));
            logger.log(Level.INFO, "**********************Executing Dependency Download Task *************************");
            for (Map.Entry<Integer, String> flavor : PatchConstants.FLAVOR_NAMES.entrySet()) {
                int flavorID = flavor.getKey();

                // Flavour 32 is never processed here. Every other FLAVOR_NAMES entry is handled in
                // the map's iteration order.
                if (flavorID == 32) {
                    continue;
                }
                String flavorName = flavor.getValue();
                long collectionId = -1L;
                logger.log(Level.INFO, "**********************{0} Dependency Download Task started *************************", flavorName);
                // Without a collectionID the id stays -1, which getYetToDownloadPackages treats as
                // no collection filter. When present, the value must be a Long or the cast fails.
                if (taskProps.get("collectionID") != null) {
                    collectionId = (Long) taskProps.get("collectionID");
                }
                Object[] packageIDs = getYetToDownloadPackages(flavorID, collectionId);
                Properties props = new Properties();
                // Each flavour downloads into its own folder,
                // storedir/linux/<flavorName>-dependencies.
                String storeDir = SyMUtil.getSyMParameter("storedir") + File.separator + "linux" + File.separator + flavorName + "-dependencies";

                props.put("storeDir", storeDir);
                // forceDownload defaults to false and, like collectionID, must be the boxed type
                // when supplied.
                Boolean forceDownload = false;
                if (taskProps.get("forceDownload") != null) {
                    forceDownload = (Boolean) taskProps.get("forceDownload");
                }

                props.put("forceDownload", forceDownload); //No I18N
                DependencyDownloadHelper ddh = new DependencyDownloadHelper(props);
                // A null result means no pending packages or a failed query. In that case download
                // and version updates are skipped for this flavour.
                if (packageIDs != null) {
                    logger.log(Level.INFO, "DependencyDownloadTask : packageIDs: {0} FlavourId: {1}", new Object[] { packageIDs, flavorName });
                    for (int i = 0; i < packageIDs.length; i++) {
                        ddh.startDownloadOfPatches((Long) packageIDs[i]);
                    }
                    List packagesList = packageIDs == null ? Collections.emptyList() : Arrays.asList(packageIDs);
                    // Versions are first updated for the patches of every listed package, then
                    // again for the packages the helper recorded in statusCopiedPackages.
                    Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage(packagesList);
                    PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList);
                    updatePatchVersion(ddh.statusCopiedPackages);
                }
                logger.log(Level.INFO, "**********************{0} Dependency Download Task Ended *************************", flavorName);
            }
            // After all flavours finish, RedhatDependencyDownloadTask is queued asynchronously in
            // redhatDownloadPool with empty user properties, so this task does not wait for it.
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "RedhatDependencyDownloadTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "redhatDownloadPool");
            Properties userProps = new Properties();
            logger.log(Level.INFO, "RedhatDependencyDownloadTask called from DependencyDownloadTask");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.RedhatDependencyDownloadTask", taskInfoMap, userProps);

            // The product XML is regenerated with a null time argument, and the global metadata
            // after it.
            PatchHandler.getInstance().generateProductXML(null);
            com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().generateGlobalMetaData();
            
        } catch (Exception e) {
            // An exception in any flavour skips the remaining flavours, the Redhat hand-off, the
            // XML regeneration and the completion log line.
            logger.log(Level.SEVERE, "Exception occurred in DependencyDownloadTask, remaining steps skipped", e);
            return;
        }
        logger.log(Level.INFO, "**********************Executed Dependency Download Task *************************");
    }

    private void updatePatchVersion(HashSet<Long> statusCopiedPackages) {
        // Copies the helper's set into a list and updates the versions of the patches that belong
        // to those packages.
        List<Long> packageIDs = new ArrayList<>(statusCopiedPackages);
        Long[] patchesList = PatchUtil.getInstance().getPatchListForPackage(packageIDs);
        PatchHandler.getInstance().addOrUpdatePatchVersion(patchesList);
    }

    /**
     * Returns the distinct pending package ids of one flavour, or null when none are found.
     */
    public Object[] getYetToDownloadPackages(int flavorID, long collectionId) {
        ArrayList pacIDs = new ArrayList();
        try {
            DMDataSetWrapper dataWrapper = null;
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PackageInfo"));
            // The left join keeps packages that have no download status row yet.
            Join join = new Join("PackageInfo", "PackageDownloadStatus", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.LEFT_JOIN);
            sq.addJoin(join);
            if (collectionId != -1) {
                // With a collection, three inner joins keep only packages reached through a patch,
                // its InstallPatchConfig and a config data row in CfgDataToCollection.
                Join join1 = new Join("PackageInfo", "PatchToPackageRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, Join.INNER_JOIN);
                sq.addJoin(join1);
                Join join2 = new Join("PatchToPackageRel", "InstallPatchConfig", new String[] { "PATCH_ID" }, new String[] { "PATCH_ID" }, Join.INNER_JOIN);
                sq.addJoin(join2);
                Join join3 = new Join("InstallPatchConfig", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
                sq.addJoin(join3);
            }
            sq.addSelectColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"));
            // Status ids 222 and 223 are excluded from the result.
            Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), new Integer[] { 222, 223 }, QueryConstants.NOT_IN);//No I18N
            Criteria flavorCrit = new Criteria(Column.getColumn("PackageInfo", "FLAVOR_ID"), flavorID, QueryConstants.EQUAL);//No I18N;
            if (collectionId != -1) {
                Criteria collnCrit = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);//No I18N;
                // Only in the collection case is a null status, meaning no status row from the
                // left join, accepted as well. For example, with collection 5, a package with
                // status 222 is dropped, while one with no status row or another status is kept if
                // it links to collection 5.
                criteria = criteria.or(new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), null, QueryConstants.EQUAL));//No I18N
                sq.setCriteria(criteria.and(flavorCrit).and(collnCrit));
            } else {
                sq.setCriteria(criteria.and(flavorCrit));
            }

            // Grouping by PACKAGE_ID removes the duplicate rows that appear when a package links
            // to several patches or configurations.
            sq.addGroupByColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"));
            dataWrapper = DMDataSetWrapper.executeQuery(sq);
            while (dataWrapper.next()) {
                pacIDs.add((Long) dataWrapper.getValue("PACKAGE_ID"));
            }
        } catch (Exception e) {
            // On failure, the ids read so far are still returned, or null if none were read.
            logger.log(Level.SEVERE, "Exception occurred in getYetToDownloadPackages {0}", e);
        }
        if (pacIDs.size() > 0) {
            logger.log(Level.INFO, "Dependency Package Ids taken for Download {0} flavour {1}", new Object[] { pacIDs, flavorID });
            return pacIDs.toArray();
        } else {
            return null;
        }
    }
}
