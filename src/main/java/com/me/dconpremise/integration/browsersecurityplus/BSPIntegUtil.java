package com.me.dconpremise.integration.browsersecurityplus;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Integration with the browser security server: its details (integration parameter
 * BSP_SERVER_DETAILS, a JSON object; bsp_enable true once the integration is on).
 */
public class BSPIntegUtil {

    private static final Logger LOGGER = Logger.getLogger("BSPIntegrationLogger");
    private static BSPIntegUtil bspIntegUtil = null;

    public static synchronized BSPIntegUtil getInstance() {
        if (bspIntegUtil == null) {
            bspIntegUtil = new BSPIntegUtil();
        }
        return bspIntegUtil;
    }

    /** The server's details; an empty object when none are stored. */
    public JSONObject getBSPServerDetails() {
        try {
            DataObject paramDO = DataAccess.get("IntegrationParams", new Criteria(Column.getColumn("IntegrationParams", "PARAM_NAME"), "BSP_SERVER_DETAILS", QueryConstants.EQUAL));
            if (!paramDO.isEmpty()) {
                String details = (String) paramDO.getFirstRow("IntegrationParams").get("PARAM_VALUE");
                if (details != null && !details.isEmpty()) {
                    return new JSONObject(details);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the browser security server's details", e);
        }
        return new JSONObject();
    }
}
