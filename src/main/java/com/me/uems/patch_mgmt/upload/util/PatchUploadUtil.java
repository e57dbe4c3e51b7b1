/*
 * Publishes uploaded patch binaries to agents and works out which patches still need an upload.
 * processUploadData is the main write path: it validates a file or HTTPS-URL upload, moves a file
 * into the store, inserts an UploadedPatchDetails row through addUploadedPatch and updates the
 * patch location. It then calls generateXMLsForUploadPatch. That call rebuilds the
 * uploaded-patches JSON from rows with status 221 and zips it into client meta data for each
 * customer. The read side builds select queries (getUploadRequiredPatchesSelectQuery,
 * getUploadRequiredPMLocationIDSelectQuery) over UploadPatchList, PMPatchLocation and the union of
 * patch IDs from CollectionToPatch and InstallPatchConfig. getUploadPatches runs the first query
 * and shapes its rows through the Function factories at the end of the class.
 */
package com.me.uems.patch_mgmt.upload.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.patch.task.UpdateCollectionVersionTask;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.compliance.fips.EMSFIPSUtils;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.ems.framework.common.api.utils.FileAccess;
import com.me.uems.patch_mgmt.cleanup_settings.util.PatchStoreCleanupUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.io.File;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static and reaches the database or file store directly.
 */
public class PatchUploadUtil {
    /**
     * Most methods log failures here and return a default (empty map, false, empty list, zero)
     * instead of throwing, so callers cannot tell an error from an empty result.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Status string passed to storePathToDB once an upload has been recorded.
     */
    public static final String STATUS_AVAILABLE = "AVAILABLE";

    /**
     * Rebuilds the uploaded-patches JSON for all customers: loads every UploadedPatchDetails row
     * with STATUS_ID 221, converts the rows with getUploadPatchJSONFromDO and hands the bytes to
     * the one-argument generateUploadPatchJSONFile. That method writes the file once and rezips it
     * per customer. Any exception, including one thrown for a single customer, is logged and stops
     * the remaining work.
     */
    public static void generateUploadedPatchJSON() {
        try {
            // 221 is the status processUploadData stores on success and uploadRequiredPatchId
            // calls UPLOAD_SUCCESS, so only completed uploads reach the file.
            Criteria successCriteria = new Criteria(Column.getColumn("UploadedPatchDetails", "STATUS_ID"), 221, QueryConstants.EQUAL); // No I18N
            DataObject uploadDO = DataAccess.get("UploadedPatchDetails", successCriteria); // No I18N
            byte[] uploadJSONBytes;
            // With no successful uploads, "{}" is still written and zipped, which overwrites any
            // earlier JSON content.
            if (uploadDO != null && !uploadDO.isEmpty()) {
                JSONObject uploadPatchJSON = getUploadPatchJSONFromDO(uploadDO);
                uploadJSONBytes = uploadPatchJSON.toString().replaceAll("\\\\\\\\","/").getBytes();
            } else {
                logger.log(Level.INFO, "No rows to in Upload Patch Tables so skipping JSON generation");
                String emptyJSON = "{}"; //No I18N
                uploadJSONBytes = emptyJSON.getBytes();
            }
            generateUploadPatchJSONFile(uploadJSONBytes);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in generating uploaded patch json.", e); //No I18N
        }
    }

