/*
 * Stores and reads the Office CTR settings in the O365CTR tables: one settings row plus the
 * selected language IDs and proofing-tool IDs. It checks and translates those IDs against the
 * O365Languages and O365ProofingLanguages lookup tables, and publishes all of it as one XML file
 * through DCMetaDataUtil. Settings writers persist first and then regenerate the XML; when
 * re-download is enabled they schedule an immediate re-download of office patches already in the
 * patch store. addOrUpdateOfficeLanguages adds languages found on office products to the
 * selection, refreshes a cache entry and the XML, and may trigger the same re-download. A separate
 * group of methods decides whether an Office prompt is shown to a user, using a global patch DB
 * parameter and a per-user UserParams row.
 */
package com.me.uems.patch_mgmt.office_ctr_settings.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Callers work through the one shared instance from getInstance. The instance holds only a logger,
 * so every method reads and writes the database directly and keeps no state between calls.
 */
public class OfficeCTRUtil {

    /**
     * Created lazily by getInstance and shared by all callers afterwards.
     */
    private static OfficeCTRUtil officeCTRUtil;
    public static final String OFFICE_CTR_SETTINGS_FILE = "office-ctr-settings.xml";
    /**
     * Used by the re-download, metadata and prompt paths; patchManagementLogger below receives the
     * XML generation and auto-add failures.
     */
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private static Logger patchManagementLogger = Logger.getLogger("PatchManagementLogger");
    /**
     * Per-instance logger used by the language auto-add path and isOfficeCTRSettingsEnabled.
     */
    private Logger logger = Logger.getLogger("PatchReportsLogger");
    private static Logger queueLogger;
    /**
     * Simple class name passed to SyMLogger.error together with queueLogger or logger so error
     * entries name this class.
     */
    private static String sourceClass;

