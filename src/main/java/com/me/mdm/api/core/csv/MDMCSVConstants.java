package com.me.mdm.api.core.csv;

/**
 * Constants of the MDM CSV import APIs.
 */
public class MDMCSVConstants {

    /** The state of an import as CSVImportStatusHandler keeps it; getOrdinal() is the API's status_id. */
    public enum CSVStatus {
        NO_HISTORY, IN_PROGRESS, COMPLETED, FAILED;

        public int getOrdinal() {
            return ordinal();
        }
    }
}
