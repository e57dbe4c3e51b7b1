package com.adventnet.sym.server.admin.task;

/**
 * A product's share of the server's monthly housekeeping.
 */
public interface GlobalMonthlyTask {

    void executeTask();
}
