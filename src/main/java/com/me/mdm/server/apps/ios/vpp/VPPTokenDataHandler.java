package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Logger;

/**
 * The Apps and Books (VPP) tokens of the customers: each token (MdVPPTokenDetails) belongs to an
 * Apple business store (MdBusinessStoreToVppRel, ManagedBusinessStore), which is a Resource of the
 * customer.
 */
public class VPPTokenDataHandler {

    protected Logger logger = Logger.getLogger("MDMBStoreLogger");
    private static VPPTokenDataHandler vppTokenDataHandler;

    public static VPPTokenDataHandler getInstance() {
        if (vppTokenDataHandler == null) {
            vppTokenDataHandler = new VPPTokenDataHandler();
        }
        return vppTokenDataHandler;
    }

    /** The tokens joined to their business store and its Resource; no columns selected yet. */
    public SelectQuery getVppTokenDetailsQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdVPPTokenDetails"));
        query.addJoin(new Join("MdVPPTokenDetails", "MdBusinessStoreToVppRel", new String[]{"TOKEN_ID"}, new String[]{"TOKEN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("MdBusinessStoreToVppRel", "ManagedBusinessStore", new String[]{"BUSINESSSTORE_ID"}, new String[]{"BUSINESSSTORE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedBusinessStore", "Resource", new String[]{"BUSINESSSTORE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        return query;
    }
}
