package com.zoho.security.validator.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * Stand-in for the platform security library's safe zip extraction (com.zoho.security.validator.zip):
 * extracts an archive into a folder, refusing entries that leave the folder and holding the archive
 * to the rule's depth, file count, size and extension limits.
 */
public class ZSecZipSanitizer {

    public static void extractToFolder(ZipSanitizerRule rule, File zipFile, File destination, boolean overwrite) throws IOException {
        String destinationPath = destination.getCanonicalPath() + File.separator;
        boolean failOnBreach = "error".equalsIgnoreCase(rule.getAction());
        int files = 0;
        long total = 0;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile.toPath()))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName().replace('\\', '/');
                File target = new File(destination, name);
                if (!target.getCanonicalPath().startsWith(destinationPath)) {
                    throw new IOException("Zip entry outside the destination: " + name);
                }
                int level = name.replaceAll("/+$", "").split("/").length - 1;
                String breach = null;
                if (rule.getMax_level() >= 0 && level > rule.getMax_level()) {
                    breach = "folder depth";
                } else if (!entry.isDirectory() && !rule.allows(name)) {
                    breach = "extension";
                } else if (!entry.isDirectory() && rule.getMax_files_count() >= 0 && files + 1 > rule.getMax_files_count()) {
                    breach = "file count";
                }
                if (breach != null) {
                    if (failOnBreach) {
                        throw new IOException("Zip " + zipFile + " breaks rule " + rule.getName() + " (" + breach + "): " + name);
                    }
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                files++;
                if (target.exists() && !overwrite) {
                    continue;
                }
                target.getParentFile().mkdirs();
                long written = copy(zip, target);
                total += written;
                if (rule.fileTooLarge(written) || (rule.getMaxSize() >= 0 && total > rule.getMaxSize())) {
                    target.delete();
                    throw new IOException("Zip " + zipFile + " breaks rule " + rule.getName() + " (size): " + name);
                }
            }
        }
    }

    private static long copy(InputStream in, File target) throws IOException {
        long count = 0;
        byte[] buffer = new byte[8192];
        try (OutputStream out = Files.newOutputStream(target.toPath())) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                count += read;
            }
        }
        return count;
    }
}
