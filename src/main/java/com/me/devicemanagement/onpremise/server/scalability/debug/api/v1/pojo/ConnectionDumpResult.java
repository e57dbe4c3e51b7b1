/*
 * Connection dump outcome: the number of connections dumped and where.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo;

public class ConnectionDumpResult extends DebugResult {
    public int dumpedConnectionsCount;
    public String path;
}
