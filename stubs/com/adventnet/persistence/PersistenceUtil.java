package com.adventnet.persistence;

import java.security.SecureRandom;

/* Stand-in for the vendor persistence library's helpers: random passwords, and the provider of
 * database passwords (the settings here hold them as plain text, so it hands them back as given). */
public class PersistenceUtil {
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateRandomPassword() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            password.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return password.toString();
    }

    public static DBPasswordProvider getDBPasswordProvider() {
        return new DBPasswordProvider();
    }

    /** gives the password that the database settings hold */
    public static class DBPasswordProvider {
        public String getPassword(String storedPassword) {
            return storedPassword;
        }
    }
}
