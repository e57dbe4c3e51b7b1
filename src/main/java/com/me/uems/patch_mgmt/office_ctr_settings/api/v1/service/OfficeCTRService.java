/*
 * Reads and writes the Office Click-to-Run settings. getOfficeCTRInfo builds one map from several
 * sources: the available language and proofing-tool tables, the selected ids held by
 * OfficeCTRUtil, the single O365CTRSettings row (with defaults when it is absent), and whether
 * downloaded Office patches exist. updateOfficeCTRInfo closes the Office prompt, validates the
 * request, logs an enable or update event, stores the selections and then the settings with a
 * new-data flag, and refreshes the OFFICE_CTR cache before rethrowing any save error. The prompt
 * methods pass a user id through to OfficeCTRUtil.
 */
package com.me.uems.patch_mgmt.office_ctr_settings.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.uems.patch_mgmt.office_ctr_settings.util.OfficeCTRUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OfficeCTRService {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    public HashMap getOfficeCTRInfo() throws DataAccessException {
        HashMap officeCTRMap = new HashMap();
        List availLangList = new ArrayList();
        List availProofingToolList = new ArrayList();
        ArrayList selectedLangID = new ArrayList();
        ArrayList selectedProofingToolID = new ArrayList();
        OfficeCTRUtil officeCTRUtil = OfficeCTRUtil.getInstance();
        // These four defaults are returned when the O365CTRSettings table has no row: auto-add on,
        // re-download on, source microsoftCDN, and ask the user's permission before installing.
        Boolean autoAddNewLanguages = true;
        Boolean reDownloadForNewLanguages = true;
        String downloadSource = "microsoftCDN";
        Integer howToInstall = PatchConstants.ASK_PERMISSION_FROM_USER;

        SelectQuery officeLangQuery = new SelectQueryImpl(Table.getTable("O365Languages"));
        officeLangQuery.addSelectColumn(Column.getColumn("O365Languages", "*"));
        SelectQuery officeProofingToolQuery = new SelectQueryImpl(Table.getTable("O365ProofingLanguages"));
        officeProofingToolQuery.addSelectColumn(Column.getColumn("O365ProofingLanguages", "*"));

        DataObject officeLangDO = DataAccess.get(officeLangQuery);
        if (officeLangDO != null && !officeLangDO.isEmpty()) {
            Iterator officeLangIter = officeLangDO.getRows("O365Languages");
            while (officeLangIter.hasNext()) {
                Row officeLangRow = (Row) officeLangIter.next();
                Integer langID = (Integer) officeLangRow.get("LANGUAGE_ID");
                String langName = (String) officeLangRow.get("DESCRIPTION");
                // Each language becomes a two-key map. The list keeps the order in which the
                // DataObject yields its rows.
                Hashtable availLang = new Hashtable();
                availLang.put("languageID", langID);
                availLang.put("languageName", langName);
                availLangList.add(availLang);
            }
        }
        // The key is set even when the table is empty, so callers always receive a list, possibly
        // an empty one.
        officeCTRMap.put("availableOfficeLang", availLangList);
        DataObject officeProofingToolDO = DataAccess.get(officeProofingToolQuery);
        if (officeProofingToolDO != null && !officeProofingToolDO.isEmpty()) {
            Iterator officeProofingToolIter = officeProofingToolDO.getRows("O365ProofingLanguages");
            while (officeProofingToolIter.hasNext()) {
                Row officeProofingToolRow = (Row) officeProofingToolIter.next();
                Integer langID = (Integer) officeProofingToolRow.get("PROOFING_LANGUAGE_ID");
                String langName = (String) officeProofingToolRow.get("DESCRIPTION");
                Hashtable availProofingTool = new Hashtable();
                availProofingTool.put("proofingToolID", langID);
                availProofingTool.put("proofingToolName", langName);
                availProofingToolList.add(availProofingTool);
            }
        }
        officeCTRMap.put("availableOfficeProofingTool", availProofingToolList);

        // Selected ids come from OfficeCTRUtil, not from the tables queried above.
        selectedLangID = officeCTRUtil.getO365CTRLang();
        selectedProofingToolID = officeCTRUtil.getO365CTRProofingTools();
        officeCTRMap.put("selectedOfficeLanguageID", selectedLangID);
        officeCTRMap.put("selectedOfficeProofingToolID", selectedProofingToolID);

        SelectQuery selectedCTRSettingsQuery = new SelectQueryImpl(Table.getTable("O365CTRSettings"));
        selectedCTRSettingsQuery.addSelectColumn(Column.getColumn("O365CTRSettings", "*"));
        DataObject selectedCTRSettingsQueryDO = DataAccess.get(selectedCTRSettingsQuery);
        if (selectedCTRSettingsQueryDO != null && !selectedCTRSettingsQueryDO.isEmpty()) {
            // Only one row is read through getRow, so the settings are treated as a single record.
            Row selectedCTRSettingsRow = selectedCTRSettingsQueryDO.getRow("O365CTRSettings");
            autoAddNewLanguages = (Boolean) selectedCTRSettingsRow.get("AUTO_ADD_NEW_LANG");
            reDownloadForNewLanguages = (Boolean) selectedCTRSettingsRow.get("REDOWNLOAD_FOR_NEW_LANG");
            downloadSource = (String) selectedCTRSettingsRow.get("DOWNLOAD_SOURCE");
            howToInstall = (Integer) selectedCTRSettingsRow.get("HOW_TO_INSTALL");
        }
        Boolean isAlreadyDownloadedOfficePatchAvail = officeCTRUtil.isAlreadyDownloadedOfficePatchAvail();
        officeCTRMap.put("autoAddNewLanguages", autoAddNewLanguages);
        officeCTRMap.put("reDownloadForNewLanguages", reDownloadForNewLanguages);
        officeCTRMap.put("downloadSource", downloadSource);
        officeCTRMap.put("howToInstall", howToInstall);
        officeCTRMap.put("isAlreadyDownloadedOfficePatchAvailable", isAlreadyDownloadedOfficePatchAvail);
        return officeCTRMap;
    }

    public HashMap updateOfficeCTRInfo(HashMap map, Long loginId, Long customerId) {
        String owner = DMUserHandler.getUserName(loginId);
        HashMap officeLangMap = new HashMap();
        ArrayList langIDs = (ArrayList) map.get("officeLanguageID");
        ArrayList proofingToolIDs = (ArrayList) map.get("officeProofingToolID");
        Boolean autoAddNewLanguages = (Boolean) map.get("autoAddNewLanguages");
        Boolean reDownloadForNewLanguages = (Boolean) map.get("reDownloadForNewLanguages");
        String downloadSource = (String) map.get("downloadSource");
        Integer howToInstall = (Integer) map.get("howToInstall");
        int oldLangCount = 0, newLangCount = 0, oldPTCount = 0, newPTCount = 0;
        boolean isRecordChanged = Boolean.FALSE;
        boolean isNewRecordAdded = Boolean.FALSE;

        OfficeCTRUtil officeCTRUtil = OfficeCTRUtil.getInstance();

        /**
         * Disable Office Prompt if settings are updated
         */
        officeCTRUtil.closeOfficePrompt();

        Exception saveError = null;
        try {
            // Input is valid only when both id lists pass the util checks and the source is
            // exactly "microsoftCDN" or "centralServer". A null source throws inside the try block
            // and is handled like any other save error.
            if (officeCTRUtil.checkLangList(langIDs) && officeCTRUtil.checkProofingToolList(proofingToolIDs) && (downloadSource.equals("microsoftCDN") || downloadSource.equals("centralServer"))) {
                ArrayList oldLangIDs = officeCTRUtil.getO365CTRLang();
                oldLangCount = oldLangIDs.size();
                ArrayList oldProofingToolIDs = officeCTRUtil.getO365CTRProofingTools();
                oldPTCount = oldProofingToolIDs.size();
                // The lists are cloned because removeAll below would otherwise strip ids from the
                // request lists that are stored at the setO365CTRLang call.
                ArrayList givenLangIDs = (ArrayList) langIDs.clone();
                ArrayList givenProofingToolIDs = (ArrayList) proofingToolIDs.clone();
                if (oldLangCount > 0) {
                    // removeAll matches with equals, so the stored Integer ids are turned into
                    // strings first. For example, old [1033] and given ["1033","1036"] leave
                    // ["1036"], which marks the record as changed.
                    givenLangIDs.removeAll(integerArrayToStringArrayList(oldLangIDs));
                }
                if (oldPTCount > 0) {
                    givenProofingToolIDs.removeAll(integerArrayToStringArrayList(oldProofingToolIDs));
                }
                if (givenLangIDs.size() > 0 || givenProofingToolIDs.size() > 0) {
                    isRecordChanged = Boolean.TRUE;
                    logger.log(Level.INFO, "New office languages added = " + givenLangIDs);
                    logger.log(Level.INFO, "New office proofing tools added = " + givenProofingToolIDs);
                }
                // Only the old language count chooses the event. With no languages stored before,
                // the save is logged as enabling the feature, even if proofing tools already
                // existed.
                if (oldLangCount == 0) {
                    DCEventLogUtil.getInstance().addEvent(123, owner, null, "dc.pm.office_ctr_settings_enable", owner, true, customerId);
                } else {
                    DCEventLogUtil.getInstance().addEvent(123, owner, null, "dc.pm.office_ctr_settings_update", owner, true, customerId);
                }
                officeCTRUtil.setO365CTRLang(langIDs);
                officeCTRUtil.setO365CTRProofingTools(proofingToolIDs);

                // Counts are re-read from the tables after saving, so they reflect what was
                // actually stored.
                newLangCount = DBUtil.getRecordCount("O365CTRLanguages", "LANGUAGE_ID", (Criteria) null);
                newPTCount = DBUtil.getRecordCount("O365CTRProofingTools", "PROOFING_LANGUAGE_ID", (Criteria) null);
                // The flag is true if either table grew or any given id was not selected before.
                // Example: old 2 languages, new 2 languages, with one id swapped, gives true
                // through isRecordChanged. Removing ids only, say 3 down to 2, gives false.
                if (oldLangCount < newLangCount || oldPTCount < newPTCount || isRecordChanged) {
                    isNewRecordAdded = Boolean.TRUE;
                }
                officeCTRUtil.setO365CTRSettings(autoAddNewLanguages, reDownloadForNewLanguages, downloadSource, howToInstall, isNewRecordAdded);
            } else {
                // This is thrown inside the try block, so it is caught and later surfaces wrapped
                // in a RuntimeException rather than as a DCAPIException.
                throw new DCAPIException(DCAPIErrorCodes.INVALID_DATA, "Improper input");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting office language/proofing tool data" + e.getMessage());
            saveError = e;
        }

        try {
            // The cache is refreshed from the stored language list whether or not the save
            // succeeded. A failure here is only logged.
            ApiFactory.getCacheAccessAPI().putCache("OFFICE_CTR", officeCTRUtil.getO365CTRLang(), 1);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error in saving office languages in cache " + ex.getMessage());
        }
        if (saveError != null) {
            // Runtime exceptions are rethrown as they are. Checked ones are wrapped, so this
            // method declares no checked exceptions.
            if (saveError instanceof RuntimeException) {
                throw (RuntimeException) saveError;
            }
            throw new RuntimeException(saveError);
        }
        officeLangMap.put("success", "Office Click-To-Run data is added");
        logger.info("Office Click-To-Run data is added");
        return officeLangMap;
    }

    /**
     * Converts each Integer with String.valueOf, so 1033 becomes "1033" and a null element becomes
     * the string "null". The result has the same size and order as the input.
     */
    public static ArrayList<String> integerArrayToStringArrayList(ArrayList<Integer> integerArray) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (Integer i : integerArray) {
            stringArrayList.add(String.valueOf(i));
        }
        return stringArrayList;
    }

    public HashMap<String,String> getOfficeCTRPMPrompt(Long userId){
        HashMap<String,String> map =new HashMap<>();
        // The util's boolean is sent as the string "true" or "false" under the officeCTRPPMPrompt
        // key.
        map.put("officeCTRPPMPrompt",String.valueOf(OfficeCTRUtil.getInstance().isOfficePromptApplicable(userId)));
        return map;
    }


    public HashMap<String,String> setOfficeCTRPPMPrompt(Long userID){
        return OfficeCTRUtil.getInstance().closeOfficeCTRPromptForUser(userID);
    }
}
