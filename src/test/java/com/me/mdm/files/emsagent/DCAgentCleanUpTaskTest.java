package com.me.mdm.files.emsagent;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.files.FileFacade;
import com.me.mdm.server.util.MDMFeatureParamsHandler;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DCAgentCleanUpTaskTest {

    private static File file(Path path) throws Exception {
        Files.createDirectories(path.getParent());
        return Files.writeString(path, "pkg").toFile();
    }

    @Test
    void startupCleanUpRemovesPackagesNoAppRefersToAndRunsOnce() throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB()[0];
        Path repo = Path.of(SyMUtil.getInstallationDir(), "agent-files", "MDM", "apprepository", String.valueOf(customerId), "appupload");
        Long appGroupId = (Long) add("MdAppGroupDetails", "CUSTOMER_ID", customerId).get("APP_GROUP_ID");
        add("MdPackageToAppData", "PACKAGE_ID", 41L, "APP_ID", 410L, "APP_GROUP_ID", appGroupId, "APP_FILE_LOC", "apprepository/41/410/agent.pkg");
        File kept = file(repo.resolve("41/410/agent.pkg"));
        File oldPkg = file(repo.resolve("41/410/old.pkg"));
        File otherFile = file(repo.resolve("41/410/notes.txt"));
        File oldApp = file(repo.resolve("41/411/agent.pkg"));
        File oldPackage = file(repo.resolve("42/420/agent.pkg"));
        File notAnId = file(repo.resolve("41/cache/agent.pkg"));

        // the start's one-time schedule, made due now, runs the clean-up
        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "DCAgentCleanUpScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        assertEquals("Once", schedule.get("SCHEDULE_TYPE"));
        assertTrue(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableDCAgentCleanUpTask"));
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        SchedulerProviderImpl.getInstance().start();
        for (int wait = 0; wait < 100 && MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableDCAgentCleanUpTask"); wait++) {
            Thread.sleep(100);
        }

        assertTrue(kept.exists() && otherFile.exists() && notAnId.exists());
        assertFalse(oldPkg.exists() || oldApp.getParentFile().exists() || oldPackage.getParentFile().getParentFile().exists());
        assertFalse(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableDCAgentCleanUpTask"));

        File later = file(repo.resolve("43/430/agent.pkg"));
        new DCAgentCleanUpTask().executeTask(new Properties());
        assertTrue(later.exists());
    }

    @Test
    void onlyPathsInsideTheInstallationFolderMayBeDeleted() {
        String home = SyMUtil.getInstallationDir();
        assertTrue(FileFacade.getInstance().isSafePathToDelete(home + "/agent-files/MDM/x"));
        assertFalse(FileFacade.getInstance().isSafePathToDelete(home));
        assertFalse(FileFacade.getInstance().isSafePathToDelete(home + "/agent-files/../../outside"));
    }
}
