/*
 * Named Boolean values for enabling and disabling a schedule's state.
 */
package com.me.devicemanagement.framework.server.scheduler;

public class SchedulerConstants {
    public static final Boolean ENABLE = Boolean.TRUE;
    public static final Boolean DISABLE = Boolean.FALSE;
}
