/*
 * Reads and deletes the RemoteRegistryKeyValue rows of one remote registry session, always
 * narrowed to one computer and one session id by the shared ofSession criteria. Database errors
 * propagate to the caller.
 */
package com.adventnet.sym.server.tools.registry;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The registry values that a computer's remote registry session read (RemoteRegistryKeyValue),
 * by session.
 */
public class RemoteRegistryDataHandler {
    private static Logger logger = Logger.getLogger("SystemManagerLogger");
    private static RemoteRegistryDataHandler remoteRegistryDataHandler = null;

    public static synchronized RemoteRegistryDataHandler getInstance() {
        if (remoteRegistryDataHandler == null) {
            remoteRegistryDataHandler = new RemoteRegistryDataHandler();
        }
        return remoteRegistryDataHandler;
    }

    /**
     * Every query in this class starts from this pair, so rows of other sessions on the same
     * computer are never read or deleted.
     */
    private static Criteria ofSession(Long resourceID, Long sessionID) {
        return new Criteria(Column.getColumn("RemoteRegistryKeyValue", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "SESSION_ID"), sessionID, QueryConstants.EQUAL));
    }

    /** The value with the unique id that the session read from the computer. */
    public DataObject getRegistryDataValueDO(Long uniqueID, Long resourceID, Long sessionID) throws Exception {
        // The DataObject is returned as read, so callers check isEmpty to detect a missing value.
        return DataAccess.get("RemoteRegistryKeyValue", ofSession(resourceID, sessionID)
                .and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "UNIQUE_ID"), uniqueID, QueryConstants.EQUAL)));
    }

    /** Drops the values of the key path that the session read. */
    public boolean deleteKeyValueData(Long resourceID, String keyPath, Long sessionID) throws Exception {
        // EQUAL on KEY_PATH matches the path exactly, so values stored under any other path,
        // subkeys included, stay.
        DataAccess.delete("RemoteRegistryKeyValue", ofSession(resourceID, sessionID)
                .and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "KEY_PATH"), keyPath, QueryConstants.EQUAL)));
        logger.log(Level.INFO, "Registry values of {0} on {1} cleared", new Object[]{keyPath, resourceID});
        // Always returns true once the delete returns; a failure surfaces as the thrown exception
        // instead.
        return true;
    }
}
