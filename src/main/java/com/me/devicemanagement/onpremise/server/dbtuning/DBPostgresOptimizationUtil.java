package com.me.devicemanagement.onpremise.server.dbtuning;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tuning of the bundled PostgreSQL database: the space its tables and indexes waste on dead rows
 * (bloat, in MB, from the database's own statistics) and the memory its configuration
 * (pgsql/data/postgresql.conf under the server home) gives it.
 */
public class DBPostgresOptimizationUtil {

    private static final Logger LOGGER = Logger.getLogger("DBOptimizationLogger");
    private static DBPostgresOptimizationUtil dbPostgresOptimizationUtil = null;

    private static final String TABLE_BLOAT_SQL = "SELECT COALESCE(SUM(pg_table_size(relid) * n_dead_tup / GREATEST(n_live_tup + n_dead_tup, 1)), 0) / 1048576.0 AS bloat FROM pg_stat_user_tables";
    private static final String INDEX_BLOAT_SQL = "SELECT COALESCE(SUM(pg_indexes_size(relid) * n_dead_tup / GREATEST(n_live_tup + n_dead_tup, 1)), 0) / 1048576.0 AS bloat FROM pg_stat_user_tables";

    public static synchronized DBPostgresOptimizationUtil getInstance() {
        if (dbPostgresOptimizationUtil == null) {
            dbPostgresOptimizationUtil = new DBPostgresOptimizationUtil();
        }
        return dbPostgresOptimizationUtil;
    }

    /** MB the tables waste on dead rows; 0 when the statistics cannot be read. */
    public Float tableBloatCalculator() {
        return bloat(TABLE_BLOAT_SQL, "table");
    }

    /** MB the indexes waste on dead rows; 0 when the statistics cannot be read. */
    public Float indexBloatCalculator() {
        return bloat(INDEX_BLOAT_SQL, "index");
    }

    private Float bloat(String sql, String kind) {
        float bloat = 0f;
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            DataSet ds = RelationalAPI.getInstance().executeQuery(sql, conn);
            try {
                if (ds.next() && ds.getValue("bloat") != null) {
                    bloat = Float.parseFloat(String.valueOf(ds.getValue("bloat")));
                }
            } finally {
                ds.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the " + kind + " statistics of the database", e);
        }
        LOGGER.log(Level.INFO, "Postgres {0} bloat: {1} MB", new Object[]{kind, bloat});
        return bloat;
    }

    /**
     * The memory the configuration gives the database: currtMaxMemoryFile2DeciPt, shared_buffers
     * plus effective_cache_size in GB with two decimals ("0.00" when the file sets neither).
     */
    public HashMap<String, String> getComputedRAMDetails() {
        HashMap<String, String> details = new HashMap<>();
        double bytes = 0;
        try {
            Properties conf = new Properties();
            File confFile = new File(SyMUtil.getInstallationDir(), "pgsql" + File.separator + "data" + File.separator + "postgresql.conf");
            if (confFile.exists()) {
                try (java.io.FileReader reader = new java.io.FileReader(confFile)) {
                    conf.load(reader);
                }
            }
            bytes = toBytes(conf.getProperty("shared_buffers")) + toBytes(conf.getProperty("effective_cache_size"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the database configuration", e);
        }
        details.put("currtMaxMemoryFile2DeciPt", String.format(Locale.ENGLISH, "%.2f", bytes / (1024d * 1024d * 1024d)));
        return details;
    }

    /** "512MB", "4GB", "128kB" (a trailing comment or quotes allowed) to bytes; 0 for none. */
    private static double toBytes(String setting) {
        if (setting == null) {
            return 0;
        }
        String value = setting.split("#")[0].replace("=", "").replace("'", "").trim().toUpperCase(Locale.ENGLISH);
        String[] units = {"TB", "GB", "MB", "KB"};
        double[] factors = {Math.pow(1024, 4), Math.pow(1024, 3), Math.pow(1024, 2), 1024};
        for (int i = 0; i < units.length; i++) {
            if (value.endsWith(units[i])) {
                return Double.parseDouble(value.substring(0, value.length() - 2).trim()) * factors[i];
            }
        }
        return value.isEmpty() ? 0 : Double.parseDouble(value) * 8192;
    }
}
