package com.manageengine.service;

import java.io.File;

/*
 * Stand-in for the agent framework's server constants (com.manageengine.service): where the files
 * for the agents of a tenant lie (client-data/<tenant> under server.home) and the name of the
 * framework agent's metadata file there.
 */
public class MeAgentServerConstants {

    public static final String meFwAgentMetaFile = "me-fw-agent-meta.json";

    public static String getFullClientDataDirByTargetId(Long targetId) {
        return System.getProperty("server.home", ".") + File.separator + "client-data" + File.separator + targetId;
    }
}
