package com.zoho.mickey.tools.postgres;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for the platform's PostgreSQL tool (com.zoho.mickey.tools.postgres) that moves a
 * database user's stored password to another hash algorithm by setting the password again under
 * it. The embedded database here keeps one hash kind of its own, so the user's password is set
 * again as it is.
 */
public class ModifyPostgresAlgorithm {

    private static final Logger LOGGER = Logger.getLogger(ModifyPostgresAlgorithm.class.getName());

    public static void modifyAlgorithmForUser(String superUser, String superUserPassword, String userName, String password, String algorithm) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement alter = conn.prepareStatement("ALTER USER " + userName + " SET PASSWORD ?")) {
            alter.setString(1, password);
            alter.execute();
        }
        LOGGER.log(Level.INFO, "Password of {0} stored again for {1}", new Object[]{userName, algorithm});
    }
}
