package com.me.dc.inventory.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.inventory.InvDBUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the vendor of software the agents reported without one: the software catalog
 * (InvSWCatalog: SOFTWARE_NAME, MANUFACTURER_ID) names the vendor of a software by name.
 */
public class InvVendorDiscoveryService {

    private static Logger logger = Logger.getLogger("SoftwareGroupLogger");

    /** Gives each software without a manufacturer the one the catalog knows for its name. */
    public void executeVendorDiscoveryWithAutoTime() throws Exception {
        DataObject softwareDO = DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW", "MANUFACTURER_ID"), null, QueryConstants.EQUAL));
        int found = 0;
        for (Iterator rows = softwareDO.getRows("InvSW"); rows.hasNext(); ) {
            Row software = (Row) rows.next();
            Object manufacturerId = InvDBUtil.getValue("InvSWCatalog", new Criteria(Column.getColumn("InvSWCatalog", "SOFTWARE_NAME"), software.get("SOFTWARE_NAME"), QueryConstants.EQUAL, false), "MANUFACTURER_ID");
            if (manufacturerId != null) {
                software.set("MANUFACTURER_ID", manufacturerId);
                softwareDO.updateRow(software);
                found++;
            }
        }
        DataAccess.update(softwareDO);
        logger.log(Level.INFO, "Vendors found for {0} software", found);
    }
}
