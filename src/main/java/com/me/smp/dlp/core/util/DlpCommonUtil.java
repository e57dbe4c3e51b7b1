/*
 * safelyClosingConnection closes JDBC resources kept in a map keyed by class name, e.g. a
 * Connection under "java.sql.Connection", and logs close errors under sourceMethod instead of
 * throwing them.
 */
package com.me.smp.dlp.core.util;

import com.adventnet.ds.query.DataSet;

import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the data leak prevention add-on.
 */
public class DlpCommonUtil {

    private static final Logger LOGGER = Logger.getLogger("MEDlpLogger");
    private static DlpCommonUtil instance = null;

    public static synchronized DlpCommonUtil getInstance() {
        if (instance == null) {
            instance = new DlpCommonUtil();
        }
        return instance;
    }

    /** Closes the DataSet and the Connection kept under their class names. */
    public void safelyClosingConnection(Map<String, Object> resources, String sourceMethod) {
        try {
            // The DataSet is closed before the Connection; a missing key gives null and is
            // skipped.
            DataSet dataSet = (DataSet) resources.get(DataSet.class.getName());
            if (dataSet != null) {
                dataSet.close();
            }
            Connection connection = (Connection) resources.get(Connection.class.getName());
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ex) {
            // Logged with the caller's name so the failing method can be found; nothing is
            // rethrown, so callers carry on after a failed close.
            LOGGER.log(Level.WARNING, sourceMethod + ": exception while closing the connection", ex);
        }
    }
}
