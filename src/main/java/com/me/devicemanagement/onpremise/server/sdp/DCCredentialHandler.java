package com.me.devicemanagement.onpremise.server.sdp;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logins that the help desk plugin keeps in step with its users (DCAaaLogin), held in memory;
 * init reads them again after the plugin has added, changed or removed a user.
 */
public class DCCredentialHandler {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static Set<Long> pluginLogins = new HashSet<>();

    public static synchronized void init() {
        Set<Long> logins = new HashSet<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT LOGIN_ID FROM DCAaaLogin");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                logins.add(resultSet.getLong(1));
            }
            pluginLogins = logins;
            logger.log(Level.INFO, "Help desk plugin logins: {0}", pluginLogins);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the help desk plugin logins", ex);
        }
    }
}
