package com.me.ems.onpremise.database.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.database.core.ScheduledDBBackupTask;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScheduleDBBackupControllerTest {

    @TempDir
    Path backupDir;

    private static ScheduleDBBackupController controllerFor(User user) {
        ScheduleDBBackupController controller = new ScheduleDBBackupController();
        controller.securityContext = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return controller;
    }

    @Test
    void backupIsScheduledDailyAndWritesProtectedBackupsKeepingTheNewest() throws Exception {
        User admin = new User(1L, 1L, "admin", "-", "local", null);
        ScheduleDBBackupController controller = controllerFor(admin);
        assertEquals(200, controller.checkPathAccessible(Map.of("backupDir", backupDir.toString())).getStatus());
        assertEquals(400, controller.checkPathAccessible(Map.of("backupDir", "relative/folder")).getStatus());

        Map<String, Object> settings = new HashMap<>();
        settings.put("dailyTime", "02:30:00");
        settings.put("noOfBackup", 1);
        settings.put("backupDir", backupDir.toString());
        settings.put("isPWDChanged", true);
        settings.put("newBackupPassword", Base64.getEncoder().encodeToString("Backup#2024x".getBytes(StandardCharsets.UTF_16LE)));
        settings.put("enableEmailAlert", false);
        assertEquals(201, controller.saveDBBackup(settings, null).getStatus());

        Map<String, Object> info = controller.getDBBackupInfo();
        assertEquals("02:30:00", info.get("dailyTime"));
        assertEquals(backupDir.toString(), info.get("backupDir"));
        assertEquals(true, info.get("enablePasswordProtection"));

        ScheduledDBBackupTask task = new ScheduledDBBackupTask();
        task.executeTask(new Properties());
        Thread.sleep(1100);
        task.executeTask(new Properties());
        File[] backups = backupDir.toFile().listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("DBBackup_") && backups[0].length() > 0);

        // a weak password is refused; with a password set, a mail server is needed from now on
        settings.put("newBackupPassword", Base64.getEncoder().encodeToString("weak".getBytes(StandardCharsets.UTF_16LE)));
        System.setProperty("mail.host", "localhost");
        try {
            assertThrows(APIException.class, () -> controller.saveDBBackup(settings, null));
        } finally {
            System.clearProperty("mail.host");
        }
        APIException noMail = assertThrows(APIException.class, () -> controller.saveDBBackup(settings, null));
        assertEquals("SDBBCK010", noMail.getErrorCode());
        SyMUtil.deleteSyMParameter("DB_BACKUP_PASSWORD");
    }
}
