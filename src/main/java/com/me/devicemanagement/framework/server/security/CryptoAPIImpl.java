/*
 * Encryption always uses the key from getServerKey, while decryption uses either that key (when
 * the key is null) or the SHA-256 digest of a given key. Text encrypted here therefore decrypts
 * only through the null-key path. The key is read or generated on first use and then cached in a
 * static field. Both directions return null for null input, and they log and return null on any
 * failure.
 */
package com.me.devicemanagement.framework.server.security;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with the server's own key, made once at random and kept in the installation folder
 * (conf/server.key); the text is Base64 of the random IV followed by the cipher text.
 */
public class CryptoAPIImpl implements CryptoAPI {
    private static final Logger LOGGER = Logger.getLogger(CryptoAPIImpl.class.getName());
    /**
     * Every cipher text starts with this many IV bytes, and decrypt splits the decoded data at
     * this offset, so changing it makes stored values unreadable.
     */
    private static final int IV_LENGTH = 12;
    private static byte[] serverKey = null;

    /**
     * Synchronized so that concurrent first calls cannot each generate and write a different key.
     */
    private static synchronized byte[] getServerKey() throws Exception {
        if (serverKey == null) {
            File keyFile = new File(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "server.key");
            if (keyFile.isFile()) {
                // The trim lets the file carry surrounding whitespace such as a trailing newline.
                serverKey = Base64.getDecoder().decode(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII).trim());
            } else {
                // 32 random bytes make an AES-256 key; writing it as Base64 lets the read branch
                // above decode it.
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                keyFile.getParentFile().mkdirs();
                Files.write(keyFile.toPath(), Base64.getEncoder().encode(key));
                serverKey = key;
            }
        }
        return serverKey;
    }

    private static byte[] getKey(String key) throws Exception {
        // SHA-256 turns a passphrase of any length into exactly 32 bytes, a valid AES-256 key.
        return key == null ? getServerKey() : MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String encrypt(String plainText, Integer encType) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getServerKey(), "AES"), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Layout is the 12 IV bytes, then the cipher text with the 16-byte GCM tag appended;
            // for example, 5 plaintext bytes give 12+5+16=33 bytes, which is 44 Base64 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while encrypting", ex);
            return null;
        }
    }

    @Override
    public String decrypt(String cipherText, Integer encType) {
        return decrypt(cipherText, null, encType);
    }

    @Override
    public String decrypt(String cipherText, String key, Integer encType) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(cipherText);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read back from the first IV_LENGTH bytes of the decoded data.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(key), "AES"), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // A wrong key or altered text fails the GCM tag check here and lands in the catch,
            // which returns null.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while decrypting", ex);
            return null;
        }
    }
}
