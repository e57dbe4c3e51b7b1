/*
 * Drives AsynInventoryTask.executeTask, and once the global weekly task, with Properties that
 * carry an operationType and customer ids. The tests check the inventory parameters, the software
 * summary table and the XML files written under the client data directory. Background work is
 * started with DCQueueHandler queues or simply waited for by polling. The metering-rule and
 * uninstall tests read their files right after executeTask returns.
 */
package com.adventnet.sym.server.inventory.task;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.dconpremise.server.task.DCOnPremiseGlobalWeeklyTask;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class AsynInventoryTaskTest {

    @Test
    void initialCountQueuesTheOverallSyncThatRecountsTheSoftwareSummary() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // The flag is set to "true" first, so the later "false" proves the task changed it.
        InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
        // One installation of software 6601 on computer 601 is what the summary should count.
        WritableDataObject installed = new WritableDataObject();
        Row row = new Row("InvSWInstalled");
        row.set("COMPUTER_ID", 601L);
        row.set("SOFTWARE_ID", 6601L);
        installed.addRow(row);
        DataAccess.add(installed);
        Criteria summary = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), 6601L, QueryConstants.EQUAL);
        // The recount runs through the queues, so they must be running before the task is sent.
        DCQueueHandler.startQueues();
        try {
            Properties props = new Properties();
            // operationType selects what executeTask does; this branch takes a single Long
            // customerID.
            props.put("operationType", 6139);
            props.put("customerID", 1L);
            new AsynInventoryTask().executeTask(props);
            // Both flags are checked right after executeTask, before any waiting, so it sets them
            // before returning.
            assertEquals("false", InvDBUtil.getInstance().getInvParameter("EVENT_BASED_SUMMARY_FLOW"));
            assertEquals("false", InvDBUtil.getInstance().getInvParameter("COMPLETE_SUMMARY_UPTODATE"));
            // Polls for at most about 10 seconds for the summary row of software 6601 to appear.
            for (int i = 0; i < 100 && DataAccess.get("InvSWSummary", summary).isEmpty(); i++) {
                Thread.sleep(100);
            }
            // The recount found the one installation seeded above.
            assertEquals(1, DataAccess.get("InvSWSummary", summary).getFirstValue("InvSWSummary", "INSTALLATIONS"));
        } finally {
            DCQueueHandler.stopQueues();
        }
    }

    @Test
    void weeklyTaskWritesTheSoftwareGroupsForAgentsWithoutACustomer() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // This file sits in the client data directory taken without a customer id, unlike the
        // per-customer files in the other tests.
        File groups = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "inv-sw-groups.xml");
        new DCOnPremiseGlobalWeeklyTask().executeTask();
        // Allows up to 600 polls of 100 ms, about 60 seconds, for the weekly task to write the
        // file.
        for (int i = 0; i < 600 && !groups.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(groups.exists());
    }

    @Test
    void newMeteringRulesGoOutAsTheCustomersEnabledRules() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        Long word = (Long) add("AppDefDetails", "RULE_NAME", "Word").get("APP_DEFINITION_ID");
        Long excel = (Long) add("AppDefDetails", "RULE_NAME", "Excel").get("APP_DEFINITION_ID");
        Long visio = (Long) add("AppDefDetails", "RULE_NAME", "Visio").get("APP_DEFINITION_ID");
        // Word is enabled and Excel disabled for customer 1, while Visio is enabled only for
        // customer 2.
        add("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", word, "CUSTOMER_ID", 1L, "APP_DEFINITION_STATUS", true);
        add("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", excel, "CUSTOMER_ID", 1L, "APP_DEFINITION_STATUS", false);
        add("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID", visio, "CUSTOMER_ID", 2L, "APP_DEFINITION_STATUS", true);
        Properties props = new Properties();
        props.put("operationType", 2480);
        // This operation takes customerIDs as a Long array instead of a single customerID.
        props.put("customerIDs", new Long[]{1L});

        // The file is read right after the call, so this operation writes it before returning.
        new AsynInventoryTask().executeTask(props);

        String rules = Files.readString(new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), "sw-metering-rules.xml").toPath());
        assertTrue(rules.contains("Word"));
        // The file contents are passed as the failure message, so a failing check shows which rule
        // leaked in.
        assertFalse(rules.contains("Excel") || rules.contains("Visio"), rules);
    }

    @Test
    void theUninstallListOfACustomerHoldsOnlyItsOwnComputersRequests() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // One computer per customer, so the list shows whether the other customer's request leaks
        // in.
        add("Resource", "RESOURCE_ID", 6111L, "NAME", "OURS", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
        add("Resource", "RESOURCE_ID", 6112L, "NAME", "THEIRS", "CUSTOMER_ID", 2L, "RESOURCE_TYPE", 1);
        // A single uninstall request covers software "7111" on both computers.
        InvDBUtil.getInstance().uninstallSoftware("7111", java.util.List.of(6111L, 6112L), "0");
        Properties props = new Properties();
        props.put("operationType", 6101);
        props.put("customerID", 1L);

        // Operation 6101 writes the uninstall list for customer 1.
        new AsynInventoryTask().executeTask(props);

        // The list is read from customer 1's data directory and must hold resource 6111 but not
        // 6112.
        String list = Files.readString(new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), "sw-uninstall.xml").toPath());
        assertTrue(list.contains("6111"), list);
        assertFalse(list.contains("6112"), list);
    }
}
