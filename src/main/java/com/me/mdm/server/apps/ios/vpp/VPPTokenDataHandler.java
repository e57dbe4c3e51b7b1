package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;

import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The Apps and Books (VPP) tokens of the customers: each token (MdVPPTokenDetails) belongs to an
 * Apple business store (MdBusinessStoreToVppRel, ManagedBusinessStore), which is a Resource of the
 * customer. The tokens are those of the Apps and Books v2 service (VPPV2TokenDataHandler).
 */
public abstract class VPPTokenDataHandler {

    protected Logger logger = Logger.getLogger("MDMBStoreLogger");
    private static VPPTokenDataHandler vppTokenDataHandler;

    public static VPPTokenDataHandler getInstance() {
        if (vppTokenDataHandler == null) {
            vppTokenDataHandler = new VPPV2TokenDataHandler();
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

    /** The user who added the store's token. */
    public abstract Long getVppTokenAddedByUserID(Long businessStoreID);

    /** Adds or updates the store (BUSINESSSTORE_ID, CUSTOMER_ID ...) and its token from the token's details. */
    public abstract void addOrUpdateVppTokenDetails(Properties prop) throws Exception;

    /** The store's token with the store's details; empty when it has none. */
    public abstract JSONObject getVppTokenDetails(Long businessStoreID) throws DataAccessException;

    /** Deletes the store's token and the store; LOCATION_NAME and ORG_TYPE of the deleted token. */
    public abstract JSONObject deleteVPPToken(Long businessStoreID) throws DataAccessException;
}
