package com.me.devicemanagement.framework.server.fileaccess;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Files of the server: read, write, copy, move, list and delete by path.
 */
public interface FileAccessAPI {
    boolean isFileExists(String filePath);

    boolean isFile(String filePath);

    boolean isDirectory(String filePath);

    long getFileSize(String filePath);

    long lastModified(String filePath);

    String getFileName(String filePath);

    String getParent(String filePath);

    String getCanonicalPath(String filePath) throws Exception;

    String getPathForServerHomeValidation() throws Exception;

    InputStream readFile(String filePath) throws Exception;

    InputStream getInputStream(String filePath) throws Exception;

    /** The file's text (UTF-8); a file that cannot be read fails with an unchecked exception. */
    String readFileIntoString(String filePath);

    byte[] readFileContentAsArray(String filePath) throws Exception;

    void writeFile(String filePath, byte[] data) throws Exception;

    void writeFile(String filePath, InputStream data) throws Exception;

    /** A stream that writes the file (made with its folders). */
    OutputStream writeFile(String filePath) throws Exception;

    boolean createNewFile(String filePath) throws Exception;

    boolean createDirectory(String directoryPath);

    boolean copyFile(String sourcePath, String destinationPath);

    HashMap copyFileWithResponse(String sourcePath, String destinationPath);

    boolean copyDirectory(String sourceDirectory, String destinationDirectory);

    boolean moveFile(String sourcePath, String destinationPath, CopyOption... options) throws Exception;

    boolean deleteFile(String filePath);

    boolean deleteDirectory(String directoryPath);

    boolean deleteFilesInDirectory(String directoryPath, boolean deleteSubDirectories);

    ArrayList getAllFilesList(String directoryPath, String fileNamePrefix, String fileExtension) throws Exception;
}
