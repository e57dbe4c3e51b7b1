/*
 * Builds the data for a security news email alert and writes it to an XML file. createEmailAlertDO
 * asks getLatestDBData for SecurityFeed rows for the current product code that were updated after
 * both the stored feed cutoff and the last sent update time, or for the one row named by a FeedId
 * in the JSON input. It then adds product name and server URL rows to PatchReportDetails and sets
 * the subject from a feed description. generateXMLDataFile writes the resulting DataObject as XML
 * to the given path. The static lastModifiedTime is shared by every instance.
 */
package com.adventnet.sym.server.patch.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertMetaData;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityFeedEmailAlerts extends DCEMailAlertData
{

    DCEMailAlertMetaData mAlertMetaData = new DCEMailAlertMetaData();
    private static java.util.logging.Logger logger = Logger.getLogger("emailalerts");
    /**
     * Read when the class loads, and read again while it is unset, so a time kept after the class
     * loaded is seen. Once set it stays the cutoff; the newest news sent
     * (sec_feed_last_updated_time) keeps news from being sent again.
     */
    public static String lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("feed_last_modified_time");

    @Override
    public DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject)
    {
        try
        {
            if(lastModifiedTime == null)
            {
                lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("feed_last_modified_time");
            }
            String product = ProductUrlLoader.getInstance().getValue("productcode");
            String schedulerName = "SecurityFeedScheduler";
            // With no cutoff stored, no query runs, no subject is set and the caller's dataObject
            // is returned unchanged.
            if(lastModifiedTime != null)
            {
                // The caller's dataObject is replaced by the query result, so the rows added below
                // go into the fresh result.
                dataObject = getLatestDBData(jsonObj,product);

                String productName = LicenseProvider.getInstance().getProductName();
                Row prodNameRow = new Row("PatchReportDetails");
                prodNameRow.set("PARAM_NAME", "Product Name");
                prodNameRow.set("PARAM_VALUE", productName); 
                Row serverURLRow = new Row("PatchReportDetails");
                serverURLRow.set("PARAM_NAME", "Server URL");
                serverURLRow.set("PARAM_VALUE", ApiFactoryProvider.getUtilAccessAPI().getServerURL());
                dataObject.addRow(prodNameRow);
                dataObject.addRow(serverURLRow);
                // The subject uses the description of a single SecurityFeed row, so when several
                // new feeds are found only one description appears in it.
                Row descRow = dataObject.getRow("SecurityFeed");
                // The two detail rows were just added, so isEmpty is false here and the
                // SecurityFeed row count alone decides whether a subject is set.
                if(!dataObject.isEmpty() && dataObject.size("SecurityFeed")>0)
                {
                    String emailSubject = "Security News: " + descRow.get("DESCRIPTION"); 
                    jsonObj.put("Subject",emailSubject);
                }
                else
                {
                    // No Subject is put in the JSON, but the DataObject holding the two detail
                    // rows is still returned.
                    logger.info("No new security news to be notified");
                }
            }
        }
        catch (Exception exp)
        {
            // A query error, bad stored time or other failure is only printed, and dataObject is
            // returned in whatever state it had reached.
            exp.printStackTrace();
        }
        return dataObject;
    }

    @Override
    public boolean generateXMLDataFile(String fileName, DataObject dataObject)
    {
        boolean generated = false;
        try
        {
            // A null dataObject writes nothing and returns false.
            if (dataObject != null)
            {

                File file = new File(fileName);

                // Missing parent directories are created first so the converter can write the
                // file. Any exception leaves generated false.
                if (!file.getParentFile().exists())
                {
                    file.getParentFile().mkdirs();
                }
                Do2XmlConverter.transform(dataObject, fileName, true);
                generated = true;
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }

        return generated;
    }

    public DataObject getLatestDBData(JSONObject jsonObj, String product) throws DataAccessException, JSONException
    {
        String sourceMethod = "getLatestDBData";
        DataObject dataObject = null;
        // -1 stands for no recorded last sent time, and the maxTime > 0 check below then leaves
        // that bound out. A stored zero is treated the same way.
        long maxTime = -1;
        if(lastModifiedTime == null)
        {
            lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("feed_last_modified_time");
        }
        if((DBCrawlerSyncUtil.getStaticCrawlerParam("sec_feed_last_updated_time")) != null)
        {
            // A stored value that is not a number throws NumberFormatException to the caller.
            maxTime = Long.parseLong(DBCrawlerSyncUtil.getStaticCrawlerParam("sec_feed_last_updated_time"));
        }

            SelectQuery secQuery = new SelectQueryImpl(Table.getTable("SecurityFeed"));
            secQuery.addSelectColumn(Column.getColumn("SecurityFeed", "FEED_ID"));
			secQuery.addSelectColumn(Column.getColumn("SecurityFeed", "DESCRIPTION"));
			secQuery.addSelectColumn(Column.getColumn("SecurityFeed", "UPDATED_TIME")); 
			secQuery.addSelectColumn(Column.getColumn("SecurityFeed", "LINK")); 
			secQuery.addSelectColumn(Column.getColumn("SecurityFeed", "PUBLISHED_TIME")); 
			secQuery.addSelectColumn(Column.getColumn("SecurityFeed", "SEVERITY")); 
			secQuery.addSelectColumn(Column.getColumn("SecurityFeed", "PRODUCT")); 
            // The stored cutoff is an HTTP-style date string. It is parsed with this pattern into
            // milliseconds so it can be compared with UPDATED_TIME.
            Long lastModTime = DateTime.dateInLong(lastModifiedTime, "EEE, dd MMM yyyy HH:mm:ss z");
            // The comparison is strict, so a feed whose UPDATED_TIME equals the cutoff is not
            // returned.
            Criteria newFeedCriteria = new Criteria(Column.getColumn("SecurityFeed", "UPDATED_TIME"), lastModTime, QueryConstants.GREATER_THAN);
            Criteria productCriteria = new Criteria(Column.getColumn("SecurityFeed", "PRODUCT"), product, QueryConstants.EQUAL);
            secQuery.setCriteria(newFeedCriteria.and(productCriteria));
            if(maxTime > 0)
            {
                Criteria maxTimeCriteria = new Criteria(Column.getColumn("SecurityFeed", "UPDATED_TIME"), maxTime, QueryConstants.GREATER_THAN);
                // The criteria are set again with both time bounds, so the later bound decides.
                // For example, with a cutoff of 1000 and maxTime of 1500, only rows with
                // UPDATED_TIME above 1500 are returned.
                secQuery.setCriteria(newFeedCriteria.and(productCriteria).and(maxTimeCriteria));
            }
            // A specific feed id overrides the time-based criteria
            if(jsonObj != null && jsonObj.has("FeedId") && !jsonObj.isNull("FeedId"))
            {
                // The product filter still applies. The id is compared as text, so a numeric
                // FeedId of 42 is matched as "42".
                Criteria feedIdCriteria = new Criteria(Column.getColumn("SecurityFeed", "FEED_ID"), (jsonObj.get("FeedId")).toString(), QueryConstants.EQUAL);
                secQuery.setCriteria(feedIdCriteria.and(productCriteria));
            }
            dataObject = SyMUtil.getPersistence().get(secQuery);
           
        if (dataObject != null && !dataObject.isEmpty())
        {
            // PUBLISHED_TIME is rewritten from milliseconds into Date text, so the generated XML
            // shows a readable time.
            changeLongToDate(dataObject, "SecurityFeed", "PUBLISHED_TIME");
            logger.info("Obtained applicable security news feeds");
        }
        else
        {
            logger.info("No new security news feeds");
        }
        return dataObject;
    }

    private void changeLongToDate(DataObject dataObject, String tableName, String convcolumnName) throws DataAccessException
    {
        Iterator rowIterator = dataObject.getRows(tableName);
        while (rowIterator.hasNext())
        {
            Row row = (Row) rowIterator.next();
            List columnNames = row.getColumns();
            Iterator columnIterator = columnNames.iterator();
            String dloadTime = "--";
            while (columnIterator.hasNext())
            {
                String columnName = (String) columnIterator.next();
                // Every column name of the row is checked, and only the column named by
                // convcolumnName is rewritten.
                if (columnName.equals(convcolumnName))
                {
                    Long columnContent = (Long) row.get(columnName);
                    dloadTime = (new Date(columnContent)).toString();
                    // A zero timestamp is left as the number 0 and is not turned into epoch date
                    // text.
                    if (columnContent != 0)
                    {
                        row.set(columnName, dloadTime);
                    }
                }
            }
        }
    }
}
