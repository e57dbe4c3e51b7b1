package com.me.devicemanagement.framework.server.service;

import com.adventnet.persistence.DataObject;

/**
 * A service of the server: the start creates it (synchronousCreate), starts it (synchronousStart,
 * then asynchronousStart) and stops it on shutdown (synchronousStop, synchronousDestroy).
 */
public abstract class AbstractServiceImpl {

    public abstract void synchronousCreate(DataObject serviceDO) throws Exception;

    public abstract void synchronousStart() throws Exception;

    public abstract void asynchronousStart() throws Exception;

    public abstract void synchronousStop() throws Exception;

    public abstract void synchronousDestroy() throws Exception;
}
