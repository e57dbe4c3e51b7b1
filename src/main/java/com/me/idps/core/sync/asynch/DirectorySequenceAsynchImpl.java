package com.me.idps.core.sync.asynch;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the directory sync sequencing, which this program does not include: the internal sync
 * token set for a sync started from outside (its external reference), until it is cleared.
 */
public class DirectorySequenceAsynchImpl {
    private static DirectorySequenceAsynchImpl instance = null;
    private final Map<Long, String> syncTokens = new ConcurrentHashMap<>();

    public static synchronized DirectorySequenceAsynchImpl getInstance() {
        if (instance == null) {
            instance = new DirectorySequenceAsynchImpl();
        }
        return instance;
    }

    public void setInternalSyncTokenAgainstExternalRef(Long externalRef) {
        syncTokens.put(externalRef, UUID.randomUUID().toString());
    }

    public void clearInternalSyncTokenAgainstExternalRef(Long externalRef) {
        syncTokens.remove(externalRef);
    }
}
