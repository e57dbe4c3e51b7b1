package com.adventnet.sym.server.mdm.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.me.mdm.server.command.CommandStatusHandler;

import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the texts of the commands sent to devices, and tells who issued one.
 */
public class CommandQueryGenerator {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static CommandQueryGenerator commandQueryGenerator;

    public static CommandQueryGenerator getInstance() {
        if (commandQueryGenerator == null) {
            commandQueryGenerator = new CommandQueryGenerator();
        }
        return commandQueryGenerator;
    }

    /** The user who issued the command to the resource the last time (CommandHistory.ADDED_BY), null when unknown. */
    public Long getCommandInitiatedUserId(String commandUUID, Long resourceId) {
        try {
            Long commandId = DeviceCommandRepository.getInstance().getCommandID(commandUUID);
            if (commandId == null) {
                return null;
            }
            Iterator rows = new CommandStatusHandler().getRecentResourceToCommandHistroyDO(Collections.singletonList(resourceId), null, Collections.singletonList(commandId)).getRows("CommandHistory");
            return rows.hasNext() ? (Long) ((Row) rows.next()).get("ADDED_BY") : null;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting who issued " + commandUUID + " to " + resourceId, ex);
            return null;
        }
    }

    /** The version text without anything in parentheses, e.g. "17.4 (a)" gives "17.4". */
    public static String removeParentheses(String version) {
        return version == null ? null : version.replaceAll("\\s*\\([^)]*\\)", "").trim();
    }
}
