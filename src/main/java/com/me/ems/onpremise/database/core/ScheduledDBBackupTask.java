/*
 * Runs each scheduled database backup. It writes the whole database to a new timestamped file
 * through a SCRIPT TO statement, then prunes older backups down to DB_BACKUP_COUNT. Folder,
 * password, count and mail settings come from the SyM parameters the settings utility stores. Any
 * failure from the backup through the pruning ends in one catch, which logs it and, when alerts
 * are on, mails it.
 */
package com.me.ems.onpremise.database.core;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The daily database backup: the whole database as an SQL script, deflate-compressed,
 * (DBBackup_yyyyMMdd-HHmmss.sql.deflate) in the backup folder, encrypted with the backup password when
 * one is set; only the newest noOfBackup files are kept. A failed backup is mailed to the saved
 * address (DB_BACKUP_EMAIL_ID) when the mail alert (DB_BACKUP_EMAIL_ALERT) is on.
 */
public class ScheduledDBBackupTask implements SchedulerExecutionInterface {
    private static final Logger LOGGER = Logger.getLogger("ScheduleDBBackup");

    @Override
    public void executeTask(Properties props) {
        String backupDir = SyMUtil.getSyMParameter("DB_BACKUP_DIR");
        try {
            // The yyyyMMdd-HHmmss stamp, in the server's default zone, makes file names sort in
            // time order, which the pruning below relies on.
            File backupFile = new File(backupDir, "DBBackup_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".sql.deflate");
            String encryptedPassword = SyMUtil.getSyMParameter("DB_BACKUP_PASSWORD");
            String sql = encryptedPassword == null ? "SCRIPT TO ? COMPRESSION DEFLATE" : "SCRIPT TO ? COMPRESSION DEFLATE CIPHER AES PASSWORD ?";
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, backupFile.getPath());
                if (encryptedPassword != null) {
                    // The stored password is decrypted only to fill this statement's second
                    // parameter. Without a stored password the statement has no second parameter.
                    statement.setString(2, ApiFactoryProvider.getCryptoAPI().decrypt(encryptedPassword, null));
                }
                statement.execute();
            }
            LOGGER.log(Level.INFO, "Database backed up to {0}", backupFile);
            File[] backups = new File(backupDir).listFiles((dir, name) -> name.startsWith("DBBackup_") && name.endsWith(".sql.deflate"));
            int keep = Integer.parseInt(SyMUtil.getSyMParameter("DB_BACKUP_COUNT"));
            // listFiles gives null when the folder cannot be listed, and then nothing is pruned.
            // Pruning runs only after the backup statement succeeded.
            if (backups != null && backups.length > keep) {
                Arrays.sort(backups, Comparator.comparing(File::getName));
                // Example: seven backups with a count of 5 sort oldest first, and indexes 0 and 1
                // are deleted, keeping the five newest, including the one just written.
                for (int i = 0; i < backups.length - keep; i++) {
                    LOGGER.log(Level.INFO, "Old backup {0} deleted : {1}", new Object[]{backups[i], backups[i].delete()});
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Database backup to " + backupDir + " failed", ex);
            if (Boolean.parseBoolean(SyMUtil.getSyMParameter("DB_BACKUP_EMAIL_ALERT"))) {
                try {
                    JSONObject alertJSON = new JSONObject().put("Email", SyMUtil.getSyMParameter("DB_BACKUP_EMAIL_ID")).put("BACKUP_DIR", backupDir)
                            .put("Subject", I18N.getMsg("ems.admin.scheduleDBBackup_failed_mail_subject", backupDir)).put("REMARKS", String.valueOf(ex.getMessage()));
                    // A failure to mail is only logged and is not passed on to the scheduler.
                    DCEMailAlertsHandler.getInstance().sendEMailAlerts("db-backup-failed-alert", "ScheduledDBBackupTask", alertJSON);
                } catch (Exception mailEx) {
                    LOGGER.log(Level.WARNING, "Exception while mailing the failed database backup", mailEx);
                }
            }
        }
    }
}
