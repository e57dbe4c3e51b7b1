/*
 * Lists managed domains by joining ManagedDomain to Resource and flattening each pair of rows into
 * one Properties, then answers name lookups from that list. It also reads, for each customer, the
 * distinct OS platforms in UniqueIdSettings and reduces them to a yes/no answer. Each lookup goes
 * back to the database through getAllManagedDomains or DBUtil, with no caching. Query failures are
 * logged and give an empty or partial list. The single instance is created lazily under the class
 * lock.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The managed domains (ManagedDomain rows on Resource) and the customers' unique-ID settings
 * (UniqueIdSettings: the OS platforms whose computers are told apart by a unique ID).
 */
public class SoMADUtil {
    private static final Logger LOGGER = Logger.getLogger(SoMADUtil.class.getName());
    private static SoMADUtil soMADUtil = null;

    public static synchronized SoMADUtil getInstance() {
        if (soMADUtil == null) {
            soMADUtil = new SoMADUtil();
        }
        return soMADUtil;
    }

    /** Each managed domain meeting the criteria (on Resource or ManagedDomain) as Properties. */
    public List getAllManagedDomains(Criteria criteria) {
        List<Properties> domains = new ArrayList<Properties>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            // Inner join: a ManagedDomain row without a matching Resource row is left out of the
            // result.
            query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedDomain", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            DataObject dobj = SyMUtil.getPersistence().get(query);
            Iterator<Row> rows = dobj.getRows("Resource");
            while (rows.hasNext()) {
                Row resource = rows.next();
                Properties domain = new Properties();
                // The domain's ManagedDomain row is found again in the fetched object by
                // RESOURCE_ID, so the rows that both tables hold for one domain end up in one
                // Properties.
                Row managedDomain = dobj.getRow("ManagedDomain", new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), resource.get("RESOURCE_ID"), QueryConstants.EQUAL));
                // ManagedDomain columns are copied first and Resource columns after them, so a
                // column name present in both tables keeps the Resource value.
                for (Row row : new Row[]{managedDomain, resource}) {
                    if (row != null) {
                        for (String column : row.getColumns()) {
                            // Null values are skipped because Properties, being a Hashtable,
                            // throws NullPointerException on a null value.
                            if (row.get(column) != null) {
                                domain.put(column, row.get(column));
                            }
                        }
                    }
                }
                domains.add(domain);
            }
        } catch (Exception ex) {
            // An exception part way through the rows still returns the domains collected so far.
            LOGGER.log(Level.WARNING, "Exception while reading the managed domains", ex);
        }
        return domains;
    }

    public List getManagedDomainNames(Criteria criteria) {
        List<String> names = new ArrayList<String>();
        for (Object domain : getAllManagedDomains(criteria)) {
            // A domain without a NAME column adds a null entry.
            names.add(((Properties) domain).getProperty("NAME"));
        }
        return names;
    }

    /**
     * The NetBIOS name of the managed domain that the name (NetBIOS or AD name) denotes; the
     * name itself when no managed domain matches.
     */
    public String getManagedDomain(String domainName) {
        if (domainName == null) {
            return null;
        }
        for (Object domain : getAllManagedDomains(null)) {
            Properties props = (Properties) domain;
            // Names are compared ignoring case against NAME or AD_DOMAIN_NAME, and the first
            // domain in query order wins. An unmatched name such as "SALES" comes back as "SALES".
            if (domainName.equalsIgnoreCase(props.getProperty("NAME")) || domainName.equalsIgnoreCase(props.getProperty("AD_DOMAIN_NAME"))) {
                return props.getProperty("NAME");
            }
        }
        return domainName;
    }

    public List<Integer> getUniqueIdEnabledOSList(Long customerId) {
        List<Integer> platforms = new ArrayList<Integer>();
        try {
            for (Object platform : DBUtil.getDistinctColumnValue("UniqueIdSettings", "OS_PLATFORM",
                    new Criteria(Column.getColumn("UniqueIdSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))) {
                // Each OS_PLATFORM value is cast to Integer; a value of another type makes the
                // cast throw, which is logged and ends the list early.
                platforms.add((Integer) platform);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the unique-ID settings of customer " + customerId, ex);
        }
        return platforms;
    }

    public boolean getUniqueIDStatus(Long customerId) {
        // True when at least one platform is enabled for the customer; a failed read gives an
        // empty list and so false.
        return !getUniqueIdEnabledOSList(customerId).isEmpty();
    }

    public boolean uniqueIdEnabledForOS(Long customerId) {
        // Takes no OS argument and gives the same answer as getUniqueIDStatus.
        return getUniqueIDStatus(customerId);
    }
}
