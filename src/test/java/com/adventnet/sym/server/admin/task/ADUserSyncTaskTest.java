/*
 * Runs the AD user sync against an in-process directory on a local port, then checks the sync
 * status, the group-member table, the users' logins and the alert recorded. startDirectory seeds,
 * once for the class, the directory users and groups, a domain credential, the mapping of the
 * Technicians group to the Technician role, and the sync settings. Each test adds its own DMDomain
 * row, since the BeforeEach deletes it, so a test can point the domain at the live port or at an
 * unreachable one.
 */
package com.adventnet.sym.server.admin.task;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.dcop.uac.core.UserAccountManagementUtil;
import com.me.idps.core.util.DirectoryUtil;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ad.ActiveDirectoryStandIn;

class ADUserSyncTaskTest {

    private static ActiveDirectoryStandIn directory;
    private static int port;

    /**
     * Returns the first settings row, where the sync writes its status and message.
     */
    private static Row settings() throws Exception {
        return DataAccess.get("ADUserSyncSettings", (Criteria) null).getFirstRow("ADUserSyncSettings");
    }

    private static Object lastAlertArgs() throws Exception {
        // Reads alerts of one fixed type and takes the last row iterated as the latest.
        DataObject alerts = DataAccess.get("Alerts", new Criteria(Column.getColumn("Alerts", "ALERT_TYPE"), 102L, QueryConstants.EQUAL));
        Row last = null;
        for (java.util.Iterator it = alerts.getRows("Alerts"); it.hasNext();) {
            last = (Row) it.next();
        }
        // Formats the alert as "REMARKS|REMARKS_ARGS", so an alert without arguments reads as
        // "...|null"; returns null when no such alert exists.
        return last == null ? null : last.get("REMARKS") + "|" + last.get("REMARKS_ARGS");
    }

