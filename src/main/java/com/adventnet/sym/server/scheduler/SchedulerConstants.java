package com.adventnet.sym.server.scheduler;

/**
 * The scheduler constants of the server, as the framework defines them (ENABLE, DISABLE).
 */
public class SchedulerConstants extends com.me.devicemanagement.framework.server.scheduler.SchedulerConstants {
}
