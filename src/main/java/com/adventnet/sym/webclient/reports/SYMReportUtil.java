package com.adventnet.sym.webclient.reports;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the report views.
 */
public class SYMReportUtil {

    private static Logger logger = Logger.getLogger("ScheduleReportLogger");

    /**
     * The address reports give for reaching this server from outside its network
     * (https://NAT_ADDRESS:NAT_HTTPS_PORT of NATSettings), or null when no NAT is configured.
     */
    public static String getServerNATURL() {
        try {
            DataObject natDO = SyMUtil.getPersistence().get("NATSettings", (Criteria) null);
            if (!natDO.isEmpty()) {
                Row natRow = natDO.getFirstRow("NATSettings");
                return "https://" + natRow.get("NAT_ADDRESS") + ":" + natRow.get("NAT_HTTPS_PORT");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting the server NAT URL", e);
        }
        return null;
    }
}
