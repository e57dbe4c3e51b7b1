package com.me.dcop.patch.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.task.DiffScanMismatchFileGenTask;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.patch.api.v1.model.settings.InternalSettingsResponse;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PatchInternalServiceTest {

    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    /** The diff-scan failure flow: its schedule is created once, lists the mismatched computers, and is deleted once. */
    @Test
    void diffScanFailureScheduleListsTheMismatchedComputers() throws Exception {
        DataObject data = new WritableDataObject();
        for (long id = 11; id <= 12; id++) {
            row(data, "Resource", "RESOURCE_ID", id, "NAME", "pc" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            row(data, "PatchClientScanStatus", "RESOURCE_ID", id, "LAST_SCAN_TIME_AGENT", 1000L);
        }
        DataAccess.add(data);
        PatchSummaryUtil.getInstance().markFailureForAgentDiffScan(12L);

        PatchInternalService service = new PatchInternalService();
        assertEquals("success", service.enableScheduleForDiffScanFailure(Map.of("option", "create")).getStatus());
        assertEquals("Schedule already created", service.enableScheduleForDiffScanFailure(Map.of("option", "create")).getRemarks());
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("DiffScanMismatchFileGenScheduler"));
        assertEquals("true", PatchUtil.getInstance().getPatchDBParameter("diff_scan_fail_schedule_enabled"));

        new DiffScanMismatchFileGenTask().executeTask(new Properties());
        File file = new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), "patch-resources/diff-scan-mismatch.json");
        assertEquals("[12]", new JSONObject(Files.readString(file.toPath())).getJSONArray("resources").toString());

        assertEquals("success", service.enableScheduleForDiffScanFailure(Map.of("option", "delete")).getStatus());
        assertEquals("remarks", service.enableScheduleForDiffScanFailure(Map.of("option", "delete")).getStatus());
        assertEquals("failure", service.enableScheduleForDiffScanFailure(Map.of("option", "other")).getStatus());
    }

    /** Superseded patches stay out without the vulnerability add-on, which an unlicensed install lacks. */
    @Test
    void supersededPatchesNeedTheVulnerabilityAddOn() throws Exception {
        InternalSettingsResponse response = new PatchInternalService().includeSupersededPatches(null, Map.of("months", "6"));
        assertEquals("Failed", response.getStatus());
        assertEquals("dc.patch.internal.superseded_patches_vmp_not_enabled", response.getRemarks());
    }
}
