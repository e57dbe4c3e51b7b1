/*
 * Builds Resource-table criteria from a resource's name, domain, type, customer and optional
 * unique value, and uses them to look up ids and unique values. Lookups return null when nothing
 * matches or the read fails, logging the failure instead of throwing.
 */
package com.adventnet.sym.server.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.dc.som.core.Computer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks resources (computers, users, groups) up in the Resource table.
 */
public class ResourceDataProvider {
    private static Logger logger = Logger.getLogger(ResourceDataProvider.class.getName());

    /** Criteria of a resource by name, domain, type and customer, and by unique value when given. */
    public static Criteria getResourceCriteria(String name, String domainName, Integer resourceType, Long customerId, String uniqueValue) {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false))
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        // A null unique value leaves UNIQUE_VALUE out of the match, so rows with any unique value
        // are found.
        if (uniqueValue != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "UNIQUE_VALUE"), uniqueValue, QueryConstants.EQUAL, false));
        }
        return criteria;
    }

    /**
     * Returns RESOURCE_ID of the first matching row; when several rows match, as when no unique
     * value narrows them, whichever row comes first is used.
     */
    public static Long getResourceIdFromDB(String name, String domainName, Integer resourceType, Long customerId, String uniqueValue) {
        try {
            DataObject dataObject = DataAccess.get("Resource", getResourceCriteria(name, domainName, resourceType, customerId, uniqueValue));
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstValue("Resource", "RESOURCE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting resource id of " + name + " in " + domainName, ex);
        }
        return null;
    }

    /** The computer resource (type 1) of the SoM computer. */
    public static Long getResourceIDForSoMComputerFromDB(Computer computer) {
        // Passes the computer's unique value: a computer that has one narrows the match, and one
        // without matches on name, domain and customer only.
        return getResourceIdFromDB(computer.getName(), computer.getDomainName(), 1, computer.getCustomerId(), computer.getUniqueValue());
    }

    /**
     * Null both when no row has this id and when the row's UNIQUE_VALUE is itself null; callers
     * cannot tell these apart.
     */
    public static String getResourceUniqueValue(Long resourceId) {
        try {
            DataObject dataObject = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return (String) dataObject.getFirstValue("Resource", "UNIQUE_VALUE");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting unique value of resource " + resourceId, ex);
        }
        return null;
    }
}
