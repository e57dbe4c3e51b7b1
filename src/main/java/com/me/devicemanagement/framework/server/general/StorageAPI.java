package com.me.devicemanagement.framework.server.general;

/**
 * Room for the files the server keeps (ApiFactoryProvider.getStorageAPI()).
 */
public interface StorageAPI {
    boolean isSpaceAvailable(long size, String module);

    long storageUsed();
}
