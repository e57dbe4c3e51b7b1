package com.me.dconpremise.server.reports.phantomjs;

/**
 * A chart could not be rendered as an image.
 */
public class PhantomException extends Exception {

    public PhantomException(String message, Throwable cause) {
        super(message, cause);
    }
}
