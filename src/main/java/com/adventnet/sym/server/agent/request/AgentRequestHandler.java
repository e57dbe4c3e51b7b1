package com.adventnet.sym.server.agent.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a request (command number and its properties) to the agent of a managed computer. The
 * request buffer is queued in AgentRequest and the agent takes it on its next contact; with the
 * notification server (NIO) enabled the agent would also be woken at once.
 */
public class AgentRequestHandler {
    private static Logger logger = Logger.getLogger(AgentRequestHandler.class.getName());
    private static AgentRequestHandler agentRequestHandler = null;

    public static synchronized AgentRequestHandler getInstance() {
        if (agentRequestHandler == null) {
            agentRequestHandler = new AgentRequestHandler();
        }
        return agentRequestHandler;
    }

    public boolean isNIOEnabled() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("NIO_ENABLED"));
    }

    public boolean sendRequest(Long resourceId, int requestCommand, Properties commandProps) throws Exception {
        return sendRequest(resourceId, requestCommand, commandProps, Boolean.FALSE);
    }

    /**
     * Throws SyMException 70001 when the resource has no managed agent, 70002 when the agent
     * version must be checked and none is known.
     */
    public boolean sendRequest(Long resourceId, int requestCommand, Properties commandProps, Boolean agentVersionReq) throws Exception {
        Criteria managed = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
        DataObject managedDO = DataAccess.get("ManagedComputer", managed);
        if (managedDO.isEmpty()) {
            throw new SyMException(70001, "Agent of resource " + resourceId + " is not managed", null);
        }
        if (Boolean.TRUE.equals(agentVersionReq) && managedDO.getFirstValue("ManagedComputer", "AGENT_VERSION") == null) {
            throw new SyMException(70002, "Agent version of resource " + resourceId + " is not known", null);
        }
        Row row = new Row("AgentRequest");
        row.set("RESOURCE_ID", resourceId);
        row.set("REQUEST_COMMAND", requestCommand);
        row.set("REQUEST_BUFFER", new AgentRequestBufferConstructor().accessGetAgentRequestBuffer(requestCommand, commandProps));
        row.set("REQUESTED_TIME", System.currentTimeMillis());
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        logger.log(Level.INFO, "Request {0} queued for resource {1}", new Object[]{requestCommand, resourceId});
        return true;
    }
}
