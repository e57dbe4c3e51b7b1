/*
 * Computes lowercase hex digests with MessageDigest. File checksums stream through
 * GetFileCheckSum, and the SHA-256 helpers call it with a fixed type. ValidateFileCheckSum
 * resolves a type name through ChecksumType.getType, then compares the result. The singleton keeps
 * no state of its own.
 */
package com.me.devicemanagement.framework.server.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checksums of files and texts (hex), and the check of a file against an expected checksum.
 */
public class ChecksumProvider {
    private static final Logger LOGGER = Logger.getLogger(ChecksumProvider.class.getName());
    private static ChecksumProvider checksumProvider = null;

    public enum ChecksumType {
        /**
         * value is the short name returned by getValue; algorithm is the name passed to
         * MessageDigest.getInstance.
         */
        MD5("MD5", "MD5"), SHA_1("SHA1", "SHA-1"), SHA_256("SHA256", "SHA-256"), SHA_512("SHA512", "SHA-512");

        private final String value;
        private final String algorithm;

        ChecksumType(String value, String algorithm) {
            this.value = value;
            this.algorithm = algorithm;
        }

        public String getValue() {
            return value;
        }

        /** The type of a name such as "SHA256", "SHA-256" or "md5"; SHA-256 when unknown. */
        public static ChecksumType getType(String name) {
            for (ChecksumType type : values()) {
                // Either form matches, so "SHA256", "sha-256" and "Sha-256" all select SHA_256; a
                // null name matches nothing.
                if (type.value.equalsIgnoreCase(name) || type.algorithm.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // A null or unknown name such as "SHA384" falls back to SHA-256 rather than failing.
            return SHA_256;
        }
    }

    public static synchronized ChecksumProvider getInstance() {
        if (checksumProvider == null) {
            checksumProvider = new ChecksumProvider();
        }
        return checksumProvider;
    }

    private static String toHex(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two characters, keeping leading zeros, so a SHA-256 digest
            // always becomes 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public String GetFileCheckSum(String filePath, ChecksumType type) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(type.algorithm);
        try (InputStream in = Files.newInputStream(Paths.get(filePath))) {
            // The file is read in 64 KB chunks, so large files are never held in memory whole.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        }
        return toHex(digest.digest());
    }

    public String GetSHA256CheckSum(String filePath) throws Exception {
        return GetFileCheckSum(filePath, ChecksumType.SHA_256);
    }

    /** With log, the checksum is also logged. */
    public String GetSHA256CheckSum(String filePath, boolean log) throws Exception {
        String checksum = GetSHA256CheckSum(filePath);
        if (log) {
            LOGGER.log(Level.INFO, "SHA256 checksum of {0}: {1}", new Object[]{filePath, checksum});
        }
        return checksum;
    }

    public String GetSHA256hashFromString(String text) throws Exception {
        // Hashes the UTF-8 bytes of the text; a null text throws NullPointerException.
        return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Whether the file's checksum of the type equals the expected one (case ignored). */
    public boolean ValidateFileCheckSum(String filePath, String expectedChecksum, String checksumType) {
        // A null expectation counts as a mismatch without reading the file.
        if (expectedChecksum == null) {
            return false;
        }
        try {
            String checksum = GetFileCheckSum(filePath, ChecksumType.getType(checksumType));
            // Trimming and the case-insensitive comparison accept uppercase or padded expected
            // values.
            boolean valid = checksum.equalsIgnoreCase(expectedChecksum.trim());
            if (!valid) {
                LOGGER.log(Level.WARNING, "Checksum mismatch for {0}: expected {1}, found {2}", new Object[]{filePath, expectedChecksum, checksum});
            }
            return valid;
        } catch (Exception ex) {
            // A missing or unreadable file is logged and reported as a mismatch rather than
            // thrown.
            LOGGER.log(Level.WARNING, "Exception while validating the checksum of " + filePath, ex);
            return false;
        }
    }
}
