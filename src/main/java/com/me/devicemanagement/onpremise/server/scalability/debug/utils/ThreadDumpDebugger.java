/*
 * Handles a thread-dump request by logging to the scalability logger, printing a line through
 * ConsoleOut, and returning where the dump output is expected. The options map is ignored, and the
 * method makes no check that a dump was written.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.utils;

import com.adventnet.tools.prevalent.ConsoleOut;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.server.scalability.debug.Debugger;
import com.me.devicemanagement.onpremise.server.scalability.debug.DebuggerTask;
import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.ThreadDumpResult;
import com.me.ems.framework.common.api.utils.APIException;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadDumpDebugger implements Debugger {

    private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();
    public static final String THREAD_DUMP = "threadDump";
    private static ThreadDumpDebugger instance = null;

    private ThreadDumpDebugger() {

    }

    /**
     * Lazily creates the single instance on the first call and reuses it on later calls.
     */
    public static ThreadDumpDebugger getInstance() {
        if (instance == null) {
            instance = new ThreadDumpDebugger();
        }
        return instance;
    }

    @Override
    public ThreadDumpResult execute(Map<String, Object> options) throws APIException {
        SCALABILITY_LOGGER.log(Level.INFO, "Taking thread dump");
        ConsoleOut.println("Initiate thread DUMP");
        ThreadDumpResult result = new ThreadDumpResult();
        // The path starts with the literal text "<Server_Home>" rather than the server.home
        // property, so callers get a descriptive location, not an absolute path. The separators
        // follow the host platform.
        result.threadDumpFilePath = "<Server_Home>" + File.separator + "logs" + File.separator + "wrapper.log";
        return result;
    }

    @Override
    public String getDebuggerName() {
        return DebuggerTask.THREAD_DUMP.getTaskName(); //No I18N
    }
}
