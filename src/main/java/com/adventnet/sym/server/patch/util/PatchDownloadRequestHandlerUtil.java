package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decides whether a feature file of the repository (os-detection-gz, upload-patches, phantom-js,
 * headless-chrome, chrome-package ...) has to be downloaded again. The synced crawler parameters
 * carry the latest version of each feature; the static crawler parameters keep the version this
 * server has, both under the name getVersionNameForFeature gives.
 */
public class PatchDownloadRequestHandlerUtil {
    private static Logger logger = Logger.getLogger("CRSLogger");

    public static String getVersionNameForFeature(String featureName) {
        return featureName + "_version";
    }

    public static boolean checkIfFileDownloadRequired(String featureName) {
        String versionName = getVersionNameForFeature(featureName);
        String latestVersion = DBCrawlerSyncUtil.getCrawlerParam(versionName);
        String serverVersion = DBCrawlerSyncUtil.getStaticCrawlerParam(versionName);
        boolean isRequired = latestVersion == null || !latestVersion.equals(serverVersion);
        logger.log(Level.INFO, featureName + " latest version " + latestVersion + " server version " + serverVersion + " download required " + isRequired);
        return isRequired;
    }

    public static void updateVersionInServer(String featureName) {
        String versionName = getVersionNameForFeature(featureName);
        String latestVersion = DBCrawlerSyncUtil.getCrawlerParam(versionName);
        if (latestVersion != null) {
            DBCrawlerSyncUtil.updateStaticCrawlerParam(versionName, latestVersion);
        }
    }
}
