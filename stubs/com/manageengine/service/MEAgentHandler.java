package com.manageengine.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for the agent framework's application agent service (com.manageengine.service.MEAgentHandler):
 * the application agents the endpoint agent runs (table MeApplicationAgent: APPLICATION_AGENT_ID,
 * APPLICATION_AGENT_NAME, TARGET as JSON text) with their status per tenant (MeApplicationAgentStatus),
 * and the store file the agents read (client-data/me-application-agents.json under server.home).
 */
public class MEAgentHandler {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    private static MEAgentHandler instance = null;

    public static synchronized MEAgentHandler getInstance() {
        if (instance == null) {
            instance = new MEAgentHandler();
        }
        return instance;
    }

    /** The agents matching the criteria (null: all), with their STATUS for the tenant (null: any tenant). */
    public JSONArray getMeApplicationAgents(Criteria criteria, Long tenantId) throws Exception {
        JSONArray agents = new JSONArray();
        DataObject agentDO = DataAccess.get("MeApplicationAgent", criteria);
        Iterator rows = agentDO.getRows("MeApplicationAgent");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            JSONObject agent = new JSONObject();
            Long agentId = (Long) row.get("APPLICATION_AGENT_ID");
            agent.put("APPLICATION_AGENT_ID", agentId);
            agent.put("APPLICATION_AGENT_NAME", row.get("APPLICATION_AGENT_NAME"));
            Object target = row.get("TARGET");
            agent.put("TARGET", target == null ? new JSONArray() : new JSONArray(String.valueOf(target)));
            Criteria statusCrit = new Criteria(Column.getColumn("MeApplicationAgentStatus", "APPLICATION_AGENT_ID"), agentId, QueryConstants.EQUAL);
            if (tenantId != null) {
                statusCrit = statusCrit.and(new Criteria(Column.getColumn("MeApplicationAgentStatus", "TENANT_REF_ID"), tenantId, QueryConstants.EQUAL));
            }
            DataObject statusDO = DataAccess.get("MeApplicationAgentStatus", statusCrit);
            if (!statusDO.isEmpty()) {
                agent.put("STATUS", statusDO.getFirstRow("MeApplicationAgentStatus").get("STATUS"));
            }
            agents.put(agent);
        }
        return agents;
    }

    public JSONArray getMeApplicationAgentsByNames(String[] names) throws Exception {
        return getMeApplicationAgents(new Criteria(Column.getColumn("MeApplicationAgent", "APPLICATION_AGENT_NAME"), names, QueryConstants.IN), null);
    }

    public JSONObject getMeApplicationAgentByName(String name) throws Exception {
        JSONArray agents = getMeApplicationAgentsByNames(new String[]{name});
        return agents.length() == 0 ? null : agents.getJSONObject(0);
    }

    /** Writes the agents and their status per tenant to the store file the endpoint agents read. */
    public void publishTenantApplicationAgentStore() {
        try {
            JSONObject store = new JSONObject();
            JSONArray agents = getMeApplicationAgents(null, null);
            for (int i = 0; i < agents.length(); i++) {
                JSONObject agent = agents.getJSONObject(i);
                DataObject statusDO = DataAccess.get("MeApplicationAgentStatus",
                        new Criteria(Column.getColumn("MeApplicationAgentStatus", "APPLICATION_AGENT_ID"), agent.get("APPLICATION_AGENT_ID"), QueryConstants.EQUAL));
                Iterator rows = statusDO.getRows("MeApplicationAgentStatus");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    String tenant = String.valueOf(row.get("TENANT_REF_ID"));
                    JSONObject entry = new JSONObject().put("APPLICATION_AGENT_NAME", agent.get("APPLICATION_AGENT_NAME")).put("STATUS", row.get("STATUS"));
                    store.append(tenant, entry);
                }
            }
            File file = new File(System.getProperty("server.home", "."), "client-data" + File.separator + "me-application-agents.json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while publishing the application agent store", e);
        }
    }
}
