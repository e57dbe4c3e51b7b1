/*
 * Checks that the silent-update listener rewrites the agent meta-data file, so a parameter added
 * beforehand shows up in it.
 */
package com.adventnet.sym.server.agent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class AgentSilentUpdateListenerImplTest {

    @Test
    void silentUpdateRegeneratesTheAgentMetaData() throws Exception {
        // A fresh temporary server home means a meta-data.xml left by an earlier run cannot make
        // the check pass.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("AGENT_SILENT_UPDATE_TEST", "updated-component");

        new AgentSilentUpdateListenerImpl().updateMasterMetadata("AgentUpgrade");

        File metaData = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "meta-data.xml");
        assertTrue(new String(Files.readAllBytes(metaData.toPath()), "UTF-8").contains("updated-component"));
    }
}
