/*
 * Renews SCEP-issued certificates for one customer and PKI server type by reinstalling the
 * affected profile collections on devices whose certificates near expiry. For each renewal
 * setting, getCollectionsContainingThisScep finds the customer's collections whose config data
 * items reference that setting's SCEP config. It builds on getScepAssociatedCollectionsQuery,
 * which filters through a sub-query from getAllConfigDataItemContainingThisScep.
 * getCollectionDistributedResources then picks the resources whose recorded expiry is compared
 * against a cutoff derived from the setting's day count. reAssociateCollectionForResources hands
 * each non-empty resource list to ProfileAssociateHandler with an InstallProfile command.
 */
package com.adventnet.sym.server.mdm.certificates.scep.renewal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.scepserver.PkiServerType;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.config.ProfileCertificateUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.certificate.CertificateMapping;
import com.me.mdm.server.profiles.ProfilePayloadMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScepCertRenewalHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileConfigLogger");

    private ScepCertRenewalHandler() {
    }

    /**
     * Entry point for one customer's renewal run; settings and collections are processed one by
     * one, and the first DataAccessException from any query abandons everything still left for
     * this customer.
     */
    public static void handleAutoRenewalForCustomer(Long customerId, PkiServerType pkiServerType) {
        try {
            LOGGER.log(Level.INFO, "SCEP cert renewal begins for customer: {0}", customerId);

            final Set<ScepRenewalSetting> scepRenewalSettings = ScepRenewalSettingDAO.getAllScepRenewalSettings(customerId, pkiServerType);
            for (ScepRenewalSetting scepRenewalSetting : scepRenewalSettings) {
                // Keys are collection ids and values the profile id owning each collection, so
                // each collection is re-associated at most once per setting.
                final Map<Long, Long> collectionProfileMap = getCollectionsContainingThisScep(customerId, scepRenewalSetting.getScepConfigId());
                final Set<Map.Entry<Long, Long>> collectionProfileEntries = collectionProfileMap.entrySet();

                for (Map.Entry<Long, Long> collectionProfileEntry : collectionProfileEntries) {
                    final long collectionId = collectionProfileEntry.getKey();
                    final long profileId = collectionProfileEntry.getValue();
                    
                    LOGGER.log(Level.INFO, "Collection {0} contains SCEP config: {1}", new Object[]{collectionId, scepRenewalSetting.getScepConfigId()});

                    // The setting's own day count drives the expiry cutoff, so different SCEP
                    // configs of the same customer can renew at different lead times.
                    List<Long> collectionAssociatedResources = getCollectionDistributedResources(collectionId, scepRenewalSetting.getNumberOfDaysPriorToExpiry());
                    LOGGER.log(Level.INFO, "Collection {0} distributed resources : {1}", new Object[]{collectionId, collectionAssociatedResources});
                    
                    // Collections with no matching resources are skipped so no empty association
                    // request is issued.
                    if (!collectionAssociatedResources.isEmpty()) {
                        reAssociateCollectionForResources(customerId, profileId, collectionId, scepRenewalSetting.getUserId(), collectionAssociatedResources);
                    }
                }
            }
        } catch (DataAccessException e) {
            // The supplier lambda builds the message only if SEVERE is loggable; the customer id
            // is included so a failed run can be traced.
            LOGGER.log(Level.SEVERE, e, () -> "Exception occurred while handling SCEP Cert renewal for customer: " + customerId);
        }
    }
    
    /**
     * This method returns the customer's collections (mapped to their profile ids) which contain the scep setting id
     * @param customerID customer whose collections are looked up
     * @param scepConfigId scep setting id to look for
     * @return map of collection id to profile id
     * @throws DataAccessException 
     */
    private static Map<Long, Long> getCollectionsContainingThisScep(Long customerID,long scepConfigId) throws DataAccessException {
        // Reuses the shared collection query, built for a list, by passing a one-element list,
        // then narrows it to this customer.
        SelectQuery selectQuery = getScepAssociatedCollectionsQuery(Collections.singletonList(scepConfigId));
        selectQuery.addJoin(new Join("ProfileToCollection", "CollnToCustomerRel", 
                                              new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
        
        selectQuery.addSelectColumn(Column.getColumn("ProfileToCollection", "*"));
        
        // Extending with and() relies on getScepAssociatedCollectionsQuery always setting a
        // criteria, the IN filter on config data items, which is kept alongside the customer
        // filter.
        selectQuery.setCriteria(selectQuery.getCriteria().and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));

        DataObject dataObject = SyMUtil.getReadOnlyPersistence().get(selectQuery);
        
        // Only ProfileToCollection rows are read, since that table alone carries both the
        // collection and the profile id.
        Iterator profileCollectionRows = dataObject.getRows("ProfileToCollection");
        Map<Long,Long> collectionProfileMap = new HashMap<>();
        
        while(profileCollectionRows.hasNext())
        {
            Row profileCollectionRow = (Row) profileCollectionRows.next();
            Long collectionID = (Long) profileCollectionRow.get("COLLECTION_ID");
            Long profileID = (Long) profileCollectionRow.get("PROFILE_ID");
            // A collection can appear in several joined rows, for example once per matching config
            // data item; put() collapses these, keeping the last profile id read.
            collectionProfileMap.put(collectionID, profileID);
        }
        return collectionProfileMap;
    }
    
    /**
     * This method returns the list of resources which is eligible for SCEP cert renewal
     * @param collectionID
     * @param numOfDaysPriorToExpiry
     * @return list of Resources
     * @throws DataAccessException
     */
    private static List<Long> getCollectionDistributedResources(Long collectionID, int numOfDaysPriorToExpiry) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("PkiCertRenewal"));
        selectQuery.addSelectColumn(new Column("PkiCertRenewal", "*"));
        
        // The inner join keeps only renewal rows that have a RecentProfileForResource entry for
        // the same collection and resource pair.
        Join recentProfileJoin = new Join("PkiCertRenewal", "RecentProfileForResource", 
                                          new String[] { "COLLECTION_ID", "RESOURCE_ID" }, new String[] { "COLLECTION_ID", "RESOURCE_ID" }, Join.INNER_JOIN);

        selectQuery.addJoin(recentProfileJoin);

        Criteria collectionIdCriteria = new Criteria(new Column("PkiCertRenewal", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);

        // The cutoff is now plus the lead time in milliseconds; for 30 days that adds 30 ×
        // 86,400,000 = 2,592,000,000 ms. The 24L literal makes the product long, so large day
        // counts do not overflow int.
        long configuredRenewalTime = (new Date()).getTime() + numOfDaysPriorToExpiry * 24L * 60L * 60L * 1000L;
        Criteria expiryCriteria = new Criteria(new Column("PkiCertRenewal", "EXPIRY"), configuredRenewalTime, 6);

        // Both conditions must hold: the row belongs to this collection and its EXPIRY passes the
        // comparison against the cutoff.
        selectQuery.setCriteria(collectionIdCriteria.and(expiryCriteria));

        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        List<Long> resList = new ArrayList<>();
        for(Iterator iterator = dataObject.getRows("PkiCertRenewal"); iterator.hasNext();) {
            Row row = (Row) iterator.next();
            // Resource ids are returned in row order; a resource with several matching rows would
            // appear more than once.
            resList.add((Long) row.get("RESOURCE_ID"));
        }
        return resList;
    }
    
    /**
     * This method returns the Collection Ids which contains the profile having scep specific config data.
     * @param scepConfigIds
     * @return SelectQuery
     */
    private static SelectQuery getScepAssociatedCollectionsQuery(List<Long> scepConfigIds) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Profile"));
        // Joins go from profile to its collections, then to the config data mapped to each
        // collection and that config data's items, so each row ties a collection to one config
        // data item.
        selectQuery.addJoin(new Join("Profile", "ProfileToCollection", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ProfileToCollection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigDataItem", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));

        SelectQuery subSelectQuery = getAllConfigDataItemContainingThisScep(scepConfigIds);
        
        DerivedColumn derivedColumn = new DerivedColumn("CertConfigDataItems", subSelectQuery);
        // The collection is kept only if one of its config data item ids is in the sub-query's
        // result, i.e. it carries a payload pointing at one of the given SCEP configs.
        selectQuery.setCriteria(new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID"), derivedColumn, QueryConstants.IN));
        
        return selectQuery;
    }

    /**
     * This method returns the configDataItems which contains any of scep settings for certificate payloads.
     * @param scepConfigIds
     * @return SelectQuery
     */
    private static SelectQuery getAllConfigDataItemContainingThisScep(List<Long> scepConfigIds) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("ConfigDataItem"));
        selectQuery.addSelectColumn(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID"));

        Criteria criteria = null;
        // Each certificate mapping describes one payload table that can reference a SCEP config;
        // every entry is cast to CertificateMapping to reach its join and criteria helpers.
        for (ProfilePayloadMapping profilePayloadMapping : new ProfileCertificateUtil().certificatesMapptedTableList) {
            CertificateMapping certificateMapping = (CertificateMapping) profilePayloadMapping;

            // The join is added only when the mapping's table is not already in the query, so
            // mappings sharing a table do not produce duplicate joins.
            if (!selectQuery.getTableList().contains(Table.getTable(certificateMapping.getTableName()))) {
                certificateMapping.addCfgDataItemJoin(selectQuery, 1);
            }

            // Criteria from all mappings are OR-ed, so an item matches if any payload type
            // references a given config; with an empty mapping list the criteria stays null.
            if (criteria == null) {
                criteria = certificateMapping.getCriteria(scepConfigIds);
            } else {
                criteria = criteria.or(certificateMapping.getCriteria(scepConfigIds));
            }
        }
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }

    /**
     * This method used to associate the collection for the resources.
     * @param customerId
     * @param profileId
     * @param collectionId
     * @param userId
     * @param collectionAssociatedResources
     */
    private static void reAssociateCollectionForResources(long customerId, long profileId, long collectionId, long userId, List<Long> collectionAssociatedResources) {
        final Map<Long, Long> profileCollectionMap = new HashMap<>();
        // The association call takes a map of profile to collection; here it always holds exactly
        // the one pair being renewed.
        profileCollectionMap.put(profileId, collectionId);

        // The keys are the names ProfileAssociateHandler reads; the flags mark this as a
        // non-app-config, device-level InstallProfile association acting as the setting's user.
        Properties associationParams = new Properties();
        associationParams.put("isAppConfig", false);
        associationParams.put("customerId", customerId);
        associationParams.put("profileCollectionMap", profileCollectionMap);
        associationParams.put("loggedOnUser", userId);
        associationParams.put("associateToDevice", true);
        associationParams.put("commandName", "InstallProfile");
        // The list from getCollectionDistributedResources is passed as is, so any duplicate
        // resource ids reach the handler unchanged.
        associationParams.put("resourceList", collectionAssociatedResources);
        new ProfileAssociateHandler().associateCollectionForResource(associationParams);
    }
}
