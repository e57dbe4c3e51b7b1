/*
 * Standalone-server chat implementation that overrides the four summary-server update methods as
 * no-ops that only log at FINE level, so callers can invoke them without first checking the server
 * role. getChatConnectionStatus keeps the interface default and still throws.
 */
package com.adventnet.sym.webclient.chat.standalone;

import com.adventnet.sym.webclient.chat.factory.ChatInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCChatImpl implements ChatInterface{
    private static Logger logger = Logger.getLogger("ChatGatewayLogger");
    
    /**
     * These overrides drop the throws clause, so code typed against DCChatImpl needs no exception
     * handling, while calls through ChatInterface must still handle Exception.
     */
    @Override
    public void updateChatSessionDataToSummaryServer(Map sessionDetails) {
        logger.log(Level.FINE, "Standalone Server - no need to update");
    }
    
    @Override
    public void updateChatMemberDataToSummaryServer(Map participantDetails) {
        logger.log(Level.FINE, "Standalone Server - no need to update");
    }
    
    @Override
    public void updateChatComputerSessionDataToSummaryServer(long lSessionId, long lResourceId, long lParticipantId, long lUserResId, Integer initiatedServer){
        logger.log(Level.FINE, "Standalone Server - no need to update");
    }
    
    @Override
    public void updateChatStatusDataToSummaryServer(HashMap chatStatusDetail) {
        logger.log(Level.FINE, "Standalone Server - no need to update");
    }
    
    
}
