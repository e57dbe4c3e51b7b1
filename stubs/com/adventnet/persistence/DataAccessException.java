package com.adventnet.persistence;

import java.sql.SQLException;

/* Stand-in for the vendor persistence library's error of a failed read or write; carries the
 * database's error code when a SQL error caused it. */
public class DataAccessException extends Exception {
    private int errorCode;

    public DataAccessException() {
        super();
    }

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(Throwable cause) {
        this(cause == null ? null : cause.getMessage(), cause);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
        if (cause instanceof SQLException) {
            errorCode = ((SQLException) cause).getErrorCode();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
