package com.me.devicemanagement.framework.server.websockets;

/**
 * Handles one websocket client: told when its socket is ready, of each message and of the close
 * or error; a module's manager extends it.
 */
public abstract class AsyncClientManager {

    private final ClientDetails clientDetails;

    public AsyncClientManager(ClientDetails clientDetails) {
        this.clientDetails = clientDetails;
    }

    public String getClientType() {
        return clientDetails.clientType;
    }

    public Long getClientId() {
        return clientDetails.clientId;
    }

    public Object getClientSocket() {
        return clientDetails.clientSocket;
    }

    /** The request parameter of that name, null when the request had none. */
    public String getRequestParameter(String name) {
        return clientDetails.requestParameters.get(name);
    }

    public abstract void onTextMessage(String message);

    public abstract void onBinaryMessage(byte[] bytes);

    public abstract void onSocketReady();

    public abstract void onSocketClose(String closeReason);

    public abstract void onSocketError(Throwable throwable);
}
