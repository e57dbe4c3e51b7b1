package com.manageengine.service;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/*
 * Stand-in for the agent framework's metadata publisher (com.manageengine.service.MEMetadataHandler):
 * writes the application agents the endpoint agents may run (client-data/me-application-agent-meta.json
 * under server.home).
 */
public class MEMetadataHandler {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    private static MEMetadataHandler instance = null;

    public static synchronized MEMetadataHandler getInstance() {
        if (instance == null) {
            instance = new MEMetadataHandler();
        }
        return instance;
    }

    public void publishApplicationAgentMetadata() {
        try {
            JSONObject meta = new JSONObject().put("applicationAgents", MEAgentHandler.getInstance().getMeApplicationAgents(null, null));
            File file = new File(System.getProperty("server.home", "."), "client-data" + File.separator + "me-application-agent-meta.json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while publishing application agent metadata", e);
        }
    }
}
