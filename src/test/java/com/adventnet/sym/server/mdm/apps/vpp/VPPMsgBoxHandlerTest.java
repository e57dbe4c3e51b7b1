package com.adventnet.sym.server.mdm.apps.vpp;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import org.junit.jupiter.api.Test;

class VPPMsgBoxHandlerTest {

    /** A business store of the customer with one token expiring in the given days and its last sync. */
    private static Long store(Long customerId, long expiresInDays, int syncStatus, int errorCode) throws Exception {
        Long storeId = (Long) add("Resource", "NAME", "store", "RESOURCE_TYPE", 700, "CUSTOMER_ID", customerId).get("RESOURCE_ID");
        add("ManagedBusinessStore", "BUSINESSSTORE_ID", storeId);
        Long tokenId = (Long) add("MdVPPTokenDetails", "EXPIRY_DATE", System.currentTimeMillis() + expiresInDays * 86400000L).get("TOKEN_ID");
        add("MdBusinessStoreToVppRel", "BUSINESSSTORE_ID", storeId, "TOKEN_ID", tokenId);
        add("MdBusinessStoreSyncStatus", "BUSINESSSTORE_ID", storeId, "STORE_SYNC_STATUS", syncStatus, "ERROR_CODE", errorCode);
        return storeId;
    }

    private static Object hidden(String message, Long customerId) throws Exception {
        return DataAccess.get("MsgStatus", new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), message, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MsgStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))).getFirstValue("MsgStatus", "IS_HIDDEN");
    }

    @Test
    void messagesShowForTokensNearExpiryOrTakenByAnotherMdm() throws Exception {
        store(9301L, 200, 2, 0);
        VPPMsgBoxHandler.getInstance().checkAndSetMsgBoxesForVPPToken(9301L);
        assertEquals(true, hidden("VPP_EXPIRED_OR_ABOUT_TO_EXPIRE", 9301L));
        assertEquals(true, hidden("VPP_USED_IN_OTHER_MDM", 9301L));

        store(9302L, 10, 4, 888801);
        VPPMsgBoxHandler.getInstance().checkAndSetMsgBoxesForVPPToken(9302L);
        assertEquals(false, hidden("VPP_EXPIRED_OR_ABOUT_TO_EXPIRE", 9302L));
        assertEquals(false, hidden("VPP_USED_IN_OTHER_MDM", 9302L));
    }
}
