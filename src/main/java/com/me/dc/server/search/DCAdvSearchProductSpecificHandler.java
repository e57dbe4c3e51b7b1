package com.me.dc.server.search;

import com.me.devicemanagement.framework.server.search.AdvSearchProductSpecificHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain stand-in: the advanced search engine and its index files are not part of this server, so
 * there is no main index to update; the request is logged.
 */
public class DCAdvSearchProductSpecificHandler implements AdvSearchProductSpecificHandler {

    private static final Logger LOGGER = Logger.getLogger("AdvSearchLogger");

    @Override
    public void updateMainIndexFile(Boolean isDC, String reason) {
        LOGGER.log(Level.INFO, "No search index here; main index update skipped (DC: {0}, {1})", new Object[]{isDC, reason});
    }
}
