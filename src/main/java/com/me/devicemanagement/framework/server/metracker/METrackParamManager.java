/*
 * Keeps named usage counters as string values in the METrackParams table, one row per PARAM_NAME,
 * through SyMUtil's persistence. Reads go through getMETrackParamValue. Writes go through
 * addOrUpdateMETrackParams, which inserts the row the first time and updates it after that.
 * Incrementing reads the value, adds to it and writes it back through that same write path. The
 * Properties overload of incrementMETrackParams instead passes the call by reflection to another
 * tracker class, and persistence failures are logged rather than thrown to the caller.
 */
package com.me.devicemanagement.framework.server.metracker;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Usage counters of the server's features (METrackParams), kept on this server.
 */
public class METrackParamManager {
    private static final Logger LOGGER = Logger.getLogger(METrackParamManager.class.getName());

    private static Criteria paramCriteria(String paramName) {
        return new Criteria(Column.getColumn("METrackParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL);
    }

    /** The counter as a property of its name; empty when not kept. */
    public static Properties getMETrackParams(String paramName) {
        Properties params = new Properties();
        String value = getMETrackParamValue(paramName);
        if (value != null) {
            params.setProperty(paramName, value);
        }
        return params;
    }

    /**
     * Returns null both when no row exists and when the read fails, so callers cannot tell the two
     * apart.
     */
    private static String getMETrackParamValue(String paramName) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("METrackParams", paramCriteria(paramName));
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("METrackParams").get("PARAM_VALUE");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading track parameter " + paramName, ex);
            return null;
        }
    }

    /**
     * Synchronized on the class, so this check-then-insert cannot race another writer of this
     * class in the same JVM and add a second row for one name.
     */
    public static synchronized void addOrUpdateMETrackParams(String paramName, String paramValue) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("METrackParams", paramCriteria(paramName));
            if (dobj.isEmpty()) {
                Row row = new Row("METrackParams");
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj = new WritableDataObject();
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            } else {
                Row row = dobj.getFirstRow("METrackParams");
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating track parameter " + paramName, ex);
        }
    }

    public static void incrementMETrackParams(String paramName) {
        incrementMETrackParams(paramName, 1);
    }

    /** Adds the count to the counter (a counter not yet kept, or not numeric, counts from 0). */
    public static synchronized void incrementMETrackParams(String paramName, int count) {
        // Stays 0 when the stored value does not parse, so a stored "abc" with count 2 is
        // overwritten with "2".
        long value = 0;
        try {
            DataObject dobj = SyMUtil.getPersistence().get("METrackParams", paramCriteria(paramName));
            String current = dobj.isEmpty() ? null : (String) dobj.getFirstRow("METrackParams").get("PARAM_VALUE");
            // The value is trimmed before parsing, so a stored " 7 " with count 3 becomes "10".
            value = current == null ? 0 : Long.parseLong(current.trim());
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.WARNING, "Track parameter {0} is not a count; counting from 0", paramName);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading track parameter " + paramName, ex);
            // Any other read failure writes nothing and leaves the stored value as it was.
            return;
        }
        // addOrUpdateMETrackParams takes the same class lock, which is reentrant, so holding it
        // across the read and the write keeps two increments from reading the same value.
        addOrUpdateMETrackParams(paramName, String.valueOf(value + count));
    }

    /**
     * Hands the API call's details (meTrackParamName, userAgent, integrationName ...) to the
     * static incrementMETrackParams(Properties) of the tracker named by meTrackClassName.
     */
    public static void incrementMETrackParams(Properties meTrackProps) {
        String className = meTrackProps.getProperty("meTrackClassName");
        try {
            // The tracker class must declare a static incrementMETrackParams(Properties), since it
            // is invoked with a null target; a missing meTrackClassName or method fails here and
            // is only logged.
            Class.forName(className).getMethod("incrementMETrackParams", Properties.class).invoke(null, meTrackProps);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while counting the call in tracker " + className, ex);
        }
    }

    /** The installation's id that its tracked usage is kept under. */
    public static String getMEDCTrackId() {
        return SyMUtil.getDIDValue();
    }
}
