package com.adventnet.sym.server.admin.task;

/**
 * A product's share of the server's weekly housekeeping.
 */
public interface GlobalWeeklyTask {

    void executeTask();
}
