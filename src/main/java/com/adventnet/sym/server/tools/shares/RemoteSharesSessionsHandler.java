package com.adventnet.sym.server.tools.shares;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The shares, share sessions and open files that a computer's System Manager session reported
 * (RemoteSharesList with RemoteShareMembers, RemoteSessionsList, RemoteOpenFilesList).
 */
public class RemoteSharesSessionsHandler {
    private static Logger logger = Logger.getLogger("SystemManagerLogger");
    private static RemoteSharesSessionsHandler remoteSharesSessionsHandler = null;

    public static synchronized RemoteSharesSessionsHandler getInstance() {
        if (remoteSharesSessionsHandler == null) {
            remoteSharesSessionsHandler = new RemoteSharesSessionsHandler();
        }
        return remoteSharesSessionsHandler;
    }

    private static Criteria ofResource(String table, Long resourceID) {
        return new Criteria(Column.getColumn(table, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
    }

    /** The share of the computer with the unique id. */
    public DataObject getShareDataObject(Long uniqueID, Long resourceID) throws Exception {
        return DataAccess.get("RemoteSharesList", ofResource("RemoteSharesList", resourceID)
                .and(new Criteria(Column.getColumn("RemoteSharesList", "UNIQUE_ID"), uniqueID, QueryConstants.EQUAL)));
    }

    /** Clears the computer's reported shares and their members. */
    public boolean deleteShareDetails(Long resourceID) throws Exception {
        DataAccess.delete("RemoteShareMembers", ofResource("RemoteShareMembers", resourceID));
        DataAccess.delete("RemoteSharesList", ofResource("RemoteSharesList", resourceID));
        logger.log(Level.INFO, "Shares of {0} cleared", resourceID);
        return true;
    }

    public boolean deleteSessionDetails(Long resourceID) throws Exception {
        DataAccess.delete("RemoteSessionsList", ofResource("RemoteSessionsList", resourceID));
        logger.log(Level.INFO, "Share sessions of {0} cleared", resourceID);
        return true;
    }

    public boolean deleteOpenFilesDetails(Long resourceID) throws Exception {
        DataAccess.delete("RemoteOpenFilesList", ofResource("RemoteOpenFilesList", resourceID));
        logger.log(Level.INFO, "Open files of {0} cleared", resourceID);
        return true;
    }

    /** Counts one use of the shares action with the code in the product usage parameters. */
    public void incrementMETrackValues(int actionCode) {
        METrackParamManager.incrementMETrackParams("SM_Shares_" + actionCode);
    }
}
