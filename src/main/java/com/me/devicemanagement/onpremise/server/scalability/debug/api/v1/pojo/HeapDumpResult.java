/*
 * Heap dump outcome: a message for the caller and the file path.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo;

public class HeapDumpResult extends DebugResult {
    public String message;
    public String filePath;
}
