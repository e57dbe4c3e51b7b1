/*
 * Serves two requests on one exported event log file: reading one event's message, and deleting
 * the file. Both first call getLogFile. It turns the request's "logFileName", the customer id and
 * the computer's resource id into a file inside that computer's folder. An unknown or unusable
 * name therefore ends as NOT_FOUND before anything is read or deleted. Every failure reaches the
 * caller as a DCAPIException carrying a message key.
 */
package com.me.dc.tools.systemmanager.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

/**
 * The event logs that a computer's System Manager session exported to the server, one file a log
 * under the server's folder tools/eventviewer/<customer>/<computer>, a line an event:
 * "<record number><TAB><message>". A request names the log by "logFileName" and the event by
 * "recordNumber".
 */
public class EventviewerService {
    private static Logger logger = Logger.getLogger("SystemManagerLogger");

    private static File getLogFile(Map evParams, Long custID, String resourceID) throws DCAPIException {
        String logFileName = String.valueOf(evParams.get("logFileName"));
        // resourceID is parsed as a long, so a non-numeric id throws NumberFormatException here,
        // before any file is looked at.
        File folder = new File(SyMUtil.getInstallationDir(), "tools" + File.separator + "eventviewer" + File.separator + custID + File.separator + Long.parseLong(resourceID));
        File logFile = new File(folder, logFileName);
        // A name with folder parts fails the first check: for "sub/App.log", getName() gives
        // "App.log", which differs from the name sent, so only files directly in the computer's
        // folder are served.
        if (!logFile.getName().equals(logFileName) || !logFile.isFile()) {
            throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.NOT_FOUND, "dc.tools.eventviewer.log_not_found");
        }
        return logFile;
    }

    public Map readEventMessageFromFile(Map evParams, Long custID, String resourceID) throws DCAPIException {
        File logFile = getLogFile(evParams, custID, resourceID);
        String recordNumber = String.valueOf(evParams.get("recordNumber"));
        try {
            for (String line : Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                // tab > 0 skips lines with no tab and lines whose number is empty. Numbers compare
                // as text, so "42" matches "42<TAB>..." but not "042". The first matching line
                // wins, and its message is everything after the first tab.
                if (tab > 0 && line.substring(0, tab).equals(recordNumber)) {
                    Map<String, Object> event = new HashMap<String, Object>();
                    event.put("recordNumber", recordNumber);
                    event.put("message", line.substring(tab + 1));
                    return event;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the event log " + logFile, e);
            throw new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.NOT_FOUND, "dc.tools.eventviewer.event_not_found");
    }

    public void deleteEventLog(Map evParams, Long custID, String resourceID) throws DCAPIException {
        File logFile = getLogFile(evParams, custID, resourceID);
        // File.delete reports failure by returning false instead of throwing, so that result is
        // turned into INTERNAL_ERROR here.
        if (!logFile.delete()) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        logger.log(Level.INFO, "Event log {0} of {1} deleted by {2}", new Object[]{logFile.getName(), resourceID, evParams.get("userName")});
    }
}
