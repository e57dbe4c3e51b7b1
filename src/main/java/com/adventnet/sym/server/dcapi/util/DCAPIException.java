package com.adventnet.sym.server.dcapi.util;

/**
 * Error of an old DC API request, with the API error code it answers with.
 */
public class DCAPIException extends Exception {

    private int errorCode;

    public DCAPIException(String message) {
        super(message);
    }

    public DCAPIException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
