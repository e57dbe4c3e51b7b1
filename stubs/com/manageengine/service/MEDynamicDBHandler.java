package com.manageengine.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.meagent.exception.MEAgentException;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for the agent framework's data of tenants and application agents
 * (com.manageengine.service.MEDynamicDBHandler): the tenant of each customer (MeTenant) and the
 * status of each application agent per tenant (MeApplicationAgentStatus).
 */
public class MEDynamicDBHandler {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    private static MEDynamicDBHandler instance = null;

    public static synchronized MEDynamicDBHandler getInstance() {
        if (instance == null) {
            instance = new MEDynamicDBHandler();
        }
        return instance;
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /** The tenant id of the customer, made on first use. */
    public Long addOrUpdateTenantDetails(long customerId) throws MEAgentException {
        try {
            DataObject tenantDO = DataAccess.get("MeTenant", eq("MeTenant", "CUSTOMER_ID", customerId));
            if (tenantDO.isEmpty()) {
                Row row = new Row("MeTenant");
                row.set("CUSTOMER_ID", customerId);
                tenantDO.addRow(row);
                tenantDO = DataAccess.add(tenantDO);
            }
            return (Long) tenantDO.getFirstRow("MeTenant").get("TENANT_ID");
        } catch (Exception e) {
            throw new MEAgentException("Tenant of customer " + customerId + " could not be stored", e);
        }
    }

    /** Entries of APPLICATION_AGENT_ID, TENANT_REF_ID, STATUS. */
    public boolean meApplicationStatusUpdate(JSONArray statusArray) {
        try {
            for (int i = 0; i < statusArray.length(); i++) {
                JSONObject entry = statusArray.getJSONObject(i);
                setStatus(entry.getLong("APPLICATION_AGENT_ID"), entry.getLong("TENANT_REF_ID"), entry.getInt("STATUS"));
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating application agent status", e);
            return false;
        }
    }

    /** Sets the status of the agents for every tenant that has them. */
    public boolean meApplicationStatusUpdateWithoutTenant(Set<Long> agentIds, int status) {
        try {
            DataObject statusDO = DataAccess.get("MeApplicationAgentStatus", new Criteria(Column.getColumn("MeApplicationAgentStatus", "APPLICATION_AGENT_ID"), agentIds.toArray(), QueryConstants.IN));
            Iterator rows = statusDO.getRows("MeApplicationAgentStatus");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                row.set("STATUS", status);
                statusDO.updateRow(row);
            }
            DataAccess.update(statusDO);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating application agent status", e);
            return false;
        }
    }

    private void setStatus(long agentId, long tenantId, int status) throws Exception {
        DataObject statusDO = DataAccess.get("MeApplicationAgentStatus", eq("MeApplicationAgentStatus", "APPLICATION_AGENT_ID", agentId).and(eq("MeApplicationAgentStatus", "TENANT_REF_ID", tenantId)));
        if (statusDO.isEmpty()) {
            Row row = new Row("MeApplicationAgentStatus");
            row.set("APPLICATION_AGENT_ID", agentId);
            row.set("TENANT_REF_ID", tenantId);
            row.set("STATUS", status);
            statusDO.addRow(row);
            DataAccess.add(statusDO);
        } else {
            Row row = statusDO.getFirstRow("MeApplicationAgentStatus");
            row.set("STATUS", status);
            statusDO.updateRow(row);
            DataAccess.update(statusDO);
        }
    }
}
