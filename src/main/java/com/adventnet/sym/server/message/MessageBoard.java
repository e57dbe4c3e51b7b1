/*
 * Routes ServerMessages by task id to the one WebSocketListener registered for that task. The
 * listeners live in a concurrent map, so registering, removing and posting can run on different
 * threads. A message whose task has no listener is dropped.
 */
package com.adventnet.sym.server.message;

import com.adventnet.sym.server.patch.listener.WebSocketListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands the messages of a running task to the listener registered for that task.
 */
public class MessageBoard {
    private static Logger logger = Logger.getLogger(MessageBoard.class.getName());
    private static MessageBoard messageBoard = null;
    /**
     * Holds one listener per task id; registering again replaces the earlier one.
     * ConcurrentHashMap rejects null keys and values, so a null task id or listener throws
     * NullPointerException.
     */
    private final Map<Long, WebSocketListener> listeners = new ConcurrentHashMap<Long, WebSocketListener>();

    public static synchronized MessageBoard getInstance() {
        if (messageBoard == null) {
            messageBoard = new MessageBoard();
        }
        return messageBoard;
    }

    public void registerListener(Long taskId, WebSocketListener listener) {
        listeners.put(taskId, listener);
    }

    public void removeListener(Long taskId) {
        listeners.remove(taskId);
    }

    public void postMessage(ServerMessage serverMessage) {
        WebSocketListener listener = listeners.get(serverMessage.taskId);
        if (listener != null) {
            try {
                // A listener's exception is logged so the posting task carries on.
                listener.receiveMessage(serverMessage);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while posting message of task " + serverMessage.taskId, ex);
            }
        }
    }
}
