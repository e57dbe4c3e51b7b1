package com.me.devicemanagement.onpremise.webclient.common;

/**
 * Web-client helpers of the on-premise server.
 */
public class SYMClientUtil {
    /** The server has one sign-in service, under which every login's account is. */
    public static final String SERVICE_NAME = "System";

    public static String getServiceName(String loginName) {
        return SERVICE_NAME;
    }

    /** Console message shown while the server's disk has less than LOW_DISK_SPACE_BYTES free. */
    public static final String LOW_DISK_SPACE_MSG = "LOW_DISK_SPACE";
    public static final long LOW_DISK_SPACE_BYTES = 5L * 1024 * 1024 * 1024;
    /** Console message shown while an SQL Server database's transaction log exceeds TX_LOG_LIMIT_BYTES. */
    public static final String MSSQL_TX_LOG_MSG = "MSSQL_TRANSACTION_LOG_SIZE_HIGH";
    public static final long TX_LOG_LIMIT_BYTES = 10L * 1024 * 1024 * 1024;

    /**
     * Shows the low-disk message while the disk of the server home has too little free space, and
     * hides it otherwise. The bundled database (any other than mssql) lives on that disk too; the
     * flag is the caller's, not used here.
     */
    public static void checkFreeDiskSpaceAvailableStatus(String activeDB, Boolean isFromTask) {
        long free = new java.io.File(com.me.devicemanagement.framework.server.util.SyMUtil.getInstallationDir()).getUsableSpace();
        java.util.logging.Logger.getLogger(SYMClientUtil.class.getName()).log(java.util.logging.Level.INFO,
                "Free disk space of the server ({0} database): {1}", new Object[]{activeDB, convertBytesToGBorMB(free)});
        if (free < LOW_DISK_SPACE_BYTES) {
            com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage(LOW_DISK_SPACE_MSG);
        } else {
            com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().hideMessage(LOW_DISK_SPACE_MSG);
        }
    }

    /** Shows the transaction-log message while the SQL Server database's log is too large, and hides it otherwise. */
    public static void checkTransactionLogSizeforMSSQL() {
        try (java.sql.Connection connection = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
             java.sql.PreparedStatement statement = connection.prepareStatement("SELECT total_log_size_in_bytes FROM sys.dm_db_log_space_usage");
             java.sql.ResultSet rs = statement.executeQuery()) {
            boolean tooLarge = rs.next() && rs.getLong(1) > TX_LOG_LIMIT_BYTES;
            if (tooLarge) {
                com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage(MSSQL_TX_LOG_MSG);
            } else {
                com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().hideMessage(MSSQL_TX_LOG_MSG);
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(SYMClientUtil.class.getName()).log(java.util.logging.Level.WARNING, "Cannot read the transaction log size", e);
        }
    }

    /** A size in bytes as text in GB ("7.5 GB") from 1 GB up, else in MB ("512 MB"). */
    public static String convertBytesToGBorMB(long bytes) {
        double gigabytes = bytes / (1024d * 1024d * 1024d);
        if (gigabytes >= 1) {
            return new java.text.DecimalFormat("0.##").format(gigabytes) + " GB";
        }
        return new java.text.DecimalFormat("0.##").format(bytes / (1024d * 1024d)) + " MB";
    }
}
