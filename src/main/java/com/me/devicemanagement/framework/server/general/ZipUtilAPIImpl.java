/*
 * Walks a folder tree and writes each regular file into one zip. Entries are named by their path
 * from the folder or from its parent, with forward slashes, and the result is true whenever
 * nothing throws.
 */
package com.me.devicemanagement.framework.server.general;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilAPIImpl implements ZipUtilAPI {

    @Override
    public boolean createZipFile(String folderPath, String zipFileName, boolean zipTheLastFolderInPath, List<String> filesList) throws Exception {
        Path folder = new File(folderPath).toPath();
        // With the flag, entries keep the folder's own name: zipping /data/logs gives logs/a.txt
        // instead of a.txt.
        Path base = zipTheLastFolderInPath ? folder.getParent() : folder;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFileName));
             Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Matches only the bare file name, so a listed name also picks up same-named files
                // in subfolders.
                if (filesList != null && !filesList.contains(file.getFileName().toString())) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(base.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return true;
    }
}
