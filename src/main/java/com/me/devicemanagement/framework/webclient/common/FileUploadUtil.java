package com.me.devicemanagement.framework.webclient.common;

import java.util.regex.Pattern;

/**
 * Checks names that requests and agents send before they become file names on the server.
 */
public class FileUploadUtil {
    private static final Pattern UNSAFE_CHARACTERS = Pattern.compile("[/\\\\:*?\"<>|\\p{Cntrl}]");

    /** True when the name could leave its folder or is no plain file name. */
    public static boolean hasVulnerabilityInFileName(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return true;
        }
        return fileName.contains("..") || UNSAFE_CHARACTERS.matcher(fileName).find();
    }

    /** As above, and true also when the extension is none of allowedExtensions ("bz2|xml|gz"). */
    public static boolean hasVulnerabilityInFileName(String fileName, String allowedExtensions) {
        if (hasVulnerabilityInFileName(fileName)) {
            return true;
        }
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1);
        return !Pattern.compile(allowedExtensions, Pattern.CASE_INSENSITIVE).matcher(extension).matches();
    }
}
