package com.me.devicemanagement.framework.server.orglock;

/**
 * Work that runs while the fair lock of its key is held; it gets the lock key.
 */
@FunctionalInterface
public interface FairLockImpAPI {
    Object execute(Object lockKey) throws Exception;
}
