package com.adventnet.sym.server.agent;

/**
 * File names of the agent packages a branch office's agents are downloaded as.
 */
public class AgentConstants {
    public static final String MACAGENTZIP = "MacAgent.zip";
    public static final String LINUXAGENTZIP = "LinuxAgent.zip";
    public static final String LINUXARMAGENTZIP = "LinuxAgentARM.zip";
}
