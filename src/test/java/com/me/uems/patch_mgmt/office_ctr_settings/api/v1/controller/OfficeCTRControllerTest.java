package com.me.uems.patch_mgmt.office_ctr_settings.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.uems.patch_mgmt.office_ctr_settings.api.v1.service.OfficeCTRService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OfficeCTRControllerTest {

    @BeforeAll
    static void languagesFromPatchDatabase() throws Exception {
        DataObject languages = new WritableDataObject();
        for (Object[] language : new Object[][]{{1, "English", "en-us"}, {2, "German", "de-de"}}) {
            Row row = new Row("O365Languages");
            row.set("LANGUAGE_ID", language[0]);
            row.set("DESCRIPTION", language[1]);
            row.set("O365_ABBREVIATION", language[2]);
            languages.addRow(row);
        }
        DataAccess.add(languages);
    }

    private static HashMap<String, Object> settings(List<String> languages, String source) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("officeLanguageID", new ArrayList<>(languages));
        map.put("officeProofingToolID", new ArrayList<>());
        map.put("autoAddNewLanguages", Boolean.FALSE);
        map.put("reDownloadForNewLanguages", Boolean.FALSE);
        map.put("downloadSource", source);
        map.put("howToInstall", 1);
        return map;
    }

    @Test
    void savedLanguagesAndSourceComeBackAndUnknownInputIsRefused() throws Exception {
        OfficeCTRController controller = new OfficeCTRController();
        new OfficeCTRService().updateOfficeCTRInfo(settings(Arrays.asList("2"), "centralServer"), 1L, 1L);

        HashMap saved = controller.getOfficeCTRInfo(null);
        assertEquals(Arrays.asList(2), saved.get("selectedOfficeLanguageID"));
        assertEquals("centralServer", saved.get("downloadSource"));
        assertEquals(2, ((List<?>) saved.get("availableOfficeLang")).size());

        // an unknown language or download source leaves the stored settings as they were
        new OfficeCTRService().updateOfficeCTRInfo(settings(Arrays.asList("9"), "centralServer"), 1L, 1L);
        new OfficeCTRService().updateOfficeCTRInfo(settings(Arrays.asList("1"), "elsewhere"), 1L, 1L);
        HashMap after = controller.getOfficeCTRInfo(null);
        assertEquals(Arrays.asList(2), after.get("selectedOfficeLanguageID"));
        assertEquals("centralServer", after.get("downloadSource"));
        assertEquals(false, after.get("isAlreadyDownloadedOfficePatchAvailable"));

        // an Office patch in the store (its application kind from the patch database)
        DataObject stored = new WritableDataObject();
        Row type = new Row("PMPatchAppType");
        type.set("PATCHID", 77L);
        type.set("APPTYPE", "office365");
        stored.addRow(type);
        Row store = new Row("PatchStoreLocation");
        store.set("PATCHID", 77L);
        store.set("LANGUAGEID", 1);
        stored.addRow(store);
        DataAccess.add(stored);
        assertEquals(true, controller.getOfficeCTRInfo(null).get("isAlreadyDownloadedOfficePatchAvailable"));
    }
}
