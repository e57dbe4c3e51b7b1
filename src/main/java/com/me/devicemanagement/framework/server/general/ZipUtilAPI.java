package com.me.devicemanagement.framework.server.general;

import java.util.List;

/**
 * Zips the files of a folder.
 */
public interface ZipUtilAPI {
    /**
     * Zips the files of folderPath (only those named in filesList, all when it is null) into
     * zipFileName; with zipTheLastFolderInPath the entries start with the folder's own name.
     */
    boolean createZipFile(String folderPath, String zipFileName, boolean zipTheLastFolderInPath, List<String> filesList) throws Exception;
}
