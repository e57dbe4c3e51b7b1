/*
 * Downloads one Linux dependency package per call to startDownloadOfPatches and records the result
 * in PackageDownloadStatus. The method reads the PackageInfo row, keeps a file already in the
 * store, or fetches it through the Red Hat helper or from the agent-reported URL. A separate try
 * block then writes the status, so the status is stored even when the download step throws. The
 * Properties given to the constructor supply storeDir and forceDownload, and statusCopiedPackages
 * builds up across calls on the same instance.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Downloads the Linux dependency packages into the store folder (storeDir): Red Hat packages
 * (flavour 32) through the external download tool, the others from the URL the agents reported
 * (PackageInfoFromAgent). A package already in the store keeps its file unless forceDownload; its
 * status is copied (statusCopiedPackages). PackageDownloadStatus gets 222 (downloaded, as
 * PatchDownloadUtil.isPackageAlreadyDownloaded reads it) or 223 (failed).
 */
public class DependencyDownloadHelper {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private Properties props = null;
    /**
     * Each call adds to this set and nothing here clears it, so it covers every package this
     * instance found already present in the store.
     */
    public HashSet<Long> statusCopiedPackages = new HashSet<Long>();

    public DependencyDownloadHelper(Properties props) {
        this.props = props;
    }

    public void startDownloadOfPatches(Long packageId) {
        // The status starts as failed, so any path that ends without a zero download status,
        // including an exception, a missing URL or a null status, is stored as 223.
        int statusId = 223;
        try {
            DataObject packageDO = DataAccess.get("PackageInfo", new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageId, QueryConstants.EQUAL));
            // Returning here also skips the status write, so a package id without a PackageInfo
            // row gets no PackageDownloadStatus row.
            if (packageDO.isEmpty()) {
                logger.log(Level.WARNING, "No package {0} to download", packageId);
                return;
            }
            Row packageRow = packageDO.getFirstRow("PackageInfo");
            String packageName = (String) packageRow.get("PACKAGE_NAME");
            File storeFile = new File((String) props.get("storeDir"), packageName);
            // Creates the store folder, and any folders named inside packageName, before either
            // download path writes the file there.
            storeFile.getParentFile().mkdirs();
            // Only a Boolean true under forceDownload forces a new download; the String "true" or
            // a missing key leaves an existing file in place and counts it as downloaded.
            if (storeFile.exists() && !Boolean.TRUE.equals(props.get("forceDownload"))) {
                statusId = 222;
                statusCopiedPackages.add(packageId);
            } else {
                DownloadStatus downloadStatus;
                // Boolean test on an Integer 32: only an Integer FLAVOR_ID equal to 32 takes the
                // Red Hat path; any other flavour, or a value of another numeric type, uses the
                // agent URL.
                if (Integer.valueOf(32).equals(packageRow.get("FLAVOR_ID"))) {
                    Properties dloadProps = new Properties();
                    dloadProps.put("patchId", packageId);
                    dloadProps.put("isDependencyPatch", true);
                    dloadProps.put("fileName", packageName);
                    dloadProps.put("storeFilePath", storeFile.getAbsolutePath());
                    if (packageRow.get("CHECKSUM") != null) {
                        dloadProps.put("DBCheckSum", packageRow.get("CHECKSUM"));
                    }
                    downloadStatus = RedHatDownloadHelper.getInstance().startDownloadOfRedHatBinary(dloadProps);
                } else {
                    Object url = DataAccess.get("PackageInfoFromAgent", new Criteria(Column.getColumn("PackageInfoFromAgent", "PACKAGE_ID"), packageId, QueryConstants.EQUAL)).getFirstValue("PackageInfoFromAgent", "URL");
                    // When no URL is found, downloadStatus stays null and the package keeps the
                    // failed status 223.
                    downloadStatus = url == null ? null : DownloadManager.getInstance().downloadFile(url.toString(), storeFile.getAbsolutePath(), null);
                }
                // A download counts as done only when DownloadManager or the Red Hat helper
                // reports status 0.
                if (downloadStatus != null && downloadStatus.getStatus() == 0) {
                    statusId = 222;
                }
            }
            logger.log(Level.INFO, "Dependency package {0} ({1}): status {2}", new Object[]{packageId, packageName, statusId});
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while downloading dependency package " + packageId, e);
        }
        try {
            DataObject statusDO = DataAccess.get("PackageDownloadStatus", new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), packageId, QueryConstants.EQUAL));
            // An existing status row is updated in place and a new one is built only when none
            // exists, so each package keeps one status row across retries.
            Row statusRow = statusDO.isEmpty() ? new Row("PackageDownloadStatus") : statusDO.getFirstRow("PackageDownloadStatus");
            statusRow.set("PACKAGE_ID", packageId);
            statusRow.set("STATUS_ID", statusId);
            DBUtil.addOrUpdateRow(statusDO, statusRow);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while storing the download status of package " + packageId, e);
        }
    }
}
