/*
 * Nginx debugging outcome: a message and the debugDays value as text.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo;

public class NginxDebugResult extends DebugResult {
    public String message;
    public String debugDays;
}
