package com.adventnet.taskengine;

/*
 * Stand-in for the platform task engine's task (com.adventnet.taskengine.Task): work the scheduler
 * runs, and asks to stop.
 */
public interface Task {

    void executeTask(TaskContext taskContext) throws Exception;

    void stopTask() throws Exception;
}
