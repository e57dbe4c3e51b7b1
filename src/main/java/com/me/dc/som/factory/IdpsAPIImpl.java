/*
 * Passes directory-sync work on to two helpers. Each batch of fetched records goes to a new
 * DirectoryDataReceiver, while setting and clearing the internal sync token for an external
 * reference go to the shared DirectorySequenceAsynchImpl instance. No state is kept here.
 */
package com.me.dc.som.factory;

import com.me.dc.server.factory.IdpsAPI;
import com.me.idps.core.sync.asynch.DirectoryDataReceiver;
import com.me.idps.core.sync.asynch.DirectorySequenceAsynchImpl;

import java.util.ArrayList;
import java.util.Properties;

public class IdpsAPIImpl implements IdpsAPI {

    @Override
    public void proccessFetchedADData(final ArrayList<Properties> directoryData,
            final String domainName, final Long customerID, final int resType, final int nObjectCount, 
            final int nStartIndex, final int nEndIndex, final boolean isFirstList, final boolean isLastList) throws Exception {
        // A new receiver is made for each batch. The object count, the start and end indexes and
        // the first and last list flags pass through unchanged with the data.
        DirectoryDataReceiver directoryDataReceiver = new DirectoryDataReceiver();
        directoryDataReceiver.proccessFetchedADData(directoryData, domainName, customerID, resType, nObjectCount, nStartIndex, nEndIndex, isFirstList, isLastList);
    }

    @Override
    public void setInternalSyncTokenAgainstExternalRef(final Long externalRef) {
        // The set and clear methods both use the same singleton and the same externalRef key, so a
        // token set here is cleared by calling the method below with the same reference.
        DirectorySequenceAsynchImpl.getInstance().setInternalSyncTokenAgainstExternalRef(externalRef);
    }

    @Override
    public void clearInternalSyncTokenAgainstExternalRef(final Long externalRef) {
        DirectorySequenceAsynchImpl.getInstance().clearInternalSyncTokenAgainstExternalRef(externalRef);
    }
}
