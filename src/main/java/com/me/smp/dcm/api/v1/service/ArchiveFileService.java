package com.me.smp.dcm.api.v1.service;

import java.io.File;

/**
 * The device control add-on's audit archive folder.
 */
public class ArchiveFileService {

    private static ArchiveFileService instance = null;

    public static synchronized ArchiveFileService getInstance() {
        if (instance == null) {
            instance = new ArchiveFileService();
        }
        return instance;
    }

    /** The archive folder exists and the server can write into it. */
    public boolean isArchiveLocationReachable(String archiveLocation) {
        File folder = new File(archiveLocation);
        return folder.isDirectory() && folder.canWrite();
    }
}
