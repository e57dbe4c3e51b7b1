/*
 * Calls the System Manager REST controllers directly, using dynamic proxies for the JAX-RS request
 * context, security context and servlet request. requestOf supplies the user and customer "1".
 * openSession opens an admin session on a computer, and that session id is what the service,
 * share, startup-program and registry calls must present. Test rows are written with plain SQL
 * over RelationalAPI connections. The tests check results and side effects in the tables,
 * including that another technician is refused with 401 while the owner or the administrator
 * succeeds.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class SystemManagerSessionTest {

    /**
     * The administrator used by most tests. The other users below are built with the same
     * constructor, a different name and "Technician" as the role argument.
     */
    private static final DCUser ADMIN = new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null);

    /**
     * The security proxy answers getUserPrincipal with the user and returns null for anything
     * else. The request proxy answers getSecurityContext, and getProperty("X-Customer") with "1".
     * A proxy returning null from a method declared with a primitive return type throws
     * NullPointerException, so any such method the controllers call must be answered here.
     */
    private static ContainerRequestContext requestOf(DCUser user) {
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security
                        : method.getName().equals("getProperty") && "X-Customer".equals(args[0]) ? "1" : null);
    }

    /** Opens a System Manager session of the admin with the managed computer, as the console does. */
    private static String openSession(long resourceId) throws Exception {
        // isSecure has to be answered because it returns a primitive boolean. getRemoteAddr gives
        // a loopback address, and every other method returns null.
        HttpServletRequest servletRequest = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getRemoteAddr") ? "127.0.0.1"
                        : method.getName().equals("isSecure") ? false : null);
        // Opens the session on the given computer as ADMIN and returns the "sessionID" entry of
        // the controller's result map.
        return (String) new SystemManagerController().initiateSystemManager("systemManager", "1", "true", String.valueOf(resourceId), requestOf(ADMIN), servletRequest).get("sessionID");
    }

    /**
     * Inserts a computer named "desk-<id>" in CORP with type 1 for customer 1, managed with status
     * 61, then runs any extra SQL for the test. The statement and connection are closed by
     * try-with-resources even if an insert fails.
     */
    private static void managedComputer(long resourceId, String... inserts) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (" + resourceId + ", 'desk-" + resourceId + "', 'CORP', 1, 1)");
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (" + resourceId + ", 61)");
            for (String insert : inserts) {
                statement.executeUpdate(insert);
            }
        }
    }

    @Test
    void theRegistryPageTellsWhichToolsTheCustomerDisabledForTheUser() throws Exception {
        DCUser technician = new DCUser(2L, 2L, "tech", "-", "local", "Technician", null);
        // the customer's defaults are written on first use: file manager and command prompt for everyone
        assertEquals(Map.of(), new RegistryController().showRegistry(requestOf(technician), null));
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Exactly one row is updated, which shows that the customer's defaults row for
            // COMMAND_PROMPT exists after the first showRegistry call.
            assertEquals(1, statement.executeUpdate("UPDATE ToolsComplianceSettings SET DISABLED_STATUS = 1 WHERE CUSTOMER_ID = 1 AND DISABLED_TOOL = 'COMMAND_PROMPT'"));
        }
        assertEquals(Map.of("isCommandPromtDisabled", true), new RegistryController().showRegistry(requestOf(technician), null));
        // The administrator still gets an empty map after the change, so the disabled tool is
        // reported only for the technician.
        assertEquals(Map.of(), new RegistryController().showRegistry(requestOf(ADMIN), null));
    }

    @Test
    void aFileTheAgentListedIsRenamedAndDeletedThroughTheFileManager() throws Exception {
        // A listing shaped like the agent's report: one file, notes.txt, of "1500 bytes" on
        // C:\Users in session 77 of resource 9601.
        org.json.JSONObject listing = new org.json.JSONObject().put("DRIVE_NAME", "C:").put("SUB_PATH", "Users").put("SESSION_ID", "77").put("RESOURCE_ID", 9601L)
                .put("FILES", new org.json.JSONArray().put(new org.json.JSONObject().put("FILE_NAME", "notes.txt").put("FILE_SIZE", "1500 bytes")
                        .put("FILE_LAST_WRITE_TIME", "-").put("FILE_CREATION_TIME", "-").put("FILE_LAST_ACCESS_TIME", "-").put("IS_HIDDEN", false).put("IS_DIRECTORY", false)));
        org.junit.jupiter.api.Assertions.assertTrue(com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler.getInstance().addFileList(listing));
        // The generated FILE_ID isn't known in advance, so it is read back by resource id.
        String fileID = String.valueOf(DBUtil.getValueFromDB("RemoteFileDetails", "RESOURCE_ID", 9601L, "FILE_ID"));
        FileManagerController controller = new FileManagerController();

        Map<String, Object> rename = new HashMap<>();
        rename.put("sessionID", "77");
        rename.put("newFileName", "todo.txt");
        // A rename within session 77 answers 204. The details then show the new name and
        // actualFileSize "1500", the byte count without its unit.
        assertEquals(204, controller.renameFile("9601", fileID, rename, requestOf(ADMIN)).getStatus());
        Map<String, Object> details = new HashMap<>();
        details.put("sessionID", "77");
        details.put("fileIDs", new java.util.ArrayList<>(java.util.List.of(fileID)));
        Map file = (Map) controller.getFileDetails("9601", details, requestOf(ADMIN)).get(0);
        assertEquals("todo.txt", file.get("fileName"));
        assertEquals("1500", file.get("actualFileSize"));

        // Deleting answers 204 and removes the row, so the FILE_ID lookup returns null.
        assertEquals(204, controller.deleteFile("9601", fileID, "77", requestOf(ADMIN)).getStatus());
        assertEquals(null, DBUtil.getValueFromDB("RemoteFileDetails", "RESOURCE_ID", 9601L, "FILE_ID"));
    }

    @Test
    void aFileAddedForASessionIsStored() throws Exception {
        // The session and file ids are passed as strings and expected back stored as longs 79 and
        // 96030.
        org.junit.jupiter.api.Assertions.assertTrue(com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler.getInstance().addFileInDB("9603", "79", "96030", 1L));
        assertEquals(79L, DBUtil.getValueFromDB("RemoteFileDetails", "RESOURCE_ID", 9603L, "SESSION_ID"));
        assertEquals(96030L, DBUtil.getValueFromDB("RemoteFileDetails", "RESOURCE_ID", 9603L, "FILE_ID"));
    }

    @Test
    void aListedFileOfTenGigabytesKeepsItsSizeInKilobytes() throws Exception {
        // 10737418240 bytes is above the int maximum of 2147483647, so the size must be handled as
        // a long. Dividing by 1024 gives 10485760, stored both as "10485760 KB" and as the long
        // value.
        org.json.JSONObject listing = new org.json.JSONObject().put("DRIVE_NAME", "D:").put("SUB_PATH", "Images").put("SESSION_ID", "78").put("RESOURCE_ID", 9602L)
                .put("FILES", new org.json.JSONArray().put(new org.json.JSONObject().put("FILE_NAME", "disk.vhdx").put("FILE_SIZE", "10737418240 bytes")
                        .put("FILE_LAST_WRITE_TIME", "-").put("FILE_CREATION_TIME", "-").put("FILE_LAST_ACCESS_TIME", "-").put("IS_HIDDEN", false).put("IS_DIRECTORY", false)));
        org.junit.jupiter.api.Assertions.assertTrue(com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler.getInstance().addFileList(listing));
        assertEquals("10485760 KB", DBUtil.getValueFromDB("RemoteFileDetails", "RESOURCE_ID", 9602L, "FILE_SIZE"));
        assertEquals(10485760L, DBUtil.getValueFromDB("RemoteFileDetails", "RESOURCE_ID", 9602L, "FILE_SIZE_LONG"));
    }

    @Test
    void onlyTheTechnicianWhoOpenedTheSessionChangesAServiceOfTheComputer() throws Exception {
        // Spooler is Running before the test. The "-t" action is expected to leave it Stopped.
        managedComputer(9401, "INSERT INTO CurrentServicesList (RESOURCE_ID, SERVICE_NAME, SERVICE_STATUS, START_UP_TYPE) VALUES (9401, 'Spooler', 'Running', 'Auto')");
        String sessionID = openSession(9401);

        Map<String, Object> stop = new HashMap<>();
        stop.put("serviceName", "Spooler");
        stop.put("serviceActionType", "-t");
        stop.put("sessionID", sessionID);
        assertEquals(true, new ServicesController().updateServicesStatus("9401", stop, requestOf(ADMIN)).get("isUpdateSuccess"));
        assertEquals("Stopped", DBUtil.getValueFromDB("CurrentServicesList", "SERVICE_NAME", "Spooler", "SERVICE_STATUS"));

        DCUser other = new DCUser(2L, 2L, "jdoe", "-", "local", "Technician", null);
        stop.put("serviceActionType", "-s");
        // Another technician sending "-s" with the admin's session id is refused with
        // DCAPIException, and the service stays Stopped.
        assertThrows(DCAPIException.class, () -> new ServicesController().updateServicesStatus("9401", stop, requestOf(other)));
        assertEquals("Stopped", DBUtil.getValueFromDB("CurrentServicesList", "SERVICE_NAME", "Spooler", "SERVICE_STATUS"));
    }

    @Test
    void theSharesOfTheSessionsComputerAreShownWithTheirMembersAndCleared() throws Exception {
        // Share 71 with one member, Everyone, having read access 1, which the controller reports
        // as "Allow".
        managedComputer(9402, "INSERT INTO RemoteSharesList (UNIQUE_ID, RESOURCE_ID, SHARE_NAME, SHARE_PATH, MAX_USER_LIMIT) VALUES (71, 9402, 'Public', 'C:\\Public', '10')",
                "INSERT INTO RemoteShareMembers (RESOURCE_ID, SHARE_NAME, USER_NAME, READ_ACCESS) VALUES (9402, 'Public', 'Everyone', 1)");
        String sessionID = openSession(9402);
        Map members = new SharesController().shareMemeberDetails("9402", "71", "Public", sessionID, requestOf(ADMIN));
        assertEquals("C:\\Public", ((Map) members.get("shareDetails")).get("sharePath"));
        assertEquals("Allow", ((Map) ((java.util.List) members.get("sharedPermissionsDetails")).get(0)).get("hasReadAccess"));

        assertEquals(204, new SharesController().removeShare("9402", sessionID, requestOf(ADMIN)).getStatus());
        // The count covers every RemoteSharesList row, not just this computer's, so zero also
        // requires that no other test's share is left behind.
        assertEquals(0, DBUtil.getRecordActualCount("RemoteSharesList", "UNIQUE_ID", null));
    }

    @Test
    void theSharesOfAnotherTechniciansSessionAreRefusedAsUnauthorizedAndKept() throws Exception {
        managedComputer(9407, "INSERT INTO RemoteSharesList (UNIQUE_ID, RESOURCE_ID, SHARE_NAME, SHARE_PATH, MAX_USER_LIMIT) VALUES (72, 9407, 'Public', 'C:\\Public', '10')");
        String sessionID = openSession(9407);
        DCUser other = new DCUser(2L, 2L, "jdoe", "-", "local", "Technician", null);
        // Both reading and removing the share with another technician's user fail with a 401
        // response, and the share row is kept.
        assertEquals(401, assertThrows(DCAPIException.class, () -> new SharesController().getshareDetails("9407", "72", sessionID, requestOf(other))).getResponse().getStatus());
        assertEquals(401, assertThrows(DCAPIException.class, () -> new SharesController().removeShare("9407", sessionID, requestOf(other))).getResponse().getStatus());
        assertEquals("Public", DBUtil.getValueFromDB("RemoteSharesList", "UNIQUE_ID", 72L, "SHARE_NAME"));
        // Removing the share as the session's owner afterwards succeeds and clears share 72.
        assertEquals(204, new SharesController().removeShare("9407", sessionID, requestOf(ADMIN)).getStatus());
    }

    @Test
    void exportSettingsAreSavedPerCustomerAndReadByTheRegistryMail() throws Exception {
        Map<String, Object> settings = new HashMap<>();
        settings.put("historyMaxDays", 30);
        settings.put("historyMaxSize", 2);
        settings.put("recipientAddress", "it@example.com");
        settings.put("isNotifyEnabled", true);
        // Settings are saved for the admin's request and read back through showExportDetails. The
        // recipient address ends up in the RECEIVER_MAIL column for customer 1.
        assertEquals(204, new SystemManagerController().saveExportSettings(settings, requestOf(ADMIN), null).getStatus());
        Map saved = new SystemManagerController().showExportDetails(requestOf(ADMIN));
        assertEquals(30, saved.get("historyMaxDays"));
        assertEquals(true, saved.get("isNotifyEnabled"));
        assertEquals("it@example.com", DBUtil.getValueFromDB("SystemManagerExportSettings", "CUSTOMER_ID", 1L, "RECEIVER_MAIL"));
    }

    @Test
    void aStartupProgramOfTheSessionsComputerIsShownAndDisabled() throws Exception {
        // USER is quoted because it is a reserved word in SQL. The Java "\\" puts a single
        // backslash into the stored "CORP\jdoe".
        managedComputer(9403, "INSERT INTO RemoteStartupPrograms (UNIQUE_ID, RESOURCE_ID, PROCESS_NAME, \"USER\", DESCRIPTION, STATUS) VALUES (81, 9403, 'updater.exe', 'CORP\\jdoe', 'Vendor updater', 'Enabled')");
        String sessionID = openSession(9403);
        Map program = new TaskManagerController().getStartupProgActions("9403", "81", sessionID, requestOf(ADMIN));
        // The returned map holds exactly the process name, user and description, without the
        // STATUS column.
        assertEquals(Map.of("processName", "updater.exe", "user", "CORP\\jdoe", "description", "Vendor updater"), program);

        Map<String, Object> disable = new HashMap<>();
        disable.put("uniqueID", "81");
        disable.put("enableStartupAction", false);
        // Passing enableStartupAction false answers 204 and turns the row's STATUS from "Enabled"
        // to "Disabled".
        assertEquals(204, new TaskManagerController().updateStartupProgActions("9403", sessionID, disable, requestOf(ADMIN)).getStatus());
        assertEquals("Disabled", DBUtil.getValueFromDB("RemoteStartupPrograms", "UNIQUE_ID", 81L, "STATUS"));
    }

    @Test
    void anExportedFileIsDownloadedByItsExporterOrAnAdministratorOnly() throws Exception {
        // Writes a three-byte export under server.home/tools/registry. The history row refers to
        // it through the relative location '../tools/registry/9404.zip'.
        java.nio.file.Path file = java.nio.file.Path.of(System.getProperty("server.home"), "tools", "registry", "9404.zip");
        java.nio.file.Files.createDirectories(file.getParent());
        java.nio.file.Files.write(file, new byte[]{1, 2, 3});
        managedComputer(9404, "INSERT INTO SystemManagerExportHistory (UNIQUE_ID, RESOURCE_ID, DC_USER_NAME, FILE_LOCATION) VALUES (91, 9404, 'jdoe', '../tools/registry/9404.zip')");
        // The export belongs to jdoe, yet the administrator downloads it with status 200 and a
        // Content-Length of 3. Technician rsmith gets 401.
        javax.ws.rs.core.Response download = new RegistryController().openRegistryExportFile("9404", "91", requestOf(ADMIN), null, null);
        assertEquals(200, download.getStatus());
        assertEquals("3", download.getHeaderString("Content-Length"));
        DCUser other = new DCUser(3L, 3L, "rsmith", "-", "local", "Technician", null);
        assertEquals(401, assertThrows(DCAPIException.class, () -> new RegistryController().openRegistryExportFile("9404", "91", requestOf(other), null, null)).getResponse().getStatus());
    }

    @Test
    void aClosedFileManagerBannerStaysClosedForThatTechnicianOnly() throws Exception {
        // Only isSecure is answered, since it returns a primitive boolean and the file manager
        // page calls it.
        HttpServletRequest plain = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("isSecure") ? false : null);
        DCUser technician = new DCUser(4L, 4L, "kpatel", "-", "local", "Technician", null);
        // The banner shows for kpatel until kpatel closes SHOW_FM_COMP_MESSAGE. After that it is
        // hidden for kpatel but still shown for the administrator, so the setting is kept per
        // user.
        assertEquals(true, new FileManagerController().showFileManager(requestOf(technician), plain).get("showFmCompMsg"));
        assertEquals(204, new SystemManagerController().closeBannnerMsg(requestOf(technician), "SHOW_FM_COMP_MESSAGE").getStatus());
        assertEquals(false, new FileManagerController().showFileManager(requestOf(technician), plain).get("showFmCompMsg"));
        assertEquals(true, new FileManagerController().showFileManager(requestOf(ADMIN), plain).get("showFmCompMsg"));
    }

    @Test
    void aRegistryValueOfTheSessionIsReadAndItsKeyRemoved() throws Exception {
        managedComputer(9405);
        String sessionID = openSession(9405);
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The session id goes into the SQL unquoted, as the SESSION_ID value, tying value 61
            // to the session just opened.
            statement.executeUpdate("INSERT INTO RemoteRegistryKeyValue (UNIQUE_ID, RESOURCE_ID, SESSION_ID, KEY_PATH, VALUE_NAME, VALUE_DATA) VALUES (61, 9405, " + sessionID
                    + ", 'HKLM\\Software\\Vendor', 'Version', '4.2')");
        }
        assertEquals(Map.of("status", "SUCCESS", "isValid", true, "valueName", "Version", "valueData", "4.2"),
                new RegistryController().viewKeyValueData("9405", "61", sessionID, requestOf(ADMIN)));
        Map<String, Object> key = new HashMap<>();
        key.put("sessionID", sessionID);
        key.put("keyPath", "HKLM\\Software\\Vendor");
        assertEquals(204, new RegistryController().removeKeyValueData("9405", key, requestOf(ADMIN)).getStatus());
        // Removing by key path deletes the value, and viewing it again returns only a FAILURE
        // status.
        assertEquals(Map.of("status", "FAILURE"), new RegistryController().viewKeyValueData("9405", "61", sessionID, requestOf(ADMIN)));
    }

    @Test
    void aRegistryValueOfASessionNoLongerOpenIsNotShown() throws Exception {
        managedComputer(9406, "INSERT INTO RemoteRegistryKeyValue (UNIQUE_ID, RESOURCE_ID, SESSION_ID, KEY_PATH, VALUE_NAME, VALUE_DATA) VALUES (62, 9406, 12345, 'HKLM\\Software\\Vendor', 'Version', '4.2')");
        // Session 12345 was never opened through openSession, so viewing a value recorded under it
        // is refused with 401.
        assertEquals(401, assertThrows(DCAPIException.class, () -> new RegistryController().viewKeyValueData("9406", "62", "12345", requestOf(ADMIN))).getResponse().getStatus());
    }
}
