package com.me.devicemanagement.framework.server.util;

/**
 * Escapes input for the place it goes: HTML text, or a literal in SQL text.
 */
public class DMIAMEncoder {

    public static String encodeHTML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder encoded = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': encoded.append("&lt;"); break;
                case '>': encoded.append("&gt;"); break;
                case '&': encoded.append("&amp;"); break;
                case '"': encoded.append("&quot;"); break;
                case '\'': encoded.append("&#x27;"); break;
                case '/': encoded.append("&#x2F;"); break;
                default: encoded.append(c);
            }
        }
        return encoded.toString();
    }

    /** A literal for SQL text outside LIKE patterns: quotes and backslashes doubled. */
    public static String encodeSQLForNonPatternContext(String text) {
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "''");
    }

    /** A literal for a LIKE pattern: also the wildcards escaped. */
    public static String encodeSQL(String text) {
        return text == null ? null : encodeSQLForNonPatternContext(text).replace("%", "\\%").replace("_", "\\_");
    }
}