    static {
        OfficeCTRUtil.officeCTRUtil = null;
        OfficeCTRUtil.queueLogger = Logger.getLogger("PatchQueueLogger");
        OfficeCTRUtil.sourceClass = OfficeCTRUtil.class.getSimpleName();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OfficeCTRUtil getInstance() {
        if (OfficeCTRUtil.officeCTRUtil == null) {
            OfficeCTRUtil.officeCTRUtil = new OfficeCTRUtil();
        }
        return OfficeCTRUtil.officeCTRUtil;
    }

    /**
     * Upserts the O365CTRSettings row and then regenerates the XML, so the published file carries
     * the new values. The re-download runs only when both flags are true. Both Booleans are
     * unboxed at that check, so a null in either throws NullPointerException after the settings
     * are already saved and the XML written.
     */
    public void setO365CTRSettings(final Boolean autoAddNewLanguages,
            final Boolean reDownloadForNewLanguages,
            final String downloadSource,
            final Integer howToInstall,
            final Boolean isNewRecordAdded) throws Exception {

        final SelectQuery ctrSettingsQuery = (SelectQuery) new SelectQueryImpl(
                Table.getTable("O365CTRSettings"));
        ctrSettingsQuery.addSelectColumn(
                Column.getColumn("O365CTRSettings", "*"));

        final DataObject ctrSettingsDO = DataAccess.get(ctrSettingsQuery);

        Row ctrSettingsRow;

        if (ctrSettingsDO != null && !ctrSettingsDO.isEmpty()) {
            // Only the row returned by getRow is modified; its four columns are overwritten with
            // the given values.
            ctrSettingsRow = ctrSettingsDO.getRow("O365CTRSettings");
            ctrSettingsRow.set("AUTO_ADD_NEW_LANG", autoAddNewLanguages);
            ctrSettingsRow.set("REDOWNLOAD_FOR_NEW_LANG",
                    reDownloadForNewLanguages);
            ctrSettingsRow.set("DOWNLOAD_SOURCE", downloadSource);
            ctrSettingsRow.set("HOW_TO_INSTALL", howToInstall);
            ctrSettingsDO.updateRow(ctrSettingsRow);
        } else {
            // With an empty table, the new row goes into the DataObject returned by the read and
            // is inserted by the same update call below.
            ctrSettingsRow = new Row("O365CTRSettings");
            ctrSettingsRow.set("AUTO_ADD_NEW_LANG", autoAddNewLanguages);
            ctrSettingsRow.set("REDOWNLOAD_FOR_NEW_LANG",
                    reDownloadForNewLanguages);
            ctrSettingsRow.set("DOWNLOAD_SOURCE", downloadSource);
            ctrSettingsRow.set("HOW_TO_INSTALL", howToInstall);
            ctrSettingsDO.addRow(ctrSettingsRow);
        }

        // Persisting must come first, because generateOfficeCTRSettingsXML reads the settings back
        // from the database rather than taking them as arguments.
        DataAccess.update(ctrSettingsDO);
        generateOfficeCTRSettingsXML();
        // Example: reDownloadForNewLanguages true with isNewRecordAdded false saves and
        // republishes but schedules no re-download.
        if (reDownloadForNewLanguages && isNewRecordAdded) {
            this.reDownloadForNewLang();
        }
    }

    /**
     * Replaces the whole language selection. If any rows exist, all of them are deleted; then one
     * row per given ID is added to the fetched DataObject and written with DataAccess.update. An
     * empty list therefore leaves the table empty. IDs are stored as given, with no check against
     * O365Languages; checkLangList does that check separately.
     */
    public void setO365CTRLang(final ArrayList langIds) throws DataAccessException {
        Iterator langIter = null;
        final SelectQuery ctrLangQuery = (SelectQuery) new SelectQueryImpl(
                Table.getTable("O365CTRLanguages"));
        ctrLangQuery.addSelectColumn(
                Column.getColumn("O365CTRLanguages", "*"));

        DataObject ctrLangDO = DataAccess.get(ctrLangQuery);

        Row ctrLangRow;

        if (ctrLangDO != null && !ctrLangDO.isEmpty()) {
            // A DeleteQuery with no criteria removes every row of O365CTRLanguages, not only IDs
            // that are absent from the new list.
            final DeleteQuery deleteQuery = (DeleteQuery) new DeleteQueryImpl("O365CTRLanguages");
            DataAccess.delete(deleteQuery);
        }

        langIter = langIds.iterator();
        while (langIter.hasNext()) {
            ctrLangRow = new Row("O365CTRLanguages");
            ctrLangRow.set("LANGUAGE_ID", langIter.next());
            ctrLangDO.addRow(ctrLangRow);
        }

        DataAccess.update(ctrLangDO);
    }
     /**
      * Same replace-all pattern as setO365CTRLang, for PROOFING_LANGUAGE_ID values in
      * O365CTRProofingTools. An empty list clears the table, and IDs are not checked against
      * O365ProofingLanguages here; checkProofingToolList does that.
      */
     public void setO365CTRProofingTools(final ArrayList proofingToolIds) throws DataAccessException {
         Iterator proofingToolIter = null;
         final SelectQuery ctrProofingToolQuery = (SelectQuery) new SelectQueryImpl(
                 Table.getTable("O365CTRProofingTools"));
         ctrProofingToolQuery.addSelectColumn(
                 Column.getColumn("O365CTRProofingTools", "*"));

         DataObject ctrProofingToolDO = DataAccess.get(ctrProofingToolQuery);

         Row ctrProofingToolRow;

         if (ctrProofingToolDO != null && !ctrProofingToolDO.isEmpty()) {
             final DeleteQuery deleteQuery = (DeleteQuery) new DeleteQueryImpl("O365CTRProofingTools");
             DataAccess.delete(deleteQuery);
         }

         proofingToolIter = proofingToolIds.iterator();
         while (proofingToolIter.hasNext()) {
             ctrProofingToolRow = new Row("O365CTRProofingTools");
             ctrProofingToolRow.set("PROOFING_LANGUAGE_ID", proofingToolIter.next());
             ctrProofingToolDO.addRow(ctrProofingToolRow);
         }

         DataAccess.update(ctrProofingToolDO);
     }

    /**
     * Returns every selected LANGUAGE_ID in the order the DataObject yields the rows, with the
     * column's own type (not converted to String). Returns an empty list when nothing is selected.
     */
    public ArrayList getO365CTRLang() throws DataAccessException {
        final SelectQuery ctrLangQuery = (SelectQuery) new SelectQueryImpl(
                Table.getTable("O365CTRLanguages"));
        ctrLangQuery.addSelectColumn(
                Column.getColumn("O365CTRLanguages", "*"));
        final ArrayList ctrLangIDs = new ArrayList();

        final DataObject ctrLangDO = DataAccess.get(ctrLangQuery);

        Row ctrLangRow;

        if (!ctrLangDO.isEmpty() && ctrLangDO != null) {
            final Iterator ctrLangIter = ctrLangDO.getRows("O365CTRLanguages");
            while (ctrLangIter.hasNext()) {
                ctrLangRow = (Row) ctrLangIter.next();
                ctrLangIDs.add(ctrLangRow.get("LANGUAGE_ID"));
            }
        }
        return ctrLangIDs;
    }
    /**
     * Returns every selected PROOFING_LANGUAGE_ID in row order, keeping the column type. Returns
     * an empty list when no proofing tools are selected.
     */
    public ArrayList getO365CTRProofingTools() throws DataAccessException {
        final SelectQuery ctrProofingToolQuery = (SelectQuery) new SelectQueryImpl(
                Table.getTable("O365CTRProofingTools"));
        ctrProofingToolQuery.addSelectColumn(
                Column.getColumn("O365CTRProofingTools", "*"));
        final ArrayList ctrProofingToolIDs = new ArrayList();
        final DataObject ctrProofingToolDO = DataAccess.get(ctrProofingToolQuery);

        Row ctrProofingToolRow;

        if (!ctrProofingToolDO.isEmpty() && ctrProofingToolDO != null) {
            final Iterator ctrProofingToolIter = ctrProofingToolDO.getRows("O365CTRProofingTools");
            while (ctrProofingToolIter.hasNext()) {
                ctrProofingToolRow = (Row) ctrProofingToolIter.next();
                ctrProofingToolIDs.add(ctrProofingToolRow.get("PROOFING_LANGUAGE_ID"));
            }
        }
        return ctrProofingToolIDs;
    }
    /**
     * Loads every LANGUAGE_ID from O365Languages as a String and returns true only when each
     * element of givenLangList equals one of them. The comparison uses equals against Strings, so
     * the given list must hold Strings: "5" matches but Integer 5 does not. An empty given list
     * returns true.
     */
    public boolean checkLangList(final ArrayList givenLangList) throws DataAccessException {
        boolean isLang = Boolean.FALSE;

        final SelectQuery langQuery = (SelectQuery) new SelectQueryImpl(
                Table.getTable("O365Languages"));
        langQuery.addSelectColumn(
                Column.getColumn("O365Languages", "LANGUAGE_ID"));
        final DataObject langDO = DataAccess.get(langQuery);
        Row langRow;
        int iter = 0;

        final ArrayList<String> langArr = new ArrayList();

        final Iterator langIter = langDO.getRows("O365Languages");
        while (langIter.hasNext()) {
            langRow = (Row) langIter.next();
            // iter stays 0, so each value is inserted at the front and the list ends up reversed;
            // containsAll ignores order.
            langArr.add(iter, langRow.get("LANGUAGE_ID").toString());
        }
        isLang = langArr.containsAll(givenLangList);
        return isLang;
    }
     /**
      * Same check as checkLangList against PROOFING_LANGUAGE_ID values of O365ProofingLanguages.
      * Given elements must be Strings to match, and an empty list returns true.
      */
     public boolean checkProofingToolList(final ArrayList givenLangList) throws DataAccessException {
         boolean isLang = Boolean.FALSE;

         final SelectQuery langQuery = (SelectQuery) new SelectQueryImpl(
                 Table.getTable("O365ProofingLanguages"));
         langQuery.addSelectColumn(
                 Column.getColumn("O365ProofingLanguages", "PROOFING_LANGUAGE_ID"));
         final DataObject langDO = DataAccess.get(langQuery);
         Row langRow;
         int iter = 0;

         final ArrayList<String> langArr = new ArrayList();

         final Iterator langIter = langDO.getRows("O365ProofingLanguages");
         while (langIter.hasNext()) {
             langRow = (Row) langIter.next();
             langArr.add(iter, langRow.get("PROOFING_LANGUAGE_ID").toString());
         }
         isLang = langArr.containsAll(givenLangList);
         return isLang;
     }
    /**
     * Compares DOWNLOAD_SOURCE from the settings row to "microsoftCDN", ignoring case. Because the
     * local variable starts at "microsoftCDN", a missing settings row yields true. Example:
     * "MicrosoftCDN" returns true; any other stored value returns false.
     */
    public Boolean isMicrosoftCDNEnabled() throws DataAccessException {
        Boolean isMicrosoftCDNEnabled = Boolean.FALSE;
        String downloadSource = "microsoftCDN";

        final SelectQuery selectedCTRSettingsQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("O365CTRSettings"));
        selectedCTRSettingsQuery.addSelectColumn(Column.getColumn("O365CTRSettings", "*"));
        final DataObject selectedCTRSettingsQueryDO = DataAccess.get(selectedCTRSettingsQuery);
        if (selectedCTRSettingsQueryDO != null && !selectedCTRSettingsQueryDO.isEmpty()) {
            final Row selectedCTRSettingsRow = selectedCTRSettingsQueryDO.getRow("O365CTRSettings");
            downloadSource = (String) selectedCTRSettingsRow.get("DOWNLOAD_SOURCE");
        }
        if (downloadSource.equalsIgnoreCase("microsoftCDN")) {
            isMicrosoftCDNEnabled = Boolean.TRUE;
        }
        return isMicrosoftCDNEnabled;
    }

