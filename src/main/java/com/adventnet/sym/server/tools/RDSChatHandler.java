package com.adventnet.sym.server.tools;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chats that computers' users open with technicians during remote control: the chats waiting for
 * a technician to start them ("To_be_Start", chat id to its details) and the chats that each
 * technician's session has started ("Running", technician session to the user id).
 */
public class RDSChatHandler {
    private static Logger logger = Logger.getLogger("RDSLogger");
    private static RDSChatHandler rdsChatHandler = null;
    private final HashMap<String, Map<String, Object>> toBeStart = new HashMap<String, Map<String, Object>>();
    private final HashMap<String, Long> running = new HashMap<String, Long>();

    public static synchronized RDSChatHandler getInstance() {
        if (rdsChatHandler == null) {
            rdsChatHandler = new RDSChatHandler();
        }
        return rdsChatHandler;
    }

    public synchronized HashMap getRDSChatStatusForThread() {
        HashMap chatFullHash = new HashMap();
        chatFullHash.put("To_be_Start", new HashMap(toBeStart));
        chatFullHash.put("Running", new HashMap(running));
        return chatFullHash;
    }

    /** The waiting chats as JSON for the technician, who starts them now in his session. */
    public synchronized JSONArray getJSONForToBeStartHash(HashMap toBeStartHash, String userName, String techSessionId) throws Exception {
        JSONArray chats = new JSONArray();
        for (Iterator it = toBeStartHash.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            JSONObject chat = new JSONObject((Map) entry.getValue());
            chat.put("chatID", entry.getKey());
            chat.put("technician", userName);
            chats.put(chat);
            toBeStart.remove(String.valueOf(entry.getKey()));
        }
        if (chats.length() > 0 && techSessionId != null) {
            running.put(techSessionId, DMUserHandler.getUserID(userName));
        }
        logger.fine("Chats started by " + userName + ": " + chats.length());
        return chats;
    }

    public synchronized boolean isTechAlreadyInitRDSChat(Long userId, String techSessionId) {
        return techSessionId != null && userId != null && userId.equals(running.get(techSessionId));
    }
}
