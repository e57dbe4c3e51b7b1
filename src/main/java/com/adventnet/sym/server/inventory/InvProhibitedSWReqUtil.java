/*
 * Writes each customer's prohibited-software XML from the InvSW rows with ACCESS_TYPE 2 into that
 * customer's client data directory. regenerateXML also moves the "prohibited-sw" metadata
 * timestamp forward. generateExclusionFilter rebuilds a group's exclusion rows and then calls
 * regenerateXML, which in turn calls populateXML. updateProhSWSummaryTable keeps one
 * INSTALLED_COUNT per software and customer.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Prohibited software of each customer as the agents get it: the prohibited-software XML
 * (InvSW with access type 2), the exclusions of a software group's members, and the summary
 * of prohibited installations.
 */
public class InvProhibitedSWReqUtil {
    private static Logger logger = Logger.getLogger("InventoryLogger");
    private static InvProhibitedSWReqUtil invProhibitedSWReqUtil = null;

    public static InvProhibitedSWReqUtil getInstance() {
        if (invProhibitedSWReqUtil == null) {
            invProhibitedSWReqUtil = new InvProhibitedSWReqUtil();
        }
        return invProhibitedSWReqUtil;
    }

    public static void populateXML(Long customerId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "ACCESS_TYPE"), 2, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // The target is the customer's client data directory, followed by the platform
            // separator and "prohibited-sw.xml".
            String fileName = metaDataUtil.getClientDataDir(customerId) + File.separator + "prohibited-sw.xml";
            metaDataUtil.generateXML(InvDBUtil.getDO("InvSW", criteria), fileName, "prohibited-sw");
        } catch (Exception e) {
            // On failure no XML is written, and the method still returns normally.
            logger.log(Level.WARNING, "Exception while writing prohibited software of customer " + customerId, e);
        }
    }

    public static void regenerateXML(Long customerId) {
        populateXML(customerId);
        try {
            // The timestamp is in seconds, so 5000 ms becomes "5". It is updated even when
            // populateXML failed, because that failure is swallowed.
            DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("prohibited-sw", String.valueOf(System.currentTimeMillis() / 1000L));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating prohibited software metadata", e);
        }
    }

    /**
     * Members of a prohibited group that are allowed on their own are excluded from the group's
     * prohibition (InvSWExclusionFilter), then the customer's XML is written again.
     */
    public static void generateExclusionFilter(Long parentSoftwareId, List childSoftwareIds, Long customerId, boolean isAsync) {
        // All rows of the parent are deleted first, so children that are no longer listed, or are
        // now prohibited, lose their exclusion.
        InvDBUtil.delete("InvSWExclusionFilter", new Criteria(Column.getColumn("InvSWExclusionFilter", "PARENT_SOFTWARE_ID"), parentSoftwareId, QueryConstants.EQUAL));
        for (Object childId : childSoftwareIds) {
            // Only children that are not prohibited on their own get an exclusion row.
            if (!InvSWUtils.getInstance().getProhibitedStatus(Long.valueOf(String.valueOf(childId)))) {
                Criteria criteria = new Criteria(Column.getColumn("InvSWExclusionFilter", "PARENT_SOFTWARE_ID"), parentSoftwareId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("InvSWExclusionFilter", "SOFTWARE_ID"), childId, QueryConstants.EQUAL));
                // The upsert is keyed on the parent and child pair, so a child id listed twice
                // leaves just one row.
                InvDBUtil.upsert("InvSWExclusionFilter", criteria, new Object[][]{{"PARENT_SOFTWARE_ID", parentSoftwareId}, {"SOFTWARE_ID", Long.valueOf(String.valueOf(childId))}});
            }
        }
        // The XML is rewritten even when the child list is empty.
        regenerateXML(customerId);
        // isAsync changes only this log message.
        logger.log(Level.INFO, "Exclusion filter of " + parentSoftwareId + " generated" + (isAsync ? " asynchronously" : ""));
    }

    public static String getDomainName(long resourceId) {
        return (String) InvDBUtil.getValue("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL), "DOMAIN_NETBIOS_NAME");
    }

    /**
     * Counts, for each software, the computers of the customer it is installed on while
     * prohibited (InvProhibitedSWSummary).
     */
    public void updateProhSWSummaryTable(List softwareIds, Long customerId) {
        for (Object softwareId : softwareIds) {
            Long swId = Long.valueOf(String.valueOf(softwareId));
            // For prohibited software the count is the number of COMPUTER_ID values found in
            // InvSWInstalled, so software on 3 computers counts 3. Software that is not prohibited
            // counts 0.
            int count = InvSWUtils.getInstance().getProhibitedStatus(swId) ? InvDBUtil.getValues("InvSWInstalled", new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), swId, QueryConstants.EQUAL), "COMPUTER_ID").size() : 0;
            Criteria criteria = new Criteria(Column.getColumn("InvProhibitedSWSummary", "SOFTWARE_ID"), swId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("InvProhibitedSWSummary", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            // One row per software and customer pair is updated or created.
            InvDBUtil.upsert("InvProhibitedSWSummary", criteria, new Object[][]{{"SOFTWARE_ID", swId}, {"CUSTOMER_ID", customerId}, {"INSTALLED_COUNT", count}});
        }
    }
}
