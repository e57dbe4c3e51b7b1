package com.adventnet.sym.server.inventory;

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

    public static InvSWMeteringUtil getInstance() {
        if (invSWMeteringUtil == null) {
            invSWMeteringUtil = new InvSWMeteringUtil();
        }
        return invSWMeteringUtil;
    }

    /** Sends the rules, with any newly added ones, to the customer's agents. */
    public void updateNewlyAddedRules(Long customerId) {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            new File(metaDataUtil.getClientDataDir(customerId)).mkdirs();
            metaDataUtil.generateXML(InvDBUtil.getDO("AppDefDetails", null), metaDataUtil.getClientDataDir(customerId) + File.separator + "sw-metering-rules.xml", "SWMeteringRules");
            metaDataUtil.addOrUpdateMasterMetaDataParam("SW_METERING_RULES_UPDATED_TIME", String.valueOf(System.currentTimeMillis()), customerId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while sending the metering rules of customer " + customerId, e);
        }
    }
}
