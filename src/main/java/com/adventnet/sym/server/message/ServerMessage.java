package com.adventnet.sym.server.message;

import java.util.Properties;

/**
 * A message that the server posts on the MessageBoard for the listener of a task.
 */
public class ServerMessage {
    public Long taskId;
    public Properties msgProp;

    public ServerMessage(Long taskId, Properties msgProp) {
        this.taskId = taskId;
        this.msgProp = msgProp;
    }
}
