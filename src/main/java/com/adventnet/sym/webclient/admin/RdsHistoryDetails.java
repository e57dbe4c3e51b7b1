/*
 * Looks up the screen recording path stored in RCHistoryResource for a remote-control connection,
 * through one lazily created shared instance.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The history of remote-control connections (RCHistoryResource).
 */
public class RdsHistoryDetails {
    /**
     * Failures are logged to RDSLogger and not thrown.
     */
    private static Logger logger = Logger.getLogger("RDSLogger");
    private static RdsHistoryDetails rdsHistoryDetails = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RdsHistoryDetails getInstance() {
        if (rdsHistoryDetails == null) {
            rdsHistoryDetails = new RdsHistoryDetails();
        }
        return rdsHistoryDetails;
    }

    /** The path of the connection's screen recording as the agent sent it, or null. */
    public String getFilePathFromDB(Long connectionId) {
        try {
            DataObject historyDO = SyMUtil.getPersistence().get("RCHistoryResource", new Criteria(Column.getColumn("RCHistoryResource", "CONNECTION_ID"), connectionId, QueryConstants.EQUAL));
            // The first matching row's path is used; no row, or any failure, gives null.
            return historyDO.isEmpty() ? null : (String) historyDO.getFirstValue("RCHistoryResource", "SCREEN_REC_FILE_PATH");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting the recording of connection " + connectionId, ex);
            return null;
        }
    }
}
