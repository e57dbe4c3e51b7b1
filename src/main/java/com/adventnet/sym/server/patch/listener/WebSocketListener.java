/*
 * Contract for a listener that is started with a client AsyncSocket, receives ServerMessage
 * objects and can be stopped.
 */
package com.adventnet.sym.server.patch.listener;

import com.adventnet.sym.server.message.ServerMessage;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;

public interface WebSocketListener {
	public void start(AsyncSocket clientSocket);
	public void stop();
	public void receiveMessage(ServerMessage serverMessage);

}
