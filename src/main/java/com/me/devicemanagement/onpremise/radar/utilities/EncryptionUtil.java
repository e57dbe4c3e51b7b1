/*
 * Encrypts and decrypts strings with AES-GCM under a string key. encrypt puts a fresh random nonce
 * in front of the cipher text (which ends in the tag) and Base64-encodes the whole. decrypt splits
 * them apart again using the fixed nonce length. A key of 16, 24 or 32 UTF-8 bytes selects
 * AES-128, -192 or -256; any other length makes Cipher.init throw.
 */
package com.me.devicemanagement.onpremise.radar.utilities;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the JMX password with the stored key (AES-GCM; the key's UTF-8 bytes,
 * 16 for AES-128). The text is Base64 of a fresh 12-byte nonce followed by the cipher text.
 */
public class EncryptionUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String plainText, String key) throws Exception {
        byte[] nonce = new byte[NONCE_LENGTH];
        // A new nonce on every call means the same text encrypted twice gives different output.
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Layout is 12 nonce bytes, then the cipher text with its 16-byte tag. For example, a
        // 5-byte text gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + cipherText.length).put(nonce).put(cipherText).array());
    }

    public static String decrypt(String encryptedText, String key) throws Exception {
        byte[] data = Base64.getDecoder().decode(encryptedText);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The nonce is read from the first 12 bytes. With a wrong key or altered data, doFinal
        // throws instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
        return new String(cipher.doFinal(Arrays.copyOfRange(data, NONCE_LENGTH, data.length)), StandardCharsets.UTF_8);
    }
}
