/*
 * Answers the PUT requests of Apple devices. getDeviceMessage reads the plist body and rejects
 * requests whose erid matches no enrollment request, and getCustomerId resolves the customer from
 * that erid. doPut records a command's result, queues it on mdm-data through addToQueue and
 * replies with the next command. getNextCommand finds that command by asking a generator class,
 * chosen by the command's type, to write its text. The check-in subclass reuses addToQueue and
 * getDeviceMessage, so the queue item layout and the enrollment check are shared with it.
 */
package com.adventnet.sym.webclient.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.PlistWrapper;
import com.adventnet.sym.server.mdm.command.CommandQueryCreator;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.server.command.CommandStatusHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The server endpoint of Apple devices (the profile's ServerURL, ?erid=): what they send is
 * queued (queue mdm-data) and answered from there. A poll (Status Idle, or a command's result
 * with its CommandUUID) is answered with the device's next assigned command that a command
 * generator writes, or an empty answer when none is left; a result marks its command done.
 */
public class IOSServerServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /** Queue data types of mdm-data: a check-in message, a command's result (110 a declarative status item). */
    public static final int CHECKIN_DATA = 101;
    /**
     * Queue type doPut uses for command results; CHECKIN_DATA is the type the check-in servlet
     * uses.
     */
    public static final int COMMAND_RESULT_DATA = 102;

    /** The commands built as they are sent, by command type. */
    private static final HashMap<String, String> GENERATOR_CLASS_BY_COMMAND_TYPE = new HashMap<String, String>() {{
        // Only commands of these four types are ever sent here; getNextCommand skips any other
        // assigned command, and it stays assigned. The classes are loaded by name when a command
        // is sent, so a class that cannot be loaded fails only then, which doPut turns into a 500.
        put("UserList", "com.me.mdm.server.apple.command.querygenerator.AppleUserListCommandGenerator");
        put("LogOutUser", "com.me.mdm.server.apple.command.querygenerator.AppleLogoutUserCommandGenerator");
        put("DeleteUser", "com.me.mdm.server.apple.command.querygenerator.AppleDeleteUserCommandGenerator");
        put("SharedDeviceConfiguration", "com.me.mdm.server.apple.command.querygenerator.AppleSharedDeviceConfigurationCommandGenerator");
    }};

    /** Queues a device's data of the type (110 a declarative status item) with its customer and enrollment request. */
    public void addToQueue(Long customerId, String strUDID, String erid, String data, int queueDataType) throws Exception {
        DCQueueData queueData = new DCQueueData();
        // The file name joins the UDID, the type and nanoTime so that items of one type from one
        // device get different names, e.g. ABC_102_123456789.
        queueData.fileName = strUDID + "_" + queueDataType + "_" + System.nanoTime();
        queueData.postTime = System.currentTimeMillis();
        queueData.queueDataType = queueDataType;
        queueData.customerID = customerId;
        // The customer, UDID and erid are repeated as extension data so that the queue's processor
        // gets them with the data.
        Map<String, Object> extnData = new HashMap<>();
        extnData.put("CUSTOMER_ID", customerId);
        extnData.put("UDID", strUDID);
        extnData.put("ENROLLMENT_REQUEST_ID", erid);
        queueData.queueExtnTableData = extnData;
        DCQueueHandler.addToQueue("mdm-data", queueData, data);
        LOGGER.log(Level.INFO, "Queued data of type {0} from {1}", new Object[]{queueDataType, strUDID});
    }

    /** The message of the request's body; null (logged) when the request's erid names no enrollment request. */
    protected HashMap getDeviceMessage(HttpServletRequest request) throws Exception {
        // The body is read fully and decoded as UTF-8 before the erid is checked.
        String plist = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String erid = request.getParameter("erid");
        Row enrollmentRequest = null;
        try {
            // An absent or non-numeric erid throws NumberFormatException, which is caught here so
            // that it ends as a null row and a rejected message; other lookup failures pass to the
            // caller.
            enrollmentRequest = MDMUtil.getPersistence().get("DeviceEnrollmentRequest", Long.valueOf(erid)).getRow("DeviceEnrollmentRequest");
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.FINE, "Enrollment request id is not a number", ex);
        }
        if (enrollmentRequest == null) {
            LOGGER.log(Level.WARNING, "{0}: no enrollment request {1}, message left", new Object[]{request.getRequestURI(), erid});
            return null;
        }
        return PlistWrapper.getInstance().getHashFromPlist(plist);
    }

    /** The customer of the request's enrollment request, the default customer when it has none. */
    protected Long getCustomerId(HttpServletRequest request) {
        // Called only after getDeviceMessage has accepted the request, so the erid parses as a
        // number.
        return MDMiOSEntrollmentUtil.getInstance().optCustomerIdForErid(Long.valueOf(request.getParameter("erid")), CustomerInfoUtil.getInstance().getDefaultCustomer());
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            HashMap hashPlist = getDeviceMessage(request);
            // A null message means no enrollment request matched; the device gets a 403 and
            // nothing is queued.
            if (hashPlist == null) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            String erid = request.getParameter("erid");
            Long customerId = getCustomerId(request);
            String udid = (String) hashPlist.get("UDID");
            String status = (String) hashPlist.get("Status");
            String commandUUID = (String) hashPlist.get("CommandUUID");
            // resourceId is checked for null below; without a resource id no command status is
            // written, and only commands addressed to the UDID are considered.
            Long resourceId = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid, customerId);
            LOGGER.log(Level.INFO, "Device {0} (request {1}): Status {2}, CommandUUID {3}", new Object[]{udid, erid, status, commandUUID});
            // Only replies to a command are treated as results. Idle is a poll with nothing to
            // report, and NotNow leaves the command uncleared. For example, Acknowledged with a
            // CommandUUID clears the command and records status 2, while Error records 0 with the
            // failure remark.
            if (commandUUID != null && !"Idle".equals(status) && !"NotNow".equals(status)) {
                Long commandId = DeviceCommandRepository.getInstance().getCommandID(commandUUID);
                // The command is cleared from the device before its status is written, even when
                // resourceId or commandId is null.
                DeviceCommandRepository.getInstance().clearCommandFromDevice(udid, resourceId, commandUUID, 1);
                if (resourceId != null && commandId != null) {
                    JSONObject statusJSON = new CommandStatusHandler().getRecentCommandInfo(resourceId, commandId);
                    // Any status other than Acknowledged, such as Error, is recorded as a failure.
                    statusJSON.put("COMMAND_STATUS", "Acknowledged".equals(status) ? 2 : 0);
                    statusJSON.put("REMARKS", "Acknowledged".equals(status) ? "dc.mdm.general.command.succeeded" : "dc.mdm.general.command.failed");
                    new CommandStatusHandler().populateCommandStatus(statusJSON);
                }
                JSONObject result = new JSONObject(hashPlist);
                // MessageType tells the queue's processor what the result answers: the command's
                // COMMAND_TYPE, or the raw UUID when the repository knows no such command.
                result.put("MessageType", commandId == null ? commandUUID : MDMUtil.getPersistence().get("MdCommands", commandId).getFirstValue("MdCommands", "COMMAND_TYPE"));
                addToQueue(customerId, udid, erid, result.toString(), COMMAND_RESULT_DATA);
            }
            // A NotNow reply is answered with no command; polls and results get the next command
            // that has a generator.
            String command = "NotNow".equals(status) ? null : getNextCommand(udid, resourceId);
            // With no command the response body stays empty with the default 200 status, which
            // tells the device that nothing is pending.
            if (command != null) {
                response.setContentType("application/xml");
                response.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while answering the device's poll", ex);
            // Any failure, including a generator that cannot be loaded, becomes a 500; a result
            // queued before the failure stays queued.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The text of the device's first assigned command that a generator writes: those waiting for
     * its UDID in their order, then those of its resource as they were added; null when none.
     * Commands without a generator stay assigned.
     */
    private String getNextCommand(String udid, Long resourceId) throws Exception {
        // Commands addressed to the UDID come first in COMMAND_ORDER, then the resource's commands
        // of repository type 1 from oldest to newest. An id listed in both tables appears twice,
        // but the first match returns.
        List<Object> commandIds = new ArrayList<>();
        SelectQuery byUdid = new SelectQueryImpl(Table.getTable("MdCommandsToUDID"));
        byUdid.addSelectColumn(Column.getColumn("MdCommandsToUDID", "*"));
        byUdid.setCriteria(new Criteria(Column.getColumn("MdCommandsToUDID", "UDID"), udid, QueryConstants.EQUAL));
        byUdid.addSortColumn(new SortColumn(Column.getColumn("MdCommandsToUDID", "COMMAND_ORDER"), true));
        addCommandIds(MDMUtil.getPersistence().get(byUdid), "MdCommandsToUDID", commandIds);
        if (resourceId != null) {
            SelectQuery byResource = new SelectQueryImpl(Table.getTable("MdCommandsToDevice"));
            byResource.addSelectColumn(Column.getColumn("MdCommandsToDevice", "*"));
            byResource.setCriteria(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), 1, QueryConstants.EQUAL)));
            byResource.addSortColumn(new SortColumn(Column.getColumn("MdCommandsToDevice", "ADDED_AT"), true));
            addCommandIds(MDMUtil.getPersistence().get(byResource), "MdCommandsToDevice", commandIds);
        }
        for (Object commandId : commandIds) {
            // Commands are read one at a time; a missing MdCommands row or a type with no
            // generator is passed over. With ids [7, 9], where 7's type has no generator, 9's text
            // is returned.
            Row commandRow = MDMUtil.getPersistence().get("MdCommands", commandId).getRow("MdCommands");
            String className = commandRow == null ? null : GENERATOR_CLASS_BY_COMMAND_TYPE.get((String) commandRow.get("COMMAND_TYPE"));
            if (className != null) {
                DeviceCommand command = new DeviceCommand();
                command.commandUUID = (String) commandRow.get("COMMAND_UUID");
                command.commandType = (String) commandRow.get("COMMAND_TYPE");
                command.commandStr = "--";
                LOGGER.log(Level.INFO, "Sending command {0} to {1}", new Object[]{command.commandUUID, udid});
                // The generator is built through its no-argument constructor and writes the
                // command's text for this device. Only this first command is returned; later ones
                // wait for the next poll.
                return ((CommandQueryCreator) Class.forName(className).getDeclaredConstructor().newInstance()).createCmdQuery(command, udid, resourceId, new HashMap());
            }
        }
        return null;
    }

    /**
     * Appends the COMMAND_ID of each row of the table in the rows' iteration order.
     */
    private static void addCommandIds(DataObject dataObject, String table, List<Object> commandIds) throws Exception {
        Iterator rows = dataObject.getRows(table);
        while (rows.hasNext()) {
            commandIds.add(((Row) rows.next()).get("COMMAND_ID"));
        }
    }
}
