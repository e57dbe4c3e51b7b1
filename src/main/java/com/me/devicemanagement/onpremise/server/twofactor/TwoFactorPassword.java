package com.me.devicemanagement.onpremise.server.twofactor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The second factor of the console sign-in: the one-time tokens issued to users (table
 * TwoFactorToken), each valid until its EXPIRY_TIME.
 */
public class TwoFactorPassword {

    private static final Logger LOGGER = Logger.getLogger("TwoFactorLogger");

    /** Deletes the tokens that have expired. */
    public void twoFactorTokenCleanUp() {
        try {
            DeleteQueryImpl delete = new DeleteQueryImpl("TwoFactorToken");
            delete.setCriteria(new Criteria(Column.getColumn("TwoFactorToken", "EXPIRY_TIME"), SyMUtil.getCurrentTimeInMillis(), QueryConstants.LESS_THAN));
            int deleted = SyMUtil.getPersistence().delete(delete);
            LOGGER.log(Level.INFO, "Expired two-factor tokens deleted: {0}", deleted);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting the expired two-factor tokens", e);
        }
    }
}
