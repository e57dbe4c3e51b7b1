package com.adventnet.taskengine;

import java.util.Properties;

/*
 * Stand-in for the platform task engine's run context (com.adventnet.taskengine.TaskContext): the
 * name of the task being run and its input properties.
 */
public class TaskContext {

    private final String taskName;
    private final Properties taskInput;

    public TaskContext(String taskName, Properties taskInput) {
        this.taskName = taskName;
        this.taskInput = taskInput == null ? new Properties() : taskInput;
    }

    public String getTaskName() {
        return taskName;
    }

    public Properties getTaskInput() {
        return taskInput;
    }
}