    @BeforeAll
    static void startDirectory() throws Exception {
        directory = new ActiveDirectoryStandIn("corp.local");
        // Port 0 lets the directory pick a free port, which start returns and the DMDomain rows
        // use.
        port = directory.start(0);
        directory.addUser("syncadmin", "Secret#1");
        directory.addUser("alice", "Secret#2");
        directory.addGroup("Technicians", "alice");
        // The password is stored in encrypted form, and CRD_ENC_TYPE names the same type passed to
        // encrypt.
        add("Credential", "CREDENTIAL_NAME", "corp", "CREDENTIAL_TYPE", "Domain", "DOMAIN_NAME", "corp.local",
                "CRD_USERNAME", "syncadmin", "CRD_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt("Secret#1", 8), "CRD_ENC_TYPE", 8);
        Long technician = (Long) DBUtil.getValueFromDB("UMRole", "UM_ROLE_NAME", "Technician", "UM_ROLE_ID");
        // Maps the directory group Technicians, whose member is alice, to the Technician role.
        add("ADUserSecGroupSettings", "DOMAIN_NAME", "corp.local", "GROUP_NAME", "Technicians", "UM_ROLE_ID", technician);
        add("ADUserSyncSettings", "USER_ADDITION_ACTION", 1, "USER_DELETION_ACTION", 1);
    }

    @AfterAll
    static void stopDirectory() {
        directory.stop();
    }

    @BeforeEach
    void noDomain() throws Exception {
        // Removes any domain row an earlier test added, so each test starts without one.
        DataAccess.delete(new Criteria(Column.getColumn("DMDomain", "NAME"), "corp.local", QueryConstants.EQUAL));
    }

    @Test
    void theScheduledSyncReadsTheGroupsAndTheUsersFollowThem() throws Exception {
        add("DMDomain", "NAME", "corp.local", "CLIENT_ID", 2, "DC_NAME", "127.0.0.1", "PORT_NO", port);
        // a user of the domain that no provisioning group has any more, added while a licence allowed it
        DataAccess.delete(new Criteria(Column.getColumn("AaaLogin", "NAME"), "DC-SYSTEM-USER", QueryConstants.EQUAL));
        // bob is added as a Technician of the domain although no directory group lists him, so the
        // sync has a user to take away.
        new UserAccountManagementUtil().addUser("bob", "corp.local", (Long) DBUtil.getValueFromDB("UMRole", "UM_ROLE_NAME", "Technician", "UM_ROLE_ID"), "");

        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "ADUserSyncScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        // Makes the schedule due now, so starting the scheduler runs the sync at once instead of
        // waiting for its period.
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        SchedulerProviderImpl.getInstance().start();
        // Polls every 100 ms for at most 300 rounds, about 30 seconds, then stops the scheduler
        // whether or not the sync finished. A timeout shows up as a status mismatch in the
        // assertion below.
        for (int wait = 0; wait < 300 && !"COMPLETED".equals(settings().get("LAST_SYNC_STATUS")); wait++) {
            Thread.sleep(100);
        }
        SchedulerProviderImpl.getInstance().stop();

        assertEquals("COMPLETED", settings().get("LAST_SYNC_STATUS"));
        assertEquals("alice", DBUtil.getValueFromDB("ADUserSecGroupMembers", "GROUP_NAME", "Technicians", "USER_NAME"));
        // bob is in no provisioning group of the directory, so the sync has removed his login.
        assertNull(DMUserHandler.getLoginIdForUser("bob", "corp.local"));
        // the evaluation's limit of two users is in force: alice gets a login because bob's went
        assertNotNull(DMUserHandler.getLoginIdForUser("alice", "corp.local"));
        assertEquals("ems.user.uac.ad_schedule_sync_success_alert|null", lastAlertArgs());
        // The in-progress parameter is cleared once the run ends.
        assertNull(UserMgmtUtil.getUserMgmtParameter("AdUserProvisionAddOrRemoveUserInProgress"));
    }

    @Test
    void anUnreachableDomainEndsTheRunInError() throws Exception {
        // Nothing listens on port 1, so the connection to the domain controller fails.
        add("DMDomain", "NAME", "corp.local", "CLIENT_ID", 2, "DC_NAME", "127.0.0.1", "PORT_NO", 1);
        Properties props = new Properties();
        // The properties go straight to executeTask, so this run bypasses the scheduler.
        props.put("initiateIdpsSync", true);

        new ADUserSyncTask().executeTask(props);

        assertEquals("ERROR", settings().get("CURRENT_SYNC_STATUS"));
        assertEquals("dc.som.som_policy.sync_fail.msg", settings().get("MESSAGE"));
        assertEquals("ems.user.uac.ad_schedule_sync_failed_alert|domain controller not reachable", lastAlertArgs());
    }

    @Test
    void withoutProvisioningGroupsTheRunIsSkipped() throws Exception {
        Long technician = (Long) DBUtil.getValueFromDB("UMRole", "UM_ROLE_NAME", "Technician", "UM_ROLE_ID");
        // With no group settings for the domain and no DMDomain row, the test requires only that
        // the status is not left at IN_PROGRESS.
        DataAccess.delete(new Criteria(Column.getColumn("ADUserSecGroupSettings", "DOMAIN_NAME"), "corp.local", QueryConstants.EQUAL));
        try {
            new ADUserSyncTask().executeTask(new Properties());

            assertNotEquals("IN_PROGRESS", settings().get("CURRENT_SYNC_STATUS"));
        } finally {
            // Restored in finally so later tests still find the Technicians mapping.
            add("ADUserSecGroupSettings", "DOMAIN_NAME", "corp.local", "GROUP_NAME", "Technicians", "UM_ROLE_ID", technician);
        }
    }

    @Test
    void aMemberWhoseNameHoldsASlashIsSynced() throws Exception {
        directory.addUser("R/D", "Secret#3");
        directory.addGroup("Auditors", "R/D");
        add("ADUserSecGroupSettings", "DOMAIN_NAME", "corp.local", "GROUP_NAME", "Auditors", "UM_ROLE_ID", DBUtil.getValueFromDB("UMRole", "UM_ROLE_NAME", "Technician", "UM_ROLE_ID"));
        Properties domain = new Properties();
        domain.setProperty("NAME", "corp.local");
        domain.setProperty("DC_NAME", "127.0.0.1");
        // put rather than setProperty, because the port is an int and setProperty accepts only
        // strings.
        domain.put("PORT_NO", port);
        try {
            // Syncs the domain directly from these properties, without the task.
            DirectoryUtil.getInstance().syncDomain(domain, false);
            assertEquals("R/D", DBUtil.getValueFromDB("ADUserSecGroupMembers", "GROUP_NAME", "Auditors", "USER_NAME"));
        } finally {
            // Only the group setting is removed; the directory keeps R/D and Auditors for the rest
            // of the class.
            DataAccess.delete(new Criteria(Column.getColumn("ADUserSecGroupSettings", "GROUP_NAME"), "Auditors", QueryConstants.EQUAL));
        }
    }
}
