package com.adventnet.sym.server.taskengine;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 * Runs a task at once. The task properties carry the operationType (scan, download, deploy ...),
 * on which the task executor (com.adventnet.sym.server.patch.task.PatchTaskExecutor, loaded by
 * name so that callers do not depend on it) dispatches; the id of the task is returned.
 */
public class DCTaskExecutor {
    private static final String TASK_EXECUTOR_CLASS = "com.adventnet.sym.server.patch.task.PatchTaskExecutor";

    public Long executeNow(Properties taskProps) throws Exception {
        Object executor = Class.forName(TASK_EXECUTOR_CLASS).getConstructor(Properties.class).newInstance(taskProps);
        try {
            return (Long) executor.getClass().getMethod("executeNow").invoke(executor);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }
}
