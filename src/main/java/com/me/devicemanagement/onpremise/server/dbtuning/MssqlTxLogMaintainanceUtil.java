package com.me.devicemanagement.onpremise.server.dbtuning;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Upkeep of an SQL Server database's transaction log: a checkpoint lets the server reuse the log
 * space of transactions already written to the data files.
 */
public class MssqlTxLogMaintainanceUtil {

    private static final Logger LOGGER = Logger.getLogger("DBOptimizationLogger");

    public static void mssqlTxLogTask() {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement statement = conn.createStatement()) {
            statement.execute("CHECKPOINT");
            LOGGER.log(Level.INFO, "Transaction log checkpoint done");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in the transaction log maintenance", e);
        }
    }
}
