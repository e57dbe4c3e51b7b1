package com.me.devicemanagement.framework.server.factory;

import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The database handler the callers write their rows with: the server's Persistence.
 */
public class DBHandlerFactoryProvider {

    public static Persistence getDBHandler() {
        return SyMUtil.getPersistence();
    }
}