    /**
     * Groups upload rows by patch. The result maps the patch ID string to an array of one-key
     * objects keyed by language ID. For example, rows (101, language 1) and (101, language 3) give
     * {"101":[{"1":{...}},{"3":{...}}]}. A row with no PMPatchLocation entry for the same patch
     * and language is left out.
     */
    private static JSONObject getUploadPatchJSONFromDO(DataObject uploadPatchDO) throws Exception {
        JSONObject uploadJSON = new JSONObject();
        if (uploadPatchDO != null && !uploadPatchDO.isEmpty()) {
            Iterator rowsIterator = uploadPatchDO.getRows("UploadedPatchDetails"); //No I18N
            while (rowsIterator.hasNext()) {
                Row uploadRow = (Row) rowsIterator.next();
                Long patchID = (Long) uploadRow.get("PATCH_ID");//No I18N
                Integer languageID = (Integer) uploadRow.get("LANGUAGEID");//No I18N
                Integer uploadType = (Integer) uploadRow.get("TYPE");//No I18N
                String externalURL = (String) uploadRow.get("EXTERNAL_DOWNLOAD_URL");//No I18N
                String checkSum = (String) uploadRow.get("CHECKSUM"); //No I18N
                String checkSumType = (String) uploadRow.get("CHECKSUM_TYPE"); //No I18N

                // The PMPatchLocation row for this exact patch and language supplies PATCHNAME;
                // another language's row would give the wrong file name.
                Criteria patchNameCri = new Criteria(new Column("PMPatchLocation", "PATCHID"), patchID, QueryConstants.EQUAL); //No I18N
                Criteria langIdCri = new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), languageID, QueryConstants.EQUAL); //No I18N
                patchNameCri = patchNameCri.and(langIdCri);
                DataObject patchNameDO = DataAccess.get("PMPatchLocation", patchNameCri); //NO I18N
                if (!patchNameDO.isEmpty()) {
                    // When several location rows match, only the first one is read.
                    Row patchNameRow = patchNameDO.getRow("PMPatchLocation");
                    String patchName = (String) patchNameRow.get("PATCHNAME");
                    // The location ID comes from a separate EPMPatchUtil lookup rather than from
                    // patchNameRow.
                    Long patchLocationId = EPMPatchUtil.getInstance().getPatchLocationId(patchID, languageID);
                    // IS_VAL_REQUIRED is written as 1 for every entry, whatever ISVALREQUIRED
                    // value processUploadData used when the upload was made.
                    Integer isValReq = 1 ;

                    JSONObject detailsObject = new JSONObject();
                    detailsObject.put("PATCH_NAME", patchName); //No I18N
                    // TYPE is stored as a string, for example "0" for a file upload or "1" for an
                    // external URL, matching the uploadType values processUploadData checks.
                    detailsObject.put("TYPE", uploadType.toString()); //No I18N
                    detailsObject.put("EXTERNAL_DOWNLOAD_URL",externalURL); //No I18N
                    detailsObject.put("CHECKSUM",checkSum); //No I18N
                    detailsObject.put("CHECKSUM_TYPE",checkSumType); //No I18N
                    detailsObject.put("IS_VAL_REQUIRED",isValReq); //No I18N
                    detailsObject.put("PMPATCH_LOCATION_ID",patchLocationId); //No I18N
                    JSONObject langObject = new JSONObject();
                    langObject.put(languageID.toString(), detailsObject);
                    JSONArray patchArray = new JSONArray();
                    // Reuses the array already stored for this patch, so each further language
                    // appends an object instead of replacing the earlier one.
                    if(uploadJSON.has(patchID.toString())){
                        patchArray = uploadJSON.getJSONArray(patchID.toString());
                    }
                    patchArray.put(langObject);
                    uploadJSON.put(patchID.toString(), patchArray);
                }
            }
        }
        return uploadJSON;
    }

    /**
     * Builds the same JSON as the no-argument overload but publishes it for one customer and one
     * netBiasName. It uses the three-argument writer, which neither loops over customers nor calls
     * generateMetaData.
     */
    public static void generateUploadedPatchJSON(Long customerID, String netBiasName) {
        try {
            Criteria successCriteria = new Criteria(Column.getColumn("UploadedPatchDetails", "STATUS_ID"), 221, QueryConstants.EQUAL); // No I18N
            DataObject uploadDO = DataAccess.get("UploadedPatchDetails", successCriteria); // No I18N
            byte[] uploadJSONBytes;
            if (uploadDO != null && !uploadDO.isEmpty()) {
                JSONObject uploadPatchJSON = getUploadPatchJSONFromDO(uploadDO);
                // The same backslash-pair to slash rewrite as the all-customer overload, so both
                // writers produce identical file content.
                uploadJSONBytes = uploadPatchJSON.toString().replaceAll("\\\\\\\\","/").getBytes();
            } else {
                logger.log(Level.INFO, "No rows to in Upload Patch Tables so skipping JSON generation");
                String emptyJSON = "{}"; //No I18N
                uploadJSONBytes = emptyJSON.getBytes();
            }
            generateUploadPatchJSONFile(uploadJSONBytes, customerID, netBiasName);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in generating uploaded patch json.", e); //No I18N
        }
    }

    /**
     * Writes the JSON bytes, archives the uploaded-patches directory into uploaded-patches.zip
     * and, if the archive succeeds, registers meta data and master-repository entries for the
     * windows and mac keys. The JSON must be written first because getUploadedPatchesJSONPath
     * points inside the zipped directory. Errors are logged and swallowed.
     */
    private static void generateUploadPatchJSONFile(byte[] uploadJSONBytes, Long customerId, String netBiasName) {
        try {
            String uploadPatchFileName = getUploadedPatchesJSONPath();
            ApiFactoryProvider.getFileAccessAPI().writeFile(uploadPatchFileName, uploadJSONBytes);
            // The relative path is what the repository entries record; the absolute path is only
            // used to find the files to archive.
            String clientDataPath = DCMetaDataUtil.getInstance().getClientDataDirRelative() + File.separator + "patch-resources";
            String fullClientDataPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources";

            Criteria domainCrt = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL); //No I18N
            Boolean status = new ScanXmlGenerator().archiveCompleteDirToZip(fullClientDataPath + File.separator + "uploaded-patches", fullClientDataPath + File.separator + "uploaded-patches.zip"); // No I18N
            // A false archive result leaves the meta data calls out entirely.
            if (status) {
                DCMetaDataUtil.getInstance().addOrUpdateMetaData("windows-uploaded-patches-zip", customerId, netBiasName);
                DCMetaDataUtil.getInstance().addOrUpdateMetaData("mac-uploaded-patches-zip", customerId, netBiasName);
                // Both platform keys point at the same relative directory and the same zip name;
                // 300 is passed through as given.
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("windows-uploaded-patches-zip", clientDataPath, "uploaded-patches.zip", Integer.valueOf(300), customerId);
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("mac-uploaded-patches-zip", clientDataPath, "uploaded-patches.zip", Integer.valueOf(300), customerId);
            } else {
                logger.log(Level.WARNING, "Exception in generating uploaded patch zip."); //No I18N
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while generating uploadPatchJson file ", e);
        }
    }

    /**
     * Writes the JSON once and then, for each customer ID from the database, rezips the directory
     * and registers meta data per managed domain plus repository entries. It then calls
     * generateMetaData(customerID, true). The archive is rebuilt on every iteration from the same
     * directory. With no customers, only the JSON file is written. Exceptions propagate to
     * generateUploadedPatchJSON.
     */
    private static void generateUploadPatchJSONFile(byte[] uploadJSONBytes) throws Exception {
        Long[] customerArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        String uploadPatchFileName = getUploadedPatchesJSONPath();
        ApiFactoryProvider.getFileAccessAPI().writeFile(uploadPatchFileName, uploadJSONBytes);
        for (int i = 0; i < customerArray.length; i++) {
            Long customerID = customerArray[i];
            String clientDataPath = DCMetaDataUtil.getInstance().getClientDataDirRelative() + File.separator + "patch-resources";
            String fullClientDataPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources";

            Criteria domainCrt = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); //No I18N
            // Only domains flagged HAS_MANAGED_COMPUTERS are listed, so a customer without one
            // still gets the repository entries but no per-domain meta data.
            domainCrt = domainCrt.and(new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"), Boolean.TRUE, QueryConstants.EQUAL)); //No I18N
            List domainNames = SoMADUtil.getInstance().getManagedDomainNames(domainCrt);
            Boolean status = new ScanXmlGenerator().archiveCompleteDirToZip(fullClientDataPath + File.separator + "uploaded-patches", fullClientDataPath + File.separator + "uploaded-patches.zip"); // No I18N
            if (status) {
                // Registers both platform keys once per domain name, for example two domains give
                // four addOrUpdateMetaData calls.
                for (int iterator = 0; iterator < domainNames.size(); iterator++) {
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData("windows-uploaded-patches-zip", customerID, domainNames.get(iterator).toString());
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData("mac-uploaded-patches-zip", customerID, domainNames.get(iterator).toString());
                }
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("windows-uploaded-patches-zip", clientDataPath, "uploaded-patches.zip", Integer.valueOf(300), customerID);
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("mac-uploaded-patches-zip", clientDataPath, "uploaded-patches.zip", Integer.valueOf(300), customerID);
                // Runs only after a successful archive, so a failed zip leaves this customer's
                // meta data unregenerated while the loop continues with the next customer.
                DCMetaDataUtil.getInstance().generateMetaData(customerID, true);
            } else {
                logger.log(Level.WARNING, "Exception in generating uploaded patch zip."); //No I18N
            }
        }

    }

    /**
     * Returns clientDataDir/patch-resources/uploaded-patches/uploaded-patches.json, built with the
     * platform separator. Both JSON writers archive the directory that contains this file.
     */
    public static String getUploadedPatchesJSONPath() {
        String fileName = "uploaded-patches.json"; // No I18N
        String uploadPatchJSONPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator
                + "patch-resources" + File.separator + "uploaded-patches" + File.separator + fileName;
        return uploadPatchJSONPath;
    }

    /**
     * Regenerates the deleted-patches XML for the given platform and flavor lists, then the
     * uploaded-patch JSON for all customers. An exception from the first step propagates and skips
     * the JSON rebuild.
     */
    public static void generateXMLsForUploadPatch(ArrayList platformList, ArrayList flavorList) throws Exception {
        PatchStoreCleanupUtil.getInstance().generateDeletedPatchesXMLForDirectDownload(platformList, flavorList);
        generateUploadedPatchJSON();
    }

    /**
     * Returns CHECKSUM and CHECKSUM_TYPE from the first UploadedPatchDetails row for the patch and
     * language. It returns an empty map when there is no row or when the query fails, so callers
     * must check for the keys. It reads through the EPM persistence rather than SyMUtil.
     */
    public static HashMap<String, String> getCheckSumAndTypeFromUploadedPatchDetails(Long patchId, Integer langId) {
        HashMap<String, String> checksum = new HashMap<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UploadedPatchDetails")); // NO I18N
            Column uploadIDColn = Column.getColumn("UploadedPatchDetails", "UPLOAD_ID"); //NO i18N
            Column checksumVal = Column.getColumn("UploadedPatchDetails", "CHECKSUM"); //NO i18N
            Column checksumType = Column.getColumn("UploadedPatchDetails", "CHECKSUM_TYPE"); //NO i18N
            selectQuery.addSelectColumn(uploadIDColn);
            selectQuery.addSelectColumn(checksumVal);
            selectQuery.addSelectColumn(checksumType);

            Criteria crt = new Criteria(Column.getColumn("UploadedPatchDetails", "PATCH_ID"), patchId, QueryConstants.EQUAL); //NO I18N
            Criteria crt1 = new Criteria(Column.getColumn("UploadedPatchDetails", "LANGUAGEID"), langId, QueryConstants.EQUAL); //NO I18N
            selectQuery.setCriteria(crt.and(crt1));

            DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
            // Only the first row is read, so duplicate rows for one patch and language would be
            // ignored here.
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("UploadedPatchDetails");//NO I18N
                checksum.put("CHECKSUM", (String) row.get("CHECKSUM")); // NO I18N 
                checksum.put("CHECKSUM_TYPE", (String) row.get("CHECKSUM_TYPE")); // NO I18N
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in getting checksum from UPLOADEDPATCHDETAILS : ", e); //No I18N
        }
        return checksum;
    }

    /**
     * Maps patch and language to a PMPatchLocation ID and returns that location's HOWTOURL.
     */
    public static String getPatchUploadHowToUrl(Long patchId, Integer languageId) {
        Long pmLocationID = EPMPatchUtil.getInstance().getPatchLocationId(patchId, languageId);
        return isHowToURLLinkedForPatch(pmLocationID);
    }

    /**
     * Despite the prefix, returns the HOWTOURL string from the first UploadPatchList row for the
     * location. It returns null when no row exists, when the column is empty, or on any exception.
     */
    public static String isHowToURLLinkedForPatch(Long pmlocationId) {
        String URLString = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("UploadPatchList", "PMLOCATIONID"), pmlocationId, QueryConstants.EQUAL);
            DataObject dataObject = DataAccess.get("UploadPatchList", criteria);
            if(dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("UploadPatchList");
                URLString = (String) row.get("HOWTOURL");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"exception occurred in isHowToURLLinkedForPatch: "+e);
        }
        return URLString;
    }

    /**
     * True when any UploadedPatchDetails row exists for the patch and language, whatever its
     * STATUS_ID; false when none exists or the query fails.
     */
    public static boolean isUploadedPatch(long patchId, int languageID) {
        boolean isUploadedPatch = false;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UploadedPatchDetails")); // NO I18N
            Criteria uploadCrit = new Criteria(Column.getColumn("UploadedPatchDetails", "PATCH_ID"), patchId, QueryConstants.EQUAL);
            uploadCrit = uploadCrit.and(new Criteria(Column.getColumn("UploadedPatchDetails", "LANGUAGEID"), languageID, QueryConstants.EQUAL));
            selectQuery.setCriteria(uploadCrit);
            selectQuery.addSelectColumn(Column.getColumn("UploadedPatchDetails", "*"));
            DataObject dao = SyMUtil.getPersistence().get(selectQuery);
            if (!dao.isEmpty()) {
                isUploadedPatch = true;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while fetching patch from the uploaded patch table", ex);
        }
        return isUploadedPatch;
    }

    /**
     * Inserts one UploadedPatchDetails row unless the patch and language already have one. It
     * returns true both after inserting and when the row already exists; only an exception yields
     * false. The map must carry patchID, fileID, languageID, statusID, uploadType, externalURL,
     * uploadedTime, uploadedBy, fileSize, remarks, remarksArgs, checksum and checksumType.
     */
    public static boolean addUploadedPatch(HashMap uploadDetails) {
        boolean status = true;
        try {
            Long patchID = (Long) uploadDetails.get("patchID");
            Long fileID = (Long) uploadDetails.get("fileID");
            // Unboxing to int means a missing languageID (or, later, statusID or uploadType)
            // throws NullPointerException, which the catch turns into false.
            int languageID = (Integer) uploadDetails.get("languageID");
            Criteria uploadCrit = new Criteria(Column.getColumn("UploadedPatchDetails", "PATCH_ID"), patchID, QueryConstants.EQUAL);
            uploadCrit = uploadCrit.and(Column.getColumn("UploadedPatchDetails", "LANGUAGEID"), languageID, QueryConstants.EQUAL);
            DataObject uploadPatchDO = SyMUtil.getPersistence().get("UploadedPatchDetails", uploadCrit);
            // The empty DataObject fetched by the duplicate check is reused as the container for
            // the new row.
            if (uploadPatchDO.isEmpty()) {
                int statusID = (Integer) uploadDetails.get("statusID");
                int uploadType = (Integer) uploadDetails.get("uploadType");
                String externalURL = (String) uploadDetails.get("externalURL");
                Long uploadedTime = (Long) uploadDetails.get("uploadedTime");
                Long uploadedBy = (Long) uploadDetails.get("uploadedBy");
                Long fileSize = (Long) uploadDetails.get("fileSize");
                String remarks = (String) uploadDetails.get("remarks");
                String remarksArgs = (String) uploadDetails.get("remarksArgs");
                String checksum = (String) uploadDetails.get("checksum");
                String checksumType = (String) uploadDetails.get("checksumType");

                Row uploadPatchRow = new Row("UploadedPatchDetails");
                uploadPatchRow.set("PATCH_ID", patchID);
                uploadPatchRow.set("LANGUAGEID", languageID);
                uploadPatchRow.set("FILE_ID", fileID);
                uploadPatchRow.set("STATUS_ID", statusID);
                uploadPatchRow.set("EXTERNAL_DOWNLOAD_URL", externalURL);
                uploadPatchRow.set("SIZE", fileSize);
                uploadPatchRow.set("TYPE", uploadType);
                uploadPatchRow.set("UPLOADED_TIME", uploadedTime);
                uploadPatchRow.set("UPLOADED_BY", uploadedBy);
                uploadPatchRow.set("REMARKS", remarks);
                uploadPatchRow.set("REMARKS_ARGS", remarksArgs);
                uploadPatchRow.set("CHECKSUM", checksum);
                uploadPatchRow.set("CHECKSUM_TYPE", checksumType);

                uploadPatchDO.addRow(uploadPatchRow);
                SyMUtil.getPersistence().add(uploadPatchDO);
            } else {
                logger.log(Level.INFO, "Data already available in UploadedPatchDetails for the given patchID: " + patchID + " and languageID: " + languageID);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while inserting data to the uploaded patch table", ex); //No I18N
            status = false;
        }
        return status;
    }

    /**
     * Deletes every UploadedPatchDetails row for the patch and language; failures are only logged,
     * and the caller gets no signal.
     */
    public static void deleteUploadedPatch(long patch_id, int languageID) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("UploadedPatchDetails", "PATCH_ID"), patch_id, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("UploadedPatchDetails", "LANGUAGEID"), languageID, QueryConstants.EQUAL));
            SyMUtil.getPersistence().delete(criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while deleting patch from the uploaded patch table", ex); //No I18N
        }
    }

    /**
     * True only when the UploadPatchEnabled parameter is exactly "true", case-sensitive; null,
     * "TRUE" or any other value gives false.
     */
    public static boolean isUploadEnabled() {
        String uploadPatchEnabled = PatchUtil.getInstance().getPatchDBParameter("UploadPatchEnabled");
        boolean uploadEnabled = (uploadPatchEnabled != null && uploadPatchEnabled.equals("true")) ? Boolean.TRUE : Boolean.FALSE;
        return uploadEnabled;
    }

    /**
     * Finds patch IDs to show in the upload view. It takes distinct non-superseded patches with
     * ScopeAffPatchStatus STATUS_ID 202 under a customer scope and adds their dependency patches.
     * It keeps those that have an UploadPatchList entry for one of the given languages. A HashSet
     * removes duplicates across languages, so the returned order is unspecified. Errors return
     * whatever was collected so far, usually an empty list.
     */
    public static ArrayList getMissingUploadPatch(ArrayList languagesInNetwork) {
        Set patches = new HashSet();
        try {
            Set allPatches = new HashSet();
            Set mainPatches = new HashSet();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScopeAffPatchStatus"));
            selectQuery.addJoin(new Join("ScopeAffPatchStatus", "CustomerScopeRel", new String[]{"SUMMARY_SCOPE_ID"}, new String[]{"SUMMARY_SCOPE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ScopeAffPatchStatus", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            Criteria criteria;
            // The extension criteria from PatchDBHandler are combined with the PatchDetails and
            // PMPatchType joins added here; without the extension, only ISSUPERCEDED = 0 is
            // applied.
            if (PatchDBHandler.isSupersededPatchesExtensionSupported()) {
                selectQuery.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
                criteria = PatchDBHandler.getSupersededPatchExtensionSupportCri();
            } else {
                criteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            }
            criteria = criteria.and(new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), 202, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.setDistinct(Boolean.TRUE);
            selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
            DataObject mainPatchDO = SyMUtil.getPersistence().get(selectQuery);
            if (!mainPatchDO.isEmpty()) {
                Iterator iterator = mainPatchDO.getRows("Patch");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    long patchId = (Long) row.get("PATCHID");
                    mainPatches.add(patchId);
                }
            }
            allPatches.addAll(mainPatches);
            // Dependencies are resolved once from the main patches; dependencies of those
            // dependencies are not fetched by this method.
            ArrayList dependencyPatches = EPMPatchUtil.getInstance().getDependencyPatchesList(new ArrayList<>(mainPatches));
            allPatches.addAll(dependencyPatches);

            SelectQuery uploadQuery = new SelectQueryImpl(Table.getTable("UploadPatchList"));
            uploadQuery.addJoin(new Join("UploadPatchList", "PMPatchLocation", new String[]{"PMLOCATIONID"}, new String[]{"PMLOCATIONID"}, Join.INNER_JOIN));
            Criteria uploadCriteria = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), allPatches.toArray(), QueryConstants.IN);
            // Both filters apply together, so a patch counts only when one of its locations is in
            // an upload list and in a network language.
            uploadCriteria = uploadCriteria.and(Column.getColumn("PMPatchLocation", "LANGUAGEID"), languagesInNetwork.toArray(), QueryConstants.IN);
            uploadQuery.setCriteria(uploadCriteria);
            uploadQuery.setDistinct(Boolean.TRUE);
            uploadQuery.addSelectColumn(Column.getColumn("PMPatchLocation", "PMLOCATIONID"));
            uploadQuery.addSelectColumn(Column.getColumn("PMPatchLocation", "PATCHID"));
            DataObject uploadDO = SyMUtil.getPersistence().get(uploadQuery);
            if (!uploadDO.isEmpty()) {
                Iterator uploadIterator = uploadDO.getRows("PMPatchLocation");
                while (uploadIterator.hasNext()) {
                    Row row = (Row) uploadIterator.next();
                    long patchId = (Long) row.get("PATCHID");
                    patches.add(patchId);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while fetching missing patch for the upload patch view. ", exp);
        }
        return new ArrayList<>(patches);
    }

    /**
     * Runs one upload end to end: reads the request map, loads PATCHNAME, ISVALREQUIRED and the
     * stored checksum from the location extension, and validates platform, checksum and URL. For
     * type 0 it moves the file into the store, then records the row and location and refreshes
     * cleanup, collection versions and the XML and JSON. The result map holds statuscode "200" on
     * success, "405" on a rejected upload and "500" on an exception, plus a localized status
     * message.
     */
    public static HashMap processUploadData(HashMap uploadDetails) throws Exception {
        HashMap hashMap = new HashMap();
        try {
            // A missing userName throws NullPointerException here, which the outer catch reports
            // as statuscode 500.
            String owner = uploadDetails.get("userName").toString();
            Long customerID = (Long) uploadDetails.get("customerId");
            String storePath = "";
            String webPathUrl = "";
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Long patchId = (Long) uploadDetails.get("patchId");
            uploadDetails.get("patchName").toString();
            int languageId = (Integer) uploadDetails.get("languageId");
            int uploadType = (Integer) uploadDetails.get("uploadType");
            Long fileID = (Long) uploadDetails.get("fileID");
            Boolean uploadViaDCServer = (Boolean) uploadDetails.get("uploadViaDCServer");
            String checksum = (String) uploadDetails.get("checksum");
            String checksumType = (String) uploadDetails.get("checksumType");
            String path = ((String) uploadDetails.getOrDefault("path", "--"));
            HashMap<String,String> checksumDetails = EPMPatchUtil.getInstance().getCheckSumAndTypeFromPMPatchLocationExtn(patchId,languageId);

            // A missing patch name is thrown rather than returned, so it surfaces as statuscode
            // 500, not 405.
            if (checksumDetails.get("PATCHNAME") == null || checksumDetails.get("PATCHNAME").isEmpty()) {
                logger.log(Level.SEVERE, "Upload failed, due to no path name present. For the given patch id");//No I18N
                throw new Exception("Patch name not available in tableName");//No I18N
            }
            // An absent ISVALREQUIRED counts as 0. The checksum must then come from the caller for
            // an external URL, or is computed from the file for an upload.
            int isValRequired = Integer.parseInt(checksumDetails.getOrDefault("ISVALREQUIRED","0"));
            // Stored file name is "<patchId>-<PATCHNAME>", for example 12345-update.msu;
            // deleted-patches cleanup later matches on this name.
            String fileName = patchId + "-" + checksumDetails.get("PATCHNAME"); //Patch Id + Patch Name
            Long fileSize = 0L;
            FileAccess dcFileAccess = new FileAccess();
            boolean storeFile = Boolean.TRUE;
            ArrayList patches = new ArrayList();
            patches.add(patchId);
            // uploadType 1 means external URL and 0 means file upload; any other value skips both
            // the file move and the HTTPS check.
            boolean isExternalUrl = uploadType == 1 ;
            int CONTAINS_CHECKSUM_IN_DB = 1;
            int NOT_CONTAINS_CHECKSUM_IN_DB = 0;

            logger.log(Level.INFO,"Initiated the upload patch for patchid- {0}, UploadDetails : {1}",new Object[]{patchId,uploadDetails.toString()}); //No I18N
            // Linux patches are rejected first with 405, before any checksum or URL validation.
            if(EPMDataProvider.getInstance().isLinuxPlatFormPatches(patches)){
                hashMap.put("statuscode", "405");
                hashMap.put("status", I18N.getMsg("dc.patch.upload_linux_patch_not_supported",new Object[0]));
                return hashMap;
            }
            else if(isValRequired == NOT_CONTAINS_CHECKSUM_IN_DB && isExternalUrl){
                if(checksum.isEmpty() || checksumType.isEmpty()){
                    hashMap.put("statuscode", "405");
                    hashMap.put("status", I18N.getMsg("dc.patch.checksum_details_required",new Object[0]));
                    return hashMap;
                }
                // The caller sends a numeric code, for example "3", which becomes "SHA256" before
                // the FIPS comparison.
                checksumType = getChecksumType(checksumType);
                boolean isFIPSEnabled = EMSFIPSUtils.isFIPSModeEnabled();
                // In FIPS mode only the SHA-256 type is accepted, compared case-insensitively with
                // ChecksumProvider's SHA_256 value.
                if(isFIPSEnabled && !ChecksumProvider.ChecksumType.SHA_256.getValue().equalsIgnoreCase(checksumType)){
                    hashMap.put("statuscode", "405");
                    hashMap.put("status", I18N.getMsg("dc.patch.sha256_checksum_required",new Object[0]));
                    return hashMap;
                }

                logger.log(Level.INFO,"IsValRequired = 0 DBChecksum - {0}, ChecksumType - {1}",new Object[]{checksum, checksumType});
            }
            else if(isValRequired == CONTAINS_CHECKSUM_IN_DB) {
                checksum = checksumDetails.get("CHECKSUM").toLowerCase();
                checksumType = checksumDetails.get("CHECKSUM_TYPE");
                logger.log(Level.INFO,"IsValRequired = 1 Provided Checksum - {0}, Provided ChecksumType - {1}",new Object[]{checksum, checksumType});
            }

            // An external URL must start with lowercase "https"; the "--" default for a missing
            // path fails too. This check runs after the checksum checks, so a missing checksum is
            // reported first.
            if(isExternalUrl && (path.equals("--") || !path.startsWith("https"))){
                hashMap.put("statuscode", "405");
                hashMap.put("status", I18N.getMsg("dc.patch.https_url_required",new Object[0]));
                logger.log(Level.INFO,"External URL Not in HTTPS, URL : {0}",new Object[]{path});
                return hashMap;
            }
            // For example "12345@@@admin"; reused for the initiated and success events and stored
            // as the row's REMARKS_ARGS.
            String remarkArgs = patchId + "@@@" + owner;
            // Logged before the file is handled, so the initiated event exists even when a later
            // step fails.
            DCEventLogUtil.getInstance().addEvent(3121, owner, null, "dc.patch.common.PATCH_UPLOAD_INITIATED", remarkArgs, true, customerID);

            if (uploadType == 0 ) {
                // The uploaded file is looked up by fileID under the PatchMgmt module; its DCFiles
                // row gives the current location and size.
                DataObject fileDO = dcFileAccess.getFileDetailsDOWithoutCustomerID(fileID, "PatchMgmt"); //No I18N
                Row dcfilesRow = fileDO.getRow("DCFiles");

                path = (String) dcfilesRow.get("FILE_SYSTEM_LOCATION");
                fileSize = (Long) dcfilesRow.get("CONTENT_LENGTH");

                // validation on checksum value for File upload only (if valRequired = 1)
                if (isValRequired == CONTAINS_CHECKSUM_IN_DB && !isChecksumValid(path, checksum, checksumType)) {
                    // On a checksum mismatch the uploaded DCFiles entry is deleted before
                    // returning 405, so no row is recorded.
                    dcFileAccess.deleteFile(fileID);
                    hashMap.put("statuscode", "405");
                    hashMap.put("status", I18N.getMsg("dc.patch.upload_failed_invalid_file",new Object[0]));
                    logger.log(Level.INFO,"Checksum Validation Failed, File Deleted.");
                    return hashMap;
                }
                // Without a stored checksum, SHA-256 is computed from the uploaded file, so the
                // recorded row always carries a checksum and type.
                if (isValRequired == NOT_CONTAINS_CHECKSUM_IN_DB) {
                    checksum = ChecksumProvider.getInstance().GetSHA256CheckSum(path);
                    checksumType = ChecksumProvider.ChecksumType.SHA_256.getValue();
                    logger.log(Level.INFO, "IsValRequired = 0 Generated Checksum - {0}, Generated ChecksumType - {1}", new Object[]{checksum, checksumType});
                }
                // SAS stores under patchrepository/<customer id>/patchuploads, and the on-premise
                // build under the storedir parameter. Only the on-premise directory is created
                // when it is missing.
                boolean isSAS = CustomerInfoUtil.isSAS();
                String storeDir = SyMUtil.getSyMParameter("storedir");
                String cloudPatchRepo = "patchrepository" + File.separator + CustomerInfoUtil.getInstance().getCustomerId() + File.separator + "patchuploads"; //No I18N
                String locationDir = isSAS ? cloudPatchRepo : storeDir;
                String uploadPath = locationDir + File.separator + fileName;
                storePath = uploadPath;
                if (!isSAS && !ApiFactoryProvider.getFileAccessAPI().isFileExists(locationDir)) {
                    ApiFactoryProvider.getFileAccessAPI().createDirectory(locationDir);
                }

                // REPLACE_EXISTING lets a re-upload of the same file name overwrite the stored
                // copy; a false result leads to the 405 upload_failed branch.
                storeFile = ApiFactoryProvider.getFileAccessAPI().moveFile(path, uploadPath, StandardCopyOption.REPLACE_EXISTING);

                // On premise the recorded path becomes "<sep>store<sep><fileName>", and webPathUrl
                // turns backslashes into slashes. For an external URL, path keeps the URL while
                // webPathUrl and storePath stay empty.
                path = isSAS ? uploadPath: File.separator + "store" + File.separator + fileName;
                webPathUrl = path.replace("\\","/");
                dcFileAccess.updateFilePathAndName(fileID, path, fileName);
            }

            // storeFile starts true, so external URL uploads and other non-zero types always reach
            // this branch.
            if (storeFile) {
                HashMap uploadProps = new HashMap();
                uploadProps.put("patchID", patchId);
                uploadProps.put("languageID", languageId);
                uploadProps.put("fileID", fileID);
                // Status 221 is what generateUploadedPatchJSON selects, so this row enters the
                // agent JSON rebuilt below.
                uploadProps.put("statusID", 221);
                // Holds the store path for a file upload or the caller's URL for type 1.
                uploadProps.put("externalURL", path);
                uploadProps.put("uploadType", uploadType);
                uploadProps.put("fileSize", fileSize);
                uploadProps.put("uploadedTime", System.currentTimeMillis());
                uploadProps.put("uploadedBy", userId);
                uploadProps.put("remarks", "dc.common.SUCCESS");
                uploadProps.put("remarksArgs", remarkArgs);
                uploadProps.put("checksum", checksum);
                uploadProps.put("checksumType", checksumType);

                boolean isUploadPatchSuccess = addUploadedPatch(uploadProps);
                // addUploadedPatch also returns true when a row already existed, so the location
                // is updated in that case as well. The steps after this if run even when the
                // insert failed.
                if (isUploadPatchSuccess) {
                    EPMPatchUtil.getInstance().storePathToDB(patchId, languageId, fileSize, webPathUrl, storePath, STATUS_AVAILABLE, 221, true, "dc.patch.uploaded_successfully", null, 0, false, userId, customerID);
                }
                // The patch's platform and OS flavor limit which deleted-patches XML
                // generateXMLsForUploadPatch rebuilds.
                ArrayList platformList = new ArrayList();
                platformList.add(EPMDataProvider.getInstance().getPlatformType(patchId));
                ArrayList flavourList = new ArrayList();
                flavourList.add(EPMPatchUtil.getInstance().getOSFlavorID(patchId));

                // Removes deleted-patches table entries that the criteria built from this file
                // name select.
                Criteria cri =  EPMCriteriaProvider.getInstance().getDeletedPatchesCleanupCri(fileName);
                EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cri);
                updateUploadedPatchCollectionResetVersion(patchId,languageId);
                // Runs after the row is inserted so the rebuilt JSON includes this upload; an
                // exception here lands in the catch and reports 500 even though the upload is
                // already recorded.
                generateXMLsForUploadPatch(platformList, flavourList);
                hashMap.put("statuscode", "200");
                hashMap.put("status", I18N.getMsg("dc.patch.uploaded_successfully",new Object[0]));
                DCEventLogUtil.getInstance().addEvent(3120, owner, null, "dc.patch.common.PATCH_UPLOAD", remarkArgs, true, customerID);
                logger.log(Level.INFO,"Patch Uploaded Successfully");
            } else {
                hashMap.put("statuscode", "405");
                hashMap.put("status", I18N.getMsg("dc.patch.upload_failed",new Object[0]));
            }
        } catch (Exception e) {
            hashMap.put("statuscode", "500");
            hashMap.put("status", I18N.getMsg("dc.patch.upload_failed",new Object[0]));
            logger.log(Level.SEVERE , "PATCH UPLOAD FAILED",e);
        }
        return hashMap;
    }

    /**
     * Any exception from ChecksumProvider is logged and treated as a mismatch, so an unreadable
     * file is rejected like a wrong checksum.
     */
    private static boolean isChecksumValid(String path, String checksum , String checksumType) {
        try{
            return ChecksumProvider.getInstance().ValidateFileCheckSum(path, checksum, checksumType);
        } catch (Exception e){
            logger.log(Level.SEVERE,"checksum validation failed",e);
        }
        return false;
    }

    /**
     * Maps "1" to MD5, "2" to SHA1 and "3" to SHA256; null or any other number gives MD5. A
     * non-numeric string throws NumberFormatException, which processUploadData reports as 500.
     */
    private static String getChecksumType(String checksumTypeString) {
        if(checksumTypeString != null) {
            Integer checksumType = Integer.parseInt(checksumTypeString);
            if(checksumType.equals(1)) {
                return "MD5";
            } else if (checksumType.equals(2)) {
                return "SHA1";
            } else if (checksumType.equals(3)) {
                return "SHA256";
            }
        }
        return "MD5";
    }

    /**
     * Builds the properties for UpdateCollectionVersionTask: a failedPatches list holding one map
     * with patchId and languageId, isBinaryUpdated "true" and an empty collectionID. It then calls
     * executeTask directly on the calling thread.
     */
    private static void updateUploadedPatchCollectionResetVersion(long patchId, int languageId) {
        Properties customProps = new Properties();
        HashMap patchDetails = new HashMap<>();
        patchDetails.put("patchId", patchId);
        patchDetails.put("languageId", languageId);
        customProps.put("failedPatches", new ArrayList<>(Arrays.asList(patchDetails)));
        customProps.put("isBinaryUpdated", "true");
        customProps.put("collectionID", "");
        UpdateCollectionVersionTask updateCollectionVersionTask =  new UpdateCollectionVersionTask();
        updateCollectionVersionTask.executeTask(customProps);
    }

    /**
     * Returns the PATCHID, as a string, of every PMPatchLocation row that has an UploadPatchList
     * entry. A patch with several language locations appears once per location. An error is logged
     * and returns what was read so far.
     */
    public static List<String> getUploadPatchList() {
        List<String> uploadPatchList = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMPatchLocation"));
            selectQuery.addJoin(new Join("PMPatchLocation", "UploadPatchList", new String[]{"PMLOCATIONID"},new String[]{"PMLOCATIONID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("PMPatchLocation", "PMLOCATIONID"));
            selectQuery.addSelectColumn(Column.getColumn("PMPatchLocation", "PATCHID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator iterator = dataObject.getRows("PMPatchLocation");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                uploadPatchList.add(String.valueOf(row.get("PATCHID")));
            }
        } catch (Exception e) {
            logger.log(Level.INFO,"Exception in getUploadPatchList :"+e);
        }
        return uploadPatchList;
    }

    // This method is used to get the Upload patches, Take a Function to return the needed List<T> value.  
    public static <T> List<T> getUploadPatches(List<Long> patchIds, Function<List<HashMap<String,String>>,List<T>> function){
        
        // An empty input returns at once, without running the query or calling the function.
        if(patchIds.isEmpty()) {
            return new ArrayList<>();
        }

        Column patchPatchID = Column.getColumn("Patch", "PATCHID");
        Column statusIDCol = Column.getColumn("UploadedPatchDetails", "STATUS_ID");
        Column pmPatchLocationLangIDCol = Column.getColumn("PMPatchLocation", "LANGUAGEID");
        Column dependencyForCol = Column.getColumn("PatchDependencies", "PATCHID");
        // The query aliases each column to its toString form, which is the name ds.getValue uses
        // below.
        SelectQuery sq = getUploadRequiredPatchesSelectQuery(patchIds);
        List<HashMap<String,String>> data = new ArrayList<>();
        try(Connection conn = RelationalAPI.getInstance().getConnection();
            DataSet ds = RelationalAPI.getInstance().executeQuery(sq,conn)){

            // Each result row becomes a map keyed by PATCHID, STATUS_ID, LANGUAGEID and
            // dependencyFor. dependencyFor holds PatchDependencies.PATCHID, the patch that lists
            // this one as a dependency. Nulls from the left joins become "", for example
            // {PATCHID=101, STATUS_ID=, LANGUAGEID=1, dependencyFor=55}.
            while(ds.next()){
                HashMap<String,String> hm = new HashMap<>();
                Optional<Object> patchID = Optional.ofNullable(ds.getValue(patchPatchID.toString()));
                Optional<Object> statusID = Optional.ofNullable(ds.getValue(statusIDCol.toString()));
                Optional<Object> langID = Optional.ofNullable(ds.getValue(pmPatchLocationLangIDCol.toString()));
                Optional<Object> dependencyFor = Optional.ofNullable(ds.getValue(dependencyForCol.toString()));

                hm.put(patchPatchID.getColumnName(),patchID.map(Object::toString).orElse(""));
                hm.put(statusIDCol.getColumnName(),statusID.map(Object::toString).orElse(""));
                hm.put(pmPatchLocationLangIDCol.getColumnName(),langID.map(Object::toString).orElse(""));
                hm.put("dependencyFor",dependencyFor.map(Object::toString).orElse(""));

                data.add(hm);
            }
        }
        catch(SQLException | QueryConstructionException e){
            logger.log(Level.SEVERE,"Exception occurred in PatchUploadUtil::getUploadRequiredPatches",e);
            return new ArrayList<>();
        }

        // The function runs after the connection is closed, so its own exceptions propagate to the
        // caller.
        return function.apply(data);
    }

    /**
     * Returns dependency patches of the given patches that have upload entries. In strict mode
     * only those without a 221 row are kept; otherwise all such dependencies are returned. The
     * cast needs an ArrayList; another List type throws ClassCastException, which is logged and
     * gives an empty list.
     */
    public static List<Long> getUploadReqDepPatchesFor(List<Long> patchIDs, boolean strictUploadCheck){
        try {
            Function<List<HashMap<String,String>>, List<Long>> function = strictUploadCheck ? uploadRequiredPatchId() : uploadPatch();

            List depPatches = EPMPatchUtil.getInstance().getDependencyPatchesList((ArrayList<Long>) patchIDs);
            return !depPatches.isEmpty() ? getUploadPatches(depPatches, function) : new ArrayList<>();
        }
        catch (Exception e){
            logger.log(Level.SEVERE,"Exception occurred in PatchUploadUtil::getUploadReqDepPatchesFor",e);
            return new ArrayList<>();
        }
    }

    /**
     * Counts the grouped rows one by one; with one row per UploadPatchList location ID, the result
     * is the number of locations still awaiting upload.
     */
    public static Integer getUploadRequiredPatchesCount(){
        SelectQuery sq = getUploadRequiredPMLocationIDSelectQuery();
        try(Connection connection = RelationalAPI.getInstance().getConnection(); 
            DataSet ds = RelationalAPI.getInstance().executeQuery(sq,connection)) {
            int count = 0;
            while(ds.next()){
                count++;
            }

            return count;
        }
        catch(SQLException | QueryConstructionException e){
            logger.log(Level.SEVERE,"Exception occurred in PatchUploadUtil::getUploadRequiredPatchesCount",e);
            return 0;
        }
    }

    /**
     * Returns each upload-listed patch whose ID appears in CollectionToPatch or
     * InstallPatchConfig. The GROUP BY yields each patch once.
     */
    public static List<Long> getUploadRequiredPatchFromCollection(){
        Column pmpatchLocationPatchId = Column.getColumn("PMPatchLocation", "PATCHID");

        Join pmpatchLocation = new Join("UploadPatchList", "PMPatchLocation", new String[]{"PMLOCATIONID"}, new String[]{"PMLOCATIONID"}, Join.INNER_JOIN);

        SelectQuery sq = new SelectQueryImpl(Table.getTable("UploadPatchList"));
        sq.addJoin(pmpatchLocation);
        sq.addJoin(getUploadRequiredPatchWithDependencyJoin(Table.getTable("PMPatchLocation"), "PATCHID"));
        sq.addSelectColumn(pmpatchLocationPatchId);
        sq.setGroupByClause(new GroupByClause(Arrays.asList(pmpatchLocationPatchId)));

        try (Connection connection = RelationalAPI.getInstance().getConnection();
            DataSet ds = RelationalAPI.getInstance().executeQuery(sq, connection)) {
            List<Long> patchList = new ArrayList<>();
            while (ds.next()) {
               // Index 1 is the only selected column; null values are skipped and the rest are
               // parsed through their string form.
               Optional.ofNullable(ds.getValue(1)).ifPresent(patch -> patchList.add(Long.parseLong(patch.toString())));
            }
            return patchList;
        }
        catch (SQLException | QueryConstructionException e) {
            logger.log(Level.WARNING, "Exception occurred during PatchID extraction from collection", e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns, once each, the DEPENDENCYPATCHID values of patches found in CollectionToPatch or
     * InstallPatchConfig.
     */
    public static List<Long> getDependencyPatchesFromCollections(){
        Column dependencyPatchId = Column.getColumn("PatchDependencies", "DEPENDENCYPATCHID");
        Table patchDependencies = Table.getTable("PatchDependencies");
        SelectQuery sq = new SelectQueryImpl(patchDependencies);

        sq.addJoin(getUploadRequiredPatchWithDependencyJoin(patchDependencies, "PATCHID"));
        sq.addSelectColumn(dependencyPatchId);
        sq.setGroupByClause(new GroupByClause(Collections.singletonList(dependencyPatchId)));

        try (Connection connection = RelationalAPI.getInstance().getConnection();
            DataSet ds = RelationalAPI.getInstance().executeQuery(sq, connection)) {
            List<Long> patchList = new ArrayList<>();
            while (ds.next()) {
               Optional.ofNullable(ds.getValue(1)).ifPresent(patch -> patchList.add(Long.parseLong(patch.toString())));
            }
            return patchList;
        }
        catch (SQLException | QueryConstructionException e) {
            logger.log(Level.WARNING, "Exception occurred during PatchID extraction from collection", e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds the query read by getUploadPatches. It starts from UploadPatchList with inner joins
     * to PMPatchLocation (network languages plus "0"), Patch (limited to selectedPatchIDs) and
     * PatchDetails. It then left joins the latest UploadedPatchDetails columns on patch and
     * language, and left joins PatchDependencies where this patch is the dependency. One patch can
     * produce several rows, one per location, upload row and dependent patch.
     */
    public static SelectQuery getUploadRequiredPatchesSelectQuery(List<Long> selectedPatchIDs) {
        List<String> langIDs = PatchUtil.getInstance().getLanguagesInNetwork();
        // Language 0 is accepted alongside the languages found in the network.
        langIDs.add("0"); // No I18N
        Column patchPatchID = new Column("Patch", "PATCHID");
        Column patchDetailsPatchID = new Column("PatchDetails", "PATCHID");
        Column pmPatchLocationPatchID = new Column("PMPatchLocation", "PATCHID");
        Column pmPatchLocationLangID = new Column("PMPatchLocation", "LANGUAGEID");
        Column pmPatchLocationPMLocationID = new Column("PMPatchLocation", "PMLOCATIONID");
        Column uploadPatchListPMLocationID = new Column("UploadPatchList", "PMLOCATIONID");
        Column uploadedPatchDetailsUploadID = new Column("UploadedPatchDetails", "UPLOAD_ID");
        Column statusID = new Column("UploadedPatchDetails", "STATUS_ID");
        Column dependencyID = new Column("PatchDependencies", "DEPENDENCYID");
        Column dependencyPatchID = new Column("PatchDependencies", "DEPENDENCYPATCHID");
        Column patchDependencyPatchID = new Column("PatchDependencies", "PATCHID");
        Column uploadedPatchDetailsPatchID = new Column("UploadedPatchDetails", "PATCH_ID");
        Column uploadedPatchDetailsLangID = new Column("UploadedPatchDetails", "LANGUAGEID");

        List<Column> columnArrayList = Stream.of(patchPatchID, pmPatchLocationPatchID, pmPatchLocationLangID, pmPatchLocationPMLocationID,
                uploadPatchListPMLocationID, uploadedPatchDetailsUploadID, statusID, patchDetailsPatchID,
                dependencyID, dependencyPatchID,patchDependencyPatchID).collect(Collectors.toList());

        // Aliases must equal toString because getUploadPatches reads values by that string;
        // changing one side breaks the lookup.
        columnArrayList.forEach(column -> column.setColumnAlias(column.toString()));

        SelectQuery uploadPatchDetailsSQ = new SelectQueryImpl(Table.getTable("UploadedPatchDetails"));
        uploadPatchDetailsSQ.addSelectColumn(Column.getColumn("UploadedPatchDetails", "PATCH_ID"));
        uploadPatchDetailsSQ.addSelectColumn(Column.getColumn("UploadedPatchDetails", "LANGUAGEID"));
        uploadPatchDetailsSQ.addSelectColumn(Column.getColumn("UploadedPatchDetails", "UPLOAD_ID"));
        uploadPatchDetailsSQ.addSelectColumn(Column.getColumn("UploadedPatchDetails", "STATUS_ID"));
        // The derived table keeps the UploadedPatchDetails name, so the join criteria written
        // against that table name resolve to this subquery.
        DerivedTable updDerivedTable = new DerivedTable("UploadedPatchDetails",uploadPatchDetailsSQ);


        Criteria pmPatchLocationJoinCri = new Criteria(uploadPatchListPMLocationID, pmPatchLocationPMLocationID, QueryConstants.EQUAL)
                .and(new Criteria(pmPatchLocationLangID, langIDs.toArray(), QueryConstants.IN));
        // Adds a comparison of Patch.PATCHID with selectedPatchIDs to the Patch join condition,
        // alongside the location match.
        Criteria patchJoinCri = new Criteria(patchPatchID, pmPatchLocationPatchID, QueryConstants.EQUAL).and(patchPatchID, selectedPatchIDs.toArray(), 8);
        // The upload row must match the location's language as well as the patch, so an upload in
        // another language does not mark this location as uploaded.
        Criteria uploadPatchDetailsCri = new Criteria(uploadedPatchDetailsPatchID, patchPatchID, QueryConstants.EQUAL).and(new Criteria(pmPatchLocationLangID, uploadedPatchDetailsLangID, QueryConstants.EQUAL));

        Join pmPatchLocation = new Join("UploadPatchList", "PMPatchLocation", pmPatchLocationJoinCri, Join.INNER_JOIN);
        Join patch = new Join("PMPatchLocation", "Patch", patchJoinCri, Join.INNER_JOIN);
        Join patchDetails = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join uploadedPatchDetails = new Join(Table.getTable("Patch"), updDerivedTable , uploadPatchDetailsCri, Join.LEFT_JOIN);
        // Joined on DEPENDENCYPATCHID, so each PatchDependencies.PATCHID in the result is a patch
        // that requires the current one.
        Join patchDependencies = new Join("Patch", "PatchDependencies", new String[]{"PATCHID"}, new String[]{"DEPENDENCYPATCHID"}, Join.LEFT_JOIN);

        SelectQuery sq = new SelectQueryImpl(Table.getTable("UploadPatchList")); // No I18N
        columnArrayList.forEach(sq::addSelectColumn);

        sq.addJoin(pmPatchLocation);
        sq.addJoin(patch);
        sq.addJoin(patchDetails);
        sq.addJoin(uploadedPatchDetails);
        sq.addJoin(patchDependencies);
        return sq;
    }

    //This method returns only the Missing Upload pmLocation ID.
    private static SelectQuery getUploadRequiredPMLocationIDSelectQuery() {
        // The final criteria keep locations whose joined STATUS_ID equals this value or is null,
        // where null means the left join found no row.
        int yetToUpload = 1;

        List<String> langIDs = PatchUtil.getInstance().getLanguagesInNetwork();
        langIDs.add("0"); // No I18N

        Column uploadPatchListPMLocationID = Column.getColumn("UploadPatchList", "PMLOCATIONID");
        Column pmPatchLocationLangID = Column.getColumn("PMPatchLocation", "LANGUAGEID");
        Column uploadPatchDetailsStatusID = Column.getColumn("UploadedPatchDetails", "STATUS_ID");

        Criteria pmPatchLocationCri = new Criteria(pmPatchLocationLangID, langIDs.toArray(), QueryConstants.IN);
        // The superseded filter references Patch and PMPatchType, which is why both are joined
        // below.
        Criteria supersedeCri = getSupersede();
        Criteria yetToUploadCri = new Criteria(uploadPatchDetailsStatusID, yetToUpload, QueryConstants.EQUAL).or(new Criteria(uploadPatchDetailsStatusID, null, QueryConstants.EQUAL));

        Join pmpatchLocation = new Join("UploadPatchList", "PMPatchLocation", new String[]{"PMLOCATIONID"}, new String[]{"PMLOCATIONID"}, Join.INNER_JOIN);
        Join patch = new Join("PMPatchLocation", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join patchDetails = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join pmpatchType = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);

        SelectQuery sq = new SelectQueryImpl(Table.getTable("UploadPatchList")); // No I18N
        sq.addJoin(pmpatchLocation);
        sq.addJoin(patch);

        // Shared alias for both union columns; every join and criterion on the derived table must
        // use this same name.
        String PATCH_ID = "PATCH_ID_1"; // No I18N

        SelectQuery subQuery1 = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
        SelectQuery subQuery2 = new SelectQueryImpl(Table.getTable("InstallPatchConfig"));

        subQuery1.addSelectColumn(new Column("CollectionToPatch", "PATCHID", PATCH_ID));
        subQuery2.addSelectColumn(new Column("InstallPatchConfig", "PATCH_ID", PATCH_ID));

        // Union of patch IDs referenced by CollectionToPatch and InstallPatchConfig.
        UnionQuery subQuery = new UnionQueryImpl(subQuery1, subQuery2, true);

        DerivedTable derivedTable = new DerivedTable("UploadPatchQuery", subQuery); // No I18N

        String UPLOAD_PATCH_QUERY = "UploadPatchQuery";
        Column uploadPatchQueryPatchId = new Column(UPLOAD_PATCH_QUERY, PATCH_ID);
        Column pmpatchLocationPatchID = Column.getColumn("PMPatchLocation", "PATCHID");
        Criteria joinCri = new Criteria(uploadPatchQueryPatchId, pmpatchLocationPatchID, QueryConstants.EQUAL);
        Table baseTable = new Table("PMPatchLocation");

        // Left joins keep locations outside the union in the row set so the final OR criterion
        // decides on them.
        sq.addJoin(new Join(baseTable, derivedTable, joinCri, Join.LEFT_JOIN)); // No I18N
        sq.addJoin(new Join(derivedTable, new Table("PatchDependencies"), new String[]{PATCH_ID}, new String[]{"PATCHID"}, Join.LEFT_JOIN));
        // The second PMPatchLocation join uses the alias "dependencies", which the final criterion
        // refers to.
        sq.addJoin(new Join(Table.getTable("PatchDependencies"), Table.getTable("PMPatchLocation", "dependencies"), new String[]{"DEPENDENCYPATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN));
        sq.addJoin(uploadedPatchDetailJoin());
        sq.addJoin(patchDetails);
        sq.addJoin(pmpatchType);
        sq.addSelectColumn(uploadPatchListPMLocationID);
        // Grouping by location ID yields one row per location, which getUploadRequiredPatchesCount
        // counts.
        sq.setGroupByClause(new GroupByClause(Arrays.asList(uploadPatchListPMLocationID)));

        Criteria criteria = pmPatchLocationCri.and(supersedeCri).and(yetToUploadCri);
        // Keeps a row when either the aliased dependencies location or the union patch ID is
        // non-null.
        Criteria criteria1 = new Criteria(new Column("dependencies",
                "PATCHID"), null, QueryConstants.NOT_EQUAL).or(new Criteria(new Column(UPLOAD_PATCH_QUERY, PATCH_ID),null,QueryConstants.NOT_EQUAL)); // No I18N
        sq.setCriteria(criteria.and(criteria1));
        return sq;
    }

    /**
     * Returns the superseded filter in one of three forms. With the extension supported,
     * PatchDBHandler supplies the criteria. With superseded patches enabled, ISSUPERCEDED must be
     * 0 and PMPatchType.STATUS must be in SupportedPatchTypes. Otherwise ISSUPERCEDED and STATUS
     * must both be 0.
     */
    private static Criteria getSupersede(){
        Column patchIsSuperseded = Column.getColumn("Patch", "ISSUPERCEDED"); // No I18N
        Column pptStatus = Column.getColumn("PMPatchType", "STATUS");
        if(PatchDBHandler.isSupersededPatchesExtensionSupported()){
            return PatchDBHandler.getSupersededPatchExtensionSupportCri();
        }
        else if(PatchDBHandler.isSupersededPatchesEnabled()){
            return new Criteria(patchIsSuperseded, 0, QueryConstants.EQUAL)
                    .and(new Criteria(pptStatus,PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN));
        }
        else{
            return new Criteria(patchIsSuperseded, 0, QueryConstants.EQUAL)
                    .and(new Criteria(pptStatus, 0, QueryConstants.EQUAL));
        }
    }

    /**
     * Inner joins the given table's column to the union derived table, so only patches found in
     * collections or install configs remain. Each call builds a fresh derived table.
     */
    private static Join getUploadRequiredPatchWithDependencyJoin(Table joinTable, String joinColumn){
        // Joins the given table with the collection patch sub-query
        String PATCH_ID = "PATCH_ID_1";
        return new Join(joinTable,getUploadPatchQueryDT(),new String[]{joinColumn},new String[]{PATCH_ID},Join.INNER_JOIN);
    }

    // Union of the patch IDs from CollectionToPatch and InstallPatchConfig
    private static DerivedTable getUploadPatchQueryDT(){

        // Must match the alias the joins use for the union column.
        String PATCH_ID = "PATCH_ID_1";
        
        SelectQuery subQuery1 = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
        SelectQuery subQuery2 = new SelectQueryImpl(Table.getTable("InstallPatchConfig"));

        subQuery1.addSelectColumn(new Column("CollectionToPatch", "PATCHID", PATCH_ID));
        subQuery2.addSelectColumn(new Column("InstallPatchConfig", "PATCH_ID", PATCH_ID));
        UnionQuery subQuery = new UnionQueryImpl(subQuery1, subQuery2, true);

        return new DerivedTable("UploadPatchQuery", subQuery); // No I18N
    }

    /**
     * Inner joins PMPatchLocation to the union when the patch is in the union or in the dependency
     * list. getDependencyPatchesFromCollections runs a query while this join is being built, so
     * that list is fixed at build time.
     */
    private static Join getUploadRequiredPatchWithDependencyJoin(){
        String PATCH_ID = "PATCH_ID_1";
        String UPLOAD_PATCH_QUERY = "UploadPatchQuery";

        Column uploadPatchQueryPatchId = new Column(UPLOAD_PATCH_QUERY, PATCH_ID);
        Column pmpatchLocationPatchID = Column.getColumn("PMPatchLocation", "PATCHID");
        Criteria joinCri = new Criteria(uploadPatchQueryPatchId, pmpatchLocationPatchID, QueryConstants.EQUAL).or(new Criteria(pmpatchLocationPatchID,getDependencyPatchesFromCollections().toArray(),QueryConstants.IN));
        Table baseTable = new Table("PMPatchLocation");

        return new Join(baseTable, getUploadPatchQueryDT(), joinCri, Join.INNER_JOIN); // No I18N
    }

    /**
     * Left joins PMPatchLocation, on patch and language, to a derived table of
     * UploadedPatchDetails rows with STATUS_ID 221. Outer queries therefore see 221 or null in
     * STATUS_ID. ConfigStatusDefn is joined inside the subquery but none of its columns are
     * selected.
     */
    private static Join uploadedPatchDetailJoin(){
        Column uploadPatchDetailsUploadID = Column.getColumn("UploadedPatchDetails", "UPLOAD_ID");
        Column uploadPatchDetailsPatchID = Column.getColumn("UploadedPatchDetails", "PATCH_ID");
        Column uploadPatchDetailsLangID = Column.getColumn("UploadedPatchDetails", "LANGUAGEID");
        Column uploadPatchDetailsStatusID = Column.getColumn("UploadedPatchDetails", "STATUS_ID");

        Criteria subQueryCri = new Criteria(uploadPatchDetailsStatusID, 221, QueryConstants.EQUAL);

        Join configStatusDefn =  new Join("UploadedPatchDetails", "ConfigStatusDefn", new String[]{"STATUS_ID"}, new String[]{"STATUS_ID"}, Join.LEFT_JOIN);

        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("UploadedPatchDetails"));
        subQuery.addJoin(configStatusDefn);

        Stream.of(
            uploadPatchDetailsUploadID, uploadPatchDetailsPatchID, uploadPatchDetailsLangID, uploadPatchDetailsStatusID
        ).forEachOrdered(subQuery::addSelectColumn);

        subQuery.setCriteria(subQueryCri);
        DerivedTable subQueryDT =  new DerivedTable("UploadedPatchDetails", subQuery); // No I18N
        return new Join(Table.getTable("PMPatchLocation"), subQueryDT, new String[]{"PATCHID", "LANGUAGEID"}, new String[]{"PATCH_ID", "LANGUAGEID"}, Join.LEFT_JOIN); // No I18N
    }

    /**
     * Returns a function mapping rows to distinct Long patch IDs in first-seen order; for example
     * rows for 101, 101 and 202 give [101, 202].
     */
    public static Function<List<HashMap<String,String>>,List<Long>> uploadPatch(){
        Column patchPatchID = Column.getColumn("Patch", "PATCHID");
        return patchData -> patchData.stream()
            .map(map -> map.get(patchPatchID.getColumnName()))
            .mapToLong(patchId -> Long.parseLong(patchId.toString())).boxed().distinct()
            .collect(Collectors.toList());
    }


    //This method will return the patch Id Where the status ID != 221

    public static Function<List<HashMap<String,String>>,List<Long>> uploadRequiredPatchId(){
        // The string form matches the STATUS_ID values getUploadPatches stores, since every value
        // there is turned into text.
        final String UPLOAD_SUCCESS = "221";
        
        Column patchPatchID = Column.getColumn("Patch", "PATCHID");
        Column statusIDCol = Column.getColumn("UploadedPatchDetails", "STATUS_ID");
        // Keeps rows whose status is not "221", including "" for no upload row, then returns
        // distinct patch IDs. A patch uploaded in language 1 but not in language 3 is still
        // returned.
        return patchData -> patchData.stream()
            .filter(map -> !map.get(statusIDCol.getColumnName()).equals(UPLOAD_SUCCESS))
            .map(map -> map.get(patchPatchID.getColumnName()))
            .mapToLong(patchId -> Long.parseLong(patchId.toString())).boxed().distinct()
            .collect(Collectors.toList());
    }

    /**
     * Keeps only rows with status "221" and returns them as full maps, not as IDs.
     */
    public static Function<List<HashMap<String,String>>,List<HashMap<String,String>>> uploadedPatchData(){
        final String UPLOAD_SUCCESS = "221";
        Column statusIDCol = Column.getColumn("UploadedPatchDetails", "STATUS_ID");
        return patchData -> patchData.stream()
                .filter(map -> map.get(statusIDCol.getColumnName()).equals(UPLOAD_SUCCESS))
                .collect(Collectors.toList());
    }

    /**
     * Returns PATCHID strings from each row in order, keeping duplicates; pairs with
     * findIdsOnlyPresentIn.
     */
    public static Function<List<HashMap<String,String>>,List<String>> toPatchId(){
        String patchId = Column.getColumn("Patch", "PATCHID").getColumnName();
        return uploadPatchData -> uploadPatchData.stream()
                .map(patchData -> patchData.get(patchId))
                .collect(Collectors.toList());
    }

    /**
     * Returns the IDs from patchIds, as strings, that are absent from the given list; for example
     * patchIds [1, 2, 3] and ids ["2"] give ["1", "3"]. contains scans the list for each ID.
     */
    public static Function<List<String>,List<String>> findIdsOnlyPresentIn(List<Long> patchIds){
        return ids -> patchIds.stream().map(Object::toString)
            .filter(id -> !ids.contains(id))
            .collect(Collectors.toList());
    }

    /**
     * Same as toPatchId but parses each ID to Long and, unlike uploadPatch, keeps duplicates; an
     * empty PATCHID value would throw NumberFormatException.
     */
    public static Function<List<HashMap<String,String>>,List<Long>> toLongPatchId(){
        String patchId = Column.getColumn("Patch", "PATCHID").getColumnName();
        return uploadPatchData -> uploadPatchData.stream()
                .map(patchData -> patchData.get(patchId))
                .mapToLong(Long::parseLong).boxed()
                .collect(Collectors.toList());
    }
}
