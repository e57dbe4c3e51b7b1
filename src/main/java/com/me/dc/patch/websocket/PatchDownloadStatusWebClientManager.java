/*
 * Serves one websocket client that follows patch download status. When the socket is ready, it
 * reads the "listener" request parameter and looks up "PDS_WS_LISTENER" plus that value in the
 * shared WebSocketListenerHolder map. It then hands this client's socket to that listener's start
 * method. Text and binary messages arriving from the listener are forwarded to the client, and
 * send failures are logged rather than thrown. A listener must already be in the holder's map when
 * the client connects; otherwise only a warning is logged and nothing is attached.
 */
package com.me.dc.patch.websocket;

import com.adventnet.sym.server.patch.listener.WebSocketListener;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchDownloadStatusWebClientManager extends AsyncClientManager {
    private String uniqueId;
    protected AsyncSocket clientSocket;
    private Long clientId;
    protected Logger logger = Logger.getLogger("PatchDownloadStatusWSLogger");

    public PatchDownloadStatusWebClientManager(ClientDetails clientObj) {
        super(clientObj);
        // Client type and id joined by a colon; this is the prefix of every log line, so one
        // connection's entries can be traced.
        this.uniqueId = getClientType() + ":" + getClientId();
        this.clientSocket = (AsyncSocket) getClientSocket();
        this.clientId = getClientId();
        logger.log(Level.INFO,"#######################################################################");
        logger.log(Level.INFO, "PatchDownloadStatusWSManager : Client connection received : Unique ID - " + uniqueId);
    }
    //Text message from listener
    @Override
    public void onTextMessage(String message) {
        // A failed send is logged and swallowed, so the exception never reaches whoever delivered
        // the message.
        try {
            //Send data to Client
            clientSocket.sendString(message, true);
        } catch (Exception e) {
            logger.log(Level.SEVERE, uniqueId + " - Exception at onTextMessage", e);
        }
    }
    //Binary data from listener
    @Override
    public void onBinaryMessage(byte[] bytes) {
        logger.log(Level.INFO, uniqueId + " - Binary data received : " + bytes);
        try {
            //Send data to Client
            clientSocket.sendBytes(bytes, true);
        } catch (Exception e) {
            logger.log(Level.SEVERE, uniqueId + " - Exception at onBinaryMessage", e);
        }
    }
    //Initially onSocketReady get triggered
    @Override
    public void onSocketReady() {
        try {

            // The key is the prefix concatenated with the parameter with no separator; for
            // example, listener "Agent" looks up "PDS_WS_LISTENERAgent".
            if (isValidInitParams()) {
                logger.log(Level.INFO, uniqueId + " - onSocketReady");
                //Extract parameters from request string

                String downloadStatusListener = getRequestParameter("listener");

                //Attach the listener named in the request parameters
                listenToDownloadStatus(downloadStatusListener);
            } else {
                //Log if parameters are invalid
                logger.log(Level.WARNING, uniqueId + " - Missing mandatory parameters");
            }

        } catch (Exception ex) {
            // This also catches a failure inside the listener's start, which is logged here and
            // leaves the socket open with nothing attached.
            logger.log(Level.SEVERE, uniqueId + " - Exception at onSocketReady", ex);
        }
    }



    @Override
    public void onSocketClose(String closeReason) {
        logger.log(Level.INFO, uniqueId + " - OnSocketClose with CloseReason : " + closeReason);

    }

    @Override
    public void onSocketError(Throwable throwable) {
        // Only the throwable's message is logged, at INFO, without its stack trace.
        logger.log(Level.INFO, uniqueId + " - OnSocketError with Messagge : " + throwable.getMessage());

    }
    //Checking for mandatory fields are present in the request string
    private boolean isValidInitParams() {

        String listener = getRequestParameter("listener");
        // The null check comes first because "PDS_WS_LISTENER" + null would build the string key
        // "PDS_WS_LISTENERnull" instead of failing.
        if(listener != null && WebSocketListenerHolder.getInstance().listenerMap.get("PDS_WS_LISTENER" +listener) !=null) {
            return true;
        }

        return false;
    }

    private void listenToDownloadStatus(String  downloadStatusListener) {

        //Getting the registered webSocketListener from map by the requested name

            WebSocketListener webSocketListener = WebSocketListenerHolder.getInstance().listenerMap.get("PDS_WS_LISTENER" +downloadStatusListener);
            // This relies on isValidInitParams having found the key. The map is read again here,
            // so a listener that is missing at this point causes a NullPointerException, which
            // onSocketReady catches and logs.
            webSocketListener.start(clientSocket);
        }

    }
