/*
 * Keeps local copies of Linux package-manager metadata files ("offline meta") in step with the
 * flavors of managed computers, and reports how their downloads went. downloadOfflineMeta drives a
 * run: getSyncFlavors filters a fixed flavor table by the stored FLAVORS_IN_NETWORK value, and
 * initializeOfflineMetaDownload records the start. Each flavor's OfflineMetaDataDetails rows are
 * then fetched with If-Modified-Since headers and checksum checks, and completeOfflineMetaDownload
 * records the outcome. Parameters live in the OfflineMetaParams table behind an org cache, and
 * each stored file has a LocalOfflineMeta row kept by addOrUpdateOfflineMetaDetails. The
 * downloadRequiredFlavors list and the static offlineMetaDownloadStatus carry state between these
 * steps, so the start step must follow getSyncFlavors and come before the completion step.
 */
package com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.LinuxPatchUtils;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.server.xml.SecureXml2DoConverterImpl;
import com.me.devicemanagement.framework.utils.XMLUtils;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;
import com.me.uems.patch_mgmt.suse_settings.util.SuseSettingsUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinuxOfflineMetaUtil {
    
    private static final Logger logger = Logger.getLogger("OfflineMetaDownloadLogger");
    /**
     * Root of the per-flavor folders under the client data directory. It ends with a separator, so
     * getOfflineDirFilepath appends a flavor name directly after it.
     */
    private static final String LINUX_PATCH_RES = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"patch-resources"+File.separator+"linux"+File.separator;
    private static LinuxOfflineMetaUtil linuxOfflineMetaUtil;
    /**
     * Flavors chosen by the last getSyncFlavors call. downloadOfflineMeta and deleteNotSupportedOM
     * assign it; initializeOfflineMetaDownload and completeOfflineMetaDownload iterate it without
     * a null check, so it must be assigned before either runs.
     */
    ArrayList<SyncFlavor> downloadRequiredFlavors;
    /**
     * Run-wide status shared by every instance. initializeOfflineMetaDownload sets 220 and any
     * counted file failure in downloadOfflineMeta sets 223. completeOfflineMetaDownload reads it
     * to decide which overall status and timestamps to store; 222 is only the value before any run
     * starts.
     */
    private static int offlineMetaDownloadStatus = 222;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards. State such as downloadRequiredFlavors lives on it, so every caller sees the list
     * left by the last run or cleanup.
     */
    public static LinuxOfflineMetaUtil getInstance() {
        if (linuxOfflineMetaUtil == null) {
            linuxOfflineMetaUtil = new LinuxOfflineMetaUtil();
        }
        return linuxOfflineMetaUtil;
    }

    /**
     * Upserts one OfflineMetaParams row keyed by PARAM_NAME: it updates the first matching row or
     * adds a new one, then writes the same value into the org cache so getOfflineMetaParam can
     * answer without a database read. Failures are logged and swallowed, so callers cannot tell
     * whether the write happened.
     */
    public void setOfflineMetaParam(String param_name, String param_value) {

        try {

            Criteria cri = new Criteria(Column.getColumn("OfflineMetaParams", "PARAM_NAME"), param_name, QueryConstants.EQUAL);
            DataObject DO = SyMUtil.getPersistence().get("OfflineMetaParams", cri);

            if (!DO.isEmpty()) {
                Row r = DO.getFirstRow("OfflineMetaParams");
                r.set("PARAM_VALUE", param_value);
                DO.updateRow(r);
            } else {
                Row r = new Row("OfflineMetaParams");
                r.set("PARAM_NAME", param_name);
                r.set("PARAM_VALUE", param_value);
                DO.addRow(r);
            }
            SyMUtil.getPersistence().update(DO);
            // The cache is written only after the database update returns; if the update throws,
            // the cache keeps its previous value.
            CacheAccess.getStringImpl().OrgCache.key(param_name).set(param_value);

            logger.log(Level.INFO, "OfflineMetaParams:Parameter added in DB:- param name: " + param_name + "  param value: " + param_value);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in setOfflineMetaParam", e);
        }
    }

    /**
     * Reads a parameter cache-first. On a cache miss it queries OfflineMetaParams, caches the
     * stored value and returns it. defVal is returned only when no row exists, and it is not
     * cached. Any exception yields null rather than defVal, so callers that parse the result
     * depend on the read succeeding.
     */
    public String getOfflineMetaParam(String param, String defVal) {
        String paramValue;
        try {
            paramValue = CacheAccess.getStringImpl().OrgCache.key(param).get();
            if (paramValue != null) {
                return paramValue;
            }

            Column paramNameCol = Column.getColumn("OfflineMetaParams", "PARAM_NAME");
            Criteria cri = new Criteria(paramNameCol, param, QueryConstants.EQUAL);
            DataObject DO = DataAccess.get("OfflineMetaParams", cri);
            if (DO.isEmpty()) {
                return defVal;
            }
            Row sfrow = DO.getFirstRow("OfflineMetaParams");
            paramValue = (String) sfrow.get("PARAM_VALUE");
            CacheAccess.getStringImpl().OrgCache.key(param).set(paramValue);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Patch DB Parameter:" + param + " from DB", ex);
            return null;
        }

        return paramValue;
    }

    /**
     * Parses FLAVORS_IN_NETWORK into integers. When the stored value is null or empty, it is
     * recomputed with fetchLinuxFlavourId and stored first. Example: a stored "4,32,128" gives [4,
     * 128]. A non-numeric piece throws and is logged, and the pieces parsed before it are returned
     * without the removal of 32.
     */
    public ArrayList<Integer> getFlavorsInNetwork() {
        ArrayList<Integer> flavorsInNetworkList = new ArrayList();
        try {
            String flavorsInNetwork = getOfflineMetaParam("FLAVORS_IN_NETWORK", null);

            if (flavorsInNetwork == null || flavorsInNetwork.isEmpty()) {
                flavorsInNetwork = fetchLinuxFlavourId();
                setOfflineMetaParam("FLAVORS_IN_NETWORK", flavorsInNetwork);
                logger.log(Level.INFO, "LinuxPackageManagerConstants.FLAVORS_IN_NETWORK is null or Empty, fetching LinuxPackageManagerConstants.FLAVORS_IN_NETWORK from resources and updated. FLAVORS_IN_NETWORK : {0}", flavorsInNetwork);
            }

            // Empty pieces are skipped, so an empty recomputed value gives an empty list. The
            // later remove passes Integer.valueOf, so 32 is removed as a value instead of being
            // read as a list index.
            String[] flavorsInNetworkArr = flavorsInNetwork.split(",");
            // Converting String array to ArrayList
            for (String flavor : flavorsInNetworkArr) {
                if (!flavor.isEmpty()) {
                    flavorsInNetworkList.add(Integer.parseInt(flavor));
                }
            }
            // Redhat flavor (32) is excluded
            flavorsInNetworkList.remove(Integer.valueOf(32));
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in getFlavorsInNetwork", e);
        }
        return flavorsInNetworkList;
    }

    /**
     * Runs with registration events. It collects OSFAMILY_ID from events whose OS_PLATFORM is 3
     * and maps those families to flavor IDs. A download task starts only if some flavor is missing
     * from the stored FLAVORS_IN_NETWORK and the recomputed flavor list also differs from it.
     * Example: stored "4,16", a family mapping to 128, recomputed "4,16,128" updates the parameter
     * and calls invokeLinuxOfflineMetaTask(null). Every exception is logged at INFO.
     */
    public void checkAndInitiateOfflineMetaDownload(SoMEvent[] somEventArr) {
        try {
            /*
             * This method will check if new agent having new flavor id installed.
             * if so initiate linux offlinemeta sync
             */
            int len = somEventArr.length;
            boolean linuxAgentNotExist = true;
            ArrayList<Long> osFamilyIDs = new ArrayList();

            // Get OS family IDs of Newly registered agents.
            for (int i = 0; i < len; i++) {
                Object platform = somEventArr[i].resourceProperties.get("OS_PLATFORM");
                // OS_PLATFORM arrives as an arbitrary object and is compared through its string
                // form. A matching event without OSFAMILY_ID throws on toString and ends the whole
                // check through the outer catch.
                if (platform != null && Integer.parseInt(platform.toString()) == 3) {
                    linuxAgentNotExist = false;
                    Object osfamilyId = somEventArr[i].resourceProperties.get("OSFAMILY_ID");
                    osFamilyIDs.add(Long.parseLong(osfamilyId.toString())); //No I18N
                }
            }

            if (linuxAgentNotExist) {
                logger.log(Level.INFO, "Linux Agent doesnt exist"); // No I18N
                return;
            }

            // The empty default keeps the split below safe: "" splits to [""], which contains no
            // flavor ID, so every agent flavor then counts as new.
            String flavorsInNetworkINDB = getOfflineMetaParam("FLAVORS_IN_NETWORK", "");
            ArrayList<Long> flavorIDs = getFlavorIdForOSFamilyID(osFamilyIDs);
            logger.log(Level.INFO, "flavors in agent : {0}", flavorIDs); // No I18N

            boolean newFlavorExist = false;
            // Arrays.asList over the split text gives a list of strings, so flavor IDs are
            // compared as text through Long.toString.
            List<String> flavorsInNetworkArr = Arrays.asList(flavorsInNetworkINDB.split(","));
            for (Long flavorID : flavorIDs) {
                if (!flavorsInNetworkArr.contains(flavorID.toString())) {
                    newFlavorExist = true;
                    break;
                }
            }

            // Returns early when every agent flavor is already recorded, which avoids the
            // fetchLinuxFlavourId query.
            if(!newFlavorExist){
                return;
            }

            // Recomputed from all managed computers, not only from these events, so the stored
            // value becomes the full current set.
            String flavorsInNetwork = fetchLinuxFlavourId();

            // Case : Suse Extension check
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                // The message is unhidden only on a non-MSP server, when flavor 128 is the only
                // flavor (an exact string match) and the current customer has no product keys.
                // Other combinations leave the message as it was.
                if (flavorsInNetwork.equals("128") && !SuseSettingsUtil.isProductKeysExist(CustomerInfoUtil.getInstance().getCustomerId())) {
                    MessageProvider.getInstance().unhideMessage("SUSE_PATCH_SCAN_MSG");
                }
            }

            logger.log(Level.INFO, "New Flavor exist {0} , {1}", new Object[]{flavorsInNetworkINDB, flavorsInNetwork});
            // If flavor changed, initiate offline meta sync
            if (!flavorsInNetwork.equalsIgnoreCase(flavorsInNetworkINDB)) {
                setOfflineMetaParam("FLAVORS_IN_NETWORK", flavorsInNetwork);
                setOfflineMetaParam("IS_LINUX_PLATFORM_EXIST", String.valueOf(Boolean.TRUE));
                logger.log(Level.INFO, "New Flavors updated : {0}", flavorsInNetwork);
                invokeLinuxOfflineMetaTask(null);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in checkAndInitiateOfflineMetaDownload", e); // No I18N
        }
    }

    /**
     * Looks up OSFLAVOR_ID for the given family IDs with an IN query, sorted ascending by flavor.
     * One entry is returned per matching OSFamily row, so the list may repeat a flavor shared by
     * several families, and IDs without a row are dropped. checkAndInitiateOfflineMetaDownload
     * calls this only after finding at least one matching event, so the list it passes is never
     * empty.
     */
    @SuppressWarnings("rawtypes")
    public ArrayList<Long> getFlavorIdForOSFamilyID(ArrayList<Long> osFamilyIDs) throws Exception {

        ArrayList<Long> flavorIDs = new ArrayList<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OSFamily"));
        selectQuery.addSelectColumn(Column.getColumn("OSFamily", "OSFAMILY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("OSFamily", "OSFLAVOR_ID"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("OSFamily", "OSFAMILY_ID"), osFamilyIDs.toArray(), QueryConstants.IN));
        selectQuery.addSortColumn(new SortColumn("OSFamily", "OSFLAVOR_ID", true));
        // Fires SelectQuery to the DataBase
        DataObject DO = SyMUtil.getPersistence().get(selectQuery);
        Iterator iterator = DO.getRows("OSFamily");
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            flavorIDs.add(Long.parseLong(row.get("OSFLAVOR_ID").toString()));
        }
        return flavorIDs;
    }
    
    /**
     * Builds the fixed table of supported flavors and keeps those whose ID appears in
     * getFlavorsInNetwork, in table order. The constructor arguments are: the flavor ID, whether
     * an auth token is added to URLs, whether the flavor uses a repomd.xml index, and optional
     * allow and deny sets of repomd data types. Example: a network of [8, 512, 2048] yields the
     * entries for 8 and 512 only.
     */
    public ArrayList<SyncFlavor> getSyncFlavors(){
        ArrayList<SyncFlavor> supportedFlavors = new ArrayList<>();
        supportedFlavors.add(new SyncFlavor(4, false, false, null, null)); //ubuntu
        supportedFlavors.add(new SyncFlavor(8, false, false,null,null)); //debian
        supportedFlavors.add(new SyncFlavor(16, false, true,null,new String[]{"primary_db","filelists_db"})); //centOS
        // Flavor 128 is the only token-based entry and the only one with an allow set, so
        // downloadRepomdMeta keeps just its "primary" data entries.
        supportedFlavors.add(new SyncFlavor(128,true,true,new String[]{"primary"},null)); //suse
        supportedFlavors.add(new SyncFlavor(256, false, false, null, null)); //Pardus
        // Repomd-based with a deny set and no allow set, so every data type in the index except
        // the three listed is downloaded.
        supportedFlavors.add(new SyncFlavor(512, false, true,null,new String[]{"primary_db","filelists_db","other_db"}));
        supportedFlavors.add(new SyncFlavor(1024, false, true,null,new String[]{"primary_db","filelists_db","other_db"}));
       
        ArrayList<Integer> flavorsInNetwork = getFlavorsInNetwork();
        
        logger.log(Level.INFO, "Flavors in network - {0}", flavorsInNetwork);
        
        ArrayList<SyncFlavor> downloadRequiredFlavors = new ArrayList<>();
        
        for(SyncFlavor syncFlavor : supportedFlavors){
            if(flavorsInNetwork.contains(syncFlavor.flavorID)){
                downloadRequiredFlavors.add(syncFlavor);
            }
        }
        
        // An empty result is still returned. downloadOfflineMeta then runs its start and
        // completion steps with no flavor loop.
        if(downloadRequiredFlavors.size()==0){
            logger.log(Level.INFO, "Zero flavors found in network, so skipping offline-meta download");
        }
        return downloadRequiredFlavors;
    }

    /**
     * Imports two optional bundled files from the flavor 32 resource folder. The offline-meta XML
     * becomes LocalOfflineMeta rows for flavor 32, that flavor's offline meta is regenerated, and
     * the file is deleted. The cache details XML is rewritten once per customer with that
     * customer's ID, parsed, and handed on with placeholder RESOURCE_ID values, then deleted. Any
     * exception stops the remaining steps and is only logged.
     */
    private void copyRedhatFiles(LinuxOfflineMetaUtil linuxOfflineMetaUtil) {
        try {
            String rhOfflineMetaPath = LINUX_PATCH_RES + File.separator + "redhat" + File.separator + "redhat-offline-meta.xml";
            File rhOfflineMeta = new File(rhOfflineMetaPath);
            SecureXml2DoConverterImpl xmlToDoConverter = new SecureXml2DoConverterImpl();
            
            if (rhOfflineMeta.exists()) {
                DataObject dataObject = xmlToDoConverter.convertXMLToDO(rhOfflineMetaPath);
                Iterator itr = dataObject.getRows("LocalOfflineMeta");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    Properties metaDetailspro = new Properties();
                    metaDetailspro.put("NAME", row.get("NAME"));
                    // FLAVORID and DOWNLOADED_TIME are boxed as Integer and Long, matching the
                    // (int) and (long) casts in addOrUpdateOfflineMetaDetails. LAST_MODIFIED_TIME
                    // is passed exactly as read from the row, so it must also unbox to long there.
                    metaDetailspro.put("FLAVORID", 32);
                    metaDetailspro.put("PRODUCTID", row.get("PRODUCTID"));
                    metaDetailspro.put("PATH", row.get("PATH"));
                    metaDetailspro.put("LAST_MODIFIED_TIME", row.get("LAST_MODIFIED_TIME"));
                    metaDetailspro.put("DOWNLOADED_TIME", System.currentTimeMillis() / 1000);
                    metaDetailspro.put("CHECKSUM", row.get("CHECKSUM"));
                    metaDetailspro.put("CHECKSUM_TYPE", row.get("CHECKSUM_TYPE"));

                    addOrUpdateOfflineMetaDetails(metaDetailspro);
                }
                // Regeneration happens after every row is stored. The source file is deleted only
                // if all of this succeeds, because an exception jumps straight to the catch.
                LinuxPatchUtils.getInstance().genernateLinuxOfflineMeta(32, true);
                ApiFactoryProvider.getFileAccessAPI().deleteFile(rhOfflineMetaPath);
            }

            String rhYumCacheXmlPath = LINUX_PATCH_RES + File.separator + "redhat" + File.separator + "rh-yum-cache-details.xml";
            File rhYumCacheXml = new File(rhYumCacheXmlPath);
            if (rhYumCacheXml.exists()) {
                List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
                for (Object customerObj : customers) {
                    Properties properties = (Properties) customerObj;
                    Long customerId = (Long) properties.get("CUSTOMER_ID");
                    // The file is rewritten in place before each parse, so each customer's data
                    // object sees that customer's ID in every RHEditionInNw customer_id attribute.
                    linuxOfflineMetaUtil.updateCustomerIdInRhEditionXML(customerId, rhYumCacheXmlPath);
                    DataObject dataObject = xmlToDoConverter.convertXMLToDO(rhYumCacheXmlPath);

                    Iterator<Row> nominatedAgents = dataObject.getRows("NominatedAgents");
                    // rand restarts at 0 for each customer, so nominated agents get -1, -2, -3 in
                    // file order; the values are unique within one customer's data object only.
                    int rand = 0;

                    while (nominatedAgents.hasNext()) {
                        Row nominatedAgent = nominatedAgents.next();
                        rand -= 1; // Unique no
                        nominatedAgent.set("RESOURCE_ID", rand);
                    }
                    RedhatSettingsUtil.generateRedhatNominationXML(dataObject, customerId);
                }
                // Deleted only after the loop, so every customer reads the same source file.
                ApiFactoryProvider.getFileAccessAPI().deleteFile(rhYumCacheXmlPath);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in copyRedhatFiles ", e);
        }
    }

    /**
     * Per-run state of one flavor. It combines the fixed traits from getSyncFlavors with the flags
     * and status that downloadOfflineMeta and downloadOfflineMetaFile update while files are
     * fetched. As an inner class, it stores status through the enclosing instance's
     * setOfflineMetaParam.
     */
    class SyncFlavor {

        int flavorID;
        String flavorName;
        boolean isAuthTokenBased;
        /**
         * For repomd-based flavors, downloadRepomdMeta filters a fetched index, and
         * getOfflineMetaDetails maps the slashes in names to the platform separator.
         */
        boolean isRepoMDBased;
        HashSet<String> allowedMetaTypes;
        HashSet<String> notAllowedMetaTypes;

        /**
         * Set when any file of the flavor was stored, failed, or was cleaned up. It triggers
         * regeneration of the flavor's offline meta and makes completeOfflineMetaDownload
         * regenerate global metadata.
         */
        boolean offlineMetaModified;
        /**
         * Working status during a download: 223 once isDownloadFailed counts a file as failed,
         * otherwise the value setOfflineMetaDownloadStatus last stored.
         */
        int flavorDownloadStatus;
        /**
         * Set to 222 only in closed-network mode, when at least one destination file already
         * exists; otherwise it stays 0, which makes the flavor's final status 223.
         */
        int atleastOneMetaDloadSuccess;
        /**
         * Holds the source path of the first failed file until setOfflineMetaDownloadStatus either
         * reduces it to a domain for status 223 or replaces it with "--".
         */
        String remarkArgs;

        /**
         * Copies the type arrays into sets for the contains checks in downloadRepomdMeta; a null
         * array keeps that filter off. flavorName comes from PatchConstants.FLAVOR_NAMES and is
         * used in parameter keys and folder paths.
         */
        public SyncFlavor(int flavorID, boolean isAuthTokenBased, boolean isRepoMDBased, String[] allowedMetaTypes, String[] notAllowedMetaTypes) {
            this.flavorID = flavorID;
            this.isAuthTokenBased = isAuthTokenBased;
            this.isRepoMDBased = isRepoMDBased;
            this.allowedMetaTypes = allowedMetaTypes == null ? null : new HashSet<>(Arrays.asList(allowedMetaTypes));
            this.notAllowedMetaTypes = notAllowedMetaTypes == null ? null : new HashSet<>(Arrays.asList(notAllowedMetaTypes));
            this.flavorName = PatchConstants.FLAVOR_NAMES.get(flavorID);
        }

        /**
         * Stores the status and remark under <flavorName>_STATUS and <flavorName>_REMARK_ARGS,
         * which getOfflineMetaDownloadStatus reads back. For 223 the held value is passed to
         * getDomainFromDownloadPath, so remarkArgs must hold the failing path beforehand. Every
         * other status resets the remark to "--".
         */
        public void setOfflineMetaDownloadStatus(int dloadStatus) {
            if (dloadStatus == 223) {
                remarkArgs = com.me.dc.patch.util.Utils.getInstance().getDomainFromDownloadPath(remarkArgs);
            } else {
                remarkArgs = "--";
            }
            flavorDownloadStatus = dloadStatus;
            LinuxOfflineMetaUtil.this.setOfflineMetaParam(flavorName+"_STATUS",String.valueOf(dloadStatus));
            LinuxOfflineMetaUtil.this.setOfflineMetaParam(flavorName+"_REMARK_ARGS",remarkArgs);
        }

        /**
         * Loads every OfflineMetaDataDetails row of this flavor as an OfflineMetaDetails object.
         * For repomd-based flavors, the local file name replaces forward slashes with the platform
         * separator; for example, "x/repodata/repomd.xml" becomes "x\repodata\repomd.xml" where
         * the separator is a backslash. On any error, the objects read so far are returned.
         */
        public List<OfflineMetaDetails> getOfflineMetaDetails() {
            List<OfflineMetaDetails> offlineMetaList = new ArrayList<>();
            try {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineMetaDataDetails"));
                selectQuery.setCriteria(new Criteria(Column.getColumn("OfflineMetaDataDetails", "FLAVORID"), flavorID, QueryConstants.EQUAL));
                selectQuery.addSelectColumn(Column.getColumn("OfflineMetaDataDetails", "*"));
                DataObject metaDetailsDO = SyMUtil.getPersistence().get(selectQuery);

                Iterator iterate = metaDetailsDO.getRows("OfflineMetaDataDetails");
                while (iterate.hasNext()) {
                    Row metaRow = (Row) iterate.next();
                    String metaName = metaRow.getString("NAME");
                    OfflineMetaDetails offlineMetaDetails = new OfflineMetaDetails(metaName,
                            Integer.parseInt(metaRow.get("FLAVORID").toString()),
                            Integer.parseInt(metaRow.get("PRODUCTID").toString()),
                            metaRow.getString("FILEPATH"),
                            String.valueOf(metaRow.get("CHECKSUM")),
                            String.valueOf(metaRow.get("CHECKSUM_TYPE")),
                            isRepoMDBased ? metaName.replaceAll("/", Matcher.quoteReplacement(File.separator)): metaName);
                    offlineMetaList.add(offlineMetaDetails);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception in getOfflineMetaDetails", e);
            }
            return offlineMetaList;
        }

        /**
         * Web-relative folder stored as PATH in LocalOfflineMeta rows. It has no trailing slash,
         * and other methods join PATH + NAME directly, so any separator between the two must come
         * from NAME.
         */
        public String getOfflineWebPath() {
            return "client-data/patch-resources/linux/" + flavorName + "/offline-meta";
        }

        public void offlineMetaModified() {
            offlineMetaModified = true;
        }
    }

    /**
     * One metadata file to fetch: its source URL in filePath, the expected checksum, and the local
     * path it is saved to. The constructor queries LocalOfflineMeta for the stored last-modified
     * time, which becomes the If-Modified-Since header.
     */
    class OfflineMetaDetails {

        String metaName;
        int flavorID;
        int productID;
        String filePath;
        String checksum;
        String checksumType;
        /**
         * 0 when no LocalOfflineMeta row has this exact name or the lookup fails.
         */
        long lastModifiedTime;
        String destinationFilePath;
        String metaFileName;

        public OfflineMetaDetails(String metaName, int flavorID, int productID, String filePath, String checksum, String checksumType, String metaFileName) {
            this.metaName = metaName;
            this.flavorID = flavorID;
            this.productID = productID;
            this.filePath = filePath;
            this.checksum = checksum;
            this.checksumType = checksumType;
            this.lastModifiedTime = getOfflineMetaModifiedTime(metaName);
            this.metaFileName = metaFileName;
            // Joins the flavor's offline-meta folder and metaFileName, giving <resource
            // root><flavor name>/offline-meta/<metaFileName> with platform separators.
            this.destinationFilePath = getOfflineDirFilepath() + File.separator + metaFileName;
        }

        /**
         * Relies on LINUX_PATCH_RES ending with a separator so the flavor name follows it
         * directly. An ID missing from FLAVOR_NAMES puts the text "null" into the path.
         */
        public String getOfflineDirFilepath() {
            return LINUX_PATCH_RES + PatchConstants.FLAVOR_NAMES.get(flavorID) + File.separator + "offline-meta";
        }
    }
    
    /**
     * Runs one full sync. getSyncFlavors must fill downloadRequiredFlavors before
     * initializeOfflineMetaDownload resets each flavor to 224, and completeOfflineMetaDownload
     * reads the flags set in the loop. For each flavor it marks 220 and downloads every listed
     * file plus the files a repomd index names. It records the first failure, stores a final 222
     * or 223, and regenerates the flavor's offline meta when something changed.
     */
    public void downloadOfflineMeta(Properties taskProps) {
        logger.log(Level.INFO, "************************* Linux offline meta download started *************************");

        downloadRequiredFlavors = getSyncFlavors();
        initializeOfflineMetaDownload(taskProps);

        for (SyncFlavor syncFlavor : downloadRequiredFlavors) {
            logger.log(Level.INFO, "************************* Download Started for Flavor - {0} *************************", syncFlavor.flavorName);
            
            // Marks the flavor in progress before its files are fetched. This also resets
            // remarkArgs to "--".
            syncFlavor.setOfflineMetaDownloadStatus(220);
            List<OfflineMetaDetails> offlineMetaList = syncFlavor.getOfflineMetaDetails();
            DownloadStatus downloadStatus = null;
            
            for (OfflineMetaDetails offlineMetaDetails : offlineMetaList) {
                downloadStatus = downloadOfflineMetaFile(offlineMetaDetails, syncFlavor);
                
                // The index is filtered only after a fresh successful download (status 0). A 10010
                // not-modified answer leaves the previously filtered index and its data files as
                // they are.
                if (syncFlavor.isRepoMDBased && downloadStatus !=null && downloadStatus.getStatus() == 0) {
                    downloadRepomdMeta(offlineMetaDetails, syncFlavor);
                }
                
                // Only the first counted failure is recorded; its source path becomes the remark,
                // and later failures leave it unchanged. isDownloadFailed does not count 0, 10010,
                // 10004 or 404. The static run status also becomes 223 so
                // completeOfflineMetaDownload reports the failure.
                if (isDownloadFailed(downloadStatus) && syncFlavor.flavorDownloadStatus != 223) {
                    syncFlavor.flavorDownloadStatus = 223;
                    syncFlavor.remarkArgs = offlineMetaDetails.filePath;
                    offlineMetaDownloadStatus = 223;
                }
            }
            
            // Closed-network mode fetches nothing, so the flavor succeeds only if at least one
            // destination file already existed. Otherwise it succeeds unless a file was marked
            // 223. Example: a closed network with no files on disk gives 223, while an open
            // network where every file returned 10010 gives 222.
            if (DownloadManager.getInstance().isClosedNetwork()) {      
                // check if atleast any of flavor download got success
                syncFlavor.setOfflineMetaDownloadStatus(syncFlavor.atleastOneMetaDloadSuccess == 222 ? 222 : 223);
            }
            else {
                syncFlavor.setOfflineMetaDownloadStatus(syncFlavor.flavorDownloadStatus != 223 ? 222 : 223);
            }

            // Regeneration is skipped when nothing was stored, failed or cleaned for this flavor,
            // for example when every file returned 10010.
            if (syncFlavor.offlineMetaModified) {
                LinuxPatchUtils.getInstance().genernateLinuxOfflineMeta(syncFlavor.flavorID, false);
            }
            logger.log(Level.INFO, "************************* Download ended for Flavor - {0} *************************", syncFlavor.flavorName);
        }
        completeOfflineMetaDownload();

        logger.log(Level.INFO, "************************* Linux offline meta download ended *************************");
    }
    /**
     * True for a null status, or for a status other than 0 and 10010 when the destination file
     * exists; the caller then deletes the destination file. A not-modified answer keeps the
     * existing file.
     */
    private static boolean partiallyDownloaded(DownloadStatus dloadStatus, String destFilePath) {
        return dloadStatus == null || (dloadStatus.getStatus() != 0 
                && dloadStatus.getStatus() != 10010 
                && ApiFactoryProvider.getFileAccessAPI().isFileExists(destFilePath));
    }
    /**
     * Fetches one file and returns its DownloadStatus. The status starts as 10004 with an empty
     * error, so the token skip and exceptions before the download still return a non-null result.
     * Closed-network mode only checks whether the destination file exists; otherwise the file is
     * requested with If-Modified-Since. A status-0 file is checked against its expected checksum,
     * or given a computed checksum when none is set, and recorded in LocalOfflineMeta. Failures
     * update DOWNLOADED_TIME and mark the flavor modified.
     */
    public DownloadStatus downloadOfflineMetaFile(OfflineMetaDetails offlineMetaDetails, SyncFlavor syncFlavor) {
        DownloadStatus dloadStatus = new DownloadStatus();
        dloadStatus.setStatus(10004);
        dloadStatus.setErrMsgKey("");
        dloadStatus.setErrMsgArgs(0);
        try {

            String metaName = offlineMetaDetails.metaName;
            String sourceFile = offlineMetaDetails.filePath;
            String destFilePath = offlineMetaDetails.destinationFilePath;
            String lastModifiedTime = getLastModifiedTimeAsString(offlineMetaDetails.lastModifiedTime);
            String checksum = offlineMetaDetails.checksum;
            String checksumType = offlineMetaDetails.checksumType;

            boolean isDestFileExist = ApiFactoryProvider.getFileAccessAPI().isFileExists(destFilePath);

            // In closed-network mode an existing file is treated as a fresh success with the
            // current time as its last-modified time. It then goes through the checksum step and
            // is recorded again below.
            if (DownloadManager.getInstance().isClosedNetwork()) {
                if (isDestFileExist) {
                    dloadStatus.setStatus(0);
                    dloadStatus.setLastModifiedTime(getLastModifiedTimeAsString(System.currentTimeMillis()));
                    syncFlavor.atleastOneMetaDloadSuccess = 222;
                } else {
                    logger.log(Level.INFO, "{0} - Does not exists", metaName);
                    dloadStatus.setStatus(10004);
                }
            } 
            else {

                if(isDestFileExist){
                    logger.log(Level.INFO, "Setting last modified :: {0} :: {1}",new Object[]{metaName,lastModifiedTime});
                }
                else {
                    logger.log(Level.INFO, "{0} - Does not exists", metaName);
                    // Without a local file, the stored last-modified time is replaced by "0" so it
                    // is not sent in the header for a file that is absent.
                    lastModifiedTime = "0"; 
                }

                // Token-based flavors need appendAuthToken to change the URL. An unchanged URL
                // means no token was found, and the file is skipped with status 10004, which
                // isDownloadFailed does not count as a failure.
                if (syncFlavor.isAuthTokenBased) {
                    String updateSourceFile = appendAuthToken(offlineMetaDetails, sourceFile);
                    if (updateSourceFile.equalsIgnoreCase(sourceFile)) {
                        logger.log(Level.INFO, "{0} token not found, hence skipping offline sync", sourceFile);
                        return dloadStatus;
                    } else {
                        sourceFile = updateSourceFile;
                    }
                }

                Properties headers = new Properties();
                headers.setProperty("If-Modified-Since", lastModifiedTime);

                // The status returned here replaces the initial one and decides every branch
                // below.
                dloadStatus = new PatchConfigUtil().downloadFile(sourceFile, destFilePath, headers);
                logger.log(Level.INFO, sourceFile+"  -  "+dloadStatus.getStatus());
                if (partiallyDownloaded(dloadStatus, destFilePath)) {
                    ApiFactoryProvider.getFileAccessAPI().deleteFile(destFilePath);
                    logger.log(Level.INFO, "{0} has failed to download and deleted the partial download", destFilePath);
                }
            }

            if (dloadStatus != null) {

                int status = dloadStatus.getStatus();
                String errorKey = dloadStatus.getErrorMessageKey();
                Object errorArgs = dloadStatus.getErrorMessageArgs();

                boolean checksumMatched = true;
                if (status == 0) {

                    // Validation runs only for a real expected checksum. Empty or "--", the value
                    // downloadRepomdMeta passes for its data files, instead computes a checksum
                    // with the default type so the stored row still has one.
                    if (destFilePath != null && checksum != null && (!"".equals(checksum) & !"--".equals(checksum))) {

                        boolean validateFile = ChecksumProvider.getInstance().ValidateFileCheckSum(destFilePath, offlineMetaDetails.checksum, offlineMetaDetails.checksumType);
                        if (!validateFile) {
                            logger.log(Level.INFO, "Checksum validation failed for the file " + metaName);
                            checksumMatched = false;
                        }
                    } else {
                        checksumType = PatchUtil.getInstance().getDefaultCheckSumType();
                        checksum = PatchUtil.getInstance().getCheckSumByType(destFilePath, checksumType);
                    }
                }

                // A file whose checksum does not match is deleted and reported as 10004. Its
                // LocalOfflineMeta row is left unchanged apart from DOWNLOADED_TIME.
                if (status == 0 && !checksumMatched) {
                    ApiFactoryProvider.getFileAccessAPI().deleteFile(destFilePath);
                    dloadStatus.setStatus(10004);
                    syncFlavor.offlineMetaModified();
                    updateDownloadTimeInOfflineMeta(metaName);
                    logger.log(Level.INFO, "DOWNLOAD STATUS OF META : " + metaName + " = DLOAD_FAILED");
                    logger.log(Level.INFO, "{0} has been deleted as its checksum does not match", destFilePath);
                } else if (status == 0) {
                    logger.log(Level.INFO, "DOWNLOAD STATUS OF META : " + metaName + " = DLOAD_SUCCESS");
                    
                    Properties metaDetailspro = new Properties();
                    metaDetailspro.put("NAME", metaName);
                    metaDetailspro.put("FLAVORID", offlineMetaDetails.flavorID);
                    metaDetailspro.put("PRODUCTID", offlineMetaDetails.productID);
                    metaDetailspro.put("CHECKSUM", checksum);
                    metaDetailspro.put("CHECKSUM_TYPE", checksumType);
                    metaDetailspro.put("PATH", syncFlavor.getOfflineWebPath());
                    // The response's last-modified text is converted to milliseconds and kept on
                    // the object, so downloadRepomdMeta later stores the same value for the index.
                    // Text in another format throws into the outer catch before the row is
                    // written.
                    offlineMetaDetails.lastModifiedTime = getLastModifiedTimeAsMilliSec(dloadStatus.getLastModifiedTime());
                    metaDetailspro.put("LAST_MODIFIED_TIME", offlineMetaDetails.lastModifiedTime);
                    metaDetailspro.put("DOWNLOADED_TIME", System.currentTimeMillis() / 1000);

                    addOrUpdateOfflineMetaDetails(metaDetailspro);
                    syncFlavor.offlineMetaModified();
                } else {
                    
                    if (status == 10010) {
                        logger.log(Level.INFO, "DOWNLOAD STATUS OF META : " + metaName + " = NOT_MODIFIED");
                    } 
                    else {
                        syncFlavor.offlineMetaModified();
                        updateDownloadTimeInOfflineMeta(metaName);
                        // The error key is resolved only to log timeouts and premature EOF
                        // separately; the returned status is not changed.
                        String errorMsg = I18N.getMsg(errorKey, new Object[]{errorArgs});
                        if (errorMsg.contains("SocketTimeoutException") || errorMsg.contains("Premature EOF encountered")) {
                            logger.log(Level.INFO, "{0} is failed to Downloaded SocketTimeoutException/Premature EOF encountered", metaName);
                        }
                        logger.log(Level.INFO, "DOWNLOAD STATUS OF META : " + metaName + " = DLOAD_FAILED");
                    }
                }

            } else {
                // A null result from downloadFile is handled as a failure, and isDownloadFailed
                // also counts null as failed.
                syncFlavor.offlineMetaModified();
                updateDownloadTimeInOfflineMeta(metaName);
                logger.log(Level.INFO, "DOWNLOAD STATUS OF META : " + metaName + " = DLOAD_FAILED");
                logger.log(Level.INFO, "{0} is failed to Downloaded as download status is null", metaName);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in downloadOfflineMetaFile", e);
        }
        return dloadStatus;
    }
    
    /**
     * Formats epoch milliseconds in HTTP header style, in English and GMT. For example, 0 gives
     * "Thu, 01 Jan 1970 00:00:00 GMT".
     */
    public String getLastModifiedTimeAsString(long lastModifiedTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH); //No i18n
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(lastModifiedTime));
    }
    
    /**
     * Inverse of getLastModifiedTimeAsString with the same pattern and zone. Text in any other
     * layout throws ParseException.
     */
    public long getLastModifiedTimeAsMilliSec(String dateInString) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH); //No i18n
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = sdf.parse(dateInString);
        return date.getTime();
    }

    /**
     * Stamps DOWNLOADED_TIME, in seconds, on the LocalOfflineMeta row with exactly this name. It
     * does nothing when no such row exists; getRow takes a single row, so only one is updated if
     * several share the name.
     */
    private void updateDownloadTimeInOfflineMeta(String metaName) throws DataAccessException {
        Criteria cri = new Criteria(new Column("LocalOfflineMeta", "NAME"), metaName, QueryConstants.EQUAL);
        DataObject DO = DataAccess.get("LocalOfflineMeta", cri);
        if (!DO.isEmpty()) {
            Row r = DO.getRow("LocalOfflineMeta");
            r.set("DOWNLOADED_TIME", System.currentTimeMillis() / 1000);
            DO.updateRow(r);
            DataAccess.update(DO);
        }
    }
    
    /**
     * Only flavor 128 gets a token, added by appendSUSEToken. Every other flavor returns the URL
     * unchanged, which the caller reads as a missing token.
     */
    private String appendAuthToken(OfflineMetaDetails offlineMetaDetails, String url) {
        if (offlineMetaDetails.flavorID == 128) {
            url = SuseSettingsUtil.appendSUSEToken(url);
        }
        return url;
    }

    /**
     * Rewrites a freshly downloaded repomd.xml in place so it lists only the data entries the
     * flavor allows. It stores the new checksum in LocalOfflineMeta, then downloads each kept
     * entry's file from the same remote folder. An entry passes when the allow set is null or
     * contains its type, and the deny set is null or lacks it. Errors are logged, and the
     * remaining data files are skipped.
     */
    public void downloadRepomdMeta(OfflineMetaDetails repoMDDetails, SyncFlavor syncFlavor) {
        try {

            File file = new File(repoMDDetails.destinationFilePath);
            DocumentBuilder docBuilder = XMLUtils.getDocumentBuilderInstance();
            Document doc = docBuilder.parse(file);
            NodeList nodeList = doc.getElementsByTagName("data"); //No I18N

            // Create Document
            Document newDoc = docBuilder.newDocument();
            Element root = newDoc.createElement("repomd"); //No I18N
            newDoc.appendChild(root);
            ArrayList<String> filenames = new ArrayList<>();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);

                //check whether to download the file
                String elementType = element.getAttribute("type"); //No I18N
                boolean allowedToDownload = ((syncFlavor.allowedMetaTypes == null ? true : syncFlavor.allowedMetaTypes.contains(elementType))
                        && (syncFlavor.notAllowedMetaTypes == null ? true : !syncFlavor.notAllowedMetaTypes.contains(elementType)));

                if (allowedToDownload) {
                    NodeList locations = element.getElementsByTagName("location"); //No I18N
                    // Keeps only the text after the last slash of the first location href; for
                    // example, "repodata/abc-primary.sqlite.bz2" gives "abc-primary.sqlite.bz2". A
                    // kept entry without a location element throws and ends the method.
                    String filename = locations.item(0).getAttributes().getNamedItem("href").getNodeValue(); //No I18N
                    filename = filename.substring(filename.lastIndexOf("/") + 1);
                    filenames.add(filename);

                    // Each kept data element is deep-copied under a new repomd root. The rewritten
                    // index therefore holds only those elements with all their children, and the
                    // other children and attributes of the old root are dropped.
                    Node node1 = newDoc.importNode(element, true);
                    root.appendChild(node1);
                }
            }

            Transformer transformer = XMLUtils.getTransformerInstance();
            Result output = new StreamResult(file);
            Source input = new DOMSource(newDoc);
            transformer.transform(input, output);

            // The checksum is recomputed because the file's content changed; the server's value
            // would no longer match it.
            repoMDDetails.checksumType = PatchUtil.getInstance().getDefaultCheckSumType();
            repoMDDetails.checksum = PatchUtil.getInstance().getCheckSumByType(repoMDDetails.destinationFilePath, repoMDDetails.checksumType);

            Properties metaDetailspro = new Properties();
            metaDetailspro.put("NAME", repoMDDetails.metaName);
            metaDetailspro.put("FLAVORID", repoMDDetails.flavorID);
            metaDetailspro.put("PRODUCTID", repoMDDetails.productID);
            metaDetailspro.put("CHECKSUM", repoMDDetails.checksum);
            metaDetailspro.put("CHECKSUM_TYPE", repoMDDetails.checksumType);
            metaDetailspro.put("PATH", syncFlavor.getOfflineWebPath());
            metaDetailspro.put("LAST_MODIFIED_TIME", repoMDDetails.lastModifiedTime);
            metaDetailspro.put("DOWNLOADED_TIME", System.currentTimeMillis() / 1000);

            addOrUpdateOfflineMetaDetails(metaDetailspro);

            String repoURL = repoMDDetails.filePath;
            String metaName = repoMDDetails.metaName;
            String metaFileName = repoMDDetails.metaFileName;

            for (String filename : filenames) {
                logger.log(Level.INFO, "sqlite filename extracted from repomd.xml : " + filename);

                // Each data file's URL, name and local file name replace the last path segment of
                // the index's values. Example: an index URL ending ".../repodata/repomd.xml" and
                // filename "x-primary.sqlite" give ".../repodata/x-primary.sqlite". Reassigning
                // metaName and metaFileName on each pass keeps the same folder prefix.
                String sqliteURL = repoURL.substring(0, repoURL.lastIndexOf("/") + 1) + filename;
                metaName = metaName.substring(0, metaName.lastIndexOf("/") + 1) + filename;
                metaFileName = metaFileName.substring(0, metaFileName.lastIndexOf(File.separator) + 1) + filename;

                // Checksum "--" makes downloadOfflineMetaFile compute a checksum instead of
                // validating one. The returned status is ignored, so a failed data file does not
                // change the flavor's final status.
                OfflineMetaDetails offlineMetaDetails = new OfflineMetaDetails(metaName, repoMDDetails.flavorID, repoMDDetails.productID, sqliteURL, "--", "--", metaFileName);

                downloadOfflineMetaFile(offlineMetaDetails, syncFlavor);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in downloadRepomdMeta", ex);
        }

    }
    
    /**
     * Schedules LinuxOfflineMetaTask asynchronously as an on-demand download unless
     * offline_task_inprogress holds a value other than null or "false". A null username is
     * recorded as "--", which getOfflineMetaDownloadStatus shows as an automatic sync. Returns
     * whether the task was submitted.
     */
    public boolean invokeLinuxOfflineMetaTask(String username) {
        boolean isSyncNotInProgress;
        String offlineTaskInProgress = PatchUtil.getCrawlerParam("offline_task_inprogress");
        isSyncNotInProgress = offlineTaskInProgress == null || offlineTaskInProgress.equals("false");
        if (isSyncNotInProgress) {
            HashMap<String, Object> taskInfoMap = new HashMap<>();
            taskInfoMap.put("taskName", "LinuxOfflineMetaTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties userProps = new Properties();
            userProps.put("username", username == null ? "--" : username);
            userProps.put("SCHEDULE_TYPE", "ON_DEMAND_DOWNLOAD");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.task.LinuxOfflineMetaTask", taskInfoMap, userProps, "asynchThreadPool");
            logger.log(Level.INFO, "On demand Offline-meta download task initiated");
        } else {
            logger.log(Level.INFO, "Offlinemeta download already in progress");
        }
        return isSyncNotInProgress;
    }

    /**
     * Counts null and any status other than 0, 10010, 10004 and 404 as a failure. For example, 500
     * is a failure, while a token-based file skipped with 10004 is not.
     */
    public boolean isDownloadFailed(DownloadStatus downloadStatus) {
        boolean isSuccess = downloadStatus != null && 
                (downloadStatus.getStatus() == 0 || 
                downloadStatus.getStatus() == 10010 || 
                downloadStatus.getStatus() == 10004 || 
                downloadStatus.getStatus() == 404);
        return !isSuccess;
    }
    
    /**
     * Marks a run as started. It stores the crawler flags, the initiator, the start time and an
     * overall status of 220, and resets each required flavor to 224. In closed-network mode,
     * bundled Linux resources are first copied from the server's conf folder into client data and
     * the flavor 32 files are imported. When isSettingEnabled is true, every LocalOfflineMeta row
     * except flavor 32 is deleted, so stored last-modified times read back as 0.
     */
    public void initializeOfflineMetaDownload(Properties taskProps) {
        try {
            String username = taskProps.getProperty("username", "--");
            // A missing SCHEDULE_TYPE counts as scheduled. Any other value is treated as manual
            // and logs an event with the initiating user.
            String scheduleType = taskProps.getProperty("SCHEDULE_TYPE", "SCHEDULED_DOWNLOAD");
            if (scheduleType.equals("SCHEDULED_DOWNLOAD")) {
                logger.log(Level.INFO, "This is Scheduled OfflineMeta Sync");
            } else {
                logger.log(Level.INFO, "This is Manual OfflineMeta Sync initated by - " + username);
                DCEventLogUtil.getInstance().addEvent(95501, username, null, "dc.patch.offlinemeta.download_initiated", username, false, CustomerInfoUtil.getInstance().getDefaultCustomer());
            }

            PatchUtil.updateCrawlerParam("OfflineMetaTaskCompleted", "false"); // No I18N
            // invokeLinuxOfflineMetaTask checks this flag, so no on-demand task can start until
            // completeOfflineMetaDownload sets it back to false.
            PatchUtil.updateCrawlerParam("offline_task_inprogress", "true"); // No I18N
            setOfflineMetaParam("syncInitiatedBy", username);
            setOfflineMetaParam("offlinemetaDownloadStartTime", Utils.getEventTime(System.currentTimeMillis()));
            
            offlineMetaDownloadStatus = 220;
            setOfflineMetaParam("offlineMetaDownloadStatus", String.valueOf(220));
            MessageProvider.getInstance().hideMessage("OFFLINE_META_DOWNLOAD_FAILED");

            for(SyncFlavor syncFlavor : downloadRequiredFlavors){
                syncFlavor.setOfflineMetaDownloadStatus(224);
            }
            
            if (DownloadManager.getInstance().isClosedNetwork()) {
                //Copy linux resources to client-data dir.
                String srcDir = System.getProperty("server.home") + File.separator + "conf" + File.separator + "CRSData" + File.separator + "updatedb" + File.separator + "linux";
                File srcFile = new File(srcDir);
                String destDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources" + File.separator + "linux";
                if (srcFile.exists()) {
                    ApiFactoryProvider.getFileAccessAPI().copyDirectory(srcDir, destDir);
                }
                linuxOfflineMetaUtil.copyRedhatFiles(this);
                // The source folder is deleted after the flavor 32 files were imported from the
                // copied destination. This happens whether or not the folder existed.
                ApiFactoryProvider.getFileAccessAPI().deleteDirectory(srcDir);
            }
            
            boolean isCNSupportServerParamEnabled = RedhatSettingsUtil.getInstance().isSettingEnabled();
            if (isCNSupportServerParamEnabled) {
                logger.log(Level.INFO, "Clearing localOfflineMeta table to fresh download offline meta files");
                DataAccess.delete("LocalOfflineMeta", new Criteria(Column.getColumn("LocalOfflineMeta", "FLAVORID"), 32, QueryConstants.NOT_EQUAL)); //No I18N
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in initializeOfflineMetaDownload", e);
        }
    }
    
    /**
     * Closes a run. Global metadata is regenerated once if any flavor changed, the crawler flags
     * are reset, and files may be copied to the server's updatedb/linux folder. A static status of
     * 223 stores 223 and shows the failure message. A status of 220, meaning no failure was
     * counted, stores 222 with a new last-successful time. The last-update time is stored in every
     * case.
     */
    public void completeOfflineMetaDownload() {
        try {
            for(SyncFlavor syncFlavor : downloadRequiredFlavors){
                if (syncFlavor.offlineMetaModified) {
                    DCMetaDataUtil.getInstance().generateGlobalMetaData();
                    break;
                }
            }

            PatchUtil.updateCrawlerParam("OfflineMetaTaskCompleted", "true"); // No I18N
            PatchUtil.updateCrawlerParam("offline_task_inprogress", "false"); //No I18N
            String UPDATE_DB_LINUX_DIR = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "updatedb" + File.separator + "linux";
            if (RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(LINUX_PATCH_RES, UPDATE_DB_LINUX_DIR, false)) {
                logger.log(java.util.logging.Level.INFO, "CN_SUPPORT_SERVER - Copied linux os offline meta files to updateDB/linux directory"); //NO I18N
            }

            if(offlineMetaDownloadStatus==223){
                MessageProvider.getInstance().unhideMessage("OFFLINE_META_DOWNLOAD_FAILED");
                setOfflineMetaParam("offlineMetaDownloadStatus", String.valueOf(223));
            }
            
            if(offlineMetaDownloadStatus==220){
                setOfflineMetaParam("lastSuccessfulUpdate", Utils.getEventTime(System.currentTimeMillis()));
                setOfflineMetaParam("offlineMetaDownloadStatus", String.valueOf(222));
            }
            
            setOfflineMetaParam("lastOfflinMetaUpdateTime", Utils.getEventTime(System.currentTimeMillis()));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in completeOfflineMetaDownload", e);
        }
    }

    /**
     * Sets the customer_id attribute of every RHEditionInNw element to the given ID and writes the
     * document back over the same file. An element without that attribute throws before the write,
     * which is logged and leaves the file unchanged.
     */
    private void updateCustomerIdInRhEditionXML(Long customerId, String rhYumCacheXmlPath) {
        try {
            DocumentBuilder docBuilder = XMLUtils.getDocumentBuilderInstance();
            Document doc = docBuilder.parse(rhYumCacheXmlPath);
            NodeList nodeList = doc.getElementsByTagName("RHEditionInNw"); //No I18N
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                Node tagNode = nodeList.item(i);
                NamedNodeMap attr = tagNode.getAttributes();
                Node nodeAttr = attr.getNamedItem("customer_id"); //No I18N
                nodeAttr.setTextContent(customerId.toString());
            }

            Transformer transformer = XMLUtils.getTransformerInstance();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(rhYumCacheXmlPath));
            transformer.transform(source, result);

        } catch (Exception ex) {
            logger.log(java.util.logging.Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Builds the status view. The run-level parameters and each network flavor's _STATUS and
     * _REMARK_ARGS are read in one IN query, and missing values get defaults: 224 for statuses and
     * localized placeholders for times. Each flavor gets a title, a status and remarks; 223 adds
     * the failure message, a help link and the stored domain, while 222 adds a success message. If
     * anything throws, the map may hold only inProgress=false.
     */
    public Map<Object, Object> getOfflineMetaDownloadStatus() {
        HashMap<Object, Object> res = new HashMap<>();
        res.put("inProgress", false); //No I18N
        try {
            ArrayList<Integer> flavorsInNetwork = getFlavorsInNetwork();
            ArrayList<String> params = new ArrayList<>();
            params.add("lastOfflinMetaUpdateTime");
            params.add("lastSuccessfulUpdate");
            params.add("offlinemetaDownloadStartTime");
            params.add("offlineMetaDownloadStatus");
            params.add("syncInitiatedBy");

            for (Integer flavor : flavorsInNetwork) {
                params.add(PatchConstants.FLAVOR_NAMES.get(flavor)+"_STATUS");
                params.add(PatchConstants.FLAVOR_NAMES.get(flavor)+"_REMARK_ARGS");
            }

            SelectQuery sq = new SelectQueryImpl(Table.getTable("OfflineMetaParams"));
            sq.addSelectColumn(Column.getColumn("OfflineMetaParams", "*"));
            sq.setCriteria(new Criteria(Column.getColumn("OfflineMetaParams", "PARAM_NAME"), params.toArray(), QueryConstants.IN));
            DataObject DO = SyMUtil.getPersistence().get(sq);
            Iterator iterator = DO.getRows("OfflineMetaParams");

            HashMap<String,String> dataMap = new HashMap<>();
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                dataMap.put((String)row.get("PARAM_NAME"),(String)row.get("PARAM_VALUE"));
            }

            String inProgress = PatchUtil.getCrawlerParameter("offline_task_inprogress");  // NO I18N
            // A missing crawler flag means no run is in progress.
            inProgress = inProgress == null ? "false" : inProgress;
            
            String lastOfflinMetaUpdateTime = dataMap.getOrDefault("lastOfflinMetaUpdateTime",I18N.getMsg("dc.patch.offlinemeta.not_upto_date")); //No I18N
            String lastSuccessfulUpdate = dataMap.getOrDefault("lastSuccessfulUpdate",I18N.getMsg("dc.patch.apd.graph.YET_TO_DOWNLOAD")); //No I18N
            String offlinemetaDownloadStartTime = dataMap.getOrDefault("offlinemetaDownloadStartTime",I18N.getMsg("dc.patch.offlinemeta.not_upto_date")); //No I18N
            String syncInitiatedBy = dataMap.getOrDefault("syncInitiatedBy", "--");
            int offlineMetaDownloadStatus = Integer.parseInt(dataMap.getOrDefault("offlineMetaDownloadStatus",String.valueOf(224))); //No I18N
            ArrayList<HashMap<Object, Object>> flavorWiseStatus = new ArrayList<>();
            
            for (Integer flavor : flavorsInNetwork) {
                String flavorName = PatchConstants.FLAVOR_NAMES.get(flavor);
                String flavorStatus = flavorName+"_STATUS";
                String flavorRemarkArgs = flavorName+"_REMARK_ARGS";
                HashMap<Object, Object> flavorDetails = new HashMap<>();
                HashMap<Object, Object> remarkDetails = new HashMap<>();
                
                int status = Integer.parseInt(dataMap.getOrDefault(flavorStatus,String.valueOf(224))); //No I18N
                String remarks = "--"; //No I18N
                if (status == 223) {
                    remarks = I18N.getMsg("dc.patch.offlinemeta.flavor_download_failed_msg");
                    remarkDetails.put("learnMoreLink", getLearnMoreProductURL());//No I18N
                    remarkDetails.put("domainLink", dataMap.getOrDefault(flavorRemarkArgs,"--"));//No I18N
                }
                if (status == 222) {
                    remarks = I18N.getMsg("dc.patch.offlinemeta.download_success");
                }
                remarkDetails.put("message", remarks); //No I18N
                flavorDetails.put("process", I18NUtil.transformRemarks("dc.patch.offlinemeta.flavor_download_title",I18N.getMsg(getI18NFlavorName(flavor)))); //No I18N
                flavorDetails.put("status", status); //No I18N
                flavorDetails.put("remarks", remarkDetails); //No I18N
                flavorWiseStatus.add(flavorDetails);
            }
            
            // "--", stored for scheduled runs and null usernames, is shown as the automatic-sync
            // text.
            syncInitiatedBy = syncInitiatedBy.equals("--") ? I18N.getMsg("dc.patch.offlinemeta.sync_type_automatically") : syncInitiatedBy;
            
            res.put("syncInitiatedBy", I18NUtil.transformRemarks("dc.patch.offlinemeta.sync_type",syncInitiatedBy)); //No I18N
            res.put("offlineMetaDownloadStatus", offlineMetaDownloadStatus); //No I18N
            res.put("lastOfflinMetaUpdateTime", lastOfflinMetaUpdateTime); //No I18N
            res.put("lastSuccessfulUpdate", lastSuccessfulUpdate); //No I18N
            res.put("offlinemetaDownloadStartTime", offlinemetaDownloadStartTime); //No I18N
            res.put("flavorWiseStatus", flavorWiseStatus); // NO I18N
            res.put("inProgress", Boolean.valueOf(inProgress)); //No I18N
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception In LinuxOfflineMetaUtil.getOfflineMetaDownloadStatus", e); //No I18N
        }
        return res;
    }
    
    /**
     * Uses the cached IS_LINUX_PLATFORM_EXIST parameter. When it was never set, the method checks
     * for a computer with MANAGED_STATUS 61 and OS_PLATFORM 3, fetching at most one row through
     * Range(0, 1), and stores the answer. Errors return false without storing anything.
     */
    private boolean isLinuxAgentExist() {
        String isLinuxAgentExist = getOfflineMetaParam("IS_LINUX_PLATFORM_EXIST", null);
        try {

            if (null == isLinuxAgentExist) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("Computer"));
                Join managedComputerJoin = new Join("Computer", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN); //No I18N
                Criteria managedComputerCrti = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
                managedComputerCrti = managedComputerCrti.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 3, QueryConstants.EQUAL));

                query.addJoin(managedComputerJoin);
                query.setCriteria(managedComputerCrti);
                query.addSortColumn(new SortColumn(Column.getColumn("Computer", "RESOURCE_ID"), true));
                query.setRange(new Range(0, 1));
                query.addSelectColumn(Column.getColumn("Computer", "*"));
                DataObject dataObject = SyMUtil.getPersistence().get(query);

                if (dataObject.isEmpty()) {
                    isLinuxAgentExist = String.valueOf(Boolean.FALSE);
                } else {
                    isLinuxAgentExist = String.valueOf(Boolean.TRUE);
                }

                setOfflineMetaParam("IS_LINUX_PLATFORM_EXIST", isLinuxAgentExist);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in isLinuxAgentExist", e);
            isLinuxAgentExist = String.valueOf(Boolean.FALSE);
        }

        return Boolean.valueOf(isLinuxAgentExist);
    }

    /**
     * statusApplicable is put only after the other values, so it is always present unless reading
     * them throws. The stored overall status (default 224) and the last successful time are added
     * only when the download is applicable. A non-numeric stored status makes parseInt throw,
     * which leaves an empty map.
     */
    public HashMap<Object, Object> getOfflineMetaUpdateDetails() {
        HashMap<Object, Object> status = new HashMap<>();
        boolean statusApplicable = false;
        try {
            statusApplicable = isOfflineMetaDownloadApplicable();
            if (statusApplicable) {
                int downloadStatus = Integer.parseInt(getOfflineMetaParam("offlineMetaDownloadStatus", String.valueOf(224)));
                String lastSuccessfulUpdate = getOfflineMetaParam("lastSuccessfulUpdate", I18N.getMsg("dc.patch.apd.graph.YET_TO_DOWNLOAD"));
                status.put("downloadStatus", downloadStatus);
                status.put("lastSuccessfulUpdate", lastSuccessfulUpdate);
            }
            status.put("statusApplicable", statusApplicable);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getOfflineMetaUpdateDetails", e);
        }
        return status;
    }

    /**
     * The banner applies when the download is applicable and the stored overall status is anything
     * but 222, including the 224 default on a server that has never run a download.
     */
    public HashMap<Object, Object> isBannerApplicable(){
        HashMap<Object, Object> status = new HashMap<>();
        String downloadStatus = getOfflineMetaParam("offlineMetaDownloadStatus", String.valueOf(224));
        boolean isApplicable = isOfflineMetaDownloadApplicable() && !downloadStatus.equalsIgnoreCase(String.valueOf(222));
        status.put("isApplicable", isApplicable);
        return status;
    }

    /**
     * Applicable on a server where isSummaryServer is false and a matching managed computer
     * exists, or whenever isSettingEnabled is true, whatever the server type.
     */
    public boolean isOfflineMetaDownloadApplicable(){
        boolean isApplicable = (!com.me.devicemanagement.framework.server.util.SyMUtil.isSummaryServer() && isLinuxAgentExist()) || RedhatSettingsUtil.getInstance().isSettingEnabled();
        return isApplicable;
    }

    /**
     * Maps known flavor IDs to display-message keys and falls back to the flavor name from
     * PatchConstants.FLAVOR_NAMES. getOfflineMetaDownloadStatus passes the result to I18N.getMsg
     * either way.
     */
    public String getI18NFlavorName(int flavorID) {
        HashMap<Integer, String> flavorIDi18NFlavorName = new HashMap<>();
        flavorIDi18NFlavorName.put(128, "dc.rep.computerReportGraph.Suse");
        flavorIDi18NFlavorName.put(16, "dc.rep.computerReportGraph.CentOS");
        flavorIDi18NFlavorName.put(512, "dc.rep.computerReportGraph.Oracle");
        flavorIDi18NFlavorName.put(1024, "dc.rep.computerReportGraph.Rocky");
        flavorIDi18NFlavorName.put(4, "dc.rep.computerReportGraph.Ubuntu");
        flavorIDi18NFlavorName.put(256, "dc.rep.computerReportGraph.Pardus");
        flavorIDi18NFlavorName.put(8, "dc.rep.computerReportGraph.Debian");
        String i18NFlavorName = flavorIDi18NFlavorName.get(flavorID);
        return i18NFlavorName == null ? PatchConstants.FLAVOR_NAMES.get(flavorID) : i18NFlavorName;
    }

    /**
     * Picks a help page by the productcode value. Codes other than the two checked ones get the
     * first page. The value must not be null, because equalsIgnoreCase is called on it.
     */
    public String getLearnMoreProductURL() {
        String product = ProductUrlLoader.getInstance().getValue("productcode"); //No I18N
        String url = "https://www.vendor.example/products/desktop-central/troubleshooting-package-manager-files-download-failure.html";
        if(product.equalsIgnoreCase("PMP")){
            url = "https://www.vendor.example/patch-management/knowledge-base/troubleshooting-package-manager-files-download-failure.html";
        }
        else if(product.equalsIgnoreCase("VMP")){
            url = "https://www.vendor.example/vulnerability-management/knowledge-base/troubleshooting-package-manager-files-download-failure.html";
        }
        return url;
    }
    
    /**
     * Removes local files and LocalOfflineMeta rows whose names no longer appear in
     * OfflineMetaDataDetails for each required flavor. It runs only when the last patch database
     * sync is recorded as successful. Non-repomd flavors lose single files; for repomd-based
     * flavors a stale repomd.xml takes its whole folder and every row whose name contains that
     * folder. Files are deleted before rows, then the affected flavors and the global metadata are
     * regenerated.
     */
    public void deleteNotSupportedOM(){
        try{
            logger.log(Level.INFO,"deleteNotSupportedOM Started");
            String clientDataParDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
            DataObject reportDetailsDO = SyMUtil.getPersistence().get("PatchReportDetails", new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"), "LAST_UPDATE_STATUS", QueryConstants.EQUAL));
            if (reportDetailsDO.isEmpty()) {
                logger.log(Level.INFO, "Not supported Offline meta cleanup skipped, since DBSync is not successful");
                return;
            }
            Row statusRow = reportDetailsDO.getFirstRow("PatchReportDetails");
            // Success means PARAM_VALUE exactly equals the stored success key; any other value
            // skips the cleanup.
            Boolean lastDBSyncStatus = statusRow.getString("PARAM_VALUE").equals("dc.common.SUCCESS");
            
            if (!lastDBSyncStatus) {
                logger.log(Level.INFO, "Not supported Offline meta cleanup skipped, since DBSync is not successful");
            } else {
                // Replaces the shared downloadRequiredFlavors list with fresh objects, so the
                // offlineMetaModified flags set here start out false.
                downloadRequiredFlavors = getSyncFlavors();
                
                ArrayList<String> filesToBeCleanedUp = new ArrayList();
                ArrayList<Long> localOfflineMetaCleanUp = new ArrayList();
                
                for(SyncFlavor syncFlavor : downloadRequiredFlavors){
                    ArrayList<String> latestOMFiles = new ArrayList<>();
                    SelectQuery latestOfflineMetaQuery = new SelectQueryImpl(Table.getTable("OfflineMetaDataDetails"));
                    latestOfflineMetaQuery.addSelectColumn(Column.getColumn("OfflineMetaDataDetails", "*"));
                    latestOfflineMetaQuery.setCriteria(new Criteria(Column.getColumn("OfflineMetaDataDetails", "FLAVORID"), syncFlavor.flavorID, QueryConstants.EQUAL));
                    DataObject DO = SyMUtil.getPersistence().get(latestOfflineMetaQuery);
                    Iterator iterator = DO.getRows("OfflineMetaDataDetails");
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        latestOMFiles.add((String) row.get("NAME"));
                    }
                    
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("LocalOfflineMeta"));
                    sq.addSelectColumn(Column.getColumn("LocalOfflineMeta", "*"));
                    // Rows of this flavor whose names are missing from the latest list are stale.
                    // For repomd-based flavors, the added "*repomd.xml" criterion restricts the
                    // match to index rows.
                    Criteria criteria = new Criteria(Column.getColumn("LocalOfflineMeta", "NAME"), latestOMFiles.toArray(), QueryConstants.NOT_IN);
                    criteria = criteria.and(new Criteria(Column.getColumn("LocalOfflineMeta", "FLAVORID"), syncFlavor.flavorID, QueryConstants.EQUAL));
                    
                    if (syncFlavor.isRepoMDBased) {
                        criteria = criteria.and(new Criteria(Column.getColumn("LocalOfflineMeta", "NAME"), "*repomd.xml", 2));
                    }
                    
                    sq.setCriteria(criteria);
                    DO = SyMUtil.getPersistence().get(sq);
                    Iterator iterator1 = DO.getRows("LocalOfflineMeta");
                    while (iterator1.hasNext()) {
                        Row offlineMetaDetails = (Row) iterator1.next();
                        String fileName = offlineMetaDetails.getString("NAME");
                        if (syncFlavor.isRepoMDBased) {
                            // The folder is the name up to its last slash; for example,
                            // "/x/repodata/repomd.xml" gives "/x/repodata". Every file under PATH
                            // plus that folder is queued, together with each row whose name
                            // contains it.
                            fileName = fileName.substring(0, fileName.lastIndexOf("/"));
                            String filePath = clientDataParDir + File.separator + offlineMetaDetails.getString("PATH") + fileName;

                            filesToBeCleanedUp.addAll(ApiFactoryProvider.getFileAccessAPI().getAllFilesList(filePath, null, null));

                            DataObject localOfflineMetaDetails = DataAccess.get("LocalOfflineMeta", new Criteria(Column.getColumn("LocalOfflineMeta", "NAME"), ("*" + fileName + "*"), 2));
                            Iterator itr = localOfflineMetaDetails.getRows("LocalOfflineMeta");
                            while (itr.hasNext()) {
                                Row localOfflineMetaRow = (Row) itr.next();
                                localOfflineMetaCleanUp.add(localOfflineMetaRow.getLong("LOCAL_META_ID"));
                            }
                        } else {
                            String filePath = clientDataParDir + File.separator + offlineMetaDetails.getString("PATH") + fileName;
                            filesToBeCleanedUp.add(filePath);
                            localOfflineMetaCleanUp.add(offlineMetaDetails.getLong("LOCAL_META_ID"));
                        }
                        // Marks the flavor for regeneration after the deletes below.
                        syncFlavor.offlineMetaModified();
                    }
                }
                
                // File deletion, row deletion and regeneration run only if at least one stale row
                // ID was collected.
                if (!localOfflineMetaCleanUp.isEmpty()) {

                    for (String path : filesToBeCleanedUp) {
                        ApiFactoryProvider.getFileAccessAPI().deleteFile(path);
                    }
                    SyMUtil.getPersistence().delete(new Criteria(new Column("LocalOfflineMeta", "LOCAL_META_ID"), localOfflineMetaCleanUp.toArray(),QueryConstants.IN));
                    
                    for(SyncFlavor syncFlavor : downloadRequiredFlavors){
                        if(syncFlavor.offlineMetaModified){
                            LinuxPatchUtils.getInstance().genernateLinuxOfflineMeta(syncFlavor.flavorID, false);
                        }    
                    }
            
                    DCMetaDataUtil.getInstance().generateGlobalMetaData();
                }
                logger.log(Level.INFO, "Not Supported Offline meta CleanUp Completed");
            }
        }catch (Exception e){
            logger.log(Level.SEVERE, "Exception in deleteNotSupportedOM",e);
        }
    }
    
    /**
     * Returns the distinct flavor IDs of managed OS_PLATFORM 3 computers, comma-joined in
     * ascending order; 4, 16 and 128 give "4,16,128". No such computers gives "", and an error
     * throws SQLException.
     */
    public String fetchLinuxFlavourId() throws SQLException {
        logger.log(Level.INFO, "Going to add or update Linux offline meta flavour ids"); //NO I18N
        String flavourIds = "";
        Connection conn = null;
        DataSet flavourDS = null;
        try {
            SelectQuery flavourIdSq = new SelectQueryImpl(new Table("Computer")); //No I18N

            Criteria platformCri = new Criteria(new Column("Computer", "OS_PLATFORM"), 3, QueryConstants.EQUAL); //No I18N

            Criteria managedComputerCrti = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);

            Join familyId = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.INNER_JOIN); //No I18N
            Join managedComputer = new Join("Computer", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN); //No I18N
            flavourIdSq.addJoin(familyId);

            flavourIdSq.addJoin(managedComputer);

            platformCri = platformCri.and(managedComputerCrti);
            flavourIdSq.setCriteria(platformCri);
            flavourIdSq.addSelectColumn(new Column("OSFamily", "OSFLAVOR_ID").distinct()); //No I18N
            flavourIdSq.addSortColumn(new SortColumn("OSFamily", "OSFLAVOR_ID", true)); //No I18N

            conn = RelationalAPI.getInstance().getConnection();
            flavourDS = RelationalAPI.getInstance().executeQuery(flavourIdSq, conn);
            if (flavourDS != null) {
                while (flavourDS.next()) {
                    // A comma is added only between values, so a single flavor gives "16" with no
                    // trailing comma.
                    flavourIds = flavourIds + ((flavourIds.equals("")) ? "" : ",");
                    flavourIds = flavourIds + (flavourDS.getValue(1)).toString();
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            throw new SQLException(e);
        } finally {
            // The connection and the data set are closed even when the query fails; a failure
            // while closing surfaces as SQLException from this method.
            if (conn != null) {
                conn.close();
            }
            if (flavourDS != null) {
                flavourDS.close();
            }
        }
        logger.log(Level.INFO, "The updated flavour ids are " + flavourIds); //NO I18N
        return flavourIds;
    }
    
    /**
     * Returns LAST_MODIFIED_TIME of the LocalOfflineMeta row with exactly this name, or 0 when no
     * such row exists or the read fails. The cast expects a Long; any other type throws, is
     * caught, and also gives 0.
     */
    public long getOfflineMetaModifiedTime(String name) {
        long lastModifiedTime = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("LocalOfflineMeta"));
            query.addSelectColumn(Column.getColumn("LocalOfflineMeta", "*"));
            Criteria criteria = new Criteria(Column.getColumn("LocalOfflineMeta", "NAME"), name, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            Persistence perAPI = SyMUtil.getPersistence();
            DataObject dobj = perAPI.get(query);
            if (!dobj.isEmpty()) {
                Row metaRow = dobj.getRow("LocalOfflineMeta");
                lastModifiedTime = (long) metaRow.get("LAST_MODIFIED_TIME");

            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving values in  LocalOfflineMeta table , name :" + name + " from DB", ex);
        }
        return lastModifiedTime;
    }

    /**
     * Stores one file's details in LocalOfflineMeta by updating the row matched on NAME and PATH,
     * or by adding a new row. Property values must have the boxed types the casts expect: Long
     * times, Integer IDs and String texts. A missing or mistyped value throws, and the error is
     * only printed.
     */
    public void addOrUpdateOfflineMetaDetails(Properties metaDetails) {
        try {
            String metaName = (String) metaDetails.get("NAME");
            String metaDownloadPath = (String) metaDetails.get("PATH");
            long modifiedTime = (long) metaDetails.get("LAST_MODIFIED_TIME");
            long downloadedTime = (long) metaDetails.get("DOWNLOADED_TIME");
            int flavorID = (int) metaDetails.get("FLAVORID");
            int productID = (int) metaDetails.get("PRODUCTID");
            String checksum = (String) metaDetails.get("CHECKSUM");
            String checksumType = (String) metaDetails.get("CHECKSUM_TYPE");

            Criteria nameCriteria = new Criteria(Column.getColumn("LocalOfflineMeta", "NAME"), metaName, QueryConstants.EQUAL);
            if ((flavorID == 16 || flavorID == 32
                    || flavorID == 128 || flavorID == 512 || flavorID == 1024)
                    && !metaName.endsWith("repomd.xml")) {

                String regPrefix = metaName.substring(0, metaName.lastIndexOf('/') + 1);
                String regSuffix = metaName.substring(metaName.lastIndexOf('/') + 1);
                if (regSuffix.contains("-")) {
                    regSuffix = regSuffix.substring(regSuffix.lastIndexOf("-"));
                }

                String metaReg = regPrefix.concat("*").concat(regSuffix);
                nameCriteria = new Criteria(Column.getColumn("LocalOfflineMeta", "NAME"), metaReg, 2);
                nameCriteria = nameCriteria.and(new Criteria(Column.getColumn("LocalOfflineMeta", "NAME"), "*repomd.xml", 3));
            }
            Criteria pathCriteria = new Criteria(Column.getColumn("LocalOfflineMeta", "PATH"), metaDownloadPath, QueryConstants.EQUAL);
            Persistence persistence = SyMUtil.getPersistence();
            DataObject dataObject = persistence.get("LocalOfflineMeta", nameCriteria.and(pathCriteria));
            if (!dataObject.isEmpty()) {

                Row metaRow = dataObject.getRow("LocalOfflineMeta");
                // Compares PATH + NAME of the old row with the new one. When they differ, the old
                // file is deleted under the client data parent folder after the row update, with
                // its slashes mapped to the platform separator.
                String fileToDelete = (String) metaRow.get("PATH") + (String) metaRow.get("NAME");
                String newFile = metaDownloadPath + metaName;
                metaRow.set("NAME", metaName);
                metaRow.set("LAST_MODIFIED_TIME", modifiedTime);
                metaRow.set("DOWNLOADED_TIME", downloadedTime);
                metaRow.set("CHECKSUM", checksum);
                metaRow.set("CHECKSUM_TYPE", checksumType);
                dataObject.updateRow(metaRow);
                persistence.update(dataObject);

                if (!newFile.equals(fileToDelete)) {
                    String absfilename = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + fileToDelete.replaceAll("/", Matcher.quoteReplacement(File.separator));
                    if (ApiFactoryProvider.getFileAccessAPI().isFileExists(absfilename)) {
                        ApiFactoryProvider.getFileAccessAPI().deleteFile(absfilename); //to ensure old file is deleted
                    }
                }

            } else {
                // New rows receive FLAVORID and PRODUCTID; updated rows keep the ones they already
                // had.
                dataObject = SyMUtil.getPersistence().constructDataObject();
                Row metaRow = new Row("LocalOfflineMeta");
                metaRow.set("NAME", metaName);
                metaRow.set("PATH", metaDownloadPath);
                metaRow.set("LAST_MODIFIED_TIME", modifiedTime);
                metaRow.set("FLAVORID", flavorID);
                metaRow.set("DOWNLOADED_TIME", downloadedTime);
                metaRow.set("PRODUCTID", productID);
                metaRow.set("CHECKSUM", checksum);
                metaRow.set("CHECKSUM_TYPE", checksumType);
                dataObject.addRow(metaRow);
                SyMUtil.getPersistence().add(dataObject);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Removes the offline-meta folders and LocalOfflineMeta rows of flavors that have a folder but
     * no managed computer, refreshing FLAVORS_IN_NETWORK on the way. deleteNotSupportedOM runs
     * unless reading the flavor IDs fails.
     */
    public void deleteNonUsedOfflineMeta() {
        try {
            List deletedFlavours = new ArrayList();//No I18N
            String flavorDownloadedStr = fetchLinuxOfflineMetasPresent();
            // The comparison is skipped when no flavor folder exists, but deleteNotSupportedOM
            // still runs.
            if(flavorDownloadedStr!=null && !flavorDownloadedStr.isEmpty()){
                String flavorsInNetworkStr = fetchLinuxFlavourId();
                setOfflineMetaParam("FLAVORS_IN_NETWORK", flavorsInNetworkStr);

                // Both lists hold flavor IDs as text. The present list ends with a comma, which
                // split drops, so "4,128," gives ["4","128"].
                List flavorDownloadedArr = Arrays.asList(flavorDownloadedStr.split(","));
                List flavorInNetworkArr = Arrays.asList(flavorsInNetworkStr.split(","));
            
                for (int iterator = 0; iterator < flavorDownloadedArr.size(); iterator++) {
                    String flavour = (String) flavorDownloadedArr.get(iterator);
                    // A flavor that has a folder but no managed computer loses its folder here and
                    // its LocalOfflineMeta rows below.
                    if (!flavorInNetworkArr.contains(flavour)) {
                        deleteOfflineMetaFolders(Integer.parseInt(flavour));
                        deletedFlavours.add(Integer.parseInt(flavour));
                        logger.log(Level.INFO, "Offline meta deleted flavor - {0}", flavour);
                    }
                }
                if (deletedFlavours != null && !deletedFlavours.isEmpty()) {
                    updateLocalOfflineMetaDB(deletedFlavours);
                }
            }
            deleteNotSupportedOM();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in deleteNonUsedOfflineMeta", e);
        }
    }
    
    /**
     * Collects "id," pieces for each flavor in PatchConstants.FLAVOR_NAMES whose offline-meta
     * folder exists, skipping one excluded name. For example, folders for 4 and 16 give "4,16," in
     * the map's iteration order. Errors are printed, and the text gathered so far is returned.
     */
    private static String fetchLinuxOfflineMetasPresent() {
        String flavours = "";
        try {
            for (Map.Entry<Integer, String> entry : PatchConstants.FLAVOR_NAMES.entrySet()) {
                String flavorName = entry.getValue();
                Integer flavorID = entry.getKey();
                if (flavorName == "redhat")//No I18N
                {
                    continue;
                }
                String filePath = DCMetaDataUtil.getInstance().getClientDataDir()+ File.separator + "patch-resources" + File.separator +"linux"+ File.separator+ flavorName + File.separator + "offline-meta" + File.separator;
                if(ApiFactory.getFileAccessAPI().isDirectory(filePath))
                {
                    flavours += (flavorID+",");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return flavours;
    }

    /**
     * Deletes every LocalOfflineMeta row whose FLAVORID is in the list. The table comes from the
     * criteria's column, and failures are printed and ignored.
     */
    private static void updateLocalOfflineMetaDB(List deletedFlavours) {
        try{
            Criteria deleteCri = new Criteria(new Column("LocalOfflineMeta","FLAVORID"),deletedFlavours.toArray(),QueryConstants.IN);
            DataAccess.delete(deleteCri);
            logger.log(Level.INFO, "Local Offline Meta Table Updated Successfully");
        }catch(DataAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the flavor's offline-meta folder under client data when it is a directory. For
     * flavor 128 on a non-MSP server, it also hides the message that
     * checkAndInitiateOfflineMetaDownload may have shown.
     */
    private static void deleteOfflineMetaFolders(int deletedFlavourId) {
        logger.log(Level.INFO, "Going to delete offline meta folders of flavor "+deletedFlavourId);
        String folderName = PatchConstants.FLAVOR_NAMES.get(deletedFlavourId);
        if(folderName == null)
        {
            logger.log(Level.INFO, "Invalid delete Flavor ID Value: " + deletedFlavourId);
        }
        
        String offlineDirPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources" + File.separator + "linux" + File.separator + folderName + File.separator + "offline-meta" + File.separator;
        try {
            if (ApiFactoryProvider.getFileAccessAPI().isDirectory(offlineDirPath)) {
                ApiFactoryProvider.getFileAccessAPI().deleteDirectory(offlineDirPath);
                if (!CustomerInfoUtil.getInstance().isMSP()) {
                    if (deletedFlavourId == 128) {
                        MessageProvider.getInstance().hideMessage("SUSE_PATCH_SCAN_MSG");
                    }
                }
                logger.log(Level.INFO, "Deleted the folder path from " + offlineDirPath);
            } else {
                logger.log(Level.INFO, "Invalid Offline Meta Path");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in deleteOfflineMetaFolders", e);
        }
    }
}
