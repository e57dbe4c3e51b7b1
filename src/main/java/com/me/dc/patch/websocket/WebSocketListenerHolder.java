/*
 * Keeps one process-wide holder whose public listenerMap maps keys such as "PDS_WS_LISTENER" plus
 * a listener name to WebSocketListener objects. getInstance creates the holder lazily under the
 * class lock.
 */
package com.me.dc.patch.websocket;

import com.adventnet.sym.server.patch.listener.WebSocketListener;

import java.util.ArrayList;
import java.util.HashMap;

// Holds the registered websocket listeners
public class WebSocketListenerHolder {

	public HashMap<String, WebSocketListener> listenerMap;
    public ArrayList<String> listenerList;

    private static WebSocketListenerHolder instance = null;

    private WebSocketListenerHolder(){

    }

    public static synchronized WebSocketListenerHolder getInstance(){
        instance = instance == null ? new WebSocketListenerHolder() : instance;

        return instance;
    }

}
