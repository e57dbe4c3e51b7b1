/*
 * Declares no members, so implementing it adds nothing to a class.
 */
package com.me.devicemanagement.framework.server.queue;

public interface DCQueueConstants {
}
