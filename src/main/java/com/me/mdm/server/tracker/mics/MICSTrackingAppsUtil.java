/*
 * Works out which kinds of apps sit in a given set of app collections and records one tracking
 * entry per kind found, for either silent installs or app catalog distribution. A single grouped
 * query joins each collection's apps to their package data and package group. It counts apps per
 * platform and package category through case expressions. The method then calls
 * MICSAppDistributionFeatureController.addTrackingData once for each nonzero count. The instance
 * is a lazily created shared object that holds no state of its own.
 */
package com.me.mdm.server.tracker.mics;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MICSTrackingAppsUtil {
    public static final Logger LOGGER  = Logger.getLogger(MICSTrackingAppsUtil.class.getName());
    /**
     * Shared instance, left null until getInstance first runs.
     */
    public static MICSTrackingAppsUtil micsTrackingAppsUtil = null;
    
    /**
     * Builds the instance on the first call and hands back that same object on every later call.
     */
    public static MICSTrackingAppsUtil getInstance() {
        if (micsTrackingAppsUtil == null) {
            micsTrackingAppsUtil = new MICSTrackingAppsUtil();
        }
        return micsTrackingAppsUtil;
    }
    
    /**
     * Records distribution tracking for the apps in the given collections, passing the caller's
     * status through unchanged; it returns nothing and logs any failure instead of throwing.
     */
    public void trackMICSDataForAppDistribution(List<Long> collectionIDList, boolean isSilentInstall, MICSAppDistributionFeatureController.DistributionStatus distributionStatus) {
        try {
            // An empty list skips the query entirely, so nothing is tracked.
            if(collectionIDList.size() > 0) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdAppToCollection"));
                Criteria collectionCriteria = new Criteria(Column.getColumn("MdAppToCollection", "COLLECTION_ID"),collectionIDList.toArray(),QueryConstants.IN);
                // Excludes the MDM iOS agent app itself from the iOS counts
                Criteria isNotIOSAgentCriteria = new Criteria(Column.getColumn("MdAppDetails", "IDENTIFIER"), "com.manageengine.mdm.iosagent", QueryConstants.NOT_EQUAL);
                // All three joins are inner joins, so an app lacking a package data row or a
                // package group row drops out of every count.
                Join commonAppsJoin = new Join("MdAppToCollection", "MdAppDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN);
                Join appToPackageJoin = new Join("MdAppDetails", "MdPackageToAppData", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN);
                Join packageToAppGroup = new Join("MdPackageToAppData", "MdPackageToAppGroup", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
                selectQuery.addJoin(commonAppsJoin);
                selectQuery.addJoin(appToPackageJoin);
                selectQuery.addJoin(packageToAppGroup);
                // The WHERE clause filters only on collection; platform and category tests live
                // inside the case expressions, so one query yields every count.
                selectQuery.setCriteria(collectionCriteria);

                // The PLATFORM_TYPE values 2, 1, 3 and 4 matched here are the same values passed
                // as the first addTrackingData argument for the matching counts below.
                Criteria isAndroidAppCriteria = new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL);
                Criteria isIOSAppCriteria = new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), 1, QueryConstants.EQUAL).and(isNotIOSAgentCriteria);
                Criteria isWindowsAppCriteria = new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), 3, QueryConstants.EQUAL);
                Criteria isChromeOSAppCriteria = new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), 4, QueryConstants.EQUAL);
                Criteria isEnterpriseAppCriteria = new Criteria(Column.getColumn("MdPackageToAppGroup", "PACKAGE_TYPE"), 2, QueryConstants.EQUAL);
                // This tests only IS_PURCHASED_FROM_PORTAL and ignores PACKAGE_TYPE, so a
                // purchased app with PACKAGE_TYPE 2 also meets the enterprise criteria and counts
                // under both.
                Criteria isAccountDrivenAppCriteria = new Criteria(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"), true, QueryConstants.EQUAL);
                // Store apps are package types 0 or 1 that were not purchased from the portal, so
                // an app never counts as both store and account-driven.
                Criteria isStoreLiveAppsCriteria = new Criteria(Column.getColumn("MdPackageToAppGroup", "PACKAGE_TYPE"), new int[]{0, 1}, QueryConstants.IN).and(new Criteria(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"), false, QueryConstants.EQUAL));
                // The MSI and non-MSI criteria use the same column and value with comparator codes
                // 12 and 13, and they route Windows enterprise apps into the MsiApp count or the
                // WindowsEnterpriseApp count.
                Criteria isMsiAppCriteria = new Criteria(Column.getColumn("MdPackageToAppData", "APP_FILE_LOC"), ".msi", 12);
                Criteria isNotMsiAppCriteria = new Criteria(Column.getColumn("MdPackageToAppData", "APP_FILE_LOC"), ".msi", 13);
                // Every tracking call below uses the same distribution type, chosen from the
                // caller's flag.
                MICSAppDistributionFeatureController.AppDistributionType distributionType = isSilentInstall ? MICSAppDistributionFeatureController.AppDistributionType.Silent_Distribution : MICSAppDistributionFeatureController.AppDistributionType.App_Catalog;

                // Each case expression yields APP_ID only for rows that meet its criteria, so
                // counting it gives the number of matching rows.
                CaseExpression androidEnterpriseAppID = new CaseExpression("AndroidEnterpriseApp");
                androidEnterpriseAppID.addWhen(isAndroidAppCriteria.and(isEnterpriseAppCriteria), "APP_ID");
                CaseExpression androidStoreAppID = new CaseExpression("AndroidStoreApp");
                androidStoreAppID.addWhen(isAndroidAppCriteria.and(isStoreLiveAppsCriteria), "APP_ID");
                CaseExpression androidAccountDrivenAppID = new CaseExpression("AndroidAccountApp");
                androidAccountDrivenAppID.addWhen(isAndroidAppCriteria.and(isAccountDrivenAppCriteria), "APP_ID");
                CaseExpression iosEnterpriseAppID = new CaseExpression("IOSEnterpriseApp");
                iosEnterpriseAppID.addWhen(isIOSAppCriteria.and(isEnterpriseAppCriteria), "APP_ID");
                CaseExpression iosStoreAppID = new CaseExpression("IOSStoreApp");
                iosStoreAppID.addWhen(isIOSAppCriteria.and(isStoreLiveAppsCriteria), "APP_ID");
                CaseExpression iosAccountDrivenAppID = new CaseExpression("IOSAccountApp");
                iosAccountDrivenAppID.addWhen(isIOSAppCriteria.and(isAccountDrivenAppCriteria), "APP_ID");
                CaseExpression windowsEnterpriseAppID = new CaseExpression("WindowsEnterpriseApp");
                windowsEnterpriseAppID.addWhen(isWindowsAppCriteria.and(isEnterpriseAppCriteria.and(isNotMsiAppCriteria)), "APP_ID");
                CaseExpression msiAppID = new CaseExpression("MSIApp");
                // Example: a Windows enterprise package whose APP_FILE_LOC meets the ".msi"
                // criteria adds to MsiApp and is left out of WindowsEnterpriseApp.
                msiAppID.addWhen(isWindowsAppCriteria.and(isEnterpriseAppCriteria).and(isMsiAppCriteria), "APP_ID");
                CaseExpression chromeOSStoreAppID = new CaseExpression("ChromeStoreApp");
                chromeOSStoreAppID.addWhen(isChromeOSAppCriteria.and(isStoreLiveAppsCriteria), "APP_ID");
                CaseExpression chromeOSCustomAppID = new CaseExpression("ChromeCustomApp");
                chromeOSCustomAppID.addWhen(isChromeOSAppCriteria.and(isEnterpriseAppCriteria), "APP_ID");
                // The third argument is the column alias read back through getValue, so each alias
                // here must match the key used below; the MSI alias is "MsiApp" even though its
                // case expression is named "MSIApp".
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(androidEnterpriseAppID, 4, "AndroidEnterpriseApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(androidStoreAppID, 4, "AndroidStoreApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(androidAccountDrivenAppID, 4, "AndroidAccountApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(iosEnterpriseAppID, 4, "IOSEnterpriseApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(iosStoreAppID, 4, "IOSStoreApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(iosAccountDrivenAppID, 4, "IOSAccountApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(windowsEnterpriseAppID, 4, "WindowsEnterpriseApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(msiAppID, 4, "MsiApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(chromeOSCustomAppID, 4, "ChromeCustomApp"));
                selectQuery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(chromeOSStoreAppID, 4, "ChromeStoreApp"));

                DMDataSetWrapper dm = DMDataSetWrapper.executeQuery(selectQuery);
                // Only the first result row is read, and if the query returns no row, nothing is
                // tracked.
                if (dm.next()) {
                    // Only whether a count is above zero matters. For example, five Android store
                    // apps and one Android enterprise app lead to exactly two calls, (2, 0, false,
                    // ...) and (2, 2, false, ...).
                    if((int)dm.getValue("AndroidEnterpriseApp") > 0) {
                        // The first three arguments mirror the criteria: platform type, package
                        // type (0 stands for the whole store group of types 0 and 1), and the
                        // portal-purchased flag.
                        MICSAppDistributionFeatureController.addTrackingData(2, 2, false, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("AndroidStoreApp") > 0) {
                        MICSAppDistributionFeatureController.addTrackingData(2, 0, false, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("AndroidAccountApp") > 0) {
                        // Account-driven apps are recorded with package type 0 and the purchased
                        // flag set to true.
                        MICSAppDistributionFeatureController.addTrackingData(2, 0, true, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("IOSEnterpriseApp") > 0) {
                        MICSAppDistributionFeatureController.addTrackingData(1, 2, false, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("IOSStoreApp") > 0) {
                        MICSAppDistributionFeatureController.addTrackingData(1, 0, false, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("IOSAccountApp") > 0) {
                        MICSAppDistributionFeatureController.addTrackingData(1, 0, true, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("WindowsEnterpriseApp") > 0) {
                        MICSAppDistributionFeatureController.addTrackingData(3, 2, false, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("MsiApp") > 0) {
                        // This is the only call that passes true as the last argument, which marks
                        // the MSI entry apart from the plain Windows enterprise entry with the
                        // same first five arguments.
                        MICSAppDistributionFeatureController.addTrackingData(3, 2, false, distributionType, distributionStatus, true);
                    }
                    if((int)dm.getValue("ChromeCustomApp") > 0) {
                        MICSAppDistributionFeatureController.addTrackingData(4, 2, false, distributionType, distributionStatus, false);
                    }
                    if((int)dm.getValue("ChromeStoreApp") > 0) {
                        MICSAppDistributionFeatureController.addTrackingData(4, 0, false, distributionType, distributionStatus, false);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a count value that cannot be cast to int, is only logged.
            // Tracking calls already made before the failure stay recorded, and the rest are
            // skipped.
            LOGGER.log(Level.SEVERE,"Exception occured in trackMICSDataForAppDistribution() ",ex);
        }
    }
}
