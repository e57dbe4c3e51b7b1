/*
 * Implements NetworkResourceFinderApi by delegation. Computer and namespace lookups go to the
 * NetworkResourceFinder singleton, while discovery scheduling and the progress check go to
 * NWDiscoveryTaskExecutor's static methods, so the cache-flag rules there apply unchanged.
 */
package com.adventnet.sym.server.discovery;

import com.adventnet.persistence.DataAccessException;
import com.me.dc.server.factory.NetworkResourceFinderApi;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.List;

public class NetworkResourceFinderApiImpl
		implements NetworkResourceFinderApi {
	@Override
	public List getComputers(String nameSpace)
			throws SyMException, DataAccessException {
		return NetworkResourceFinder.getInstance().getComputers(nameSpace);
	}

	@Override
	public List getNameSpaces()
			throws SyMException {
		return NetworkResourceFinder.getInstance().getNameSpaces();
	}

	@Override
	public void executeTaskNow(Hashtable attributes)
			throws SyMException {
		NWDiscoveryTaskExecutor.executeTaskNow(attributes);
	}

	/**
	 * Returns false for a type whose task is queued but not yet running.
	 */
	@Override
	public boolean isUpdateInProgress(Integer resourceType) {
		return NWDiscoveryTaskExecutor.isUpdateInProgress(resourceType);
	}
}
