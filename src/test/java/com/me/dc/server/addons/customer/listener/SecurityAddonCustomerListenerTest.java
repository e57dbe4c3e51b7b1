/*
 * Checks that adding a customer copies application agent states into CustomerAddOnStatus. The
 * agent helper writes an agent row and its status row for tenant 1 in one DataObject. The test
 * seeds three agents, fires customerAdded for customer 42 and gathers that customer's rows into a
 * map from add-on name to status.
 */
package com.me.dc.server.addons.customer.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SecurityAddonCustomerListenerTest {

    /**
     * Both rows carry the same agent id so the status row is tied to its agent, and both go in
     * with a single DataAccess.add.
     */
    private static void agent(long id, String name, int status) throws Exception {
        DataObject agentDO = new WritableDataObject();
        Row agent = new Row("MeApplicationAgent");
        agent.set("APPLICATION_AGENT_ID", id);
        agent.set("APPLICATION_AGENT_NAME", name);
        agentDO.addRow(agent);
        Row agentStatus = new Row("MeApplicationAgentStatus");
        agentStatus.set("APPLICATION_AGENT_ID", id);
        agentStatus.set("TENANT_REF_ID", 1L);
        agentStatus.set("STATUS", status);
        agentDO.addRow(agentStatus);
        DataAccess.add(agentDO);
    }

    @Test
    void newCustomerGetsTheSecurityAgentsStatesButUnlicensedDisabledOnesAreSkipped() throws Exception {
        // Three cases: a security agent with status 1, a security agent with status 0, and an
        // agent outside that group with status 1; only the first is expected to get a row.
        agent(801L, "Vulnerability", 1);
        agent(802L, "DeviceControl", 0);
        agent(803L, "SomeOtherAgent", 1);

        new SecurityAddonCustomerListener().customerAdded(new CustomerEvent(42L));

        DataObject statusDO = DataAccess.get("CustomerAddOnStatus", new Criteria(Column.getColumn("CustomerAddOnStatus", "CUSTOMER_ID"), 42L, QueryConstants.EQUAL));
        Map<Object, Object> states = new HashMap<>();
        // getRows returns a raw Iterator, so each element is cast to Row before its columns are
        // read.
        for (Iterator it = statusDO.getRows("CustomerAddOnStatus"); it.hasNext();) {
            Row row = (Row) it.next();
            states.put(row.get("ADD_ON_NAME"), row.get("ADDON_STATUS"));
        }
        // only the security group's agents; a disabled one only once the modules are licensed
        assertEquals(Map.of("Vulnerability", 1), states);
    }
}
