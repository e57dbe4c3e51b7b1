/*
 * An immutable value holding a server's id and URL. The id is a primitive long, so a null id
 * cannot be passed in.
 */
package com.adventnet.sym.server.mdm.certificates.scepserver;

/**
 * A SCEP server that issues certificates to devices.
 */
public class ScepServer {

    private final long serverId;
    private final String serverUrl;

    public ScepServer(long serverId, String serverUrl) {
        this.serverId = serverId;
        this.serverUrl = serverUrl;
    }

    public long getServerId() {
        return serverId;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
