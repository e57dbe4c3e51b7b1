package com.me.devicemanagement.onpremise.winaccess;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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

    /**
     * Decrypts a file that the agent encrypted with the server's key (the text that the server's
     * encryption gives for the file's bytes read as ISO-8859-1) into the decrypted file.
     */
    public void decryptFileAES(String encryptedFilePath, String decryptedFilePath) throws Exception {
        String encrypted = new String(Files.readAllBytes(Paths.get(encryptedFilePath)), StandardCharsets.US_ASCII).trim();
        String decrypted = ApiFactoryProvider.getCryptoAPI().decrypt(encrypted, null, null);
        if (decrypted == null) {
            throw new Exception("Cannot decrypt " + encryptedFilePath);
        }
        Files.write(Paths.get(decryptedFilePath), decrypted.getBytes(StandardCharsets.ISO_8859_1));
    }
}
