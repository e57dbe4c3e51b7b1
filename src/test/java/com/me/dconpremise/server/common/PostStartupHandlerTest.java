/*
 * Starts the server on a temporary home whose conf/ServerFlags.properties carries two restore
 * flags and one other flag, waits for startup to clear the restore flags, stops the server, and
 * checks that only the restore entries were removed.
 */
package com.me.dconpremise.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.dconpremise.start.DCStarter;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class PostStartupHandlerTest {

    /**
     * Reads the file anew on each call, so the polling loop sees changes the running server makes.
     */
    private static Properties read(Path file) throws Exception {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    @Test
    void theStartMessageClearsTheRestoreFlags() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        System.setProperty("http.port", "0");
        Path flags = Files.createDirectories(home.resolve("conf")).resolve("ServerFlags.properties");
        Files.writeString(flags, "Restore.DBRestored=true\nRestore.Time=1700000000000\nMigrationDone=true\n");
        try {
            DCStarter.startServer();
            // Polls every 200 ms for up to 30 seconds; the loop ends early once Restore.DBRestored
            // is gone, and on timeout the assertions below fail.
            for (long deadline = System.currentTimeMillis() + 30000L; read(flags).containsKey("Restore.DBRestored") && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(200L);
            }
        } finally {
            // Stops the server even when startup or polling throws.
            DCStarter.stopServer();
        }
        Properties left = read(flags);
        assertNull(left.getProperty("Restore.DBRestored"));
        assertNull(left.getProperty("Restore.Time"));
        assertEquals("true", left.getProperty("MigrationDone"));
    }
}
