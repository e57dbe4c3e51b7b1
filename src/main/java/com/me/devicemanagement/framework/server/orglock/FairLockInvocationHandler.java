package com.me.devicemanagement.framework.server.orglock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs work under a fair lock per key: callers with the same key run one at a time, in the order
 * they asked for the lock.
 */
public class FairLockInvocationHandler {
    private static final Logger LOGGER = Logger.getLogger(FairLockInvocationHandler.class.getName());
    private static final Map<Object, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    public static Object execute(Object lockKey, FairLockImpAPI fairLockImpAPI) throws Exception {
        ReentrantLock lock = LOCKS.computeIfAbsent(lockKey, key -> new ReentrantLock(true));
        long start = System.currentTimeMillis();
        lock.lock();
        try {
            LOGGER.log(Level.FINE, "Fair lock {0} acquired after {1} ms", new Object[]{lockKey, System.currentTimeMillis() - start});
            return fairLockImpAPI.execute(lockKey);
        } finally {
            lock.unlock();
        }
    }
}
