/*
 * Reads a customer's Linux agent settings into a map, copying only the domain name under the key
 * linuxDomainName.
 */
package com.me.dc.som.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

/**
 * Agent settings of a customer: the Linux agents' domain name (LinuxAgentSettings).
 */
public class AgentSettingsDAOUtil {

    public Map linuxAgentSettings(Long customerId) throws Exception {
        Map settings = new HashMap();
        DataObject settingsDO = DataAccess.get("LinuxAgentSettings", new Criteria(Column.getColumn("LinuxAgentSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        // With no row for the customer the map stays empty rather than null, so callers must treat
        // a missing key as no setting. If several rows match, only the first is read.
        if (!settingsDO.isEmpty()) {
            Row row = settingsDO.getFirstRow("LinuxAgentSettings");
            settings.put("linuxDomainName", row.get("DOMAIN_NAME"));
        }
        return settings;
    }
}
