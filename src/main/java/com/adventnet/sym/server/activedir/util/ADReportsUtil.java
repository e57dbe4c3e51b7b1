/*
 * Removes a customer's directory objects of one domain in two steps. It first collects the
 * RESOURCE_IDs of the domain's Resource rows and keeps only those that have a DirObjectDetails
 * row. It then deletes the details rows and afterwards the Resource rows, for just those ids.
 */
package com.adventnet.sym.server.activedir.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain stand-in for the directory reports, which are not in the build: the directory objects
 * (resources with directory details, DirObjectDetails) of a domain are removed with the domain.
 */
public class ADReportsUtil {
    private static Logger logger = Logger.getLogger("ADLogger");

    public static void deleteADResourceForDomainNetbiosName(Long customerID, String domainNetbios) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainNetbios, QueryConstants.EQUAL));
            Object[] ids = DBUtil.getColumnValuesAsList(DataAccess.get("Resource", criteria).getRows("Resource"), "RESOURCE_ID").toArray();
            // Resources of the domain that have no details row are kept. Example: 5 resources, 3
            // of them with details, give ids of length 5 and dirIds of length 3, so 3 objects are
            // deleted. When ids is empty, the second query is skipped.
            Object[] dirIds = ids.length == 0 ? ids : DBUtil.getColumnValuesAsList(DataAccess.get("DirObjectDetails",
                    new Criteria(Column.getColumn("DirObjectDetails", "RESOURCE_ID"), ids, QueryConstants.IN)).getRows("DirObjectDetails"), "RESOURCE_ID").toArray();
            if (dirIds.length > 0) {
                DataAccess.delete("DirObjectDetails", new Criteria(Column.getColumn("DirObjectDetails", "RESOURCE_ID"), dirIds, QueryConstants.IN));
                DataAccess.delete("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), dirIds, QueryConstants.IN));
            }
            logger.log(Level.INFO, "{0} directory objects of domain {1} deleted for customer {2}", new Object[]{dirIds.length, domainNetbios, customerID});
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell a failed delete from one that
            // found nothing to delete.
            logger.log(Level.WARNING, "Exception while deleting the directory objects of domain " + domainNetbios, e);
        }
    }
}
