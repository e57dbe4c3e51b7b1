package com.adventnet.sym.server.util;

/**
 * Remote access data (screen recording storage, live viewers); the implementation is
 * registered under DC_REMOTE_ACCESS_API_CLASS.
 */
public interface DCRemoteAccessAPI {
    Long getStorageUsed();

    Long getTotalStorageSpace();

    boolean isViewerAliveForResID(Long resourceID, String loginUserName);
}
