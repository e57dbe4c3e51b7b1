/*
 * Maps each debug operation to the singleton Debugger that performs it, and keys it by the name
 * that Jackson uses when serializing the constant. Callers pick a constant and pass it with an
 * options map to executeTask, which runs that debugger and logs how long the run took.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug;

import com.fasterxml.jackson.annotation.JsonValue;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.DebugResult;
import com.me.devicemanagement.onpremise.server.scalability.debug.utils.ConnectionDumpDebugger;
import com.me.devicemanagement.onpremise.server.scalability.debug.utils.HeapDumpDebugger;
import com.me.devicemanagement.onpremise.server.scalability.debug.utils.NginxDebugger;
import com.me.devicemanagement.onpremise.server.scalability.debug.utils.ThreadDumpDebugger;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.Map;

public enum DebuggerTask {
    /**
     * Each debugger's getInstance runs once, during enum class initialization, so every constant
     * holds one shared instance.
     */
    HEAP_DUMP("heapDump", HeapDumpDebugger.getInstance()),
    THREAD_DUMP("threadDump", ThreadDumpDebugger.getInstance()),
    CONNECTION_DUMP("connectionDump", ConnectionDumpDebugger.getInstance()),
    NGINX_DEBUG("nginxDebug", NginxDebugger.getInstance()),
    ;

    private final String taskName;
    private final Debugger debugger;

    DebuggerTask(String taskName, Debugger debugger) {
        this.taskName = taskName;
        this.debugger = debugger;
    }

    /**
     * Jackson writes the constant as its task name, for example "heapDump" rather than HEAP_DUMP.
     */
    @JsonValue
    public String getTaskName() {
        return taskName;
    }

    public Debugger getDebugger() {
        return debugger;
    }

    /**
     * The elapsed time is logged only when execute returns normally. If it throws an APIException,
     * the exception propagates before the log line runs.
     */
    public static DebugResult executeTask(DebuggerTask debuggerTask, Map<String, Object> options) throws APIException {
        long startTime = System.currentTimeMillis();
        DebugResult result = debuggerTask.getDebugger().execute(options);
        // The supplier form builds the message only when the INFO level is enabled for the
        // scalability logger.
        ScalabilityUtil.getScalabilityLogger().info(() -> "Time taken to execute task " + debuggerTask.getTaskName() + " is " + (System.currentTimeMillis() - startTime) + " ms");
        return result;
    }



}
