package com.adventnet.db.persistence.metadata;

/* Stand-in for the vendor persistence library's error when a table's definition can't be read. */
public class MetaDataException extends Exception {
    public MetaDataException(String message) {
        super(message);
    }

    public MetaDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
