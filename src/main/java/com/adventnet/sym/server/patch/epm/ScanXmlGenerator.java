/*
 * Builds the patch scan and download resource files from database queries and writes them under
 * the client-data patch-resources tree, gzipping or archiving some of them. Generator methods
 * write XML first. Archive methods then pack those files, either with an external 7za process or
 * with an in-process zip writer. Registration methods map a file name to a data key, status and
 * replication order, then publish it into global metadata. LocalPatchCrawlerMetaData,
 * LocalPMProductLastUpdated and PatchScanData carry version timestamps in seconds between runs.
 * Platform 1 selects the windows folders and 3 the linux flavor folders, while 2, and in several
 * methods any value other than 1, selects mac.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.ScanUtil;
import com.adventnet.sym.server.util.ZipCreator;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.zoho.security.validator.zip.ZSecZipSanitizer;
import com.zoho.security.validator.zip.ZipSanitizerRule;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScanXmlGenerator {

    /**
     * General progress and failures go to this logger. The 7za command output and the decision to
     * fall back to in-process zipping go to actionLogger below.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");

    /**
     * new Integer(1) always creates a fresh object, unlike Integer.valueOf, which may hand out a
     * shared cached instance, so no other code can hold this monitor by accident. Because the
     * field is static, every instance of the class serializes on it in createDownloadDataZip, and
     * only one download archive is built at a time.
     */
    private static final Integer SUMMARY_GEN_LOCK = new Integer(1);

    /**
     * Passed to SyMLogger.error as the source class when vulnerable or compliance registration
     * fails.
     */
    static String sourceClass="ScanXmlGenerator";

    /**
     * Writes patchresource.xml and applications.xml for one platform and gzips both for windows.
     * It records the patchresource and application metadata keys in LocalPatchCrawlerMetaData and
     * stamps the PatchResources meta param. Failures while writing either XML are logged and do
     * not stop the rest. Directory and metadata failures are printed and rethrown.
     */
    public static void generatePatchResources(final Integer platform) throws Exception {
        final DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
        // Makes sure the top-level patch-resources folder exists before the variable is switched
        // to the deeper platform-specific scan folder.
        String patchResFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources";
        if (!ApiFactory.getFileAccessAPI().isFileExists(patchResFolder)) {
            ApiFactory.getFileAccessAPI().createDirectory(patchResFolder);
        }
        String patchmetakey;
        String productmetakey;
        // Platform 1 uses windows/scan/win-os with the keys patchresource and applicationdetails.
        // Every other value, including 3, uses mac/scan with the mac keys. Each key is both the
        // XML root name given to Do2XmlConverter and the crawler metadata key recorded after the
        // file is written.
        if (platform.intValue() == 1) {
        	patchResFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan"+ File.separator + "win-os";
        	patchmetakey = "patchresource";
            productmetakey = "applicationdetails";
        } else {
            patchResFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "mac"
                             + File.separator + "scan";
            patchmetakey = "macpatchresource";
            productmetakey = "macapplicationdetails";
        }
        final String patchResFileName = patchResFolder + File.separator + "patchresource.xml";
        final String windowsappFileName = patchResFolder + File.separator + "applications.xml";
        if (!ApiFactory.getFileAccessAPI().isFileExists(patchResFolder)) {
            ApiFactory.getFileAccessAPI().createDirectory(patchResFolder);
        }
        try {
            DataObject dataObject = null;
            DataObject appCheckDO = null;
            DataObject productCheckDO = null;
            DataObject nonSupportedProductsDO = null;
            DataObject officeDO = null;
            final Properties metaDataProps=new Properties();
            com.adventnet.sym.server.patch.util.PatchUtil patchUtil = com.adventnet.sym.server.patch.util.PatchUtil.getInstance();

            DataObject osDO = EPMDataProvider.getInstance().getOSLanguagesDO();

            // Every source below follows the same accumulation rule. The first non-null DataObject
            // becomes the base, and each later non-null one is merged into it, so a null source is
            // skipped without losing what came before.
            if(osDO!=null) {
                dataObject = osDO;
            }

            if (platform.intValue() == 1) {

                DataObject offEditionDO = EPMDataProvider.getInstance().getOfficeEditionTypeDO();

                if(dataObject!=null && offEditionDO!=null) {
                    dataObject.merge(offEditionDO);
                } else if(dataObject==null && offEditionDO!=null) {
                    dataObject = offEditionDO;
                }

                // The office checks are merged only when a base already exists. If both the
                // OS-language and office-edition objects were null, these checks are not written
                // at all.
                DataObject officecheckDO = patchUtil.getOfficeSoftwareChecks();

                if (dataObject!=null && officecheckDO != null) {
                    logger.log(Level.INFO, "Merging office edition checks to patchresource dataobject");
                    dataObject.merge(officecheckDO);
                }
            }

            OutputStream os = null;

            // This inner try logs and swallows any failure while building or writing
            // patchresource.xml. applications.xml is still generated and the crawler version is
            // still updated afterwards.
            try {
                DataObject patchresDO = new EPMScanUtil().getPatchResourceCheckDO(platform);
                
                if(dataObject!=null && patchresDO!=null) {
                    dataObject.merge(patchresDO);
                } else if(dataObject==null && patchresDO!=null) {
                    dataObject = patchresDO;
                }


                // When every source was null, no file is written, but the crawler metadata and the
                // PatchResources timestamp below are still refreshed.
                if (dataObject != null) {
                    String fileName = new File(patchResFileName).getName();
                    os = ApiFactory.getFileAccessAPI().writeFile(patchResFileName);

                    Do2XmlConverter.transform(dataObject, os, patchmetakey);
                    if (os != null) {
                        // Only the windows output is gzipped. The stream is closed first so that
                        // compression reads the complete XML. The mac file stays plain, and its
                        // stream is closed in the finally block.
                        if(patchmetakey.equals("patchresource")) {
                            os.close();
                            DCMetaDataUtil.getInstance().generateCompressedFile(patchResFileName, true);
                        }
                    }
                    logger.log(Level.INFO, "*********************Completed Generating {0} ***************************",fileName);

                }

            }catch(final Exception ex){
                logger.log(Level.WARNING,"Exception while converting DO to XML",ex);

            }finally{
                if(os != null){
                    os.close();
                }
            }
            // Runs whether or not the XML was written. It sets the version for patchmetakey to the
            // current time in seconds. The meta param receives the same kind of value, for example
            // 1700000000123 ms becomes "1700000000".
            addOrUpdateLocalPatchCrawlerMetaData(patchmetakey);
            final Long startTime=new Long(System.currentTimeMillis()/1000);
            String mdParamName="PatchResources";
            String mdParamValue=startTime.toString();
            dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);
            // Cleared so that the finally block of the second section closes only a stream opened
            // there, not the patchresource stream again.
            os = null;

            try {
                // Application data starts from the getMSSoftwareCheckDO checks on windows only.
                // Product checks, unsupported products and office data are then added with the
                // same first-non-null-becomes-base pattern.
                if (platform.intValue() == 1) {
                    appCheckDO = new EPMScanUtil().getMSSoftwareCheckDO();
                }

                productCheckDO = new EPMScanUtil().getProductCheckDO(platform);

                if(appCheckDO!=null) {
                    appCheckDO.merge(productCheckDO);
                } else {
                    appCheckDO = productCheckDO;
                }

                nonSupportedProductsDO = new EPMScanUtil().getNotSupportedProductsDO();

                if(appCheckDO!=null && nonSupportedProductsDO!=null) {
                    appCheckDO.merge(nonSupportedProductsDO);
                } else if(nonSupportedProductsDO!=null) {
                    appCheckDO = nonSupportedProductsDO;
                }

                officeDO = new EPMScanUtil().getOfficeDO();

                // Office data is merged only when it actually has rows.
                if(officeDO!=null && !officeDO.isEmpty()) {
                    appCheckDO.merge(officeDO);
                }

                final String fileName = new File(windowsappFileName).getName();
                if (appCheckDO != null) {
                    os = ApiFactory.getFileAccessAPI().writeFile(windowsappFileName);
                    Do2XmlConverter.transform(appCheckDO, os, productmetakey);
                    // As above, only the windows applications file is closed early and gzipped.
                    if(productmetakey.equals("applicationdetails")) {
                        os.close();
                        DCMetaDataUtil.getInstance().generateCompressedFile(windowsappFileName, true);
                    }
                }

          }catch(final Exception ex){
            logger.log(Level.WARNING,"Exception while converting DO to XML",ex);

          }finally{
              if(os != null){
                  os.close();
              }
          }
            addOrUpdateLocalPatchCrawlerMetaData(productmetakey);
            logger.log(Level.INFO, "*********************Completed Generating windows-applications.xml ***************************");
        }catch (final Exception e) {
                e.printStackTrace();
                throw e;
            }
}


    /**
     * Registers an already-built patch resource file in global metadata. props must hold
     * "platform", a decimal integer string, and "fileName". A missing or non-numeric platform
     * raises NumberFormatException, which is rethrown. Optional checksum, checksum type and
     * external URL entries are copied through. After registering, the method marks the
     * patchresource crawler version, regenerates global metadata when a customer context allows,
     * and stamps PatchResources.
     */
    public static void generateLocalPatchResources(final HashMap<String,String> props) throws Exception{

        final DCMetaDataUtil dcmetautil=DCMetaDataUtil.getInstance();
        try{
            final Properties metaDataProps=new Properties();
            // "unknown" is a sentinel: if no branch below sets a key, nothing is registered.
            // Otherwise status 0, order 2 and path client-data/patch-resources apply unless a
            // branch overrides them.
            String patchresourceKey = "unknown";
            int dataStatus = 0;
            int orderOfReplication = 2;
            final String mdParamName="PatchResources";
            final String localCrawlerMetaKey="patchresource";
            String dataFilePath="client-data/patch-resources";

            final String platformStr = props.get("platform");
            final Integer platform = Integer.valueOf(platformStr);
            final String fileName = props.get("fileName");

            final List<String> scanDataFileNames = new ArrayList<>();
            final List<String> scanDataXMLFileNames = new ArrayList<>();
            final List<String> scanDataGZFileNames = new ArrayList<>();

            // For each flavor in FLAVOR_NAMES, three file names are added to recognize linux
            // uploads. A flavor named "f" yields "f-patch-scan-data.zip",
            // "f-patch-scan-data-gunzip.zip" and "f-patch-scan-data.xml.gz".
            for (final Map.Entry<Integer, String> entry : PatchConstants.FLAVOR_NAMES.entrySet()) {
                final String flavorName = entry.getValue();
                scanDataFileNames.add(flavorName + "-patch-scan-data.zip");
                scanDataGZFileNames.add(flavorName + "-patch-scan-data-gunzip.zip");
                scanDataXMLFileNames.add(flavorName + "-patch-scan-data.xml.gz");
            }

            // The first matching branch wins. For windows, the gunzip archive gets status 2 and
            // the xml.gz gets status 1, both under key patchresource with the default order 2.
            if ((platform.intValue() == 1) && fileName.equals("patch-scan-data-gunzip.7z")) {
                patchresourceKey = "patchresource";
                dataStatus = 2;
            }else if ((platform.intValue() == 1) && fileName.equals("patch-scan-data.xml.gz")) {
                patchresourceKey = "patchresource";
                dataStatus = 1;
            } else if ((platform.intValue() == 3) && (scanDataFileNames.contains(fileName) || scanDataGZFileNames.contains(fileName))) {
                // The linux key is the text before the first hyphen plus "patchresource".
                // "f-patch-scan-data.zip" becomes "fpatchresource" with order 7. The xml.gz
                // variant below gets order 21 and status 1. A flavor name that itself contains a
                // hyphen is cut at that hyphen.
                final String flvrName = fileName.substring(0, fileName.indexOf("-"));
                patchresourceKey = flvrName + "patchresource";
                orderOfReplication=7;
            } else if((platform.intValue() == 3) && scanDataXMLFileNames.contains(fileName)){
                final String flvrName = fileName.substring(0, fileName.indexOf("-"));
                patchresourceKey = flvrName + "patchresource";
                orderOfReplication=21;
                dataStatus=1;
            } else if (fileName.equalsIgnoreCase("patch-download-details.7z")){
                patchresourceKey = "patch-download";
                orderOfReplication=8;
            } else if (fileName.equalsIgnoreCase("mac-patch-download-details.zip")){
                patchresourceKey = "mac-patch-download";
                orderOfReplication=9;
            } else if (fileName.equalsIgnoreCase("DS-crawler-data.7z")){
                patchresourceKey = "DS-crawler-data";
                orderOfReplication=12;
            } else if (platform.intValue() == 1 && fileName.equals("quick-updates.json")){
                patchresourceKey = "quickupdatesresource";
                orderOfReplication=13;
            } else if (platform.intValue() == 2 && fileName.equals("mac-patch-scan-data.zip")){
                patchresourceKey = "macpatchresource";
                orderOfReplication=5;
            } else if (fileName.equalsIgnoreCase("agent-product-modules.json")) {
                dataFilePath = "client-data";
                patchresourceKey = "agentproductmodules";
                orderOfReplication = 13;
            }

            // Unrecognized names are logged and the method returns without touching metadata and
            // without throwing.
            if(patchresourceKey.equals("unknown")){
                logger.log(Level.WARNING,"patchresourceKey is unknown "+ props.toString());
                return;
            }
            metaDataProps.put("DATA_KEY",patchresourceKey);
            metaDataProps.put("DATA_FILE_NAME",fileName);
            metaDataProps.put("ORDER_OF_REPLICATION",orderOfReplication);
            metaDataProps.put("DATA_STATUS",dataStatus);
            metaDataProps.put("DATA_FILE_PATH",dataFilePath);
            metaDataProps.put("PLATFORM",platform);
            if(props.containsKey("checkSum")) {
                metaDataProps.put("CHECKSUM",props.get("checkSum"));
            }
            if(props.containsKey("checkSumType")) {
                metaDataProps.put("CHECKSUM_TYPE",props.get("checkSumType"));
            }
            if(props.containsKey("externalDownloadURL")) {
                metaDataProps.put("EXTERNAL_DOWNLOAD_URL",props.get("externalDownloadURL"));
            }
            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);

            // The crawler key is always "patchresource" here, whichever file was registered,
            // including download and crawler-data archives.
            addOrUpdateLocalPatchCrawlerMetaData(localCrawlerMetaKey);

            // Global metadata is regenerated when not in SAS mode or when a default customer
            // exists. Otherwise it is regenerated only in SAS-with-MSP mode when customer IDs are
            // found. In any other case the row is added but not regenerated here.
            if(!CustomerInfoUtil.isSAS || CustomerInfoUtil.getInstance().getDefaultCustomer() != null){
                dcmetautil.generateGlobalMetaData();
            } else if(CustomerInfoUtil.isSASAndMSP() && CustomerInfoUtil.getInstance().getCustomerIdsFromDB() != null){
                dcmetautil.generateGlobalMetaData();
            }
            logger.log(Level.INFO, "*********************Completed updating patchresource.xml ***************************");

            final Long startTime=new Long(System.currentTimeMillis()/1000);
            final String mdParamValue=startTime.toString();
            dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);


        }catch(final Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Overload that builds the props map from platform, converted to a string, and fileName, so no
     * checksum or external URL is registered.
     */
    public static void generateLocalPatchResources(final Integer platform, final String fileName) throws Exception{


        try{
            final HashMap<String,String> props=new HashMap<>();

            props.put("platform",String.valueOf(platform));
            props.put("fileName",fileName);

            generateLocalPatchResources(props);

        }catch(final Exception e){
            e.printStackTrace();
            throw e;
        }


    }

    /**
     * Upserts the LocalPatchCrawlerMetaData row for metaKey, with METAVERSION set to the current
     * time in seconds as an int. An empty lookup inserts a new row. Otherwise the row returned by
     * getRow is updated. Errors are only logged, so callers carry on after a failed update.
     */
    private static void addOrUpdateLocalPatchCrawlerMetaData(final String metaKey){
        DataObject localPatchCrawlerDO=null;

        try {

            Criteria crit = new Criteria(Column.getColumn("LocalPatchCrawlerMetaData", "METAKEY"), metaKey, QueryConstants.EQUAL);

            localPatchCrawlerDO = ApiFactory.getEPMPersistence().get("LocalPatchCrawlerMetaData", crit);

            final Long metaVersion = new Long((System.currentTimeMillis() / 1000));
            if (metaVersion != null) {
                if (localPatchCrawlerDO.isEmpty()) {
                    localPatchCrawlerDO = new WritableDataObject();
                    Row localPatchCrawlerRow = new Row("LocalPatchCrawlerMetaData");
                    localPatchCrawlerRow.set("METAKEY", metaKey);
                    localPatchCrawlerRow.set("METAVERSION", metaVersion.intValue());

                    localPatchCrawlerDO.addRow(localPatchCrawlerRow);
                    ApiFactory.getEPMPersistence().add(localPatchCrawlerDO);
                } else {
                    Row localPatchCrawlerRow = localPatchCrawlerDO.getRow("LocalPatchCrawlerMetaData");
                    localPatchCrawlerRow.set("METAVERSION", metaVersion.intValue());

                    localPatchCrawlerDO.updateRow(localPatchCrawlerRow);
                    ApiFactory.getEPMPersistence().update(localPatchCrawlerDO);

                }
            }
        }catch(final Exception e){
            logger.log(Level.WARNING,"Exception in addOrUpdateLocalPatchCrawlerMetaData",e);
        }


    }

    /**
     * Upserts the version published locally for one product and service pack.
     * getproductLastUpdatedDiff compares against this table to decide what to regenerate. Although
     * the method declares Exception, every failure is printed and swallowed.
     */
    public static void addOrUpdateLocalProductLastUpdated(final Integer productId,final Integer servicePackId,final Integer version) throws Exception {

        DataObject localProductLastUpdatedDO = null;
        try {

            Criteria crit = new Criteria(Column.getColumn("LocalPMProductLastUpdated", "PRODUCTID"), productId, QueryConstants.EQUAL);
            // Both criteria are ANDed, so a row is identified by the product ID together with the
            // service pack ID.
            Criteria crit1 = new Criteria(Column.getColumn("LocalPMProductLastUpdated", "SERVICEPACKID"), servicePackId, QueryConstants.EQUAL);

            localProductLastUpdatedDO = ApiFactory.getEPMPersistence().get("LocalPMProductLastUpdated", crit.and(crit1));

            if (localProductLastUpdatedDO.isEmpty()) {
                localProductLastUpdatedDO = new WritableDataObject();
                Row localRow = new Row("LocalPMProductLastUpdated");
                localRow.set("PRODUCTID", (Object) productId);
                localRow.set("SERVICEPACKID", (Object) servicePackId);
                localRow.set("VERSION", (Object) version);

                localProductLastUpdatedDO.addRow(localRow);
                ApiFactory.getEPMPersistence().add(localProductLastUpdatedDO);

            } else{

                // Only VERSION changes on an existing row; the key columns stay as found.
                Row localRow = localProductLastUpdatedDO.getRow("LocalPMProductLastUpdated");

                localRow.set("VERSION", (Object) version);

                localProductLastUpdatedDO.updateRow(localRow);
                ApiFactory.getEPMPersistence().update(localProductLastUpdatedDO);
            }
        }catch(final Exception ee){
            ee.printStackTrace();
        }

    }

    /**
     * Returns PMProductLastUpdated rows, with the joined local columns, for products present in
     * DCSupportedApplications. A row is included when its version differs from
     * LocalPMProductLastUpdated or when it has no local row yet. On failure the empty object
     * created here is returned, never null.
     */
    public static DataObject getproductLastUpdatedDiff(){
        DataObject productLastUpdatedDiffDO=new WritableDataObject();
        try{
            final SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("PMProductLastUpdated"));

            // The local table is joined on both product ID and service pack ID. LEFT_JOIN keeps
            // server rows that have no local counterpart.
            Criteria JoinCrit1 = new Criteria(Column.getColumn("PMProductLastUpdated", "PRODUCTID"),Column.getColumn("LocalPMProductLastUpdated", "PRODUCTID"), QueryConstants.EQUAL);
            Criteria JoinCrit2 = new Criteria(Column.getColumn("PMProductLastUpdated", "SERVICEPACKID"),Column.getColumn("LocalPMProductLastUpdated", "SERVICEPACKID"), QueryConstants.EQUAL);

            Join Join1 = new Join("PMProductLastUpdated", "LocalPMProductLastUpdated", JoinCrit1.and(JoinCrit2), Join.LEFT_JOIN);
            Join Join2 = new Join("PMProductLastUpdated", "DCSupportedApplications",
                                  new String[]{"PRODUCTID"},
                                  new String[]{"PRODUCTID"}, Join.INNER_JOIN);

            selectQuery.addJoin(Join2);
            selectQuery.addJoin(Join1);
            Column productLastUpdatedCol = Column.getColumn("PMProductLastUpdated", "*");
            Column localProductLastUpdatedCol = Column.getColumn("LocalPMProductLastUpdated", "*");
            selectQuery.addSelectColumn(productLastUpdatedCol);
            selectQuery.addSelectColumn(localProductLastUpdatedCol);
            // A SQL comparison with NULL is never true, so NOT_EQUAL alone would miss products
            // that were never generated. The second criterion matches the null VERSION that the
            // left join produces for them. For example, server 5 against local 4 is selected,
            // server 5 with no local row is selected, and 5 against 5 is skipped.
            Criteria crit1 = new Criteria(Column.getColumn("PMProductLastUpdated", "VERSION"),Column.getColumn("LocalPMProductLastUpdated", "VERSION"), QueryConstants.NOT_EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("LocalPMProductLastUpdated", "VERSION"),null,QueryConstants.EQUAL);
            selectQuery.setCriteria(crit1.or(crit2));

            productLastUpdatedDiffDO=ApiFactory.getEPMPersistence().get(selectQuery);

        }catch(final Exception e){
            logger.log(Level.WARNING,"Exception in getting product last updated diff",e);

        }
        return productLastUpdatedDiffDO;
    }


    /**
     * Upserts the PatchScanData row for one product and service pack. For product 12 and service
     * pack 3 the key is "pr12-sp3" and the file is "pr12-sp3.xml.gz" under
     * client-data/patch-resources/patch-scan-data. The lookup accepts SOURCE_FILE_ID 1, 2 or 3,
     * but new rows always get 1. An existing row only has PATCH_DATA_VERSION refreshed. Failures
     * are printed and swallowed.
     */
    public static void addOrUpdatePatchScanData(final Integer productId,final Integer servicePackId) throws Exception{

        DataObject patchScanDO = null;
        try{
            final int sourceFileId=1;
            final String fileName = "pr"  + productId.toString() + "-sp" + servicePackId.toString()+".xml.gz" ;
            final String key = "pr"  + productId.toString() + "-sp" + servicePackId.toString();
            Criteria crit  = new Criteria(Column.getColumn("PatchScanData", "PRODUCTID"), productId,QueryConstants.EQUAL);
            Criteria crit1 = new Criteria(Column.getColumn("PatchScanData", "SERVICEPACKID"), servicePackId,QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("PatchScanData", "SOURCE_FILE_ID"), new Integer[]{1,2,3},QueryConstants.IN);
            patchScanDO = ApiFactory.getEPMPersistence().get("PatchScanData", crit.and(crit1).and(crit2));

            if(patchScanDO.isEmpty()){
                patchScanDO=new WritableDataObject();
                Row scanDataRow = new Row("PatchScanData");
                scanDataRow.set("PRODUCTID",(Object)productId);
                scanDataRow.set("SERVICEPACKID",(Object)servicePackId);
                scanDataRow.set("PATCH_DATA_KEY",(Object)key);
                scanDataRow.set("PATCH_DATA_FILE_NAME",(Object)fileName);
                scanDataRow.set("PATCH_DATA_FILE_PATH",(Object)"client-data/patch-resources/patch-scan-data");
                // The version is the current time in seconds, stored as a long.
                scanDataRow.set("PATCH_DATA_VERSION",(Object)(System.currentTimeMillis()/1000));
                scanDataRow.set("SOURCE_FILE_ID",(Object)sourceFileId);

                patchScanDO.addRow(scanDataRow);
                ApiFactory.getEPMPersistence().add(patchScanDO);

            }else{
                Row scanDataRow = patchScanDO.getRow("PatchScanData");
                scanDataRow.set("PATCH_DATA_VERSION",(Object)(System.currentTimeMillis()/1000));

                patchScanDO.updateRow(scanDataRow);
                ApiFactory.getEPMPersistence().update(patchScanDO);

            }

        }catch(final Exception ee){
            ee.printStackTrace();
        }

    }


    /**
     * Full regeneration. For every qualifying product and service pack of the platform, it writes
     * and gzips a per-product scan XML, records PatchScanData and the local version, then writes
     * the gzipped summary XML and touches the patchdetails or macpatchdetails crawler key. It
     * returns false only when a database update is found in progress. Exceptions are printed and
     * it still returns true.
     */
    public static boolean generateAllPatchScanXML(final Integer platform){
        try{
            final SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("PMProductLastUpdated"));
            final Join Join1 = new Join("PMProductLastUpdated", "ProductDetails",
                                        new String[]{"PRODUCTID"},
                                        new String[]{"PRODUCTID"}, Join.INNER_JOIN);

            selectQuery.addJoin(Join1);
            
            final Join patchAppJoin = new Join("PMProductLastUpdated", "PatchApplicableDetails",
										            new String[]{"PRODUCTID"},
										            new String[]{"PRODUCTID"}, Join.INNER_JOIN);

			final Join patchTypeJoin = new Join("PatchApplicableDetails", "PMPatchType",
										new String[]{"PATCHID"},
										new String[]{"PATCHID"}, Join.INNER_JOIN);

			final Join dcSupportJoin = new Join("PMProductLastUpdated", "DCSupportedApplications",
                                   new String[]{"PRODUCTID"},
                                   new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            selectQuery.addJoin(patchAppJoin);
			selectQuery.addJoin(patchTypeJoin);
			selectQuery.addJoin(dcSupportJoin);
            Column productLastUpdatedCol = Column.getColumn("PMProductLastUpdated", "*");
            selectQuery.addSelectColumn(productLastUpdatedCol);
            // Only ProductDetails TYPE 0 or 1 on the given platform qualify. The applicability
            // filter further down, PRODUCTAPPLICABILITY 1 or 2, applies to every platform.
            Criteria crit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platform, QueryConstants.EQUAL);
            Criteria prodTypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{0, 1}, QueryConstants.IN);
            crit = crit.and(prodTypeCrit);
            
            // Windows additionally requires PatchApplicableDetails AFFECTEDSTATUS 1 and
            // DCSupportedApplications ProductFor 1 or 3.
            if (platform.intValue() == 1) {
		      	final Criteria crt2 = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"),
		      						new Integer(1), QueryConstants.EQUAL);
			    final Criteria crt3 = new Criteria(Column.getColumn("DCSupportedApplications", "ProductFor"),
					  							new Long[]{new Long(1),new Long(3)}, QueryConstants.IN);
				crit=crit.and(crt2).and(crt3);
            }
            Criteria productApplicabilityCrit = new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTAPPLICABILITY"), new int[]{1,2}, QueryConstants.IN);
            crit=crit.and(productApplicabilityCrit);
            
            selectQuery.setCriteria(crit);
            // The patch joins return one row per applicable patch. Because only
            // PMProductLastUpdated columns are selected, distinct collapses the result to one row
            // per product and service pack.
            selectQuery.setDistinct(true);
            DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
            
            
            String metakey;
            String scandataFolder;
            if (platform.intValue() == 1) {
            	metakey = "patchdetails";
                scandataFolder = "windows" + File.separator + "scan" + File.separator + "win-os" +File.separator + "patch-scan-data";   
            } else {
                metakey = "macpatchdetails";
                scandataFolder = "mac" + File.separator + "scan" + File.separator + "patch-scan-data";
            }

            if(!dataObject.isEmpty()){
                // The iterator is taken from the query result before the loop reuses the
                // dataObject variable for each product's data, so iteration keeps walking the
                // original result.
                Iterator rows = dataObject.getRows("PMProductLastUpdated");
                int count=0;
                while (rows.hasNext()) {
                	count++;
                    Row row = (Row) rows.next();
                    final Integer proId   = (Integer) row.get("PRODUCTID");
                    final Integer spId    = (Integer) row.get("SERVICEPACKID");
                    final Integer version = (Integer) row.get("VERSION");
                    // Product 12 with service pack 3 is written as pr12-sp3.xml in the platform's
                    // patch-scan-data folder and then compressed.
                    String productfilename = "pr" + proId.toString() + "-sp" + spId.toString() + ".xml";
                    logger.log(Level.INFO, "Generating file ::"+productfilename + " and file count is ::"+count);
                    dataObject = getProductSPDO(proId, spId);
                    String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
                    String metaDataXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + scandataFolder + File.separator + productfilename;
                    DCMetaDataUtil.getInstance().generateXML(dataObject, metaDataXMLFile);
                    DCMetaDataUtil.getInstance().generateCompressedFile(metaDataXMLFile, true);
                    // The database is updated only after the file is written, so a product whose
                    // write threw is not marked current. Because the exception ends the whole
                    // loop, later products are not generated in this run.
                    addOrUpdatePatchScanData(proId,spId);
                    addOrUpdateLocalProductLastUpdated(proId,spId,version);
                    // Checked after each product. When the crawler param dbupdate_inprogress
                    // equals "true" in any case, the method stops and returns false. Files written
                    // so far remain, while the summary XML and crawler key are left as they were.
                    String dbupdate_inprogress = DBCrawlerSyncUtil.getStaticCrawlerParam("dbupdate_inprogress");
                    if(dbupdate_inprogress != null && dbupdate_inprogress.equalsIgnoreCase("true")){
                        return false;
                    }
                }
                // Generation type 11 makes generatePatchScanDataXML gzip the summary as well.
                generatePatchScanDataXML(platform, 11);
                addOrUpdateLocalPatchCrawlerMetaData(metakey);
            }
        }catch(final Exception ee){
            ee.printStackTrace();
        }
        return true;
    }

    /**
     * Incremental regeneration of only the products whose versions changed, written uncompressed
     * into the flat patch-resources/patch-scan-data folder. patchdetails is published with status
     * 1 before the loop and status 0 with the platform after it. The patchdetails crawler key is
     * touched even when nothing changed. All exceptions are printed and swallowed.
     */
    public static void generatePatchScanXMLs(final Integer platform){
        try{
            final DCMetaDataUtil dcMetaDataUtil=DCMetaDataUtil.getInstance();
            String patchscanLocation = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources" + File.separator + "patch-scan-data";
            if(!ApiFactory.getFileAccessAPI().isFileExists(patchscanLocation)){
                ApiFactory.getFileAccessAPI().createDirectory(patchscanLocation);
                logger.log(Level.INFO, "patchscanLocation " + patchscanLocation + " Created Successfully");
            }

            final Properties metaDataProps=new Properties();
            final DataObject productLastUpdatedDiff = getproductLastUpdatedDiff();
            // With no changed products, only the crawler key below is updated.
            if(productLastUpdatedDiff!=null && !productLastUpdatedDiff.isEmpty()){
                metaDataProps.put("DATA_KEY","patchdetails");
                metaDataProps.put("DATA_FILE_NAME","patch-scan-data.xml");
                metaDataProps.put("ORDER_OF_REPLICATION",new Integer(2));
                metaDataProps.put("DATA_STATUS",new Integer(1));
                metaDataProps.put("DATA_FILE_PATH","client-data/patch-resources");

                dcMetaDataUtil.addOrUpdateGlobalMetaData(metaDataProps);
                dcMetaDataUtil.generateGlobalMetaData();

                Iterator rows = productLastUpdatedDiff.getRows("PMProductLastUpdated");
                int count=0;
                while (rows.hasNext()) {
                    count++;
                    Row row = (Row) rows.next();
                    final Integer proId = (Integer) row.get("PRODUCTID");
                    final Integer spId = (Integer) row.get("SERVICEPACKID");
                    final Integer version = (Integer) row.get("VERSION");

                    String productfilename = "pr"  + proId.toString() + "-sp" + spId.toString() + ".xml";
                    logger.log(Level.INFO, "Generating file ::" + productfilename + " and file count is ::" + count);

                    final DataObject dataObject=getProductSPDO(proId, spId);

                    String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
                    String metaDataXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "patch-scan-data" + File.separator + productfilename;
                    DCMetaDataUtil.getInstance().generateXML(dataObject, metaDataXMLFile);

                    addOrUpdatePatchScanData(proId, spId);
                    addOrUpdateLocalProductLastUpdated(proId, spId, version);

                }
                // Type 3 writes the summary XML without gzip.
                generatePatchScanDataXML(platform, 3);
                // The same Properties object is reused: the earlier keys are overwritten, and
                // PLATFORM is added only in this second publish.
                metaDataProps.put("DATA_KEY","patchdetails");
                metaDataProps.put("DATA_FILE_NAME","patch-scan-data.xml");
                metaDataProps.put("ORDER_OF_REPLICATION",new Integer(2));
                metaDataProps.put("DATA_STATUS",new Integer(0));
                metaDataProps.put("DATA_FILE_PATH","client-data/patch-resources");
                metaDataProps.put("PLATFORM",platform);

                dcMetaDataUtil.addOrUpdateGlobalMetaData(metaDataProps);
                dcMetaDataUtil.generateGlobalMetaData();
            }

            addOrUpdateLocalPatchCrawlerMetaData("patchdetails");

        }catch(final Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Merges the superseded-tree, vulnerable-patch and vulnerable-product objects for one product
     * and service pack into a new object. Empty parts are skipped. On normal return the result is
     * non-null, possibly empty. Provider errors propagate to the caller.
     */
    public static DataObject getVulnProdDO(final Integer proId, final Integer spId) throws Exception {

        final DataObject dataObject = new WritableDataObject();

        DataObject supersededtreeDO = EPMDataProvider.getInstance().getSupersededTreeDO(proId,spId);
        
        if (!supersededtreeDO.isEmpty()) {
            dataObject.merge(supersededtreeDO);
        }

        DataObject vulpatchrelDO = EPMDataProvider.getInstance().getVulnerablePatchRelDO(proId,spId);

        if(!vulpatchrelDO.isEmpty()) {
            dataObject.merge(vulpatchrelDO);
        }

        DataObject vulprodrelDO = EPMDataProvider.getInstance().getVulnerableProdRelDO(proId, spId);

        if(!vulprodrelDO.isEmpty()) {
            dataObject.merge(vulprodrelDO);
        }
        return dataObject;
    }

    /**
     * Assembles everything the scan XML needs for one product and service pack: file and registry
     * checks, private patch data, scan details, detailed patch rows and unsupported patches. A
     * null or empty patch list yields an empty object. Any exception is printed and the method
     * returns null instead of a partial object.
     */
    public static DataObject getProductSPDO(final Integer proId, final Integer spId) throws Exception{
        DataObject dataObject=null;

        final EPMScanUtil epmScanUtil=new EPMScanUtil();

        try {
            final List patchArrayList=EPMPatchUtil.getInstance().getPatchesForProdAndServicePack(proId,spId);
            logger.log(Level.FINE,"patchArrayList : "+patchArrayList);
            dataObject= new WritableDataObject();
            if (patchArrayList != null && patchArrayList.size() > 0) {

            	dataObject = epmScanUtil.getMSPatchFileRegCheckDO(patchArrayList);
            	boolean discardSupercededPatches = true;
            	Long sourceFileId = new Long(1);
            	DataObject patchPrivateDO = epmScanUtil.getPrivatetDO(patchArrayList);
            	// Every Patch and MSPatch row from the check data is dropped before the private
            	// data is merged in, so those tables come only from later sources.
            	dataObject.deleteRows("Patch", (Criteria) null);
            	dataObject.deleteRows("MSPatch", (Criteria) null);
            	dataObject.merge(patchPrivateDO);
                // discardSupercededPatches is true both here and in getPatchDetailedDO below.
                dataObject = new ScanUtil().getMSPatchScanDetailDO(patchArrayList,dataObject,discardSupercededPatches);
            	
                if(dataObject!=null) {
                    // Each non-null ISwitch VALUE has every colon replaced by a semicolon, for
                    // example "a:b:c" becomes "a;b;c", and the updated row is written back.
                    Iterator iterator = dataObject.getRows("ISwitch");
                    Row iswitchrow = null;
                    String iswitch = null;
                    while (iterator.hasNext()) {
                        iswitchrow = (Row) iterator.next();
                        iswitch = (String) iswitchrow.get("VALUE");
                        if(iswitch!=null) {
                            iswitch = iswitch.replaceAll(":",";");
                            iswitchrow.set("VALUE",iswitch);
                            dataObject.updateRow(iswitchrow);
                        }
                    }
                }


            final DataObject patchDO = EPMDataProvider.getInstance().getPatchDetailedDO(proId, spId, discardSupercededPatches);

                // When the scan details are empty, the detailed patch data replaces them.
                // Otherwise that data is merged in only if it has rows.
                if (!dataObject.isEmpty()) {
                    if(!patchDO.isEmpty()) {
                        dataObject.merge(patchDO);
                    }
                } else {
                    dataObject=patchDO;
                }

                final DataObject notSupportedPatchesDo=epmScanUtil.getNotSupportedPatchDO(patchArrayList);

                if(dataObject!=null && notSupportedPatchesDo!=null) {
                    dataObject.merge(notSupportedPatchesDo);
                } else if(notSupportedPatchesDo!=null) {
                    dataObject = notSupportedPatchesDo;
                }
            }
        }catch(final Exception ee){
            ee.printStackTrace();
            return null;
        }

        return dataObject;
    }

    /**
     * Archives the platform's scan folder and, on success, registers the archive through
     * generateLocalPatchResources. For windows it also registers patch-scan-data.xml.gz. In SAS
     * mode no archive is built, but registration still runs. It returns the archive status, or
     * false on any exception.
     */
    public static boolean createPatchScanDataZip(final Integer platform) {
        Process process = null;
        boolean status = false;
        try {
            String zipFileName, fileName, fromFile, patchResFolder;
            if (platform.intValue() == 1) {
                // The archive path is relative to the working folder. "../../../" from
                // windows/scan/win-os and "../../" from mac/scan both land in patch-resources.
                // That is where addOrUpdateToArchive later extracts patch-scan-data-gunzip.7z
                // from.
                zipFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator + "patch-scan-data-gunzip.7z";
                fileName = "patch-scan-data-gunzip.7z";
                fromFile = "patchresource.xml.gz applications.xml.gz patch-scan-data.xml.gz patch-dependency-details.xml.gz hardware.json.gz patch-scan-data hardware-scan-data";
                patchResFolder = "patch-resources" + File.separator + "windows" + File.separator + "scan" + File.separator + "win-os";
            } else {
                zipFileName = ".." + File.separator + ".." + File.separator + "mac-patch-scan-data.zip";
                fileName = "mac-patch-scan-data.zip";
                fromFile = "patchresource.xml applications.xml patch-scan-data.xml patch-dependency-details.xml patch-scan-data";
                patchResFolder = "patch-resources" + File.separator + "mac" + File.separator + "scan";
            }
            String cmd;
            String workDir;
            String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();

            // When /usr/bin/7za exists, the working folder is given relative to the process under
            // ../webapps. Otherwise it is the absolute client-data path.
            if (ApiFactory.getFileAccessAPI().isFileExists("/usr/bin/7za")) {
                cmd = "/usr/bin/7za a " + zipFileName + " " + fromFile;
                workDir = "../webapps" + File.separator + "DesktopCentral" + File.separator + "client-data" + File.separator + patchResFolder;
            } else {
                workDir = clientdatadir + File.separator + patchResFolder;
                cmd = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za a " + zipFileName + " " + fromFile;
            }

            File workingDir = new File(workDir);
            logger.log(Level.WARNING, "cmd {0} ", cmd);

            // addOrUpdateToArchive adds its fixed wildcard file types plus the patch-scan-data and
            // hardware-scan-data folders from the working folder. The SAS branch skips archiving
            // and reports success.
            if(!CustomerInfoUtil.isSAS()) {
                status = addOrUpdateToArchive(zipFileName, workDir, new String[] { "patch-scan-data", "hardware-scan-data" });
            } else {
                status = true;
            }

            if(status){
                ScanXmlGenerator.generateLocalPatchResources(platform, fileName);
                if(platform.intValue()==1) {
                    ScanXmlGenerator.generateLocalPatchResources(1, "patch-scan-data.xml.gz");
                }
            }
            logger.log(Level.INFO, zipFileName + " - File creation status : " + status);
        } catch (final Exception e) {
                logger.log(Level.WARNING, "Exception while take7zipBackup operation ", e);
            if(process != null) {
                process.destroy();
            }
            status=false;
        }
        return status;
    }

    /**
     * Regenerates the deleted-patches XML and archives the platform's download folder while
     * holding SUMMARY_GEN_LOCK. When a zip is required or in SAS mode, it uses the in-process zip
     * writer through a temp file. Otherwise it makes up to two 7za attempts and falls back to zip
     * if both fail. Returns whether the final archive step succeeded, or false on any exception.
     */
    public boolean createDownloadDataZip(final Integer platform, int flavourID) {
        synchronized(SUMMARY_GEN_LOCK) {
        Process process = null;
        boolean status = Boolean.FALSE;

        try {
            logger.log(Level.INFO, "Deleted Patches XML generation started : platform ID : "+platform+", flavourID : " + flavourID);
            PatchUtil.getInstance().deletedPatchesXMLGenerator(platform, flavourID);
            logger.log(Level.INFO, "Deleted Patches XML generation ended");

            Boolean zipReq = PatchUtil.isPatchProductsZipFileReq();
            logger.log(Level.INFO, "Going to create download data zip for the platform {0}",platform);
            String fileName, fromFile = "*.xml", patchResFolder,zipTempFileName=null;
            String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();

            // For windows without zip, "../../patch-products.7z" relative to windows/download
            // resolves to patch-resources/patch-products.7z. That is the old file deleted later
            // once a zip replaces it.
            if (platform.intValue() == 1) {
                if(zipReq || CustomerInfoUtil.getInstance().isSAS()) {
                    fileName = clientdatadir + File.separator + "patch-resources" + File.separator + "patch-products.zip";
                    zipTempFileName = clientdatadir + File.separator + "patch-resources" + File.separator + "patch-products-temp.zip";
                } else {
                    fileName = ".." + File.separator + ".." + File.separator + "patch-products.7z";
                }
                patchResFolder = clientdatadir + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "download";
            } else if (platform.intValue() == 3) {
                // For platform 3, flavourID picks the flavor name, and the download folder is
                // patch-resources/linux/<flavor>/download. Any platform other than 1 and 3 uses
                // the mac names and folder.
                final String flavorName = PatchConstants.FLAVOR_NAMES.get(flavourID);
                if(zipReq || CustomerInfoUtil.getInstance().isSAS()) {
                    fileName = clientdatadir + File.separator + "patch-resources" + File.separator + flavorName + "-patch-products.zip";
                    zipTempFileName = clientdatadir + File.separator + "patch-resources" + File.separator + flavorName + "-patch-products-temp.zip";
                } else {
                    fileName = ".." + File.separator + ".." + File.separator + ".." + File.separator + flavorName + "-patch-products.zip";
                }
                patchResFolder = clientdatadir + File.separator + "patch-resources" + File.separator + "linux" + File.separator + flavorName + File.separator + "download";
            } else {
                if(zipReq || CustomerInfoUtil.getInstance().isSAS()) {
                    fileName = clientdatadir + File.separator + "patch-resources" + File.separator + "mac-patch-products.zip";
                    zipTempFileName = clientdatadir + File.separator + "patch-resources" + File.separator + "mac-patch-products-temp.zip";
                } else {
                    fileName = ".." + File.separator + ".." + File.separator + "mac-patch-products.zip";
                }
                patchResFolder = clientdatadir + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "download";
            }

            final File workingDir = new File(patchResFolder);

            // The zip is built into the temp name when one is set and copied over the final name
            // only after it succeeds, so the published file is never a partial archive.
            if(zipReq || CustomerInfoUtil.getInstance().isSAS()) {
                String tempFileName=fileName;
                if(zipTempFileName!=null) {
                    tempFileName=zipTempFileName;
                }

                int retryCount=0;
                // Up to two attempts are made. After a failed attempt any partial temp file is
                // deleted before retrying.
                while(status != Boolean.TRUE && retryCount < 2) {
                    retryCount = retryCount+1;
                    Date date = new Date();
                    logger.log(Level.INFO, "zip creation started : "+tempFileName+", time : "+date.toString());

                        status = archiveCompleteDirToZip(patchResFolder, tempFileName);


                    date = new Date();
                    logger.log(Level.INFO, "zip creation ended : "+tempFileName+" time : "+date.toString());
                    if (status == Boolean.FALSE) {
                        logger.log(Level.INFO, tempFileName+" - zip creation failed, so we are removing file");
                        File file = new File(tempFileName);
                        if (file.exists()) {
                            logger.log(Level.INFO, tempFileName+" - file already available, so we are going to remove the and generate complete Zip file.");
                            file.delete();
                            logger.log(Level.INFO, "Zip File Deleted : " + tempFileName);
                        }
                    }
                }

                if(status){
                    logger.log(Level.INFO, "zip file creation success");
                    // If the copy fails, the temp file is kept and the final file is left as
                    // before. If it succeeds, the temp file and any old patch-products.7z are
                    // removed.
                    if(!tempFileName.equals(fileName)) {
                        logger.log(Level.INFO, "we are moving temp tile to actual file : temp file "+tempFileName+" ,  actual file : "+fileName);
                        if(!ApiFactory.getFileAccessAPI().copyFile(tempFileName,fileName)) {
                            logger.log(Level.INFO, "zip file copy failed");
                        } else {
                            logger.log(Level.INFO, "Going to remove temp file : "+tempFileName);
                            File file = new File(tempFileName);
                            if (file.exists()) {
                                file.delete();
                                logger.log(Level.INFO, "Zip File Deleted : " + tempFileName);
                            }

                            final String old7zFile = clientdatadir + File.separator + "patch-resources" + File.separator + "patch-products.7z";
                            final File oldFile = new File(old7zFile);
                            if(oldFile.exists()) {
                                oldFile.delete();
                                logger.log(Level.INFO,"Old 7ZIP file deleted, file name : "+old7zFile);
                            }
                        }
                    }
                }
            } else {
                int retryCount=0;
                // Same two-attempt loop using 7za, with the relative archive name resolved against
                // the download folder.
                while(status != Boolean.TRUE && retryCount < 2) {
                    retryCount = retryCount+1;
                    logger.log(Level.INFO, "7zip creation started");
                    status = addOrUpdateToArchive(fileName, patchResFolder, null);
                    if(status == Boolean.FALSE) {
                        final File file = new File(workingDir+File.separator+fileName);
                        if (file.exists()) {
                            file.delete();
                            logger.log(Level.INFO, "7Zip File Deleted : ", fileName);
                        }
                        logger.log(Level.INFO, "Retry Count : "+retryCount);
                    }
                    logger.log(Level.INFO, "7zip creation ended");
                }

                // After two failed 7za attempts, PATCH_SCAN_ZIP_REQ is set to "true" in the
                // crawler params and the folder is zipped in-process instead. For mac, joining the
                // working folder with "../../mac-patch-products.zip" still resolves to
                // patch-resources/mac-patch-products.zip.
                if(!status) {
                    actionLogger.log(Level.INFO, "7zip creation failed, so we updating ZIP file creation");
                    PatchUtil patchUtil=PatchUtil.getInstance();
                    patchUtil.updateCrawlerParam("PATCH_SCAN_ZIP_REQ", "true");
                    if(platform.intValue()==1){
                        fileName = clientdatadir + File.separator + "patch-resources" + File.separator + "patch-products.zip";
                    } else {
                        fileName = workingDir + File.separator + fileName;
                    }
                    status = archiveCompleteDirToZip(patchResFolder, fileName);
                } else{

                    // When 7za succeeded and PATCH_SCAN_ZIP_NOT_REQ is "true" in any case, a
                    // leftover patch-resources/patch-products.zip is removed.
                    final String zipNotReqStr = PatchUtil.getCrawlerParameter("PATCH_SCAN_ZIP_NOT_REQ");
                    if("true".equalsIgnoreCase(zipNotReqStr)){
                        final String oldZipFile = clientdatadir + File.separator + "patch-resources" + File.separator + "patch-products.zip";
                        File oldFile = new File(oldZipFile);
                        if(oldFile.exists()) {
                            oldFile.delete();
                            logger.log(Level.INFO, "Old ZIP file deleted, file name : " + oldZipFile);
                        }
                    }
                }
            }

        }catch(final Exception e){
            logger.log(Level.WARNING,"Exception while take7zipBackup operation ",e);
                if(process != null){
                    process.destroy();
                }
            status=false;
            }
            logger.log(Level.INFO, "End of download data zip creation");
            return status;
        }
    }

    /**
     * Zips only .xml and .json files, with files at the archive root and without deleting an
     * existing archive first. The result is recorded as the crawler param
     * IS_PATCH_SCAN_ZIP_SUCCESS, "true" or "false".
     */
    public boolean archiveCompleteDirToZip(final String directoryToZIP, final String zipFileName) {
        final String[]  fileExtensionsToInclude = {"xml", "json"};
        final boolean status = archiveCompleteDirToZip(directoryToZIP, zipFileName,fileExtensionsToInclude, false,false);
        PatchUtil patchUtil=PatchUtil.getInstance();
        patchUtil.updateCrawlerParam("IS_PATCH_SCAN_ZIP_SUCCESS", String.valueOf(status));
        return status;

    }

      /*
       * Creates a zip file without 7ZIP.
       * '\directoryToZIP' - Directory to be Zipped
       * '\zipFileName' - Created ZIP file name
       * '\fileExtensionsToInclude' - File extensions which needs to be added in archive, set as null to add whole folder without filter
       * '\deleteExistingZIP' - If true deletes the exisiting ZIP File
       * '\zipTheLastFolderInPath'  -
       *     If True- Folder will be added as root directory for all the other files in ZIP.
       *              Examples
       *                E:\Work\PatchResource   - PatchResource becomes root/parent folder in zip,
       *                                          when extracted, the folder 'PatchResource' will be created and all files will go into it
       *     If False- Files will be added directly into the ZIP as mentioned in the path.
       *               Example
       *                E:\Work\PatchResource   - Consider PatchResource has patch-resources.xml and xyz.cab,
       *                                          when extracted the patch-resources.xml and xyz.cab will go directly under working directory.
       */

    public boolean archiveCompleteDirToZip(String directoryToZIP, String zipFileName, String[] fileExtensionsToInclude, boolean deleteExistingZIP, boolean zipTheLastFolderInPath)
    {
       boolean status;
       try {
           //delete if the exisiting ZIP
           if(deleteExistingZIP) {
               if (ApiFactoryProvider.getFileAccessAPI().isFileExists(zipFileName)) {
                   if (ApiFactoryProvider.getFileAccessAPI().deleteFile(zipFileName)) {
                       logger.info("Existing " + zipFileName + "Deleted Successfully");
                   } else {
                       logger.severe("Existing " + zipFileName + "Deletion Failed");
                   }
               }
           }

           logger.log(Level.INFO, "Complete Zip File creation started");
           // Each extension is listed separately and the lists are concatenated. A null or empty
           // extension array lists every file in the folder.
           ArrayList filesToGetZipped = new ArrayList();
           if(fileExtensionsToInclude != null && fileExtensionsToInclude.length > 0)
           {
               for(String extension : fileExtensionsToInclude)
               {
                   filesToGetZipped.addAll(ApiFactoryProvider.getFileAccessAPI().getAllFilesList(directoryToZIP ,null,extension));
               }
           }
           else {
               filesToGetZipped.addAll(ApiFactoryProvider.getFileAccessAPI().getAllFilesList(directoryToZIP ,null,null));

           }

           // In SAS mode each listed entry is prefixed with the parent of the client-data
           // directory plus a separator before being zipped.
           if(CustomerInfoUtil.isSAS())
           {
               ArrayList filesToGetZippedInDFS = new ArrayList();

               String clientDataDir = ApiFactoryProvider.getFileAccessAPI().getParent(DCMetaDataUtil.getInstance().getClientDataDir()).concat(File.separator);
               for(int i = 0 ; i < filesToGetZipped.size(); i++)
               {
                   filesToGetZippedInDFS.add(clientDataDir.concat(filesToGetZipped.get(i).toString()));
               }

               status = createZipFile(directoryToZIP, zipFileName, filesToGetZippedInDFS, zipTheLastFolderInPath);

           }
           else {

               status = createZipFile(directoryToZIP, zipFileName, filesToGetZipped,  zipTheLastFolderInPath);
           }
           logger.log(Level.INFO, "Complete Zip File creation ended, status : "+status);
       } catch (Exception e) {
           logger.log(Level.WARNING, "Exception while take7zipBackup operation ", e);
           status = false;
       }
       return status;
    }


    /**
     * Writes the patch-scan-data.xml summary of PatchScanData rows for the platform and gzips it
     * when generationType is 11. Callers pass 11 for full runs and 3 for incremental runs; any
     * value other than 11 leaves plain XML. Failures are printed and swallowed.
     */
    public static void generatePatchScanDataXML(final Integer platform, final int generationType){
    
        DataObject patchScanDO=null;
        try{
            DataObject patchScanDataTableDO = null;
            DataObject hardwareDetailsDO = null;
            final SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("PatchScanData"));

            final Join Join1 = new Join("PatchScanData", "ProductDetails",
                                        new String[]{"PRODUCTID"},
                                        new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);

            final Join patchAppJoin = new Join("PatchScanData", "PatchApplicableDetails",
            							new String[]{"PRODUCTID"},
                                        new String[]{"PRODUCTID"}, Join.INNER_JOIN);

			final Join patchTypeJoin = new Join("PatchApplicableDetails", "PMPatchType",
										new String[]{"PATCHID"},
										new String[]{"PATCHID"}, Join.INNER_JOIN);

            selectQuery.addJoin(patchAppJoin);
			selectQuery.addJoin(patchTypeJoin);

            Column col = Column.getColumn("PatchScanData","*");
            selectQuery.addSelectColumn(col);
            Criteria crit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"),platform,QueryConstants.EQUAL);
            // Only SOURCE_FILE_ID 1 rows qualify, which is the value addOrUpdatePatchScanData
            // gives every row it inserts. Product TYPE is again limited to 0 or 1.
            Criteria crt2=new Criteria(Column.getColumn("PatchScanData","SOURCE_FILE_ID"),new Integer(1), QueryConstants.EQUAL);
            Criteria crt3 = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{0, 1}, QueryConstants.IN);
			
            crit = crit.and(crt2).and(crt3);

            // Both extra objects are fetched on every call but are appended only for windows. The
            // hardware data is appended only when it has rows.
            patchScanDataTableDO = DCMetaDataUtil.getInstance().createOrUpdatePatchScanDataTable();
            hardwareDetailsDO = DCMetaDataUtil.getInstance().getHardwarePatchDo();
            selectQuery.setCriteria(crit);
            selectQuery.setDistinct(true);
            patchScanDO=ApiFactory.getEPMPersistence().get(selectQuery);
            String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir();
            String metaDataXMLFile;
            if (platform.intValue() == 1) {
                metaDataXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan" + File.separator + "win-os" + File.separator + "patch-scan-data.xml";
                if (patchScanDataTableDO !=null) {
                    patchScanDO.append(patchScanDataTableDO);
                }
                if (hardwareDetailsDO != null && !hardwareDetailsDO.isEmpty()) {
                    patchScanDO.append(hardwareDetailsDO);
                }
            } else {
                metaDataXMLFile = clientdatadir + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "scan" + File.separator + "patch-scan-data.xml";
            }
            DCMetaDataUtil.getInstance().generateXML(patchScanDO, metaDataXMLFile);
            if(generationType == 11){
                DCMetaDataUtil.getInstance().generateCompressedFile(metaDataXMLFile,true);
            }
        }catch(final Exception ex){
            ex.printStackTrace();
        }
            }

    /**
     * Standalone entry point. It initializes persistence from server.home/conf and then runs the
     * generators in dependency order. The resource, application, scan and dependency XMLs come
     * first because the archive steps pack the files they write. Global metadata is generated
     * last. It exits with status 0 on success and on failure alike.
     */
    public static void main(String[] args){
        try{
            // Initializing persistence
            PersistenceInitializer.initialize(System.getProperty("server.home") + File.separator + "conf");

            generatePatchResources(1);
            generatePatchResources(2);
            generateAllPatchScanXML(1);
            generateAllPatchScanXML(2);
            generateDependencyXML(1);
            generateDependencyXML(2);
            generateDepFileXML(1);
            generateDepFileXML(2);
            createPatchScanDataZip(1);
            createPatchScanDataZip(2);
            createPatchScanDataZip(1);
            createPatchScanDataZip(2);
            DCMetaDataUtil.getInstance().generateMetaData(true);
            System.exit(0);
        }catch(final Exception ex){
            ex.printStackTrace();
            System.exit(0);
        }
    }

		/**
		 * Runs a 7za command in the given working folder with stderr merged into stdout. All
		 * output is read until end of stream before waitFor, so the child cannot stall on a full
		 * pipe. Exit codes 0 and 1 count as success, since 7-Zip uses 1 for warnings. Any other
		 * code or any exception yields false. The streams are closed and the process destroyed in
		 * every case.
		 */
		private static boolean SevenZipCommands(List<String> argumentsList, String workingDirectory) {
        boolean executionStatus = Boolean.TRUE;
        Process process = null;
        try {
            logger.log(Level.INFO,"WDirectory "+workingDirectory);
			final File workingDir = new File(workingDirectory);
			ProcessBuilder pb = new ProcessBuilder(argumentsList);
			pb.redirectErrorStream(true);
			pb.directory(workingDir);
			process = pb.start();
			BufferedReader commandOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String s = null;
			logger.log(Level.FINE,"\t\t ******************* 7za.exe OUTPUT *******************");
			logger.log(Level.FINE, "\t\tCommand :: {0}", argumentsList.toString());
            StringBuffer resultBuffer = new StringBuffer();
			while ((s = commandOutput.readLine()) != null) {
                resultBuffer.append(s + " \n ");
			}
            actionLogger.log(Level.FINE, "7Zip creation command output : " + resultBuffer.toString());
			int exitCode=process.waitFor();
			logger.log(Level.FINE, "\t\tExit code :: {0}", exitCode);
			logger.log(Level.INFO,"\t\t ********************* 7za.exe completed **************************");
			if (exitCode!=0 && exitCode!=1) {
				logger.log(Level.WARNING, "Seems like fatal error. 7Zip failed!");
				executionStatus = Boolean.FALSE;
			}
        } catch (Exception e) {
              logger.log(Level.WARNING, "Exception while executing 7zip command", e);
              executionStatus = Boolean.FALSE;
        } finally {
            if (process != null) {
                try {
                    process.getInputStream().close();
                    process.getOutputStream().close();
                } catch (Exception e) {
                    logger.log(Level.FINE, "Exception while closing 7zip process streams", e);
                }
                process.destroy();
            }
        }
        return executionStatus;
    }

	/**
	 * Builds a 7za update ("u") command for zipFile that adds files matching the fixed wildcards,
	 * plus any extra names given, relative to folderToUpdate. After a successful update of
	 * patch-scan-data-gunzip.7z, that archive is extracted from client-data/patch-resources into
	 * the same folder. The extraction result is only logged and does not change the returned
	 * status.
	 */
	private static boolean addOrUpdateToArchive(String zipFile, String folderToUpdate, String[] includeFiles) {
		boolean zipStatus = false;
		logger.log(Level.FINE, "Folder to update :: " + folderToUpdate);
		logger.log(Level.FINE, "Destination :: " + zipFile);
        String sevenZipLocation = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za.exe";
        List<String> argumentsList = new ArrayList<>();
        argumentsList.add("\"" + sevenZipLocation + "\"");
        argumentsList.add("u");
        argumentsList.add("\"" + zipFile + "\"");

        // -ssw tells 7-Zip to also compress files that other processes hold open for writing.
        argumentsList.add("-ssw");
		argumentsList.add("*.xml");
		argumentsList.add("*.xml.gz");
		argumentsList.add("*.dll.gz");
		argumentsList.add("*.json");
		argumentsList.add("*.json.gz");

        if (includeFiles != null) {
            for(String includeFile : includeFiles){
                argumentsList.add(includeFile);
            }

        }
		zipStatus = SevenZipCommands(argumentsList,folderToUpdate);
        if(zipStatus && zipFile.contains("patch-scan-data-gunzip.7z"))
        {
            String clientdir = DCMetaDataUtil.getInstance().getClientDataDir();
            String filePath = File.separator + "patch-resources" + File.separator;
            boolean extractionStatus = extractPatchScanZip(clientdir + filePath + "patch-scan-data-gunzip.7z" , clientdir + filePath);
            logger.log(Level.INFO, "extracting patch-scan-data-gunzip STATUS OF EXTRACTION: " + extractionStatus);
        }

		return zipStatus;

	}

    /**
     * A source path starting with ".." is rebuilt against the parent of the current working
     * folder. With a canonical working folder /a/b/bin and source "../x.7z", replaceFirst treats
     * ".." as a regex matching any two characters and removes the first two, giving "/x.7z" and
     * then "/a/b/x.7z". If the canonical path throws, the source becomes an empty string.
     */
    public static boolean extractPatchScanZip(String sourceEXE, String destEXE){
        boolean result = false;

        if (sourceEXE.startsWith("..")) {
            String path = "";
            try {
                File f = new File(".");
                path = f.getCanonicalPath();
                File f1 = new File(path);
                path = f1.getParent();
                sourceEXE = sourceEXE.replaceFirst("..", "");
                path = path + sourceEXE;
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while finding working directory", e);
            }
            sourceEXE = path;
        }

        boolean unzipStatus = extractFromArchive(sourceEXE,destEXE);
        if(unzipStatus){
            logger.log(Level.INFO,  "File extracted successfully");
            result = true;
        }else{
            logger.log(Level.INFO, "File was not extracted successfully");
        }
        return result;
    }

    /**
     * Writes PatchToDepFiles rows for patches on the platform that are not superseded
     * (ISSUPERCEDED 0) and have PackageStatus 1 or 3 into patchtodepfiles.xml. Windows output is
     * gzipped. An empty result writes nothing. No metadata is registered. All failures are printed
     * or logged and swallowed.
     */
    public static void generateDepFileXML(Integer platform) {
        try {
            logger.log(Level.INFO,"*********************Started Generating patch-dependency-files-details.xml ***************************");
            DataObject dObj = null;
            DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();

            Criteria sbidCri = new Criteria(new Column("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            Criteria platformCri = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
            Criteria patchandsoftawre = new Criteria(new Column("Patch", "PackageStatus"), new Long[] {1l,3l}, QueryConstants.IN);

            final SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
            Join join = new Join("PatchToDepFiles", "Patch",
                                   new String[] { "PATCHID" },
                                   new String[] { "PATCHID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            
            Join join2 = new Join("PatchToDepFiles", "PMPatchType",
                                  new String[] { "PATCHID" },
                                  new String[] { "PATCHID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join2);
            
            Column col1 = Column.getColumn("PatchToDepFiles", "*");
            selectQuery.addSelectColumn(col1);
            
            selectQuery.setCriteria(sbidCri.and(platformCri).and(patchandsoftawre));
            DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                dObj = dataObject;
            }

            if (dObj == null || dObj.isEmpty()) {
                logger.log(Level.INFO, "PatchToDepFiles DO is empty");
                return;
            }

            if (dObj != null && !dObj.isEmpty()) {

                String metakey = "patchtodepfiles";
                String scandataFileName = "patchtodepfiles.xml";
                // Starts from windows/scan. Platforms 2, 3 and 1 move to the mac, linux and
                // windows/scan/win-os folders; any other value stays in windows/scan.
                String scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan";
                if (platform.intValue() == 2) {
                    scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "scan";
                }
                else if (platform.intValue() == 3) {
                    scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "scan";
                }else if (platform.intValue() == 1) {
                    scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan"+ File.separator + "win-os";
                }
                OutputStream os = null;
                try{
                    os = ApiFactory.getFileAccessAPI().writeFile(scandataFolder + File.separator + scandataFileName);
                    Do2XmlConverter.transform(dObj, os, metakey);
                    if (platform.intValue() == 1) {
                        os.close();
                        String filePath = scandataFolder + File.separator + scandataFileName;
                        DCMetaDataUtil.getInstance().generateCompressedFile(filePath, true);
                    }
                }
              catch (final Exception ex) {
                logger.log(Level.WARNING, "Exception while converting DO to XML", ex);
            }
                finally{
                    if(os != null){
            			os.close();
        }
    }
            }
        } catch (Exception ee) {ee.printStackTrace();
            }
}

    /**
     * Writes PatchDependencies rows for non-superseded patches of the platform into
     * patch-dependency-details.xml. Unlike the dependency-file variant, there is no PackageStatus
     * filter, and every platform other than 2 and 3 goes to windows/scan/win-os. Only platform 1
     * output is gzipped. Failures are logged or printed, never thrown.
     */
    public static void generateDependencyXML(Integer platform) {
        try {
            logger.log(Level.INFO,"*********************Started Generating patch-dependency-details.xml ***************************");
            DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();

            Criteria sbidCri = new Criteria(new Column("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            Criteria platformCri = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
            
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("PatchDependencies"));

            sQuery.addJoin(new Join("PatchDependencies", "Patch",
                                   new String[]{"PATCHID"},
                                   new String[]{"PATCHID"}, Join.INNER_JOIN));
            sQuery.addJoin(new Join("PatchDependencies", "PMPatchType",
                                   new String[]{"PATCHID"},
                                   new String[]{"PATCHID"}, Join.INNER_JOIN));

            sQuery.setCriteria(sbidCri.and(platformCri));
            sQuery.addSelectColumn(Column.getColumn("PatchDependencies", "*"));
            
            DataObject dObj = ApiFactory.getEPMPersistence().get(sQuery);
            
            if (dObj == null || dObj.isEmpty()) {
                logger.log(Level.INFO, "PatchDependencies DO is empty");
                return;
            }

            if (dObj != null && !dObj.isEmpty()) {
                String metakey = "patchdependencydetails";
                String scandataFileName = "patch-dependency-details.xml";
                String scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan";
                if (platform.intValue() == 2) {
                    scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "mac" + File.separator + "scan";
                }
                else if (platform.intValue() == 3) {
                    scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "scan";
                }else{
                    scandataFolder = dcmetautil.getClientDataDir() + File.separator + "patch-resources" + File.separator + "windows" + File.separator + "scan"+ File.separator + "win-os";
                    scandataFileName = "patch-dependency-details.xml";
                }
                OutputStream os = null;
                try{
                	os = ApiFactory.getFileAccessAPI().writeFile(scandataFolder + File.separator + scandataFileName);
                    Do2XmlConverter.transform(dObj, os, metakey);
                    if (platform.intValue() == 1) {
                    	os.close();
                    	String filePath = scandataFolder + File.separator + scandataFileName;
                    	DCMetaDataUtil.getInstance().generateCompressedFile(filePath, true);
                    }
                  }catch(final Exception ex){
            	    logger.log(Level.WARNING,"Exception while converting DO to XML",ex);

                  }finally{
            	    if(os != null){
            			os.close();
        }
    }
            }
        } catch (Exception ee) {ee.printStackTrace();
            }
    }

    /**
     * Builds the whole archive in memory with ZipCreator, so memory use grows with the archive
     * size, then writes the returned bytes to filename. When zipTheLastFolderInPath is true, the
     * last folder name becomes the root entry; otherwise an empty root is passed. The status is
     * TRUE whenever no exception occurs, including when no bytes come back.
     */
    public boolean createZipFile(String folderPath, String filename, ArrayList filesList, boolean zipTheLastFolderInPath) throws Exception{
        boolean status = Boolean.FALSE;
        try {
            ZipCreator zipper = new ZipCreator();
            ByteArrayOutputStream streamToWriteZip = new ByteArrayOutputStream();

            logger.log(Level.INFO, "stream write started : ");
            byte[] bytesToWrite = zipper.createFolderZip(zipTheLastFolderInPath?(new File(folderPath)).getName():"", filesList, streamToWriteZip, true);
            if (bytesToWrite != null) {
                ApiFactoryProvider.getFileAccessAPI().writeFile(filename, bytesToWrite);
            }
            status = Boolean.TRUE;
        } catch(Exception ex){
            ex.printStackTrace();
            status = Boolean.FALSE;
        }
        logger.log(Level.INFO, "stream write ended : ");
        return status;
    }

    /**
     * Builds a 7za extract ("x") argument list with the executable resolved canonically under
     * server.home/bin. -aoa overwrites existing files without prompting and -x!backup-files.xml
     * skips that entry. If path resolution throws, the executable is an empty quoted string.
     */
    private static ArrayList<String> get7zipArgumentList(String zipFile) {
        String sevenZipLocation = "";

        try {
            String serverHome = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
            String binPath = serverHome + File.separator + "bin" + File.separator + "7za.exe";
            binPath = new File(binPath).getCanonicalPath();
            sevenZipLocation = binPath;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while retrieving the 7zip exe Path ", e);
        }

        final ArrayList<String> argumentsList = new ArrayList<String>();
        argumentsList.add("\"" + sevenZipLocation + "\"");
        argumentsList.add("x");
        argumentsList.add("\"" + zipFile + "\"");
        argumentsList.add("-aoa");
        argumentsList.add("-x!backup-files.xml");
        return argumentsList;

    }

    /**
     * Extracts zipFile into destination through the zip sanitizer, using a rule built from the
     * default rule's name, action and max level. At most two attempts are made: the first failure
     * drops the counter from 2 to 1, and the second failure returns false. Success breaks out and
     * returns true.
     */
    private static boolean extractFromArchive(String zipFile, String destination) {
        logger.log(Level.INFO, "Extracting from archive..");
        ZipSanitizerRule defaultRule = new ZipSanitizerRule();
        ZipSanitizerRule zipSanitizerRule = new ZipSanitizerRule(defaultRule.getName(), defaultRule.getAction(),-1L,defaultRule.getMax_level(),10000,null,null,null,null);
        int retries = 2;
        while(retries > 0) {
            try {
                ZSecZipSanitizer.extractToFolder(zipSanitizerRule, new File(zipFile) , new File(destination), true);
                break;
            } catch (Exception e) {
                logger.log(Level.SEVERE, " Exception occured while extracting file : " + zipFile , e);
                if(retries == 1) {
                    return false;
                }
                retries--;
            }
        }
        return true;
    }

    /**
     * Extracts with 7za "e" into destinationFolder (-o), overwriting existing files (-aoa), and
     * retries by recursion. Starting from retryCount 0, failures call again with 1 and then 2, and
     * the call with 3 returns false at once, so there are at most three runs. Output lines
     * starting with displayString are logged as they are and other non-empty lines are indented.
     * Exit codes 0 and 1 count as success.
     */
    private static boolean extract7ZFileToDirectory(String sourceFile, String destinationFolder, String displayString, int retryCount) {
        if(retryCount > 2) {
            return false;
        }
        boolean  executionStatus = true;
        int exitCode = -1;
        Path filePath = Paths.get(sourceFile);
        String fileName = filePath.getFileName().toString();

        final File workingDir = new File(destinationFolder);
        String serverHome = System.getProperty("server.home");
        String binPath = serverHome + File.separator + "bin" + File.separator + "7za.exe";
        try {
            binPath = new File(binPath).getCanonicalPath();
            String[] arguments = {binPath, "e",  "-aoa", sourceFile, "-o"+destinationFolder, "-spf"};
            logger.log(Level.INFO, "Extracting file " + fileName);
            logger.log(Level.INFO, "WDirectory " + destinationFolder);
            StringBuilder sb = new StringBuilder();
            for (String argument : arguments) {
                sb.append(argument).append(" ");
            }
            logger.log(Level.INFO, "\t\tCommand :: {0}", sb);
            ProcessBuilder processBuilder = new ProcessBuilder(binPath, "e",  "-aoa", sourceFile, "-o"+destinationFolder, "-spf");

            Process process = processBuilder.start();
            process.waitFor();
            exitCode = process.exitValue();
            BufferedReader commandOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s = null;
            logger.log(Level.INFO, "\t\t ******************* 7za.exe OUTPUT *******************");
            while ((s = commandOutput.readLine()) != null){
                if(s.startsWith(displayString)){
                    logger.log(Level.INFO, s);
                }else  if(s.length() > 0){
                    logger.log(Level.INFO,"\t" + s);
                }
            }
            logger.log(Level.INFO, "\t\tExit code :: {0}", exitCode );
                logger.log(Level.INFO, "\t\t ********************* 7za.exe OUTPUT **************************");
            if (exitCode!=0 && exitCode!=1){
                    logger.log(Level.WARNING, "Seems like fatal error. 7Zip failed!");
                executionStatus = false;
                }
        } catch (Exception e) {
            logger.log(Level.WARNING, " Exception while executing 7zip command exitCode "+exitCode, e);
            executionStatus = false;
            }
        logger.log(Level.INFO, "Extraction status for " + fileName + " :" + executionStatus);
        if(!executionStatus){
            logger.log(Level.INFO, "Retrying, Extraction failed for file : " + fileName + " retry count : " + ++retryCount);
            executionStatus = extract7ZFileToDirectory(sourceFile, destinationFolder, displayString, retryCount);
        }
        return executionStatus;
            }

    /**
     * Copies one agent binary from the client-data parent's patch-data/patch-resources folder into
     * client-data/patch-resources. It then registers the binary with replication order 0, status 0
     * and platform 1, and regenerates global metadata. "drvforceupdate-bin" and "dcpatchutils-bin"
     * pick their own files, and any other key copies dcdriverupdates.dll.gz. A failed copy throws
     * with both paths in the message.
     */
    public static void copyAgentBinaries(final String data_key) throws Exception{
        String fileName = "dcdriverupdates.dll.gz";
        if(data_key.equals("drvforceupdate-bin")){
            fileName = "drvforceupdate.exe.gz";
        }
        if(data_key.equals("dcpatchutils-bin")){
            fileName = "dcpatchutils.dll.gz";
        }
        String srcFile = DCMetaDataUtil.getInstance().getClientDataParentDir().concat(File.separator).concat("patch-data").concat(File.separator).concat("patch-resources").
                     concat(File.separator).concat(fileName);
        String destinationFile = DCMetaDataUtil.getInstance().getClientDataDir().concat(File.separator).concat("patch-resources").
                concat(File.separator).concat(fileName);

        if(ApiFactory.getFileAccessAPI().copyFile(srcFile, destinationFile)) {
            final DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
            final Properties metaDataProps = new Properties();
            metaDataProps.put("DATA_KEY", data_key);
            metaDataProps.put("DATA_FILE_NAME", fileName);
            metaDataProps.put("ORDER_OF_REPLICATION", 0);
            metaDataProps.put("DATA_STATUS", new Integer(0));
            metaDataProps.put("DATA_FILE_PATH", "client-data/patch-resources");
            metaDataProps.put("PLATFORM", 1);

            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);
            dcmetautil.generateGlobalMetaData();
        }else{
            throw new Exception("Error in Copying ".concat(fileName).concat(" during startup from ").concat(srcFile).concat(" to ").concat(destinationFile));
        }
    }

    /**
     * Only platform 1 does anything; oSFlavorID is not read. It copies the hardware-scan-data
     * folder and hardware.json.gz from patch-data/patch-resources into windows/scan/win-os. Each
     * copy is attempted only when its source exists and throws if the copy fails. No metadata is
     * registered.
     */
    public static void generateHardwareScanJson(Integer platform, Integer oSFlavorID) throws Exception{
       DCMetaDataUtil dcMetaDataUtil= DCMetaDataUtil.getInstance();
       String patchResourcesFolder =  dcMetaDataUtil.getClientDataDir().concat(File.separator).concat("patch-resources");
       if(platform.intValue() == 1){
           String hardwareScanDataDestFolder = patchResourcesFolder.concat(File.separator).concat("windows").concat(File.separator).concat("scan").concat(File.separator).concat("win-os").concat(File.separator).concat("hardware-scan-data");
           String hardwareScanDataSrcFolder = dcMetaDataUtil.getClientDataParentDir().concat(File.separator).concat("patch-data").concat(File.separator).concat("patch-resources").concat(File.separator).concat("hardware-scan-data");
           File hardwareScanDataSrc = new File(hardwareScanDataSrcFolder);
           if(hardwareScanDataSrc.exists()){
               if(!ApiFactory.getFileAccessAPI().copyDirectory(hardwareScanDataSrcFolder, hardwareScanDataDestFolder)){
                    throw new Exception("Error in Copying hardware-scan-data during startup from ".concat(hardwareScanDataSrcFolder).concat(" to ").concat(hardwareScanDataDestFolder));
               }
           }

           String hardwareJsonSrcFile = dcMetaDataUtil.getClientDataParentDir().concat(File.separator).concat("patch-data").concat(File.separator).concat("patch-resources").
                                              concat(File.separator).concat("hardware.json.gz");
           String hardwareJsonFile = patchResourcesFolder.concat(File.separator).concat("windows").concat(File.separator).concat("scan").concat(File.separator).concat("win-os").concat(File.separator).concat("hardware.json.gz");
           File hardwareJsonSrc = new File(hardwareJsonSrcFile);
           if(hardwareJsonSrc.exists()) {
               if (!ApiFactory.getFileAccessAPI().copyFile(hardwareJsonSrcFile, hardwareJsonFile)) {
                   throw new Exception("Error in Copying hardware.json.gz during startup from ".concat(hardwareJsonSrcFile).concat(" to ").concat(hardwareJsonFile));
               }
           }
       }
    }

    /**
     * Overload that builds the props map from platform, as a string, and fileName, then delegates.
     * There are no checksum or URL entries.
     */
    public static void generateLocalVulnerableResources(final Integer platform, final String fileName) throws Exception{
        try{
            HashMap<String,String> props=new HashMap<>();
            props.put("platform",String.valueOf(platform));
            props.put("fileName",fileName);
            generateLocalVulnerableResources(props);
        }catch(final Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Adds one global metadata row with the caller's key and status, order 12, path
     * client-data/vulnerable-resources and the platform. Unlike the props overload, it does not
     * touch the crawler version, regenerate global metadata or stamp VulnerableResources. Failures
     * are logged through SyMLogger and rethrown.
     */
    public static void generateLocalVulnerableResources(final Integer platform, String fileName,String vulnresourceKey, int dataStatus) throws Exception {
        String sourceMethod = "generateLocalVulnerableResources";
        final DCMetaDataUtil dcmetautil=DCMetaDataUtil.getInstance();
        try{
            final Properties metaDataProps=new Properties();
            int orderOfReplication = 12;
            String dataFilePath="client-data/vulnerable-resources";
            logger.log(Level.INFO, "GlobalMetaData updated for ==> " + fileName);
            metaDataProps.put("DATA_KEY", vulnresourceKey);
            metaDataProps.put("DATA_FILE_NAME", fileName);
            metaDataProps.put("ORDER_OF_REPLICATION", orderOfReplication);
            metaDataProps.put("DATA_STATUS", dataStatus);
            metaDataProps.put("DATA_FILE_PATH", dataFilePath);
            metaDataProps.put("PLATFORM", platform);
            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);
        }catch(final Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod,
                    "Problem while generating GlobalMetaData for Vulnerable zips", e);
            throw e;
        }
    }


    /**
     * Registers a vulnerable resource file. The file name and platform pick the key and status.
     * Optional checksum and URL entries are added, the vulnerableresource crawler version is
     * marked, global metadata is regenerated when a customer context allows, and
     * VulnerableResources is stamped. Errors are logged, printed and rethrown.
     */
    public static void generateLocalVulnerableResources(final HashMap<String,String> props) throws Exception{
        String sourceMethod = "generateLocalVulnerableResources";
        final DCMetaDataUtil dcmetautil=DCMetaDataUtil.getInstance();
        try{
            final Properties metaDataProps=new Properties();
            final String fileName = props.get("fileName");
            final String platformStr = props.get("platform");
            final Integer platform=Integer.valueOf(platformStr);
            String vulnresourceKey = "vulnerableresource";
            int dataStatus = 0;
            int orderOfReplication = 12;
            final String mdParamName="VulnerableResources";
            final String localCrawlerMetaKey="vulnerableresource";
            String dataFilePath="client-data/vulnerable-resources";

            List<String> vulScanDataGZFileNames = new ArrayList<>();
            List<String> vulScanDataFileNames = new ArrayList<>();

            // Flavor names produce the linux names recognized below: flavor "f" gives
            // "f-vulnerable-patch-scan-data-gunzip.zip" and "f-vulnerable-scan-data.xml.gz".
            for (Map.Entry<Integer, String> entry : PatchConstants.FLAVOR_NAMES.entrySet()) {
                String flavorName = entry.getValue();
                vulScanDataGZFileNames.add(flavorName + "-vulnerable-patch-scan-data-gunzip.zip");
                vulScanDataFileNames.add(flavorName + "-vulnerable-scan-data.xml.gz");
            }

            // The windows gunzip archive gets status 2 and the windows xml.gz status 1, both under
            // the default key vulnerableresource.
            if((platform.intValue() == 1) && fileName.equals("vulnerable-patch-scan-data-gunzip.7z")){
                dataStatus = 2;
            } else if((platform.intValue() == 1) && fileName.equals("vulnerable-patch-scan-data.xml.gz")){
                dataStatus = 1;
            } else if((platform.intValue() == 1) && fileName.equals("quarantine-compliance.json.gz")){
                vulnresourceKey = "quarantineresource";
                dataStatus = 2;
            } else if((platform.intValue() == 1) && fileName.equals("MisconfigEngine.dll.gz")){
                vulnresourceKey = "MisconfigEngine-bin";
                dataStatus = 0;
            } else if((platform.intValue() == 1) && fileName.equals("misconfig-scan-data.xml.gz")){
                vulnresourceKey = "misconfig-scan-data";
                dataStatus = 0;
            } else if((platform.intValue() == 1) && fileName.equals("ServerDetectionChecks.dll.gz")){
                vulnresourceKey = "ServerDetectionChecks-bin";
                dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("linux-av-scan-data.xml.gz")){
                vulnresourceKey = "linux-av-scan-data";
                dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("linux-misconfig-scan-data.xml.gz")){
                vulnresourceKey = "linux-misconfig-scan-data";
                dataStatus = 0;
            }else if ((platform.intValue() == 3) && vulScanDataGZFileNames.contains(fileName)) {
                // The flavor key is the text before the first hyphen plus "vulresource".
                // "f-vulnerable-scan-data.xml.gz" becomes "fvulresource" with status 1, and the
                // gunzip zip gets status 0.
                String flvrName = fileName.substring(0, fileName.indexOf("-"));
                vulnresourceKey = flvrName + "vulresource";
                dataStatus = 0;
            }else if ((platform.intValue() == 3) && vulScanDataFileNames.contains(fileName)) {
                String flvrName = fileName.substring(0, fileName.indexOf("-"));
                vulnresourceKey = flvrName + "vulresource";
                dataStatus = 1;
            } else if((platform.intValue() == 3) && fileName.equals("dctaskengine.zip")){
                vulnresourceKey = "dctaskengine";
                dataStatus = 0;
            }



            // Unlike patch registration, an unmatched name is not rejected. It is registered under
            // vulnerableresource with status 0.
            logger.log(Level.INFO, "GlobalMetaData updated for ==> "+fileName);
            metaDataProps.put("DATA_KEY", vulnresourceKey);
            metaDataProps.put("DATA_FILE_NAME", fileName);
            metaDataProps.put("ORDER_OF_REPLICATION", orderOfReplication);
            metaDataProps.put("DATA_STATUS", dataStatus);
            metaDataProps.put("DATA_FILE_PATH", dataFilePath);
            metaDataProps.put("PLATFORM", platform);
            if(props.containsKey("checkSum")) {
                metaDataProps.put("CHECKSUM", props.get("checkSum"));
            }
            if(props.containsKey("checkSumType")) {
                metaDataProps.put("CHECKSUM_TYPE",props.get("checkSumType"));
            }
            if(props.containsKey("externalDownloadURL")) {
                metaDataProps.put("EXTERNAL_DOWNLOAD_URL",props.get("externalDownloadURL"));
            }
            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);

            addOrUpdateLocalPatchCrawlerMetaData(localCrawlerMetaKey);

            // Same regeneration rule as for patch resources: regenerate when not SAS or a default
            // customer exists, otherwise only SAS-with-MSP with customer IDs.
            if(!CustomerInfoUtil.isSAS() || CustomerInfoUtil.getInstance().getDefaultCustomer() != null){
                dcmetautil.generateGlobalMetaData();
            } else if(CustomerInfoUtil.isSASAndMSP() && CustomerInfoUtil.getInstance().getCustomerIdsFromDB() != null){
                dcmetautil.generateGlobalMetaData();
            }

            final Long startTime=new Long(System.currentTimeMillis()/1000);
            final String mdParamValue=startTime.toString();
            dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);

        }catch(final Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod,
                    "Problem while generating GlobalMetaData for Vulnerable zips", e);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Adds one global metadata row for a compliance file with the caller's key and status, order
     * 12 and path client-data/compliance-resources. There is no crawler update, regeneration or
     * timestamp. Failures are logged through SyMLogger and rethrown.
     */
    public static void generateLocalComplianceResources(final Integer platform, String fileName,String complianceresourceKey, int dataStatus) throws Exception {
        final DCMetaDataUtil dcmetautil=DCMetaDataUtil.getInstance();
        try{
            final Properties metaDataProps=new Properties();
            int orderOfReplication = 12;
            String dataFilePath="client-data/compliance-resources";

            metaDataProps.put("DATA_KEY", complianceresourceKey);
            metaDataProps.put("DATA_FILE_NAME", fileName);
            metaDataProps.put("ORDER_OF_REPLICATION", orderOfReplication);
            metaDataProps.put("DATA_STATUS", dataStatus);
            metaDataProps.put("DATA_FILE_PATH", dataFilePath);
            metaDataProps.put("PLATFORM", platform);
            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);
        }catch(final Exception e){
            SyMLogger.error(logger, sourceClass, "generateLocalComplianceResources",
                    "Problem while generating GlobalMetaData for compliance files", e);
            throw e;
        }
    }


    /**
     * Registers a compliance file, choosing key, status and meta param name from platform and file
     * name, then marks the complianceresource crawler version, regenerates global metadata and
     * stamps the param. An unmatched name is registered as complianceresource with status 0 under
     * ComplianceResources.
     */
    public static void generateLocalComplianceResources(final Integer platform, String fileName) throws Exception{
        final DCMetaDataUtil dcmetautil=DCMetaDataUtil.getInstance();
        try{
            final Properties metaDataProps=new Properties();
            String complianceresourceKey = "complianceresource";
            int dataStatus = 0;
            int orderOfReplication = 12;
            String mdParamName="ComplianceResources";
            final String localCrawlerMetaKey="complianceresource";
            String dataFilePath="client-data/compliance-resources";

            // Windows gunzip archive gets status 2, the default xml.gz status 1, and the binaries
            // their own "-bin" keys with status 0.
            if((platform.intValue() == 1) && fileName.equals("compliance-data-gunzip.zip")){
                dataStatus = 2;
            } else if((platform.intValue() == 1) && fileName.equals("default-compliance-data.xml.gz")){
                dataStatus = 1;
            } else if((platform.intValue() == 1) && fileName.equals("IndependentChecks.dll.gz")){
                complianceresourceKey = "IndependentChecks-bin";
                dataStatus = 0;
            } else if((platform.intValue() == 1) && fileName.equals("SCAPProcessor.exe.gz")){
                complianceresourceKey = "SCAPProcessor-bin";
                dataStatus = 0;
            } else if((platform.intValue() == 1) && fileName.equals("WinSCAPChecks.dll.gz")){
                complianceresourceKey = "WinSCAPChecks-bin";
                dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("linux-compliance-data-gunzip.zip")){
                complianceresourceKey = "linuxcomplianceresource";
                mdParamName = "LinuxComplianceResources";
                dataStatus = 2;
            } else if((platform.intValue() == 3) && fileName.equals("linux-default-compliance-data.xml.gz")){
                complianceresourceKey = "linuxcomplianceresource";
                mdParamName = "LinuxComplianceResources";
                dataStatus = 1;
            }else if((platform.intValue() == 3) && fileName.equals("LinuxIndependentChecks.so.gz")){
                mdParamName = "LinuxComplianceResources";
               complianceresourceKey = "LinuxIndependentChecks-bin";
                dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("LinuxSCAPProcessor.gz")){
                complianceresourceKey = "LinuxSCAPProcessor-bin";
                mdParamName = "LinuxComplianceResources";
                 dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("LinuxChecks.so.gz")){
                complianceresourceKey = "LinuxSCAPChecks-bin";
                mdParamName = "LinuxComplianceResources";
                dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("LinuxIndependentChecks64.so.gz")){
                mdParamName = "LinuxComplianceResources";
                complianceresourceKey = "LinuxIndependentChecks64-bin";
                dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("LinuxSCAPProcessor64.gz")){
                complianceresourceKey = "LinuxSCAPProcessor64-bin";
                mdParamName = "LinuxComplianceResources";
                dataStatus = 0;
            }else if((platform.intValue() == 3) && fileName.equals("LinuxChecks64.so.gz")){
                complianceresourceKey = "LinuxSCAPChecks64-bin";
                mdParamName = "LinuxComplianceResources";
                dataStatus = 0;
            }
            metaDataProps.put("DATA_KEY", complianceresourceKey);
            metaDataProps.put("DATA_FILE_NAME", fileName);
            metaDataProps.put("ORDER_OF_REPLICATION", orderOfReplication);
            metaDataProps.put("DATA_STATUS", dataStatus);
            metaDataProps.put("DATA_FILE_PATH", dataFilePath);
            metaDataProps.put("PLATFORM", platform);
            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);

            addOrUpdateLocalPatchCrawlerMetaData(localCrawlerMetaKey);

            // The two checks are independent. In SAS mode with a default customer, global metadata
            // is generated twice.
            if(!CustomerInfoUtil.isSAS || CustomerInfoUtil.getInstance().getDefaultCustomer() != null){
                dcmetautil.generateGlobalMetaData();
            }
            if(CustomerInfoUtil.isSAS()){
                dcmetautil.generateGlobalMetaData();
            }

            final Long startTime=new Long(System.currentTimeMillis()/1000);
            final String mdParamValue=startTime.toString();
            dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);

        }catch(final Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Registers a quarantine compliance file under the fixed key quarantinecomplianceresource with
     * status 2, order 12 and path client-data/vulnerable-resources. The file name is taken from
     * props as given, without any mapping. Checksum and URL entries are optional. Regeneration
     * happens only when not SAS or a default customer exists, and QuarantineComplianceResources is
     * stamped. Errors are printed and rethrown.
     */
    public static void generateLocalQuarantineComplianceResources(final HashMap<String,String> props) throws Exception{
        final DCMetaDataUtil dcmetautil=DCMetaDataUtil.getInstance();
        try{
            final Properties metaDataProps=new Properties();
            final String quarantineComplianceResourceKey = "quarantinecomplianceresource";
            final int dataStatus = 2;
            final int orderOfReplication = 12;
            final String platformStr = props.get("platform");
            final Integer platform = Integer.valueOf(platformStr);
            final String mdParamName = "QuarantineComplianceResources";
            final String localCrawlerMetaKey="quarantinecomplianceresource";
            final String dataFilePath = "client-data/vulnerable-resources";

            metaDataProps.put("DATA_KEY", quarantineComplianceResourceKey);
            metaDataProps.put("DATA_FILE_NAME", props.get("fileName"));
            metaDataProps.put("ORDER_OF_REPLICATION", orderOfReplication);
            metaDataProps.put("DATA_STATUS", dataStatus);
            metaDataProps.put("DATA_FILE_PATH", dataFilePath);
            metaDataProps.put("PLATFORM", platform);
            if(props.containsKey("checkSum")) {
                metaDataProps.put("CHECKSUM", props.get("checkSum"));
            }
            if(props.containsKey("checkSumType")) {
                metaDataProps.put("CHECKSUM_TYPE",props.get("checkSumType"));
            }
            if(props.containsKey("externalDownloadURL")) {
                metaDataProps.put("EXTERNAL_DOWNLOAD_URL",props.get("externalDownloadURL"));
            }
            dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);

            addOrUpdateLocalPatchCrawlerMetaData(localCrawlerMetaKey);

            if(!CustomerInfoUtil.isSAS || CustomerInfoUtil.getInstance().getDefaultCustomer() != null){
                dcmetautil.generateGlobalMetaData();
            }

            final Long startTime = new Long(System.currentTimeMillis()/1000);
            final String mdParamValue = startTime.toString();
            dcmetautil.addOrUpdateMetaDataParam(mdParamName,mdParamValue);

        }catch(final Exception e){
            e.printStackTrace();
            throw e;
        }
    }

}