    /**
     * Returns REDOWNLOAD_FOR_NEW_LANG exactly as stored, so a null column comes back as null.
     * Returns false only when there is no settings row.
     */
    public Boolean isReDownloadEnabled() throws DataAccessException {
        Boolean isReDownloadEnabled = Boolean.FALSE;

        final SelectQuery selectedCTRSettingsQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("O365CTRSettings"));
        selectedCTRSettingsQuery.addSelectColumn(Column.getColumn("O365CTRSettings", "*"));
        final DataObject selectedCTRSettingsQueryDO = DataAccess.get(selectedCTRSettingsQuery);
        if (selectedCTRSettingsQueryDO != null && !selectedCTRSettingsQueryDO.isEmpty()) {
            final Row selectedCTRSettingsRow = selectedCTRSettingsQueryDO.getRow("O365CTRSettings");
            isReDownloadEnabled = (Boolean) selectedCTRSettingsRow.get("REDOWNLOAD_FOR_NEW_LANG");
        }
        return isReDownloadEnabled;
    }

    /**
     * Maps language IDs to their O365_ABBREVIATION values. The array has one slot per input ID and
     * is filled in the order the query returns rows, not input order. When fewer rows match, for
     * example input [1, 2, 2] or an unknown ID, the trailing slots stay null.
     */
    public String[] langIdToO365Lang(final ArrayList langIds) throws DataAccessException {
        final String[] o365Lang = new String[langIds.size()];

        final SelectQuery officeLangQuery = (SelectQuery) new SelectQueryImpl(
                Table.getTable("O365Languages"));
        officeLangQuery.addSelectColumn(
                Column.getColumn("O365Languages", "*"));

        final Criteria langIDCrit = new Criteria(
                Column.getColumn("O365Languages", "LANGUAGE_ID"),
                langIds.toArray(), QueryConstants.IN);

        // The fetch uses the table name and the IN criteria on LANGUAGE_ID; an empty DataObject
        // leaves every slot null.
        final DataObject langDO = DataAccess.get("O365Languages", langIDCrit);

        Row langIDRow;

        int iter = 0;
        if (!langDO.isEmpty()) {
            final Iterator langIDItr = langDO.getRows("O365Languages");
            while (langIDItr.hasNext()) {
                langIDRow = (Row) langIDItr.next();
                o365Lang[iter++] = (String) langIDRow.get("O365_ABBREVIATION");
            }
        }
        return o365Lang;
    }

    /**
     * Same mapping as langIdToO365Lang for proofing IDs, reading the ABBREVIATION column of
     * O365ProofingLanguages. The array is sized by the input, filled in row order, and unmatched
     * slots stay null.
     */
    public String[] proofingToolIdToO365Lang(final ArrayList langIds) throws DataAccessException {
        final String[] o365Lang = new String[langIds.size()];

        final SelectQuery officeLangQuery = (SelectQuery) new SelectQueryImpl(
                Table.getTable("O365ProofingLanguages"));
        officeLangQuery.addSelectColumn(
                Column.getColumn("O365ProofingLanguages", "*"));

        final Criteria langIDCrit = new Criteria(
                Column.getColumn("O365ProofingLanguages", "PROOFING_LANGUAGE_ID"),
                langIds.toArray(), QueryConstants.IN);

        final DataObject langDO = DataAccess.get("O365ProofingLanguages", langIDCrit);

        Row langIDRow;

        int iter = 0;
        if (!langDO.isEmpty()) {
            final Iterator langIDItr = langDO.getRows("O365ProofingLanguages");
            while (langIDItr.hasNext()) {
                langIDRow = (Row) langIDItr.next();
                o365Lang[iter++] = (String) langIDRow.get("ABBREVIATION");
            }
        }
        return o365Lang;
    }

    /**
     * Builds office-ctr-settings.xml from the two selection tables, the two lookup tables and the
     * settings row. The file is written to the client data directory and registered for all
     * customers, per-domain metadata is updated, and then the metadata is regenerated. Any failure
     * is logged at SEVERE with its stack trace and thrown to the caller.
     */
    public void generateOfficeCTRSettingsXML() throws Exception {
        try {
            final SelectQuery officeCTRLangQuery = new SelectQueryImpl(Table.getTable("O365CTRLanguages"));
            officeCTRLangQuery.addSelectColumn(Column.getColumn("O365CTRLanguages", "*"));
            final DataObject officeCTRLangDO = DataAccess.get(officeCTRLangQuery);

            final SelectQuery officeCTRProofingToolQuery = new SelectQueryImpl(Table.getTable("O365CTRProofingTools"));
            officeCTRProofingToolQuery.addSelectColumn(Column.getColumn("O365CTRProofingTools", "*"));
            final DataObject officeCTRProofingToolDO = DataAccess.get(officeCTRProofingToolQuery);

            final SelectQuery officeCTRQuery = new SelectQueryImpl(Table.getTable("O365CTRSettings"));
            officeCTRQuery.addSelectColumn(Column.getColumn("O365CTRSettings", "*"));
            final DataObject officeCTRDO = DataAccess.get(officeCTRQuery);

            final SelectQuery officeLangQuery = new SelectQueryImpl(Table.getTable("O365Languages"));
            officeLangQuery.addSelectColumn(Column.getColumn("O365Languages", "*"));
            final DataObject officeLangDO = DataAccess.get(officeLangQuery);

            final SelectQuery officeProofingToolQuery = new SelectQueryImpl(Table.getTable("O365ProofingLanguages"));
            officeProofingToolQuery.addSelectColumn(Column.getColumn("O365ProofingLanguages", "*"));
            final DataObject officeProofingToolDO = DataAccess.get(officeProofingToolQuery);

            // Merging all five DataObjects into the language one gives a single DataObject holding
            // rows of every table, which generateXML writes out as one file.
            officeCTRLangDO.merge(officeCTRProofingToolDO);
            officeCTRLangDO.merge(officeLangDO);
            officeCTRLangDO.merge(officeProofingToolDO);
            officeCTRLangDO.merge(officeCTRDO);

            final DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            final String clientDataDir = metaDataUtil.getClientDataDir();
            // Writes to the client data directory using the same name as OFFICE_CTR_SETTINGS_FILE.
            final String fileName = clientDataDir + File.separator + "office-ctr-settings.xml";
            metaDataUtil.generateXML(officeCTRLangDO, fileName);
            // The registration and the per-domain updates run before generateMetaData. Exceptions
            // inside updateMetaData are logged there and do not reach the catch below.
            metaDataUtil.addOrUpdateMasterRepositoryForAllCustomers("office-ctr-settings", null, "office-ctr-settings.xml", DCMetaDataUtil.DS_GLOBAL_DATA);
            this.updateMetaData("office-ctr-settings");
            metaDataUtil.generateMetaData();
        } catch (final Exception ee) {
            OfficeCTRUtil.patchManagementLogger.log(Level.SEVERE, "Exception occurred while generating OfficeCTRSettingsXML", ee);
            // Rethrown after logging, so setO365CTRSettings and addOrUpdateOfficeLanguages see the
            // failure in their own exception handling.
            throw ee;
        }
    }

    /**
     * True when the office patch query returns at least one row. A failed query returns null,
     * which counts as no patches.
     */
    public Boolean isAlreadyDownloadedOfficePatchAvail() {
        Boolean isAlreadyDownloadedOfficePatchAvail = Boolean.FALSE;
        final DataObject downloadedOffPatchDO = this.getDownloadedOfficePatchDO();
        if (downloadedOffPatchDO != null && !downloadedOffPatchDO.isEmpty()) {
            isAlreadyDownloadedOfficePatchAvail = Boolean.TRUE;
        }
        return isAlreadyDownloadedOfficePatchAvail;
    }

    /**
     * Joins PatchStoreLocation to PMPatchAppType on PATCHID and keeps rows whose APPTYPE compares
     * to "office" using comparator code 12. Selects patch and language IDs. Returns null when the
     * query throws, after a WARNING log, so both callers check for null before use.
     */
    private DataObject getDownloadedOfficePatchDO() {
        DataObject downloadedOffPatchDO = null;
        try {
            final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(
                    Table.getTable("PatchStoreLocation"));
            final Join officePatchJoin = new Join("PatchStoreLocation", "PMPatchAppType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            selectQuery.addJoin(officePatchJoin);
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
            selectQuery.addSelectColumn(Column.getColumn("PMPatchAppType", "*"));
            final Criteria officePatchCrit = new Criteria(Column.getColumn("PMPatchAppType", "APPTYPE"), "office", 12);
            selectQuery.setCriteria(officePatchCrit);
            downloadedOffPatchDO = DataAccess.get(selectQuery);
        } catch (final Exception ex) {
            OfficeCTRUtil.actionLogger.log(Level.WARNING, "Exception while getting downloaded office patch data", ex);
        }
        return downloadedOffPatchDO;
    }

    /**
     * Collects the PATCHID values of the stored office patches and schedules one immediate task
     * for them, with operation type "3" under DC-SYSTEM-USER. Any exception is logged at WARNING
     * and not rethrown, so a failed re-download never fails the settings or auto-add callers.
     */
    public void reDownloadForNewLang() {
        try {
            final DataObject downloadedOffPatchDO = this.getDownloadedOfficePatchDO();
            if (downloadedOffPatchDO != null && !downloadedOffPatchDO.isEmpty()) {
                final ArrayList patchList = EPMPatchUtil.getInstance().getColumnValuesAsList(downloadedOffPatchDO, "PatchStoreLocation", "PATCHID");
                final String opType = new String(Integer.toString(3));
                if (patchList.size() > 0) {
                    Long taskId = null;
                    taskId = scheduleNow(patchList, opType, "DC-SYSTEM-USER");
                }
            }
        } catch (final Exception ex) {
            OfficeCTRUtil.actionLogger.log(Level.WARNING, "Exception while getting downloaded patch data", ex);
        }
    }

    /**
     * Builds the Properties that DCTaskExecutor reads (operationType, patches, userName, and
     * downloadAgain set to "true") and runs the task immediately. Returns the task ID, or null
     * after an INFO log when executeNow throws.
     */
    private static Long scheduleNow(final ArrayList patchList, final String opType, final String userName) {
        final Properties prop = new Properties();
        prop.put("operationType", opType);
        prop.put("patches", patchList);
        prop.put("userName", userName);
        prop.put("downloadAgain", "true");
        final DCTaskExecutor scheduler = new DCTaskExecutor();
        try {
            final Long taskId = scheduler.executeNow(prop);
            return taskId;
        } catch (final Exception ex) {
            OfficeCTRUtil.actionLogger.log(Level.INFO, "Exception : ", ex);
            return null;
        }
    }

    /**
     * For each managed domain joined to its Resource row, records metadata for the given mode,
     * keyed by the CUSTOMER_ID and DOMAIN_NETBIOS_NAME. Any exception ends the loop for the
     * remaining domains and is logged at WARNING without rethrow.
     */
    private void updateMetaData(final String mode) {
        try {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("ManagedDomain"));
            query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("ManagedDomain", "RESOURCE_ID"));
            query.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            final DataObject domainDO = DataAccess.get(query);
            final Iterator domainIter = domainDO.getRows("Resource");
            if (domainDO != null && !domainDO.isEmpty()) {
                while (domainIter.hasNext()) {
                    final Row domainRow = (Row) domainIter.next();
                    final String domain = (String) domainRow.get("DOMAIN_NETBIOS_NAME");
                    final Long customerID = (Long) domainRow.get("CUSTOMER_ID");
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(mode, customerID.longValue(), domain);
                }
            }
        } catch (final Exception ex) {
            OfficeCTRUtil.actionLogger.log(Level.WARNING, "Exception while setting meta data params", ex);
        }
    }

    /**
     * The prompt shows only when the global parameter Office_CTR_PPM_Prompt is exactly "true"
     * (default "false") and the user has no UserParams row for that parameter. Example: a stored
     * "TRUE" fails the exact equals and returns false. closeOfficePrompt clears the first
     * condition for everyone; closeOfficeCTRPromptForUser clears the second for one user.
     */
    public boolean isOfficePromptApplicable(final Long userId) {
        final String officeCTRPrompt = PatchUtil.getPatchDBParameter("Office_CTR_PPM_Prompt", "false");
        if (officeCTRPrompt != null && officeCTRPrompt.equals("true")) {
            return this.checkShowForUser(userId);
        }
        return false;
    }

    /**
     * Only the presence of a row matters; its PARAM_VALUE is never read. Any exception hides the
     * prompt by returning false.
     */
    private boolean checkShowForUser(final Long userID) {
        try {
            final DataObject userparamsDO = this.getUserParamsDOOfficeCtr(userID);
            if (!userparamsDO.isEmpty()) {
                OfficeCTRUtil.actionLogger.log(Level.INFO, "OfficePrompt not Applicable for logged ON user,Entry in USERPARMS");
                return false;
            }
            OfficeCTRUtil.actionLogger.log(Level.INFO, "OfficePrompt Applicable for logged ON user,NO Entry in USERPARMS");
            return true;
        } catch (final Exception ex) {
            OfficeCTRUtil.actionLogger.log(Level.SEVERE, "Exception thrown while checking OfficePromptApplicable for users about write role restrictions", ex);
            return false;
        }
    }

    /**
     * Selects the UserParams rows where PARAM_NAME is Office_CTR_PPM_Prompt and USER_ACCOUNT_ID
     * equals userID, through the SyMUtil persistence rather than DataAccess.
     */
    private DataObject getUserParamsDOOfficeCtr(final Long userID) throws DataAccessException {
        final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(new Table("UserParams"));
        selectQuery.addSelectColumn(new Column("UserParams", "USER_ACCOUNT_ID"));
        selectQuery.addSelectColumn(new Column("UserParams", "PARAM_NAME"));
        selectQuery.addSelectColumn(new Column("UserParams", "PARAM_VALUE"));
        Criteria criteria = new Criteria(new Column("UserParams", "PARAM_NAME"), (Object) "Office_CTR_PPM_Prompt", QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("UserParams", "USER_ACCOUNT_ID"), (Object) userID, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        return SyMUtil.getPersistence().get(selectQuery);
    }

    /**
     * Adds the per-user row with value "false" only when none exists, so repeated calls never add
     * a second row. Returns userID and status "Success" in both cases. On an exception, including
     * a null userID, the map comes back empty, which lets callers tell failure apart.
     */
    public HashMap<String, String> closeOfficeCTRPromptForUser(final Long userID) {
        final HashMap<String, String> returnMap = new HashMap<>();
        try {
            final DataObject userParamsDO = this.getUserParamsDOOfficeCtr(userID);
            if (userParamsDO.isEmpty()) {
                OfficeCTRUtil.actionLogger.log(Level.INFO, "closeOfficeCTRPromptForUser for logged ON user in USERPARMS as userparamsDO is Empty");
                final Row userParamsRow = new Row("UserParams");
                userParamsRow.set("USER_ACCOUNT_ID", (Object) userID);
                userParamsRow.set("PARAM_NAME", (Object) "Office_CTR_PPM_Prompt");
                userParamsRow.set("PARAM_VALUE", (Object) "false");
                userParamsDO.addRow(userParamsRow);
                SyMUtil.getPersistence().add(userParamsDO);
            } else {
                OfficeCTRUtil.actionLogger.log(Level.INFO, "closeOfficeCTRPromptForUser for logged ON user in USERPARMS as userparamsDO is Not Empty");
            }
            returnMap.put("userID", userID.toString());
            returnMap.put("status", "Success");
        } catch (final Exception ex) {
            OfficeCTRUtil.actionLogger.log(Level.SEVERE, "Exception thrown while closeOfficeCTRPromptForUser users about write role restrictions", ex);
        }
        return returnMap;
    }

    /**
     * Setting the global parameter to "false" makes isOfficePromptApplicable return false for
     * every user, whatever their UserParams rows.
     */
    public void closeOfficePrompt() {
        PatchSummaryUtil.addOrUpdatePatchDBDetails("Office_CTR_PPM_Prompt", "false");
    }

    /**
     * Runs only when AUTO_ADD_NEW_LANG is true. It finds languages on office products that are not
     * yet selected and inserts one O365CTRLanguages row for each. It then caches the new plus old
     * IDs under "OFFICE_CTR", regenerates the XML and, if re-download is enabled, re-downloads the
     * stored office patches. Example: selected [5], products show 5 and 7, so the set is {7}, one
     * row is inserted and the cache holds [7, 5]. When nothing new is found, nothing is written,
     * cached or regenerated.
     */
    public void addOrUpdateOfficeLanguages() {
        if (isAutoAddNewLanguageEnabled()) {
            try {
                this.logger.log(Level.INFO, "Office CTR Settings has been enabled so going to update Office Languages");
                final List oldLanguages = this.getO365CTRLang();

                final Set<String> officeLanguages = new HashSet<>();
                this.addOfficeProductLanguages(officeLanguages, oldLanguages);

                final List<String> languages = new ArrayList<>(officeLanguages);
                // Integer.valueOf throws NumberFormatException for a non-numeric ID. The outer
                // catch handles it before any row is written, so getIntegerArrayList below only
                // ever sees values that already parsed here.
                final Integer[] newLanguages = languages.stream().map(Integer::valueOf).toArray(Integer[]::new);
                final List<Integer> langToBeCached = this.getIntegerArrayList(officeLanguages);
                if (newLanguages != null && newLanguages.length > 0) {
                    // A fresh DataObject holds only the new rows, so the update inserts them and
                    // leaves the existing selection rows untouched.
                    final DataObject dataObject = DataAccess.constructDataObject();
                    for (int i = 0; i < newLanguages.length; ++i) {
                        final Integer langID = newLanguages[i];
                        final Row row = new Row("O365CTRLanguages");
                        row.set("LANGUAGE_ID", (Object) langID);
                        dataObject.addRow(row);
                    }
                    DataAccess.update(dataObject);
                    langToBeCached.addAll(oldLanguages);
                    // Replaces the cache entry with a copy of the combined list; the trailing 1 is
                    // passed through as given.
                    ApiFactory.getCacheAccessAPI().putCache("OFFICE_CTR", (Object) new ArrayList<>(langToBeCached), 1);
                    this.generateOfficeCTRSettingsXML();
                    if (newLanguages.length > 0 && this.isReDownloadEnabled()) {
                        this.reDownloadForNewLang();
                    }
                }
            } catch (final Exception e) {
                SyMLogger.error(OfficeCTRUtil.queueLogger, OfficeCTRUtil.sourceClass, "addOrUpdateOfficeLanguages", "Exception while adding the Data to o365Languages table. ", e);
                OfficeCTRUtil.patchManagementLogger.log(Level.INFO, "Exception occurred in addOrUpdateOfficeLanguages");
            }
        } else {
            this.logger.log(Level.INFO, "Office CTR Settings has been disabled");
        }
    }

    /**
     * Converts AUTO_ADD_NEW_LANG to its string form and compares it to "true", ignoring case.
     * Returns false when there is no settings row or when a DataAccessException occurs. Only
     * DataAccessException is caught here, and the call in addOrUpdateOfficeLanguages sits outside
     * that method's try block.
     */
    private boolean isAutoAddNewLanguageEnabled() {
        Boolean isAutoAddNewLanguageEnabled = false;
        try {
            final DataObject officeCTRDO = DataAccess.get("O365CTRSettings", (Criteria) null);
            if (officeCTRDO != null && !officeCTRDO.isEmpty()) {
                final Row officeCTRRow = officeCTRDO.getRow("O365CTRSettings");
                isAutoAddNewLanguageEnabled = officeCTRRow.get("AUTO_ADD_NEW_LANG").toString().equalsIgnoreCase("true");
            }
        } catch (final DataAccessException e) {
            OfficeCTRUtil.patchManagementLogger.log(Level.INFO, "Exception occurred in isAutoAddNewLanguageEnabled");
        }
        return isAutoAddNewLanguageEnabled;
    }

    /**
     * Adds to the caller's set every LANGUAGE_ID, as a String, from ResourceAppLanguage rows whose
     * product has an applicable office patch. The joins go PRODUCT_ID to
     * PatchApplicableDetails.PRODUCTID, then PATCHID to PMPatchAppType, and IDs already in
     * oldLanguages are excluded. The set drops repeats across resources and patches. The set is
     * changed in place, not returned.
     */
    public void addOfficeProductLanguages(final Set<String> languages, final List oldLanguages) throws DataAccessException {
        final SelectQuery officeProductQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ResourceAppLanguage"));
        final Join productJoin = new Join("ResourceAppLanguage", "PatchApplicableDetails", new String[]{"PRODUCT_ID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
        final Join patchJoin = new Join("PatchApplicableDetails", "PMPatchAppType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        final Criteria officeCrit = new Criteria(Column.getColumn("PMPatchAppType", "APPTYPE"), (Object) "office", 12);
        final Criteria noOldLangsCrit = new Criteria(Column.getColumn("ResourceAppLanguage", "LANGUAGE_ID"), oldLanguages.toArray(), QueryConstants.NOT_IN);
        officeProductQuery.addSelectColumn(Column.getColumn("ResourceAppLanguage", "*"));
        officeProductQuery.addJoin(productJoin);
        officeProductQuery.addJoin(patchJoin);
        officeProductQuery.setCriteria(officeCrit.and(noOldLangsCrit));
        final DataObject officeDO = DataAccess.get(officeProductQuery);
        if (officeDO != null && !officeDO.isEmpty()) {
            final Iterator officeIter = officeDO.getRows("ResourceAppLanguage");
            while (officeIter.hasNext()) {
                final Row officeRow = (Row) officeIter.next();
                final String languageId = officeRow.get("LANGUAGE_ID").toString();
                languages.add(languageId);
            }
        }
    }

    /**
     * Converts each String to an Integer in set iteration order. The catch sits outside the loop,
     * so the first non-numeric value is logged and only the values converted before it are
     * returned. Example: iteration 5, "x", 7 gives [5].
     */
    private List<Integer> getIntegerArrayList(final Set<String> languages) {
        final String sourceMethod = "getIntegerArrayList";
        final ArrayList<Integer> intList = new ArrayList<>();
        try {
            for (final String s : languages) {
                intList.add(Integer.valueOf(s));
            }
        } catch (final NumberFormatException nfe) {
            SyMLogger.error(OfficeCTRUtil.queueLogger, OfficeCTRUtil.sourceClass, sourceMethod, "Exception while converting the given String ArrayList to Integer ArrayList  ", nfe);
        }
        return intList;
    }

    /**
     * True when at least one language is selected; the settings row is not consulted. Any
     * exception is logged and the method returns false.
     */
    public boolean isOfficeCTRSettingsEnabled() {
        boolean isOfficeCTRSettingsEnabled = Boolean.FALSE;
        try {
            if (!this.getO365CTRLang().isEmpty()) {
                isOfficeCTRSettingsEnabled = Boolean.TRUE;
            }
        } catch (final Exception e) {
            SyMLogger.error(this.logger, OfficeCTRUtil.sourceClass, "isOfficeCTRSettingsEnabled", "Exception : ", e);
        }
        return isOfficeCTRSettingsEnabled;
    }
}
