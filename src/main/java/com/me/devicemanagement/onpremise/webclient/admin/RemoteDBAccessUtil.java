/*
 * Remote read access rests on two separate pieces of state. The first is the user's password: it
 * is set in the database and then copied into a properties file, which getRemoteDBPassword reads
 * back. The second is the set of lines in the host-based access file, added and removed one at a
 * time. The user name is read from settings on every call, so a later change of db.remote.user
 * changes which user and which host lines these methods address.
 */
package com.me.devicemanagement.onpremise.webclient.admin;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Read access to the database from other computers: the database's read-only user (setting
 * db.remote.user) with its password (conf/remote_db.conf; its own name until one is set), and the
 * host entries of the computers it may connect from, in the database server's host-based access
 * file (setting db.hba.conf, under the server home).
 */
public class RemoteDBAccessUtil {

    /**
     * Resolves a path taken from settings against server.home, which defaults to the working
     * directory. For example, with no settings db.hba.conf gives ./pgsql/data/pg_hba.conf.
     */
    private static File getServerFile(String setting, String defaultPath) {
        return new File(SyMUtil.getProductSettingsProperty("server.home", "."), SyMUtil.getProductSettingsProperty(setting, defaultPath));
    }

    public static String getRemoteDBUserName() {
        return SyMUtil.getProductSettingsProperty("db.remote.user", "dcreadonly");
    }

    public static String getRemoteDBPassword() throws Exception {
        File conf = getServerFile("db.remote.conf", "conf/remote_db.conf");
        Properties props = new Properties();
        if (conf.exists()) {
            try (FileInputStream in = new FileInputStream(conf)) {
                props.load(in);
            }
        }
        return props.getProperty("password", getRemoteDBUserName());
    }

    /** Creates the read-only user in the database when it is missing and gives it the password. */
    public static void setRemoteDBPassword(String password) throws Exception {
        String user = getRemoteDBUserName();
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // IF NOT EXISTS leaves an existing user's password unchanged, which is why the ALTER
            // below sets it again in both cases.
            try (PreparedStatement create = conn.prepareStatement("CREATE USER IF NOT EXISTS " + user + " PASSWORD ?")) {
                create.setString(1, password);
                create.execute();
            }
            try (PreparedStatement alter = conn.prepareStatement("ALTER USER " + user + " SET PASSWORD ?");
                 Statement grant = conn.createStatement()) {
                alter.setString(1, password);
                alter.execute();
                grant.execute("GRANT SELECT ON SCHEMA PUBLIC TO " + user);
            }
        }
        // The file is written only after all three statements succeed. It is overwritten to hold
        // just the password key.
        File conf = getServerFile("db.remote.conf", "conf/remote_db.conf");
        conf.getParentFile().mkdirs();
        Properties props = new Properties();
        props.setProperty("password", password);
        try (FileOutputStream out = new FileOutputStream(conf)) {
            props.store(out, null);
        }
    }

    private static String hostEntry(String computerName) {
        // For example, computer pc1 with the default user gives "host all dcreadonly pc1 md5".
        // Adding and removing match this exact text.
        return "host all " + getRemoteDBUserName() + " " + computerName + " md5";
    }

    public static void addHostEntry(String computerName) throws Exception {
        File hba = getServerFile("db.hba.conf", "pgsql/data/pg_hba.conf");
        List<String> lines = hba.exists() ? new ArrayList<>(Files.readAllLines(hba.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
        // Matching is by exact line, so adding the same computer twice writes it once. When a line
        // is added, the whole file is rewritten.
        if (!lines.contains(hostEntry(computerName))) {
            lines.add(hostEntry(computerName));
            hba.getParentFile().mkdirs();
            Files.write(hba.toPath(), lines, StandardCharsets.UTF_8);
        }
    }

    public static void removeHostEntry(String computerName) throws Exception {
        File hba = getServerFile("db.hba.conf", "pgsql/data/pg_hba.conf");
        if (hba.exists()) {
            List<String> lines = new ArrayList<>(Files.readAllLines(hba.toPath(), StandardCharsets.UTF_8));
            // Removes only the first matching line. When nothing matches, the file is still
            // rewritten with the same lines.
            lines.remove(hostEntry(computerName));
            Files.write(hba.toPath(), lines, StandardCharsets.UTF_8);
        }
    }
}
