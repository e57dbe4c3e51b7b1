package com.me.devicemanagement.framework.server.websockets;

import java.util.HashMap;
import java.util.Map;

/**
 * A websocket client as its manager sees it: the client type it connected for, its id, its socket
 * and the parameters of the request that opened it.
 */
public class ClientDetails {

    public final String clientType;
    public final Long clientId;
    public final AsyncSocket clientSocket;
    public final Map<String, String> requestParameters;

    public ClientDetails(String clientType, Long clientId, AsyncSocket clientSocket, Map<String, String> requestParameters) {
        this.clientType = clientType;
        this.clientId = clientId;
        this.clientSocket = clientSocket;
        this.requestParameters = requestParameters == null ? new HashMap<>() : requestParameters;
    }
}
