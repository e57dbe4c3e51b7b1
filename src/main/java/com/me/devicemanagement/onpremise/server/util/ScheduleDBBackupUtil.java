package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rules of the scheduled database backup that depend on the server.
 */
public class ScheduleDBBackupUtil {
    private static final Logger LOGGER = Logger.getLogger("ScheduleDBBackup");
    private static Boolean mssqlDBPermissions = null;
    private static Boolean mssqlFolderPermissions = null;

    /**
     * Once a backup password is set, a recovery code for it is mailed to the administrators with
     * each backup, so a mail server is needed.
     */
    public static boolean isRecoveryCodeNeededForBackup() {
        String password = SyMUtil.getSyMParameter("DB_BACKUP_PASSWORD");
        return password != null && !password.isEmpty();
    }

    /** Quotes and white space cannot be passed to the backup tool inside a password. */
    public static boolean isBackupPasswordContainsInvalidCharacters(String password) {
        return password.matches(".*[\"'\\s].*");
    }

    /** Whether the database login may run BACKUP DATABASE (checked again on hardRefresh). */
    public static boolean isMssqlDBPermissionsAvailableToTakeBakBackup(boolean hardRefresh) throws Exception {
        if (mssqlDBPermissions == null || hardRefresh) {
            mssqlDBPermissions = queryFlag("SELECT HAS_PERMS_BY_NAME(DB_NAME(), 'DATABASE', 'BACKUP DATABASE')", null);
        }
        return mssqlDBPermissions;
    }

    /** Whether the SQL Server service sees the backup folder (checked again on hardRefresh). */
    public static boolean isMssqlServiceUserHasPrevilegeForScheduleDBLocation(boolean hardRefresh) throws Exception {
        if (mssqlFolderPermissions == null || hardRefresh) {
            mssqlFolderPermissions = queryFlag("SELECT file_is_a_directory FROM sys.dm_os_file_exists(?)", SyMUtil.getSyMParameter("DB_BACKUP_DIR"));
        }
        return mssqlFolderPermissions;
    }

    private static boolean queryFlag(String sql, String parameter) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            if (parameter != null) {
                statement.setString(1, parameter);
            }
            try (ResultSet result = statement.executeQuery()) {
                boolean flag = result.next() && result.getInt(1) == 1;
                LOGGER.log(Level.INFO, "{0} : {1}", new Object[]{sql, flag});
                return flag;
            }
        }
    }
}
