/*
 * Reads and writes on/off flags in MDMFeatureParams, keyed by feature name. isFeatureEnabled
 * treats a missing row, a value other than true and any read error alike as disabled.
 * updateMDMFeatureParameter inserts the row on the first write and updates it afterwards, logging
 * rather than throwing on failure.
 */
package com.me.mdm.server.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MDM feature parameters (table MDMFeatureParams): a feature is enabled when its row holds
 * true; a feature without a row is disabled.
 */
public class MDMFeatureParamsHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static MDMFeatureParamsHandler mdmFeatureParamsHandler;

    public static MDMFeatureParamsHandler getInstance() {
        if (mdmFeatureParamsHandler == null) {
            mdmFeatureParamsHandler = new MDMFeatureParamsHandler();
        }
        return mdmFeatureParamsHandler;
    }

    public boolean isFeatureEnabled(String featureName) {
        try {
            Row row = DataAccess.get("MDMFeatureParams", featureName).getRow("MDMFeatureParams");
            // Boolean.TRUE.equals returns false for a null or non-Boolean FEATURE_ENABLED instead
            // of throwing.
            return row != null && Boolean.TRUE.equals(row.get("FEATURE_ENABLED"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the MDM feature parameter " + featureName, ex);
            return false;
        }
    }

    /**
     * Static, unlike isFeatureEnabled, so callers write without getInstance.
     */
    public static void updateMDMFeatureParameter(String featureName, boolean enabled) {
        try {
            DataObject dataObject = DataAccess.get("MDMFeatureParams", featureName);
            Row row = dataObject.getRow("MDMFeatureParams");
            // No row yet: the fetched data object holds nothing to update, so the new row is added
            // through a data object of its own.
            if (row == null) {
                row = new Row("MDMFeatureParams");
                row.set("FEATURE_NAME", featureName);
                row.set("FEATURE_ENABLED", enabled);
                dataObject = new WritableDataObject();
                dataObject.addRow(row);
                DataAccess.add(dataObject);
            } else {
                // Existing row: only FEATURE_ENABLED changes, and updateRow marks the row so that
                // DataAccess.update writes it back.
                row.set("FEATURE_ENABLED", enabled);
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating the MDM feature parameter " + featureName, ex);
        }
    }
}
