package com.me.devicemanagement.onpremise.winaccess;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * The on-premise side of the native store: decrypts what it hands out.
 */
public class WinAccessProvider {
    private static WinAccessProvider winAccessProvider = null;

    public static synchronized WinAccessProvider getInstance() {
        if (winAccessProvider == null) {
            winAccessProvider = new WinAccessProvider();
        }
        return winAccessProvider;
    }

    /** Decrypts with the given key, or the server's key when key is null. */
    public String getDecryptedString(String encryptedString, String key, Integer encType) {
        return ApiFactoryProvider.getCryptoAPI().decrypt(encryptedString, key, encType);
    }
}
