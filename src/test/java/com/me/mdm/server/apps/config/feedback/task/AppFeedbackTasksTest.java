/*
 * Runs the two app feedback scheduler tasks and checks the rows they write. runAndWait submits a
 * task by class name to the scheduler API and polls AppFeedbackSettings until SYNC_STATUS reaches
 * the expected value. The settings task enables feedback for a package whose identifier is a
 * feedback-supporting OEM app, and writes no row for other packages. The summary task counts
 * feedback rows and distinct devices, then logs a sync event.
 */
package com.me.mdm.server.apps.config.feedback.task;

import static com.me.mdm.server.apps.appupdatepolicy.AppUpdatePolicyTestData.*;
import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class AppFeedbackTasksTest {

    private static Row row(String table, Long packageId) throws Exception {
        DataObject rows = DataAccess.get(table, new Criteria(Column.getColumn(table, "PACKAGE_ID"), packageId, QueryConstants.EQUAL));
        // Returns null when no row matches, which the absence check for the non-OEM package relies
        // on; if several rows match, only the first is used.
        return rows.isEmpty() ? null : rows.getFirstRow(table);
    }

    /** Runs the task by its class name on the scheduler, as the server runs it, and waits until the row shows the status. */
    private static Row runAndWait(Class<?> task, Properties props, Long packageId, Object status) throws Exception {
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(task.getName(), null, props);
        Row settings = row("AppFeedbackSettings", packageId);
        // Up to 100 polls at 50 ms; a null row simply means the task has not written settings yet.
        // The last read is returned unchanged if the status never appears.
        for (int i = 0; i < 100 && (settings == null || !status.equals(settings.get("SYNC_STATUS"))); i++) {
            Thread.sleep(50);
            settings = row("AppFeedbackSettings", packageId);
        }
        return settings;
    }

    private static Properties props(Long packageId, String identifier) {
        Properties props = new Properties();
        props.put("PACKAGE_ID", packageId);
        props.put("CUSTOMER_ID", CUSTOMER);
        // IDENTIFIER is left out when null, as for the summary task call.
        if (identifier != null) {
            props.put("IDENTIFIER", identifier);
        }
        props.put("userName", "ann");
        return props;
    }

    @Test
    void feedbackIsSwitchedOnForOEMAppsOnlyAndTheSummarySyncCountsFeedbackAndDevices() throws Exception {
        add("MdOEMApps", "IDENTIFIER", "com.oem.scanner", "IS_FEEDBACK_SUPPORTED", true, "IS_ENABLED", true);
        Long oem = id(add("MdPackage", "PACKAGE_NAME", "Scanner", "PLATFORM_TYPE", 2, "CUSTOMER_ID", CUSTOMER), "PACKAGE_ID");
        Long other = id(add("MdPackage", "PACKAGE_NAME", "Other", "PLATFORM_TYPE", 2, "CUSTOMER_ID", CUSTOMER), "PACKAGE_ID");

        assertEquals(0, runAndWait(AppFeedbackSettingsUpdateTask.class, props(oem, "com.oem.scanner"), oem, 0).get("SYNC_STATUS"));
        assertEquals(true, row("AppFeedbackSettings", oem).get("IS_ENABLED"));
        // This run goes through executeTask in the calling thread, so the missing row can be
        // checked without waiting.
        new AppFeedbackSettingsUpdateTask().executeTask(props(other, "com.example.other"));
        assertEquals(null, row("AppFeedbackSettings", other));

        // Three rows over devices 41, 41 and 42 give a feedback count of 3 and a device count of 2
        // distinct devices.
        for (long device : new long[]{41L, 41L, 42L}) {
            add("MdAppFeedback", "RESOURCE_ID", device, "PACKAGE_ID", oem, "CUSTOMER_ID", CUSTOMER, "FEEDBACK_KEY", "error");
        }
        assertEquals(3, runAndWait(AppFeedbackSummaryUpdateTask.class, props(oem, null), oem, 3).get("SYNC_STATUS"));
        Row summary = row("AppFeedbackSummary", oem);
        assertEquals("3 2", summary.get("FEEDBACK_COUNT") + " " + summary.get("DEVICE_COUNT"));
        Criteria syncEvent = new Criteria(Column.getColumn("EventLog", "EVENT_TYPE"), 72519, QueryConstants.EQUAL);
        // The event log entry of type 72519 is polled on its own, since it may be written after
        // the summary row; its argument is the package name Scanner.
        for (int i = 0; i < 100 && DataAccess.get("EventLog", syncEvent).isEmpty(); i++) {
            Thread.sleep(50);
        }
        DataObject events = DataAccess.get("EventLog", syncEvent);
        assertEquals("mdm.actionlog.appfeedback.sync Scanner", events.getFirstValue("EventLog", "EVENT_REMARKS") + " " + events.getFirstValue("EventLog", "EVENT_REMARKS_ARGS"));
    }
}
