package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The database server's host-based access file (setting db.hba.conf, under the server home): the
 * last field of each entry is the way its users prove their password.
 */
public class PgsqlHbaConfUtil {

    private static final Logger LOGGER = Logger.getLogger(PgsqlHbaConfUtil.class.getName());

    /** Every local and host entry that checks a password (md5, password, scram-sha-256) takes authMode. */
    public void changeAuthMode(String serverHome, String authMode) throws Exception {
        File hba = new File(serverHome, SyMUtil.getProductSettingsProperty("db.hba.conf", "pgsql/data/pg_hba.conf"));
        if (!hba.exists()) {
            LOGGER.log(Level.INFO, "No host access file at {0}", hba);
            return;
        }
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(hba.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            String method = fields[fields.length - 1];
            if (fields[0].matches("local|host|hostssl|hostnossl") && method.matches("md5|password|scram-sha-256")) {
                line = line.substring(0, line.lastIndexOf(method)) + authMode;
            }
            lines.add(line);
        }
        Files.write(hba.toPath(), lines, StandardCharsets.UTF_8);
        LOGGER.log(Level.INFO, "Host access entries now use {0}", authMode);
    }
}
