package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Properties;
import java.util.logging.Level;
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

    /** Whether any business store of the customer has an Apps and Books token. */
    public Boolean isVppTokenConfigured(Long customerID) {
        try {
            SelectQuery query = getVppTokenDetailsQuery();
            query.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "TOKEN_ID"));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            return !MDMUtil.getPersistence().get(query).isEmpty();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in isVppTokenConfigured", e);
        }
        return Boolean.FALSE;
    }

    /** The store's token (S_TOKEN); null when it has none. */
    public String getVppToken(Long businessStoreID) {
        return (String) getTokenValue(businessStoreID, "MdVPPTokenDetails", "S_TOKEN");
    }

    /** The id this server claims the store's token with (its client context); empty when none is set. */
    public String getVppTokenUUID(Long businessStoreID) {
        Object uuid = getTokenValue(businessStoreID, "MdVPPTokenDetails", "VPP_TOKEN_UUID");
        return uuid != null ? (String) uuid : "";
    }

    /** The store's location id (uId); empty when it has none. */
    public String getVPPBusinessStoreIdentification(Long businessStoreID) {
        Object identification = getTokenValue(businessStoreID, "ManagedBusinessStore", "BUSINESSSTORE_IDENTIFICATION");
        return identification != null ? (String) identification : "";
    }

    public void updateVppTokenUUID(String vppTokenUUID, Long businessStoreID) {
        try {
            SelectQuery query = getVppTokenDetailsQuery();
            query.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "*"));
            query.setCriteria(new Criteria(Column.getColumn("MdBusinessStoreToVppRel", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
            DataObject tokenDO = MDMUtil.getPersistence().get(query);
            if (!tokenDO.isEmpty()) {
                Row tokenRow = tokenDO.getFirstRow("MdVPPTokenDetails");
                tokenRow.set("VPP_TOKEN_UUID", vppTokenUUID);
                tokenDO.updateRow(tokenRow);
                MDMUtil.getPersistence().update(tokenDO);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in updateVppTokenUUID", e);
        }
    }

    private Object getTokenValue(Long businessStoreID, String table, String column) {
        try {
            SelectQuery query = getVppTokenDetailsQuery();
            query.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "TOKEN_ID"));
            query.addSelectColumn(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"));
            query.addSelectColumn(Column.getColumn(table, column));
            query.setCriteria(new Criteria(Column.getColumn("MdBusinessStoreToVppRel", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
            DataObject tokenDO = MDMUtil.getPersistence().get(query);
            if (!tokenDO.isEmpty()) {
                return tokenDO.getFirstRow(table).get(column);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading " + column + " of business store " + businessStoreID, e);
        }
        return null;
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
