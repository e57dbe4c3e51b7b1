/*
 * Registers a listener for task 77 under the key PDS_WS_LISTENER77 and opens a download-status
 * client whose parameters name listener 77 over a socket that records the strings it is sent. It
 * then posts a status object on the message board for task 77 and checks that the client receives
 * it as JSON text. The test polls because the message may reach the socket after
 * sendToMessageBoard returns.
 */
package com.me.dc.patch.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.message.MessageUtil;
import com.me.dc.patch.listener.WebSocketListenerImpl;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PatchDownloadStatusWebClientManagerTest {

    @Test
    void aClientOfARegisteredListenerGetsTheDownloadStatus() throws Exception {
        WebSocketListenerImpl listener = new WebSocketListenerImpl(77L);
        WebSocketListenerHolder holder = WebSocketListenerHolder.getInstance();
        // The holder's collections are replaced with fresh empty ones, so only the listener
        // registered here can be found by key.
        holder.listenerMap = new HashMap<>();
        holder.listenerList = new ArrayList<>();
        holder.listenerMap.put("PDS_WS_LISTENER77", listener);

        List<String> sent = new CopyOnWriteArrayList<>();
        // Only text frames are recorded; sendBytes ignores binary frames.
        AsyncSocket socket = new AsyncSocket() {
            public void sendString(String message, boolean isLast) {
                sent.add(message);
            }

            public void sendBytes(byte[] bytes, boolean isLast) {
            }
        };
        // The client is made ready before anything is posted, so it is attached to listener 77
        // when the status arrives.
        new PatchDownloadStatusWebClientManager(new ClientDetails("patchDownloadStatus", 1L, socket, Map.of("listener", "77"))).onSocketReady();

        // the download task of task 77 posts its status (an org.json object) on the message board
        MessageBoard.getInstance().registerListener(77L, listener);
        new MessageUtil().sendToMessageBoard(77L, "downloadStatus", new JSONObject().put("percentage", 40));
        listener.stop();
        // Waits at most 50 × 100 ms, about 5 seconds, and stops early as soon as a message has
        // arrived.
        for (int i = 0; i < 50 && sent.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one message is expected, carrying the posted object as its JSON text.
        assertEquals(List.of("{\"percentage\":40}"), sent);
    }
}
