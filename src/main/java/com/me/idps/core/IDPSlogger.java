package com.me.idps.core;

import java.util.logging.Logger;

/**
 * The loggers of the directory (identity provider) module.
 */
public class IDPSlogger {
    public static final Logger ERR = Logger.getLogger("IdpsErrLogger");
}
