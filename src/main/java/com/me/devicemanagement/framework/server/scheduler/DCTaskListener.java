package com.me.devicemanagement.framework.server.scheduler;

/**
 * Told by each task of a batch when it is done; a stopped batch is marked on it.
 */
public interface DCTaskListener {

    void taskCompleted();

    boolean getTaskStopped();

    void setTaskStopped(boolean stopped);
}
