package com.me.mdm.server.config.task;

import java.util.logging.Logger;

/**
 * A source of profiles to distribute again to devices: when it can execute (its switch is on),
 * getInstance() gives the ProfileRedistributionHandler that sends them.
 */
public interface DistributedProfileReDistributionListener {

    Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");

    ProfileRedistributionHandler getInstance();

    boolean canExecute();
}
