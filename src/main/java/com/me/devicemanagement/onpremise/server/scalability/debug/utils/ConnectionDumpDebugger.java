/*
 * Writes every connection that DSUtil reports as in use to the dedicated "DMConnectionDump"
 * logger, then returns a count and a log path. An empty or null report logs a note to the
 * scalability logger and returns a count of zero. Any failure becomes a generic internal-error
 * APIException.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.utils;

import com.adventnet.ds.DSUtil;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.server.scalability.debug.Debugger;
import com.me.devicemanagement.onpremise.server.scalability.debug.DebuggerTask;
import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.ConnectionDumpResult;
import com.me.ems.framework.common.api.utils.APIException;
import com.zoho.cp.TraceInfo;

import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class ConnectionDumpDebugger implements Debugger {

    private static ConnectionDumpDebugger instance = null;

    private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();
    private static final Logger CONNECTION_DUMP_LOGGER = Logger.getLogger("DMConnectionDump");

    private ConnectionDumpDebugger() {

    }

    /**
     * Lazily creates the single instance on the first call and returns that same object on later
     * calls.
     */
    public static ConnectionDumpDebugger getInstance() {
        if (instance == null) {
            instance = new ConnectionDumpDebugger();
        }
        return instance;
    }

    @Override
    public ConnectionDumpResult execute(Map<String, Object> options) throws APIException {
        try {
            ConnectionDumpResult result = new ConnectionDumpResult();
            // The whole set is logged through its toString in one record, so every TraceInfo entry
            // lands in a single log entry.
            TreeSet<TraceInfo> map = DSUtil.getInUseTraceInfo(0L);
            if (map == null || map.isEmpty()) {
                SCALABILITY_LOGGER.info("ConnectionDumpDebugger: No connections found");
                // Path is left unset in the empty case, so only a non-empty dump reports where it
                // was written.
                result.dumpedConnectionsCount = 0;
                return result;
            }
            CONNECTION_DUMP_LOGGER.log(Level.INFO, "ConnectionDumpDebugger: Dumping {0} connections", map.size());
            CONNECTION_DUMP_LOGGER.log(Level.INFO, map::toString);
            CONNECTION_DUMP_LOGGER.log(Level.INFO, "ConnectionDumpDebugger: Dumping connections completed");
            result.dumpedConnectionsCount = map.size();
            // The "%g" is left unexpanded: it is the java.util.logging file-generation token, so
            // callers get the file pattern, not a concrete file name.
            result.path = "../logs/connection_dump_%g.log"; //No I18N
            return result;
        } catch (Exception e) {
            // The caught exception is neither logged nor attached. The caller only sees the
            // GENERIC0005 code and the internal_error message key.
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error"); //No i18N
        }
    }

    @Override
    public String getDebuggerName() {
        return DebuggerTask.CONNECTION_DUMP.getTaskName(); //No I18N
    }

}
