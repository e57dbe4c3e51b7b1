/*
 * Runs as a scheduled task. It reads a customer id and a request command from the task properties,
 * queries that customer's computers with managed status 61, and sends the command to each one
 * through the agent request handler, logging every send's result. An exception in the query or in
 * a send is logged and ends the run without being rethrown.
 */
package com.me.smp.common.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the security add-ons' request command (requestCommand) through the notification server
 * to the managed computers (MANAGED_STATUS 61) of the customer (customerId).
 */
public class SmpNSDeployerTask implements SchedulerExecutionInterface {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");

    @Override
    public void executeTask(Properties props) {
        // These reads sit outside the try block, so a missing requestCommand or a non-Long
        // customerId raises an exception to the caller instead of being logged; requestCommand may
        // be any Number, such as an Integer or a Long.
        Long customerId = (Long) props.get("customerId");
        int requestCommand = ((Number) props.get("requestCommand")).intValue();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
            query.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            // The column is read from the ManagedComputer rows, so each managed computer id is
            // listed once per row returned.
            List<Long> resourceIds = DBUtil.getColumnValuesAsList(dataObject.getRows("ManagedComputer"), "RESOURCE_ID");
            for (Long resourceId : resourceIds) {
                // Each send gets a fresh empty Properties, so no per-computer parameters go with
                // the command.
                boolean sent = AgentRequestHandler.getInstance().sendRequest(resourceId, requestCommand, new Properties());
                LOGGER.log(Level.INFO, "Request {0} to {1}: {2}", new Object[]{requestCommand, resourceId, sent});
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while sending request " + requestCommand + " to the customer " + customerId, e);
        }
    }
}
