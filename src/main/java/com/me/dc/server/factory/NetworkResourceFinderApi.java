package com.me.dc.server.factory;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.List;

/**
 * Browsing the Windows network: its name spaces (domains and workgroups), their computers, and the
 * discovery task that records the name spaces.
 */
public interface NetworkResourceFinderApi {

    List getComputers(String nameSpace) throws SyMException, DataAccessException;

    List getNameSpaces() throws SyMException;

    void executeTaskNow(Hashtable attributes) throws SyMException;

    boolean isUpdateInProgress(Integer resourceType);
}
