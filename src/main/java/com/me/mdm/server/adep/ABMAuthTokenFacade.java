package com.me.mdm.server.adep;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.api.error.APIHTTPException;

/**
 * The Apple Business Manager tokens of the customers (DEPTokenDetails).
 */
public class ABMAuthTokenFacade {

    /** The token must be one of the customer's (COM0008 otherwise). */
    public static void validateIfDepTokenExists(Long tokenId, Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("DEPTokenDetails", "DEP_TOKEN_ID"), tokenId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DEPTokenDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        if (tokenId == null || MDMUtil.getPersistence().get("DEPTokenDetails", criteria).isEmpty()) {
            throw new APIHTTPException("COM0008", tokenId);
        }
    }
}
