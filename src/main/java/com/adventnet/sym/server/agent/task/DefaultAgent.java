package com.adventnet.sym.server.agent.task;

import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.Properties;

/**
 * The agent installed on the server's own computer: the state of its installation as kept in the
 * usage counters (METrackParams) by the installation steps.
 */
public class DefaultAgent {

    private static DefaultAgent defaultAgent = null;

    public static DefaultAgent getInstance() {
        if (defaultAgent == null) {
            defaultAgent = new DefaultAgent();
        }
        return defaultAgent;
    }

    private String getParam(String paramName) {
        Properties params = METrackerUtil.getMETrackParams(paramName);
        return params.getProperty(paramName);
    }

    private long getNumber(String paramName, long whenNotKept) {
        String value = getParam(paramName);
        return value == null ? whenNotKept : Long.parseLong(value.trim());
    }

    /** Null while no installation was tried. */
    public String getDefaultAgentInstallStatus() {
        return getParam("DefaultAgentStatus");
    }

    /** -1 while no installation ended. */
    public int getDefAgentInstExitValue() {
        return (int) getNumber("DefaultAgentInstExitValue", -1);
    }

    /** -1 while no pre-check ran. */
    public int getDefAgentInstPreCheckValue() {
        return (int) getNumber("DefaultAgentInstPreCheckValue", -1);
    }

    public int getDefAgentInstCount() {
        return (int) getNumber("DefaultAgentInstTrialCount", 0);
    }

    /** Minutes from the server's start to a working agent; -1 while there is none. */
    public long getValidAgentInstDiffTime() {
        return getNumber("ValidAgentInstalledInMins", -1);
    }
}
