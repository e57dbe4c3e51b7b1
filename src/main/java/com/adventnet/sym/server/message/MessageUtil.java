package com.adventnet.sym.server.message;

import java.util.Properties;

/**
 * Posts a keyed value on the MessageBoard for the listener of a task.
 */
public class MessageUtil {

    public void sendToMessageBoard(Long taskId, String key, Object value) {
        Properties msgProp = new Properties();
        msgProp.put(key, value);
        MessageBoard.getInstance().postMessage(new ServerMessage(taskId, msgProp));
    }
}
