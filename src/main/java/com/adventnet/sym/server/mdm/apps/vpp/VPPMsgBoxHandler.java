/*
 * Decides, for one customer, whether two VPP token message boxes should be shown or hidden. A
 * single query loads token details joined with each business store's sync status. The expiry check
 * reads the token rows of that DataObject, and the sync-failure check reads its status rows. Each
 * check unhides its message when any row meets its condition and hides it otherwise. Exceptions
 * are logged and not rethrown.
 */
package com.adventnet.sym.server.mdm.apps.vpp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.server.apps.ios.vpp.VPPTokenDataHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VPPMsgBoxHandler {

    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static VPPMsgBoxHandler vppMsgBoxHandler = null;
    private Logger logger;

    {
        logger = Logger.getLogger("MDMBStoreLogger");
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static VPPMsgBoxHandler getInstance() {
        if (vppMsgBoxHandler == null) {
            vppMsgBoxHandler = new VPPMsgBoxHandler();
        }
        return vppMsgBoxHandler;
    }

    /**
     * If the query failed and returned null, neither check runs, so no message box is touched.
     */
    public void checkAndSetMsgBoxesForVPPToken(Long customerId) {
        logger.log(Level.INFO, "Inside checkAndSetMsgBoxesForVPPToken for customer: {0} .", customerId);
        DataObject tokenDO = getVppTokenAndSyncStatusDO(customerId);
        if (tokenDO != null) {
            checkAndSetMsgBoxesForVppTokenExpiry(tokenDO, customerId);
            checkAndSetMsgBoxesForVPPTokenSyncFailed(tokenDO, customerId);
        }
    }

    /**
     * Extends the shared token details query with an inner join, so only tokens whose business
     * store has a sync status row are returned, filtered by the Resource table's CUSTOMER_ID. Any
     * exception yields null.
     */
    private DataObject getVppTokenAndSyncStatusDO(Long customerId) {
        DataObject tokenDO = null;
        try {
            SelectQuery tokenQuery = VPPTokenDataHandler.getInstance().getVppTokenDetailsQuery();
            tokenQuery.addJoin(new Join("ManagedBusinessStore", "MdBusinessStoreSyncStatus", new String[]{"BUSINESSSTORE_ID"}, new String[]{"BUSINESSSTORE_ID"}, Join.INNER_JOIN));
            tokenQuery.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "TOKEN_ID"));
            tokenQuery.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "EXPIRY_DATE"));
            tokenQuery.addSelectColumn(Column.getColumn("MdBusinessStoreSyncStatus", "BUSINESSSTORE_ID"));
            tokenQuery.addSelectColumn(Column.getColumn("MdBusinessStoreSyncStatus", "STORE_SYNC_STATUS"));
            tokenQuery.addSelectColumn(Column.getColumn("MdBusinessStoreSyncStatus", "ERROR_CODE"));
            tokenQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
            tokenDO = MDMUtil.getPersistence().get(tokenQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting vppTokenAndSyncStatusDO - {0}", ex);
        }
        return tokenDO;
    }

    /**
     * Shows the shared expiry message if at least one token is expired or within 15 days of
     * expiry. With no token rows, both flags stay false and the message is hidden.
     */
    private void checkAndSetMsgBoxesForVppTokenExpiry(DataObject tokenDO, Long customerId)
    {
        Boolean isAnyVPPExpiredForCustomer = false;
        Boolean isAnyVPPAboutToExpireForCustomer = false;
        try
        {
            Iterator iter = tokenDO.getRows("MdVPPTokenDetails");
            while (iter.hasNext()) 
            {
                Row tokenRow = (Row) iter.next();
                Long expiryDate = (Long) tokenRow.get("EXPIRY_DATE");
                Hashtable ht = new Hashtable();
                // The "date1" entry of the returned table is used as the reference time in
                // milliseconds for the day count.
                ht = DateTimeUtil.determine_From_To_Times("today");
                Long today = (Long) ht.get("date1");
                Long diff = expiryDate - today;
                // whole days left until expiry (one day = 86400000 ms)
                int remainingDay = (int) (diff / (86400000L));
                // Expired tokens (0 or fewer days) also pass this test, so either condition leads
                // to the same message.
                if (remainingDay < 15) {
                    isAnyVPPAboutToExpireForCustomer = true;
                }
                if (remainingDay <= 0) {
                    isAnyVPPExpiredForCustomer = true;
                }
                // One matching token is enough to show the message, so the scan stops at the first
                // one.
                if(isAnyVPPAboutToExpireForCustomer || isAnyVPPExpiredForCustomer){
                    break;
                }
            }
            if (!isAnyVPPExpiredForCustomer && !isAnyVPPAboutToExpireForCustomer)
            {
                logger.log(Level.INFO, "Hiding message box for VPP Expired_or_about_to_expire for customer: {0}", customerId);
                MessageProvider.getInstance().hideMessage("VPP_EXPIRED_OR_ABOUT_TO_EXPIRE", customerId);
            } else
            {
                logger.log(Level.INFO, "Opening message box for VPP Token Expired_or_about_to_expire for customer: {0}", customerId);
                MessageProvider.getInstance().unhideMessage("VPP_EXPIRED_OR_ABOUT_TO_EXPIRE", customerId);
            } 
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in checkAndOpenMsgBoxesForVppTokenExpiry", e);
        }
    }

    /**
     * Shows the shared message if any store's sync status is 3 or 4 with error code 888806 or
     * 888801. Otherwise it hides the message.
     */
    private void checkAndSetMsgBoxesForVPPTokenSyncFailed(DataObject tokenDO, Long customerId)
    {
        Boolean isTokenRevoked = false;
        Boolean isTokenBeingUsedInOtherMDM = false;
        try {
            Iterator iter = tokenDO.getRows("MdBusinessStoreSyncStatus");
            while (iter.hasNext()) 
            {
                Row syncStatusRow = (Row) iter.next();
                // The comparisons below unbox these values, so a null status or error code raises
                // an exception. The catch block logs it, and neither hide nor unhide is called.
                Integer syncStatus = (Integer) syncStatusRow.get("STORE_SYNC_STATUS");
                Integer errorCode = (Integer) syncStatusRow.get("ERROR_CODE");
                // sync status 4 or 3 with error 888806: token revoked
                if ((syncStatus == 4||syncStatus == 3) && errorCode == 888806) 
                {
                    isTokenRevoked = true;
                } 
                // sync status 4 or 3 with error 888801: token in use by another MDM
                if ((syncStatus == 4||syncStatus == 3) && errorCode == 888801) 
                {
                    isTokenBeingUsedInOtherMDM = true;
                }
                // Stops at the first failing store, because one is enough to show the message.
                if(isTokenRevoked || isTokenBeingUsedInOtherMDM)
                    break;
            }
            // Revocation and use in another MDM share the VPP_USED_IN_OTHER_MDM message, so either
            // flag unhides it.
            if (!isTokenRevoked && !isTokenBeingUsedInOtherMDM) {
                logger.log(Level.INFO, "Hiding message box for VPP Revoked_or_used_in_different_mdm for customer: {0}", customerId);
                MessageProvider.getInstance().hideMessage("VPP_USED_IN_OTHER_MDM", customerId);
            } else {
                logger.log(Level.INFO, "Opening message box for VPP Revoked_or_used_in_different_mdm for customer: {0}", customerId);
                MessageProvider.getInstance().unhideMessage("VPP_USED_IN_OTHER_MDM", customerId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in checkAndSetMsgBoxesForVPPTokenSyncFailed - {0}", ex);
        }
    }


}
