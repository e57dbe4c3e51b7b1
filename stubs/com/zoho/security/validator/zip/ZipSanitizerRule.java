package com.zoho.security.validator.zip;

import java.util.List;

/*
 * Stand-in for the platform security library's zip extraction rule (com.zoho.security.validator.zip):
 * the limits that ZSecZipSanitizer holds an archive to. A negative size means no size limit; a null
 * extension list allows every extension. Action "error" fails the extraction on a breach, any other
 * action skips the offending entry.
 */
public class ZipSanitizerRule {

    private final String name;
    private final String action;
    private final long maxSize;
    private final int max_level;
    private final int max_files_count;
    private final List<String> allowedExtensions;
    private final List<String> blockedExtensions;
    private final Long maxFileSize;
    private final List<String> blockedFileNames;

    public ZipSanitizerRule() {
        this("default", "error", -1L, 10, 1000, null, null, null, null);
    }

    public ZipSanitizerRule(String name, String action, long maxSize, int max_level, int max_files_count,
                            List<String> allowedExtensions, List<String> blockedExtensions, Long maxFileSize,
                            List<String> blockedFileNames) {
        this.name = name;
        this.action = action;
        this.maxSize = maxSize;
        this.max_level = max_level;
        this.max_files_count = max_files_count;
        this.allowedExtensions = allowedExtensions;
        this.blockedExtensions = blockedExtensions;
        this.maxFileSize = maxFileSize;
        this.blockedFileNames = blockedFileNames;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public int getMax_level() {
        return max_level;
    }

    public int getMax_files_count() {
        return max_files_count;
    }

    long getMaxSize() {
        return maxSize;
    }

    /** Whether an entry with this name may be extracted. */
    boolean allows(String entryName) {
        String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        if (blockedFileNames != null && blockedFileNames.contains(fileName)) {
            return false;
        }
        if (blockedExtensions != null && blockedExtensions.contains(extension)) {
            return false;
        }
        return allowedExtensions == null || allowedExtensions.contains(extension);
    }

    boolean fileTooLarge(long size) {
        return maxFileSize != null && maxFileSize >= 0 && size > maxFileSize;
    }
}
