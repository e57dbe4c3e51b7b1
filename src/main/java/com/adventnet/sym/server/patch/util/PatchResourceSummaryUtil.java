/*
 * Key-value store for patch report settings, kept as PARAM_NAME/PARAM_VALUE rows in the
 * PatchReportDetails table and mirrored in an org-level cache map under
 * PATCH_REPORT_DETAILS_CACHE_NAME. Reads go through getPatchReportDetailsProps, which serves what
 * it can from the cache, loads the rest from the table and stores the merged map back in the
 * cache. The single-parameter addOrUpdatePatchReportDetails writes the row at once and then
 * updates the cache entry. The Properties overload only updates the cache and leaves the table to
 * cacheToDBWriteBack, which runs when the cached write-back timestamp is missing or at least a day
 * old. Failures are logged, never thrown, and readers then return null.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccess;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchResourceSummaryUtil {
    private static final String sourceClass = "PatchResourceSummaryUtil";
    private static final Logger logger = Logger.getLogger("PatchSummaryLogger");
    /**
     * Created lazily by getInstance. Every public method is static, so the instance only serves as
     * a call target.
     */
    private static PatchResourceSummaryUtil patchResourceSummaryUtil = null;

    private PatchResourceSummaryUtil() {

    }

    public static PatchResourceSummaryUtil getInstance() {
        if (patchResourceSummaryUtil == null) {
            patchResourceSummaryUtil = new PatchResourceSummaryUtil();
        }
        return patchResourceSummaryUtil;
    }

    /**
     * Writes straight to the table, then to the cache. If the persistence read fails, the catch
     * skips the cache update, so the cache keeps its old value.
     */
    public static void addOrUpdatePatchReportDetails(String paramName, Object paramValue) {
        String methodName = "addOrUpdatePatchReportDetails";
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchReportDetails"));
            selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_ID"));
            selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_NAME"));
            selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_VALUE"));
            // 0: equal
            selectQuery.setCriteria((new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"),paramName, QueryConstants.EQUAL)));
            // A null result skips both the write and the cache update.
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null) {
                // No row with this name yet: a new row is added, and the table assigns PARAM_ID.
                if (dataObject.isEmpty()) {
                    Row row = new Row("PatchReportDetails");
                    row.set("PARAM_NAME", paramName);
                    row.set("PARAM_VALUE", paramValue);
                    dataObject.addRow(row);
                    logger.log(Level.INFO, "Adding Patch Report Details Data :: ParamName: {0}, ParamValue: {1}", new Object[]{paramName, paramValue});
                } else {
                    // If several rows share the name, only the first is changed.
                    Row row = dataObject.getFirstRow("PatchReportDetails");
                    row.set("PARAM_VALUE", paramValue);
                    dataObject.updateRow(row);
                    logger.log(Level.INFO, "Updating Patch Report Details Data :: ParamName: {0}, ParamValue: {1}", new Object[]{paramName, paramValue});
                }
                // This is always true after an add or an update above.
                if (!dataObject.isEmpty()) {
                    DataAccess.update(dataObject);
                }
                // The value is stored as its String form: Boolean.TRUE is cached as "true".
                addOrUpdatePatchReportsCache(paramName, String.valueOf(paramValue));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in: PatchResourceSummaryUtil : addOrUpdatePatchReportDetails : " + e);
        }
    }

    /**
     * Reads through the cache-first lookup. If the name has no value in the cache or the table,
     * get returns null and toString throws. The catch then logs it, and the method returns null.
     */
    public static String getPatchReportDetails(String paramName) {
        String methodName = "getPatchReportDetails";
        try {
            String paramValue = getPatchReportDetailsProps(paramName).get(paramName).toString();
            logger.log(Level.INFO, "Fetching Patch Report Details Data From Cache :: ParamName: {0}, ParamValue: {1}",  new Object[]{paramName, paramValue});
            return paramValue;

        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in: PatchResourceSummaryUtil : " + methodName + " : ", e);
        }
        return null;
    }
    
    /**
     * Returns only the names that have a non-null value, or null if an error occurs. Example: for
     * A and B with the cache holding A="3" and not B, props gets A from the cache and only B is
     * queried from the table.
     */
    public static Properties getPatchReportDetailsProps(String ...params) {
        Properties props = new Properties();
        Set<String> paramTobeFetchedFromDB=new HashSet<>();
        String methodName = "getPatchReportDetails";
        try {
            // Holds every cached parameter as String to String.
            Map<String,String> reportCacheMap=CacheAccess.getMapImpl().OrgCache.key("PATCH_REPORT_DETAILS_CACHE_NAME").get();
            // An empty cached map is treated like a missing one, so every requested name is loaded
            // from the table.
            if(reportCacheMap!=null && !reportCacheMap.isEmpty()){
                for (String param : params) {
                    // A name cached with a null value is queried again rather than returned.
                    if(reportCacheMap.containsKey(param) && reportCacheMap.get(param)!=null){
                        props.put(param, reportCacheMap.get(param));
                    }else{
                        paramTobeFetchedFromDB.add(param);
                    }
                }
            }else{
                reportCacheMap=new HashMap<>();
                paramTobeFetchedFromDB.addAll(Arrays.asList(params));
            }
            logger.log(Level.INFO, "Fetching Patch Report Details Data From Cache :: Props:: {0}", new Object[]{props});
            if(!paramTobeFetchedFromDB.isEmpty()){
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchReportDetails"));
                selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_ID"));
                selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_NAME"));
                selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_VALUE"));
                // 8: in
                selectQuery.setCriteria(new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"),paramTobeFetchedFromDB.toArray(new String[0]), QueryConstants.IN));
                // Names with no row in the table get no entry in props or in the map.
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows("PatchReportDetails");
                    while(iterator.hasNext()) {
                        Row row=(Row) iterator.next();
                        String paramName = (String) row.get("PARAM_NAME");
                        String paramValue = (String) row.get("PARAM_VALUE");
                        // A null column value is kept out of props, because Properties rejects
                        // null values, but it is still recorded in the map.
                        if (paramValue != null) {
                            props.put(paramName, paramValue);
                        }
                        reportCacheMap.put(paramName, paramValue);
                    }
                    logger.log(Level.INFO, "Fetching Patch Report Details Data From DB :: Props:: {0}", new Object[]{props});
                }
            }
            // The whole map is stored again whenever a name was missed, even if the table returned
            // no rows.
            if(!paramTobeFetchedFromDB.isEmpty()){
                CacheAccess.getMapImpl().OrgCache.key("PATCH_REPORT_DETAILS_CACHE_NAME").set(reportCacheMap);
                logger.log(Level.INFO, "Saving missing Patch Report Details Params to cache  :: Props:: {0}", new Object[]{String.join(",", paramTobeFetchedFromDB)});
            }
            return props;
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in: PatchResourceSummaryUtil : " + methodName + " : ", e);
        }
        return null;
    }
    
    
    
    /**
     * Skips the cache and matches the name case-insensitively. It returns the first matching row's
     * value, or null when there is none or an error occurs.
     */
    public static String getPatchReportDetailsFromDB(String paramName) {
        String methodName = "getPatchReportDetails";
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchReportDetails"));
            selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_ID"));
            selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_VALUE"));
            // 0: equal, case-insensitive
            selectQuery.setCriteria((new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"),paramName, QueryConstants.EQUAL,false)));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("PatchReportDetails");
                if(iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    String data = (String) row.get("PARAM_VALUE");
                    logger.log(Level.INFO, "Fetching Patch Report Details Data From Cache :: ParamName: {0}, ParamValue: {1}", new Object[]{paramName, data});
                    return data;
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in: PatchResourceSummaryUtil : " + methodName + " : ", e);
        }
        return null;
    }

    
    /**
     * Merges the given params into the report details cache and writes the cache back to the DB at most once a day.
     * @param patchReportProps 
     */
    public static void addOrUpdatePatchReportDetails(Properties patchReportProps) {
        String methodName = "addOrUpdatePatchReportDetails::patchReportProps";
        try {
            // The existing cached map is merged into, not replaced, so parameters not in the
            // argument are kept.
            Map<String,String> reportCacheMap=CacheAccess.getMapImpl().OrgCache.key("PATCH_REPORT_DETAILS_CACHE_NAME").get();
            if(reportCacheMap==null){
                reportCacheMap=new HashMap<>();
            }
            // propertyNames also lists names that exist only in the Properties defaults. get does
            // not look at defaults, so such a name makes toString throw.
            for(Enumeration enumeration=patchReportProps.propertyNames();enumeration.hasMoreElements();){
                String paramName = enumeration.nextElement().toString();
                reportCacheMap.put(paramName, patchReportProps.get(paramName).toString());
            }
            // The cache is updated before any table write, so readers see the new values at once.
            CacheAccess.getMapImpl().OrgCache.key("PATCH_REPORT_DETAILS_CACHE_NAME").set(reportCacheMap);
            // The marker is compared in milliseconds against 86400000 (24 hours). Example: a
            // marker set one hour ago gives 3600000, so nothing is written. A missing marker, as
            // after a cache reset, forces the write-back.
            if(reportCacheMap.containsKey("LAST_PATCH_REPORT_DETAILS_CACHE_DB_WRITE_BACK") &&
                    (System.currentTimeMillis() - Long.parseLong(reportCacheMap.get("LAST_PATCH_REPORT_DETAILS_CACHE_DB_WRITE_BACK").toString())) < 86400000L
            ){//Do nothing
            }else{ //Push the cache to DB
                cacheToDBWriteBack();
                // The marker is stored only in the cache. It is not one of the five names that
                // cacheToDBWriteBack persists.
                addOrUpdatePatchReportsCache("LAST_PATCH_REPORT_DETAILS_CACHE_DB_WRITE_BACK", Long.toString(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in: PatchResourceSummaryUtil : addOrUpdatePatchReportDetails::patchReportProps : ", e);
        }
    }
    
    /**
     * Copies five fixed parameters from the cache, or the table where the cache lacks them, into
     * PatchReportDetails. Existing rows are updated and the rest are inserted. If the lookup
     * returns null, the NPE is logged by the catch.
     */
    public static void cacheToDBWriteBack(){
        String methodName = "cacheToDBWriteBack::patchReportProps";
        try {
                Properties patchReportProps = PatchResourceSummaryUtil.getInstance().getPatchReportDetailsProps(new String[]{"PatchSummaryInterval","noResourceSummarySchedulerExec","LastSummaryGenTime","checkAndUpdateApdCountData","fallBackResSummary"});
                // Only names that resolved to a value are written. Any parameter that has no value
                // stays absent from the table.
                Set<String> paramNameList = new HashSet(patchReportProps.stringPropertyNames());
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchReportDetails"));
                selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_ID"));
                selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_NAME"));
                selectQuery.addSelectColumn(new Column("PatchReportDetails", "PARAM_VALUE"));
                // 8: in
                selectQuery.setCriteria((new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"), paramNameList.toArray(new String[0]), QueryConstants.IN)));
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                Row patchReportRow;
                StringBuilder paramAddOrUpdateLog = new StringBuilder();
                if (dataObject != null) {
                    Iterator<Row> patchReportRows = dataObject.getRows("PatchReportDetails");
                    // The log text starts with an update label only when there are rows to update.
                    paramAddOrUpdateLog.append(patchReportRows.hasNext()?"Updating Params:: ":"");
                    while (patchReportRows.hasNext()) {
                        patchReportRow = patchReportRows.next();
                        // Each row is taken out of the set after its update, so the loop below
                        // inserts only the names that had no row.
                        patchReportRow.set("PARAM_VALUE", patchReportProps.get(patchReportRow.get("PARAM_NAME")));
                        paramNameList.remove((String)patchReportRow.get("PARAM_NAME"));
                        dataObject.updateRow(patchReportRow);
                        paramAddOrUpdateLog.append(" Param Name:: "+patchReportRow.get("PARAM_NAME")+" Param Value:: "+patchReportRow.get("PARAM_VALUE"));
                    }
                    paramAddOrUpdateLog.append(!paramNameList.isEmpty()?" ::Inserting Params:: ":"");
                    // Example: props holds all five names and rows exist for three of them, so
                    // three rows are updated and two are inserted in the same DataAccess.update
                    // call.
                    for (String paramName : paramNameList) {
                        patchReportRow = new Row("PatchReportDetails");
                        patchReportRow.set("PARAM_NAME", paramName);
                        patchReportRow.set("PARAM_VALUE",patchReportProps.get(paramName));
                        dataObject.addRow(patchReportRow);
                        paramAddOrUpdateLog.append(" Param Name:: "+paramName+" Param Value:: "+patchReportProps.get(paramName));
                    }
                    if (!dataObject.isEmpty()){
                        DataAccess.update(dataObject);
                        logger.log(Level.INFO, paramAddOrUpdateLog.toString());
                    }
                }
            } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in: PatchResourceSummaryUtil : cacheToDBWriteBack::patchReportProps : ", e);
        }
    }
    
    
    /**
     * Changes one cache entry without rewriting the whole map.
     */
    private static void addOrUpdatePatchReportsCache(String paramKey,String paramValue){
        try{
            CacheAccess.getMapImpl().OrgCache.key("PATCH_REPORT_DETAILS_CACHE_NAME").put(paramKey, paramValue);
        }catch(Exception e){
            // If the put fails, the key is dropped so that the next read falls back to the table
            // instead of using the old value.
            CacheAccess.getMapImpl().OrgCache.key("PATCH_REPORT_DETAILS_CACHE_NAME").removeCache(paramKey);
        }
    }
}
