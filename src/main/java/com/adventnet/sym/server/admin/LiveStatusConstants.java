package com.adventnet.sym.server.admin;

/**
 * Live status values of a managed computer (table ResourceLiveStatus, column STATUS).
 */
public class LiveStatusConstants {

    /** No live status has been reported for the computer yet. */
    public static final int resourceUnknown = 3;
}
