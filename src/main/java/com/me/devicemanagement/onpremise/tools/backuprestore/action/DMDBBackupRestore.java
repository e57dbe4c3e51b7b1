package com.me.devicemanagement.onpremise.tools.backuprestore.action;

/**
 * The database backup and restore tool. Backups of an MSSQL database are taken in SQL Server's own
 * .bak format only when the tool has that format switched on.
 */
public class DMDBBackupRestore {
    public static boolean isBakFormatEnabled = false;
}
