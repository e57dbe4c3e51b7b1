package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * File and folder operations on the server's disk.
 */
public class FileOperationsUtil {
    private static final Logger LOGGER = Logger.getLogger(FileOperationsUtil.class.getName());
    private static FileOperationsUtil fileOperationsUtil = null;

    public static synchronized FileOperationsUtil getInstance() {
        if (fileOperationsUtil == null) {
            fileOperationsUtil = new FileOperationsUtil();
        }
        return fileOperationsUtil;
    }

    /** Deletes the file, or the folder with all it holds; true when nothing is left of it. */
    public boolean deleteFileOrFolder(File file) {
        try {
            FileUtils.forceDelete(file);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while deleting " + file, ex);
        }
        return !file.exists();
    }
}
