package com.me.dc.server.factory;

import java.util.ArrayList;
import java.util.Properties;

/**
 * What the SoM module asks of the directory (idps) module: fetched directory objects and the
 * sync tokens of an external sync; handed out by SoMApiFactoryProvider.getIdpsAPI().
 */
public interface IdpsAPI {
    void proccessFetchedADData(final ArrayList<Properties> directoryData, final String domainName, final Long customerID, final int resType, final int nObjectCount, final int nStartIndex, final int nEndIndex, final boolean isFirstList, final boolean isLastList) throws Exception;
    void setInternalSyncTokenAgainstExternalRef(final Long externalRef);
    void clearInternalSyncTokenAgainstExternalRef(final Long externalRef);
}
