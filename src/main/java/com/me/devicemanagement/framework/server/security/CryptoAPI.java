package com.me.devicemanagement.framework.server.security;

/**
 * Encrypts secrets the server keeps (passwords, keys, certificates) and decrypts them again;
 * encType names the kind of secret.
 */
public interface CryptoAPI {
    String encrypt(String plainText, Integer encType);

    String decrypt(String cipherText, Integer encType);

    /** Decrypts with the given key, or the server's key when key is null. */
    String decrypt(String cipherText, String key, Integer encType);
}
