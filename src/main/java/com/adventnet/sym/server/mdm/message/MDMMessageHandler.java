/*
 * Decides, for a console message and a customer, whether to show or hide it by checking the
 * database. messageAction is the entry point. For the one message it knows, NO_DEVICE_ENROLLED, it
 * asks hasDeviceReachedServer whether any enrollment request of the customer's users carries a
 * UDID, then hides or unhides the message through MessageProvider. Any other message name is only
 * logged. Failures are logged and not thrown, so the caller never sees an exception and the
 * message keeps its earlier state.
 */
package com.adventnet.sym.server.mdm.message;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shows or hides the MDM console messages of a customer as their condition now holds.
 */
public class MDMMessageHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static MDMMessageHandler mdmMessageHandler;

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static MDMMessageHandler getInstance() {
        if (mdmMessageHandler == null) {
            mdmMessageHandler = new MDMMessageHandler();
        }
        return mdmMessageHandler;
    }

    public void messageAction(String msgName, Long customerId) {
        try {
            if ("NO_DEVICE_ENROLLED".equals(msgName)) {
                // A request with a UDID means a device has contacted the server, so the notice is
                // hidden. With none it is shown again, so each call brings the message in line
                // with the current data.
                if (hasDeviceReachedServer(customerId)) {
                    MessageProvider.getInstance().hideMessage(msgName, customerId);
                } else {
                    MessageProvider.getInstance().unhideMessage(msgName, customerId);
                }
            } else {
                LOGGER.log(Level.INFO, "No action for message {0}", msgName);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating message " + msgName, ex);
        }
    }

    /** Whether a device of the customer has contacted the server through an enrollment request. */
    private boolean hasDeviceReachedServer(Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DeviceEnrollmentRequest"));
        query.addJoin(new Join("DeviceEnrollmentRequest", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"));
        // Keeps only requests whose managed user belongs to the customer and that already carry a
        // UDID.
        query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "UDID"), null, QueryConstants.NOT_EQUAL)));
        // One matching row is enough for true; an empty result gives false.
        return !MDMUtil.getPersistence().get(query).isEmpty();
    }
}
