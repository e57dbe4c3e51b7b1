/*
 * Gives add-on services the four lifecycle steps of AbstractServiceImpl. Each step here only logs
 * the concrete class name at INFO, and a subclass that needs real work in a step overrides it.
 */
package com.me.devicemanagement.framework.addons.service;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of a product's add-on service: the start creates, starts and stops it like any service.
 */
public abstract class AddOnService extends AbstractServiceImpl {

    /**
     * Named after this base class, so all subclasses log to one logger, and getClass() in the
     * messages tells the services apart.
     */
    private static final Logger LOGGER = Logger.getLogger(AddOnService.class.getName());

    @Override
    public void synchronousCreate(DataObject serviceDO) throws Exception {
        LOGGER.log(Level.INFO, "Creating the add-on service {0}", getClass().getName());
    }

    @Override
    public void synchronousStart() throws Exception {
        LOGGER.log(Level.INFO, "Starting the add-on service {0}", getClass().getName());
    }

    @Override
    public void synchronousStop() throws Exception {
        LOGGER.log(Level.INFO, "Stopping the add-on service {0}", getClass().getName());
    }

    @Override
    public void synchronousDestroy() throws Exception {
        LOGGER.log(Level.INFO, "Destroying the add-on service {0}", getClass().getName());
    }
}
