package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * The SCEP server of a SCEP configuration (ScepConfigurations.SERVER_ID, ScepServers).
 */
public class DynamicScepServer {

    /** Null when the configuration or its server is unknown. */
    public static ScepServer getScepServerForScepId(Long scepId) throws Exception {
        Row config = MDMUtil.getPersistence().get("ScepConfigurations", scepId).getRow("ScepConfigurations");
        if (config == null || config.get("SERVER_ID") == null) {
            return null;
        }
        Row server = MDMUtil.getPersistence().get("ScepServers", config.get("SERVER_ID")).getRow("ScepServers");
        return server == null ? null : new ScepServer((Long) server.get("SERVER_ID"), (String) server.get("SERVER_URL"));
    }
}
