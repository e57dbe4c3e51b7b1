/*
 * Reads, writes and deletes the VPP V2 token record of a business store.
 * addOrUpdateVppTokenDetails first resolves or creates the managed store through IOSStoreHandler.
 * It then inserts or updates the MdVPPTokenDetails row and its MdBusinessStoreToVppRel link,
 * filling the row through setV2VPPTokenRow. The lookups and the delete start from
 * getVppTokenDetailsQuery, filter on ManagedBusinessStore.BUSINESSSTORE_ID and use only the first
 * matching rows.
 */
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
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.server.apps.businessstore.ios.IOSStoreHandler;

import java.text.ParseException;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class VPPV2TokenDataHandler extends VPPTokenDataHandler {

    /**
     * Returns the store's BUSINESSSTORE_ADDED_BY, or null when no row matches or the query throws,
     * since exceptions here are only logged.
     */
    @Override
    public Long getVppTokenAddedByUserID(Long businessStoreID) {
        Long userID = null;
        try {
            SelectQuery selectQuery = getVppTokenDetailsQuery();
            selectQuery.addSelectColumn(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ADDED_BY"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
            DataObject tokenDO = MDMUtil.getPersistence().get(selectQuery);
            if (!tokenDO.isEmpty()) {
                Row tokenRow = tokenDO.getFirstRow("ManagedBusinessStore");
                userID = (Long) tokenRow.get("BUSINESSSTORE_ADDED_BY");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getVppTokenAddedByUserID", e);
        }
        return userID;
    }
    
    /**
     * It populates the VPP v2 details (S_TOKEN, EXPIRY_DATE,ORGANISATION_NAME, ORG_TYPE, LOCATION_NAME, LOCATION_ID, APPLEID) 
     */
    @Override
    public void addOrUpdateVppTokenDetails(Properties prop) throws Exception {
        try {
            Long businessStoreID = (Long) prop.get("BUSINESSSTORE_ID");
            Long customerId = (Long) prop.get("CUSTOMER_ID");
            String uID = (String) prop.get("BUSINESSSTORE_IDENTIFICATION");
            Long userID = (Long) prop.get("BUSINESSSTORE_ADDED_BY");
            IOSStoreHandler iosStoreHandler = new IOSStoreHandler(businessStoreID,customerId);
            // addOrUpdateManagedStore returns the store id used from here on, which can differ
            // from the one passed in when the store is created; the token query and both rows use
            // this returned id.
            businessStoreID = iosStoreHandler.addOrUpdateManagedStore(uID, userID);
            
            SelectQuery tokenQuery = new SelectQueryImpl(Table.getTable("MdVPPTokenDetails"));
            tokenQuery.addJoin(new Join("MdVPPTokenDetails","MdBusinessStoreToVppRel",new String[]{"TOKEN_ID"}, new String[]{"TOKEN_ID" },Join.INNER_JOIN));
            tokenQuery.setCriteria(new Criteria(new Column("MdBusinessStoreToVppRel", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
            tokenQuery.addSelectColumn(Column.getColumn("MdBusinessStoreToVppRel", "*"));
            tokenQuery.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "*"));
            DataObject DO = MDMUtil.getPersistence()
                            .get(tokenQuery);
            // No token is linked to the store yet, so a token row and a link row are built in one
            // DataObject and written by one add call. The link takes TOKEN_ID from the token row.
            // TOKEN_ADDED_BY and CUSTOMER_ID are set only on this insert path.
            if (DO.isEmpty()) {
                Row tokenRow = new Row("MdVPPTokenDetails");
                tokenRow = setV2VPPTokenRow(tokenRow, prop);
                tokenRow.set("TOKEN_ADDED_BY", userID);
                tokenRow.set("CUSTOMER_ID", customerId);
                DO.addRow(tokenRow);
                //inserting token and store
                Row vppToBSRow = new Row("MdBusinessStoreToVppRel");
                vppToBSRow.set("BUSINESSSTORE_ID", businessStoreID);
                vppToBSRow.set("TOKEN_ID", tokenRow.get("TOKEN_ID"));
                DO.addRow(vppToBSRow);
                MDMUtil.getPersistence().add(DO);
            } else {
                // An existing token keeps its TOKEN_ID; only the fields setV2VPPTokenRow writes
                // change, and the link row is repointed at the resolved store id.
                Row tokenRow = DO.getFirstRow("MdVPPTokenDetails");
                tokenRow = setV2VPPTokenRow(tokenRow, prop);
                DO.updateRow(tokenRow);      
                //updating mapping on business store update
                Row vppToBSRow = DO.getFirstRow("MdBusinessStoreToVppRel");
                vppToBSRow.set("BUSINESSSTORE_ID", businessStoreID);
                vppToBSRow.set("TOKEN_ID", tokenRow.get("TOKEN_ID"));
                DO.updateRow(vppToBSRow);
                MDMUtil.getPersistence().update(DO);
            }
            
            // The resolved id is written back into the caller's properties, so a store created
            // above is visible to the caller after return.
            if(businessStoreID != null){
                prop.put("BUSINESSSTORE_ID",businessStoreID);
            }
            // A saved token hides the customer's VPP_EXPIRED, VPP_ABOUT_TO_EXPIRE and
            // SILENT_INSTALL_APPS messages.
            MessageProvider.getInstance().hideMessage("VPP_EXPIRED" , customerId );
            MessageProvider.getInstance().hideMessage("VPP_ABOUT_TO_EXPIRE" , customerId );
            MessageProvider.getInstance().hideMessage("SILENT_INSTALL_APPS" , customerId );

        } catch (Exception e) {
            // Failures are rethrown after logging, so checkAndUpdateVPPClientConfig catches them
            // and reports error 888802.
            logger.log(Level.SEVERE, "Exception in addOrUpdateVppV2TokenDetails", e);
            throw e;
        }
    }
    
    /**
     * S_TOKEN, EXPIRY_DATE, ORGANISATION_NAME, LICENSE_ASSIGN_TYPE, LOCATION_NAME, LOCATION_ID,
     * DEFAULT_PLATFORM and COUNTRY_CODE are written only when present, so an update keeps their
     * stored values. ORGANIZATION_ID, ORG_ID_HASH, APPLEID and EMAIL are always written, null
     * included. Each value is cast to the type shown, so a property of another type throws
     * ClassCastException.
     */
    private Row setV2VPPTokenRow(Row tokenRow,Properties prop) throws ParseException{
            String sToken = (String) prop.get("S_TOKEN");
            if (sToken != null) {
                tokenRow.set("S_TOKEN", sToken);
            }

            Long expDate = (Long) prop.get("EXPIRY_DATE");
            if (expDate != null) {
                tokenRow.set("EXPIRY_DATE", expDate);
            }

            String orgName = (String) prop.get("ORGANISATION_NAME");
            if (orgName != null) {
                tokenRow.set("ORGANISATION_NAME", orgName);
            }

            Integer licenseAssignType = (Integer) prop.get("LICENSE_ASSIGN_TYPE");
            if (licenseAssignType != null) {
                tokenRow.set("LICENSE_ASSIGN_TYPE", licenseAssignType);
            }

            // A missing ORG_TYPE is stored as -1.
            tokenRow.set("ORG_TYPE", prop.getOrDefault("ORG_TYPE", -1));

            String orgId = (String) prop.get("ORGANIZATION_ID");
            tokenRow.set("ORGANIZATION_ID", orgId);

            String orgIDHash = (String) prop.get("ORG_ID_HASH");
            tokenRow.set("ORG_ID_HASH", orgIDHash);

            String locationName = (String) prop.get("LOCATION_NAME");
            if (locationName != null) {
                tokenRow.set("LOCATION_NAME", locationName);
            }

            String locationId = (String) prop.get("LOCATION_ID");
            if (locationId != null) {
                tokenRow.set("LOCATION_ID", locationId);
            }

            String appleId = (String) prop.get("APPLEID");
            tokenRow.set("APPLEID", appleId);

            String emailId = (String) prop.get("EMAIL");
            tokenRow.set("EMAIL", emailId);

            Integer defaultPlatform = (Integer) prop.get("DEFAULT_PLATFORM");

            if (defaultPlatform != null) {
                tokenRow.set("DEFAULT_PLATFORM", defaultPlatform);
            }

            String countryCode = (String) prop.get("COUNTRY_CODE");

            if (countryCode != null) {
                tokenRow.set("COUNTRY_CODE", countryCode);
            }
            
            return tokenRow;
    }
    
    /**
     * Returns the token row as JSON, plus the store's identifier, id, added-by and
     * last-modified-by and the resource's added and updated times. An empty JSON means no store
     * matched; exceptions are logged and rethrown.
     */
    @Override
    public JSONObject getVppTokenDetails(Long businessStoreID) throws DataAccessException {
        JSONObject response = new JSONObject();
        try {
            SelectQuery tokenQuery = getVppTokenDetailsQuery();
            tokenQuery.setCriteria(new Criteria(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
            tokenQuery.addSelectColumn(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"));
            tokenQuery.addSelectColumn(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_IDENTIFICATION"));
            tokenQuery.addSelectColumn(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ADDED_BY"));
            tokenQuery.addSelectColumn(Column.getColumn("ManagedBusinessStore", "LAST_MODIFIED_BY"));
            tokenQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            tokenQuery.addSelectColumn(Column.getColumn("Resource", "DB_ADDED_TIME"));
            tokenQuery.addSelectColumn(Column.getColumn("Resource", "DB_UPDATED_TIME"));
            tokenQuery.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "*"));
            DataObject tokenDo = MDMUtil.getPersistence().get(tokenQuery);
            if (!tokenDo.isEmpty()) {
                Row storeRow = tokenDo.getFirstRow("ManagedBusinessStore");
                Row tokenRow = tokenDo.getFirstRow("MdVPPTokenDetails");
                Row resourceRow = tokenDo.getFirstRow("Resource");
                response = MDMDBUtil.rowToJSON(tokenRow);
                response.put("BUSINESSSTORE_IDENTIFICATION",storeRow.get("BUSINESSSTORE_IDENTIFICATION"));
                response.put("BUSINESSSTORE_ID", storeRow.get("BUSINESSSTORE_ID"));
                response.put("BUSINESSSTORE_ADDED_BY", storeRow.get("BUSINESSSTORE_ADDED_BY"));
                response.put("LAST_MODIFIED_BY", storeRow.get("LAST_MODIFIED_BY"));
                response.put("DB_ADDED_TIME", resourceRow.get("DB_ADDED_TIME"));
                response.put("DB_UPDATED_TIME", resourceRow.get("DB_UPDATED_TIME"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getVppTokenDetails", ex);
            throw ex;
        }
        return response;
    }
    
    /**
     * Deletes the token row and the store's Resource row in one update and returns the token's
     * LOCATION_NAME and ORG_TYPE. When nothing matches, only a warning is logged and an empty JSON
     * is returned.
     */
    @Override
    public JSONObject deleteVPPToken(Long businessStoreID) throws DataAccessException {
        JSONObject response = new JSONObject();
        logger.log(Level.INFO, " Inside deleteVPPToken: {0}", businessStoreID);
        // The query comes from the shared VPPTokenDataHandler instance rather than from this
        // object.
        SelectQuery selectQuery = VPPTokenDataHandler.getInstance().getVppTokenDetailsQuery(); //No I18N

        selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
        selectQuery.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "TOKEN_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "LOCATION_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "ORG_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));

        DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);

        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("MdVPPTokenDetails");
            Row resRow = dataObject.getFirstRow("Resource");
            response.put("LOCATION_NAME", row.get("LOCATION_NAME"));
            // orgType stays 0 when the token table or row is absent from the result.
            int orgType = 0;
            if (dataObject.containsTable("MdVPPTokenDetails")) {
                Row depRow = dataObject.getFirstRow("MdVPPTokenDetails");
                if (depRow != null) {
                    orgType = (Integer) depRow.get("ORG_TYPE");
                }
            }
            response.put("ORG_TYPE", orgType);

            //deleting VPP token
            dataObject.deleteRow(row);
            // Both deletions are only marked on the DataObject until the update call below writes
            // them.
            dataObject.deleteRow(resRow);
            MDMUtil.getPersistence().update(dataObject);
            logger.log(Level.INFO, "Delete VPP token rows for businessStoreID: {0}", businessStoreID);
            logger.log(Level.INFO, "Deleted Rows: VPPRow: {0}, ResourceRow:{1}", new Object[]{row, resRow});
        } else {
            logger.log(Level.WARNING, "This case is improper since the token for deletion is not found in DB: {0}", businessStoreID);
        }
        return response;
    }
}
