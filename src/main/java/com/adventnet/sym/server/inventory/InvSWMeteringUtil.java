/*
 * Rewrites a customer's software-metering rules file. It selects the AppDefDetails rows linked to
 * the customer through AppDefDetailsToCustomerRel with status true and writes them to
 * sw-metering-rules.xml in that customer's client data directory. It then stamps the master
 * metadata with the write time. updateNewlyAddedRules only delegates, so adding rules produces the
 * same full rewrite. Failures are logged and not thrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Software metering: the rules (AppDefDetails) that tell the agents which applications' usage to
 * measure, written for each customer's agents (sw-metering-rules.xml).
 */
public class InvSWMeteringUtil {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static InvSWMeteringUtil invSWMeteringUtil = null;

    /**
     * The shared instance is created on the first call and reused afterwards.
     */
    public static InvSWMeteringUtil getInstance() {
        if (invSWMeteringUtil == null) {
            invSWMeteringUtil = new InvSWMeteringUtil();
        }
        return invSWMeteringUtil;
    }

    /** Sends the rules, with any newly added ones, to the customer's agents. */
    public void updateNewlyAddedRules(Long customerId) {
        updateSWMeteringRulesXML(customerId);
    }
    /** Writes the customer's enabled rules (AppDefDetailsToCustomerRel) for its agents again. */
    public void updateSWMeteringRulesXML(Long customerId) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AppDefDetails"));
            // The inner join leaves out rules not linked to any customer.
            query.addJoin(new Join("AppDefDetails", "AppDefDetailsToCustomerRel", new String[]{"APP_DEFINITION_ID"}, new String[]{"APP_DEFINITION_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("AppDefDetails", "*"));
            // Only rules both linked to this customer and enabled reach the file. A disabled rule
            // is simply absent from the rewritten file.
            query.setCriteria(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_STATUS"), true, QueryConstants.EQUAL)));
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // Creates the customer's directory so generateXML can write into it for a new
            // customer. On an existing directory mkdirs just returns false.
            new File(metaDataUtil.getClientDataDir(customerId)).mkdirs();
            metaDataUtil.generateXML(DataAccess.get(query), metaDataUtil.getClientDataDir(customerId) + File.separator + "sw-metering-rules.xml", "SWMeteringRules");
            // The timestamp is in milliseconds and is written only after generateXML returns. A
            // failed write therefore leaves the previous time in place.
            metaDataUtil.addOrUpdateMasterMetaDataParam("SW_METERING_RULES_UPDATED_TIME", String.valueOf(System.currentTimeMillis()), customerId);
        } catch (Exception e) {
            // Callers are not told of a failure. The file and the timestamp then stay as they
            // were, or partly written.
            logger.log(Level.WARNING, "Exception while writing the metering rules of customer " + customerId, e);
        }
    }
}
