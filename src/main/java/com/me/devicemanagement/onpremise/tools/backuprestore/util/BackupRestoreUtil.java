package com.me.devicemanagement.onpremise.tools.backuprestore.util;

import java.io.Closeable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the backup and restore tools.
 */
public class BackupRestoreUtil {

    /** Closes the stream if there is one; a failure to close is logged to the caller's logger. */
    public static void closeQuietly(Closeable closeable, Logger logger) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while closing the stream", ex);
        }
    }
}
