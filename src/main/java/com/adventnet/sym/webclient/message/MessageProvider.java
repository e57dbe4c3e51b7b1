package com.adventnet.sym.webclient.message;

/**
 * The web client's MessageProvider: the framework's console messages (shown or hidden per
 * customer, and the maps they are rendered from).
 */
public class MessageProvider extends com.me.devicemanagement.framework.webclient.message.MessageProvider {
    private static MessageProvider messageProvider = null;

    public static synchronized MessageProvider getInstance() {
        if (messageProvider == null) {
            messageProvider = new MessageProvider();
        }
        return messageProvider;
    }
}
