/*
 * Thread dump outcome, carrying only the written dump file's path.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo;

public class ThreadDumpResult extends DebugResult {
    public String threadDumpFilePath;
}
