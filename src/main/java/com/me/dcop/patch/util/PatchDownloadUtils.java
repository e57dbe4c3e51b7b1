/*
 * Acts on the patch store for the download service, both on disk and in the database tables.
 * Redownloads are not run here; they are passed to DCTaskExecutor as a task's properties.
 * Dependency package downloads run through one DependencyDownloadHelper per package. The delete
 * methods remove each file from disk through deleteFromStore first and then change or remove the
 * matching rows. getDependencyDir builds the Linux dependency paths from the storedir parameter
 * and the package's flavour.
 */
package com.me.dcop.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.DependencyDownloadHelper;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch store actions of the on-premise download service: downloading again or deleting the
 * dependency files of patches (DeploymentFileDetails, by FILE_ID), the Linux dependency packages
 * (PackageInfo, by PACKAGE_ID, kept under storedir/linux/<flavour>-dependencies) and downloaded
 * patches (PatchStoreLocation).
 */
public class PatchDownloadUtils {

    private static final Logger LOGGER = Logger.getLogger("PatchManagementLogger");
    private static PatchDownloadUtils instance = null;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get the same one.
     */
    public static synchronized PatchDownloadUtils getInstance() {
        if (instance == null) {
            instance = new PatchDownloadUtils();
        }
        return instance;
    }

    /** Downloads again (task operation 3) the patches the files belong to (PatchToDepFiles). */
    public void reDownloadFile(List<Long> fileList, String userName, Boolean forceDownload) throws Exception {
        // A LinkedHashSet keeps each patch once, in the order first seen: files 7 and 8 both
        // mapped to patch 100 give the single patch list [100].
        Set<Long> patches = new LinkedHashSet<>();
        Iterator rows = DataAccess.get("PatchToDepFiles", new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"), fileList.toArray(), QueryConstants.IN)).getRows("PatchToDepFiles");
        while (rows.hasNext()) {
            patches.add((Long) ((Row) rows.next()).get("PATCHID"));
        }
        // When no file maps to a patch, nothing is queued and the call returns quietly.
        if (patches.isEmpty()) {
            LOGGER.log(Level.INFO, "No patch has the files {0}", fileList);
            return;
        }
        Properties prop = new Properties();
        prop.put("operationType", "3");
        prop.put("downloadAgain", "true");
        prop.put("patches", new ArrayList<>(patches));
        // Properties rejects null values, so the optional force flag and user name are put only
        // when given.
        if (forceDownload != null) {
            prop.put("forceDownload", forceDownload);
        }
        if (userName != null) {
            prop.put("userName", userName);
        }
        new DCTaskExecutor().executeNow(prop);
    }

    /** Deletes the files from the store and marks them not downloaded; false when none is known. */
    public boolean deleteFile(List<Long> fileList) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("DeploymentFileDetails", "FILE_ID"), fileList.toArray(), QueryConstants.IN);
        DataObject fileDO = DataAccess.get("DeploymentFileDetails", criteria);
        // False when none of the ids has a DeploymentFileDetails row; nothing is deleted then.
        if (fileDO.isEmpty()) {
            return false;
        }
        Iterator rows = fileDO.getRows("DeploymentFileDetails");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // The file leaves the disk before its row is cleared; a row with no STORE_PATH just
            // skips the disk step.
            deleteFromStore((String) row.get("STORE_PATH"));
            row.set("STORE_PATH", null);
            row.set("WEBPATH", null);
            row.set("STATUS_ID", null);
            fileDO.updateRow(row);
        }
        // All changed rows are written in one update, then the FileStoreLocation rows of every
        // given id are removed.
        DataAccess.update(fileDO);
        DataAccess.delete(new Criteria(Column.getColumn("FileStoreLocation", "FILE_ID"), fileList.toArray(), QueryConstants.IN));
        return true;
    }

    /** Deletes the packages' files from their flavour's folder and their download status. */
    public void deleteDependencyFile(List<Long> packageList) throws Exception {
        Iterator rows = DataAccess.get("PackageInfo", new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageList.toArray(), QueryConstants.IN)).getRows("PackageInfo");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // The file sits in the flavour's dependency folder under the package name: package
            // name p.rpm in flavour folder D gives D, the platform separator, then p.rpm.
            deleteFromStore(getDependencyDir((Integer) row.get("FLAVOR_ID")) + File.separator + row.get("PACKAGE_NAME"));
        }
        // Status rows are removed for every given id, including ids with no PackageInfo row.
        DataAccess.delete(new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), packageList.toArray(), QueryConstants.IN));
    }

    /** Downloads the packages again now, or with no packages given the dependency packages of the patches. */
    public void downloadDependencyFile(List<Long> packageList, List<Long> patchList) throws Exception {
        List packages = packageList;
        // A given packageList wins, and the patches are used only when it is null. An empty
        // packageList ends the call below without looking at the patches.
        if (packages == null && patchList != null) {
            packages = PatchUtil.getInstance().downloadDependenciesForLinux(new ArrayList(patchList), false);
        }
        if (packages == null || packages.isEmpty()) {
            return;
        }
        Iterator rows = DataAccess.get("PackageInfo", new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packages.toArray(), QueryConstants.IN)).getRows("PackageInfo");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Properties props = new Properties();
            props.put("storeDir", getDependencyDir((Integer) row.get("FLAVOR_ID")));
            // Each package is downloaded with forceDownload set, into its own flavour's folder.
            props.put("forceDownload", Boolean.TRUE);
            new DependencyDownloadHelper(props).startDownloadOfPatches((Long) row.get("PACKAGE_ID"));
        }
    }

    /** Deletes the patches, every language, from the store (their files and PatchStoreLocation rows). */
    public void patchDelete(ArrayList patchList, String owner, Long customerID) throws Exception {
        // The same criteria selects the rows whose files are deleted and then deletes those rows,
        // so both steps cover the same patches; owner and customerID are only logged.
        Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchList.toArray(), QueryConstants.IN);
        Iterator rows = DataAccess.get("PatchStoreLocation", criteria).getRows("PatchStoreLocation");
        while (rows.hasNext()) {
            deleteFromStore((String) ((Row) rows.next()).get("STORE_PATH"));
        }
        DataAccess.delete(criteria);
        LOGGER.log(Level.INFO, "{0} deleted the patches {1} of customer {2} from the store", new Object[]{owner, patchList, customerID});
    }

    private String getDependencyDir(Integer flavorId) {
        // Joins storedir, linux and the flavour name with separators, and appends DEPENDENCIES
        // directly to the flavour name.
        return SyMUtil.getSyMParameter("storedir") + File.separator + "linux" + File.separator + PatchConstants.FLAVOR_NAMES.get(flavorId) + PatchConstants.DEPENDENCIES;
    }

    private void deleteFromStore(String path) {
        // A null path is skipped, and a failed delete, such as of a missing file, is ignored; only
        // a successful delete is logged.
        if (path != null && new File(path).delete()) {
            LOGGER.log(Level.INFO, "Deleted {0} from the patch store", path);
        }
    }
}
