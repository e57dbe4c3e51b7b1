/*
 * Reads, writes and deletes name/value rows in the two crawler parameter tables. Each public
 * method fixes the table and hands off to getParam, updateParam or deleteParam, which look rows up
 * by PARAM_NAME. Reads and deletes log their failures instead of throwing. DBSyncHandler also
 * calls the package-private helpers directly.
 */
package com.adventnet.sym.server.crawler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Name/value parameters of the patch-database crawler. Crawler parameters (PatchCrawlerParams) come
 * with the synced database and describe it; static crawler parameters (StaticCrawlerParams) are this
 * server's own bookkeeping of the sync: download times, failed files, versions.
 */
public class DBCrawlerSyncUtil {
    private static Logger logger = Logger.getLogger("CRSLogger");
    private static DBCrawlerSyncUtil dbCrawlerSyncUtil = null;

    /**
     * The shared instance is created lazily. Every other method is static, so callers need not
     * obtain it.
     */
    public static DBCrawlerSyncUtil getInstance() {
        if (dbCrawlerSyncUtil == null) {
            dbCrawlerSyncUtil = new DBCrawlerSyncUtil();
        }
        return dbCrawlerSyncUtil;
    }

    public static String getCrawlerParam(String paramName) {
        return getParam("PatchCrawlerParams", paramName);
    }

    public static void updateCrawlerParam(String paramName, String paramValue) {
        updateParam("PatchCrawlerParams", paramName, paramValue);
    }

    public static String getStaticCrawlerParam(String paramName) {
        return getParam("StaticCrawlerParams", paramName);
    }

    public static void updateStaticCrawlerParam(String paramName, String paramValue) {
        updateParam("StaticCrawlerParams", paramName, paramValue);
    }

    public static void deleteStaticCrawlerParam(String paramName) {
        deleteParam("StaticCrawlerParams", paramName);
    }

    /**
     * Returns the first matching row's PARAM_VALUE. It returns null both when no row matches and
     * when the lookup fails.
     */
    static String getParam(String tableName, String paramName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, QueryConstants.EQUAL);
            DataObject paramDO = DataAccess.get(tableName, criteria);
            if (!paramDO.isEmpty()) {
                return (String) paramDO.getFirstValue(tableName, "PARAM_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting " + tableName + " param " + paramName, e);
        }
        return null;
    }

    static void updateParam(String tableName, String paramName, String paramValue) {
        // No exception handling is added here; the table name selects which parameter table the
        // framework's SyMUtil.updateParameter writes.
        com.me.devicemanagement.framework.server.util.SyMUtil.updateParameter(tableName, paramName, paramValue);
    }

    static void deleteParam(String tableName, String paramName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, QueryConstants.EQUAL);
            // Deletes the rows with this PARAM_NAME. A failure is only logged, so callers cannot
            // tell whether a row was removed.
            DataAccess.delete(tableName, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting " + tableName + " param " + paramName, e);
        }
    }
}
