package com.adventnet.sym.webclient.tools;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Numbering of the default names the consoles give new tasks ("MyTask" + the next value), kept in
 * the server parameter TASK_NAME_SEQUENCE so that it goes on across restarts.
 */
public class ToolsUtil {

    private static final String SEQUENCE_PARAM = "TASK_NAME_SEQUENCE";

    public static synchronized long getNextSequenceValue() {
        String current = SyMUtil.getSyMParameter(SEQUENCE_PARAM);
        long next = (current == null || current.isEmpty()) ? 1L : Long.parseLong(current) + 1L;
        SyMUtil.updateSyMParameter(SEQUENCE_PARAM, String.valueOf(next));
        return next;
    }
}
