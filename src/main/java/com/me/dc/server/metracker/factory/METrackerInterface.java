package com.me.dc.server.metracker.factory;

import java.util.Properties;

/**
 * Adds this server's own details (its role) to the installation details being tracked.
 */
public interface METrackerInterface {
    Properties addServerDetails(Properties installationDetails);
}
