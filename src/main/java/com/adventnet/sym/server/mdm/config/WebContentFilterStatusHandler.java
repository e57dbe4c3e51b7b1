package com.adventnet.sym.server.mdm.config;

import com.me.devicemanagement.framework.server.csv.CSVImportStatusHandler;

/**
 * The state of the CSV imports of web content filter URLs (operation WebContentFilter).
 */
public class WebContentFilterStatusHandler extends CSVImportStatusHandler {

    private static WebContentFilterStatusHandler webContentFilterStatusHandler;

    public static WebContentFilterStatusHandler getInstance() {
        if (webContentFilterStatusHandler == null) {
            webContentFilterStatusHandler = new WebContentFilterStatusHandler();
        }
        return webContentFilterStatusHandler;
    }
}
