package com.adventnet.sym.server.crawler.util;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads a data dump of the patch database (SQL statements, each ending with a semicolon at the end
 * of a line) into the server's database.
 */
public class CommandExecutor {

    private static final Logger LOGGER = Logger.getLogger("CRSLogger");

    public static void dumpData(String filePath) throws Exception {
        String script = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        int count = 0;
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement()) {
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql.trim());
                    count++;
                }
            }
        }
        LOGGER.log(Level.INFO, "Loaded {0} statements of {1}", new Object[]{count, filePath});
    }
}
