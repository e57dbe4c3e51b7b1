/*
 * Declares the chat operations that push session, member, computer-session and status data to a
 * summary server, plus a connection-status query; every default body throws a plain Exception, so
 * an implementation must override each operation it supports.
 */
package com.adventnet.sym.webclient.chat.factory;

import java.util.HashMap;
import java.util.Map;

public interface ChatInterface {
    default void updateChatSessionDataToSummaryServer(Map sessionDetails) throws Exception{
        throw new Exception("Invalid Implementation");
    };
    
    default void updateChatMemberDataToSummaryServer(Map participantDetails) throws Exception{
        throw new Exception("Invalid Implementation");
    };
    
    default void updateChatComputerSessionDataToSummaryServer(long lSessionId, long lResourceId, long lParticipantId, long lUserResId, Integer initiatedServer) throws Exception{
        throw new Exception("Invalid Implementation");
    };
    
    default void updateChatStatusDataToSummaryServer(HashMap chatStatusDetail) throws Exception{
        throw new Exception("Invalid Implementation");
    };
    
    /**
     * DCChatImpl does not override this, so on a standalone server this call throws.
     */
    default Map<String, Object> getChatConnectionStatus(String sessionID, Long userID) throws Exception {
        throw new Exception("Invalid Implementation");
    }
}
