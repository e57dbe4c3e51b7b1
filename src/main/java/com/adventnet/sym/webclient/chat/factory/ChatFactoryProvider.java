/*
 * Picks and caches one chat implementation for the whole process. On the first call it loads the
 * probe, summary or standalone variant by reflective class name, chosen by the server role, and
 * returns that same instance on later calls.
 */
package com.adventnet.sym.webclient.chat.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatFactoryProvider {
    private static Logger chatlog = Logger.getLogger("ChatClientLogger");
    private static ChatInterface chatInterface = null;
    
    public static ChatInterface getChatImpl() {
        try {
            if (chatInterface == null) {
                // Probe role is tested before summary role, so a server reporting both gets the
                // probe variant.
                if(SyMUtil.isProbeServer()){
                    chatInterface = (ChatInterface) (Class.forName("com.adventnet.sym.webclient.chat.summaryserver.probe.ProbeDCChatImpl")).newInstance();
                }
                else if (SyMUtil.isSummaryServer()) {
                    chatInterface = (ChatInterface) (Class.forName("com.adventnet.sym.webclient.chat.summaryserver.summary.SummaryDCChatImpl")).newInstance();
                } else {
                    chatInterface = (ChatInterface) (Class.forName("com.adventnet.sym.webclient.chat.standalone.DCChatImpl")).newInstance();
                }
            }
        } catch (ClassNotFoundException |  IllegalAccessException |  InstantiationException e) {
            // On a load failure the error is only logged and the field stays null, so the caller
            // receives null and the next call tries again.
            chatlog.log(Level.SEVERE, "Exception in getChatImpl", e);
        }
        
        return chatInterface;
    }
}
