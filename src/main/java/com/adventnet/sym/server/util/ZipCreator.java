package com.adventnet.sym.server.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a list of files under one root folder name.
 */
public class ZipCreator {
    private static Logger logger = Logger.getLogger(ZipCreator.class.getName());

    /**
     * Writes the files (paths) into the stream as a zip whose entries sit under rootFolder (none
     * when empty) and returns the zip bytes; replaceFloor turns '\' in entry names into '/'.
     */
    public byte[] createFolderZip(String rootFolder, ArrayList fileNameList, ByteArrayOutputStream outputStream, boolean replaceFloor) {
        try (ZipOutputStream zip = new ZipOutputStream(outputStream)) {
            for (Object fileName : fileNameList) {
                File file = new File(fileName.toString());
                if (!file.isFile()) {
                    logger.log(Level.WARNING, "Not zipped, no such file: {0}", file);
                    continue;
                }
                String entryName = (rootFolder == null || rootFolder.isEmpty()) ? file.getName() : rootFolder + "/" + file.getName();
                if (replaceFloor) {
                    entryName = entryName.replace('\\', '/');
                }
                zip.putNextEntry(new ZipEntry(entryName));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
            zip.finish();
            return outputStream.toByteArray();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating zip of " + rootFolder, ex);
            return null;
        }
    }

    /** Zips the files into folderNameInTemp.zip in the temp folder and returns its path. */
    public String createFolderZipInTemp(String folderNameInTemp, ArrayList fileNameList, boolean replaceFloor) {
        byte[] bytes = createFolderZip(folderNameInTemp, fileNameList, new ByteArrayOutputStream(), replaceFloor);
        if (bytes == null) {
            return null;
        }
        File zipFile = new File(System.getProperty("java.io.tmpdir"), folderNameInTemp + ".zip");
        try (FileOutputStream out = new FileOutputStream(zipFile)) {
            out.write(bytes);
            return zipFile.getAbsolutePath();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while writing " + zipFile, ex);
            return null;
        }
    }
}
