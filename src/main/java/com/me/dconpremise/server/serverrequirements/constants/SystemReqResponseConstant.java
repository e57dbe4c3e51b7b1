/*
 * Lists the keys of a system requirements response and maps a key string back to its constant
 * through a static map, which is filled once from values() when the class loads.
 */
package com.me.dconpremise.server.serverrequirements.constants;

import java.util.HashMap;
import java.util.Map;

public enum SystemReqResponseConstant {

    TITLE("title"),
    STATUS_CODE("statusCode"),
    STATUS_MESSAGE("statusMsg"),
    INFO("info");

    String key;
    private static final Map<String, SystemReqResponseConstant> VALUE_BY_MESSAGE = new HashMap<>();
    static {
        for (SystemReqResponseConstant e : SystemReqResponseConstant.values()) {
            VALUE_BY_MESSAGE.put(e.getKey(), e);
        }
    }

    SystemReqResponseConstant(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The lookup is exact and case-sensitive, and it returns null for an unknown key; for example
     * "statusMsg" gives STATUS_MESSAGE but "statusmsg" gives null.
     */
    public static SystemReqResponseConstant valueOfMessage(String message){
        return VALUE_BY_MESSAGE.get(message);
    }

}
