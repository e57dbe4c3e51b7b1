/*
 * Answers storage questions for the disk that holds the installation folder: the free-space check
 * compares against the usable bytes, and used space is total minus usable. Both are read on each
 * call.
 */
package com.me.devicemanagement.framework.server.general;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Storage of the server home's disk.
 */
public class StorageAPIImpl implements StorageAPI {
    private static final Logger LOGGER = Logger.getLogger(StorageAPIImpl.class.getName());

    @Override
    public boolean isSpaceAvailable(long size, String module) {
        long usable = new File(SyMUtil.getInstallationDir()).getUsableSpace();
        LOGGER.log(Level.FINE, "{0} needs {1} bytes, {2} bytes free", new Object[]{module, size, usable});
        // Strictly less, so a request equal to the free space is refused: size 500 with 500 usable
        // returns false.
        return size < usable;
    }

    @Override
    public long storageUsed() {
        File home = new File(SyMUtil.getInstallationDir());
        return home.getTotalSpace() - home.getUsableSpace();
    }
}
