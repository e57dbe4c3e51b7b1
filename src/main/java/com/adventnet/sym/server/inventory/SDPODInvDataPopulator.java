/*
 * Writes one computer's inventory XML to a UTF-8 file in the SDPOD/xml directory under the
 * server.home system property, through one shared instance. The file name joins the computer name,
 * resource ID, audit ID and diff flag. Any failure is logged rather than thrown.
 */
package com.adventnet.sym.server.inventory;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a computer's inventory XML as a file for the cloud help desk, under
 * server.home/SDPOD/xml, named after the computer, resource, audit and diff flag.
 */
public class SDPODInvDataPopulator {

    private static SDPODInvDataPopulator populator = null;
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SDPODInvDataPopulator getInstance() {
        if (populator == null) {
            populator = new SDPODInvDataPopulator();
        }
        return populator;
    }

    /**
     * The queue data is not used; the call writes exactly as the five-argument form does.
     */
    public void createXMLFile(String xmlContent, String computerName, Long resourceID, Long auditID, int isDiff, DCQueueData qData) {
        createXMLFile(xmlContent, computerName, resourceID, auditID, isDiff);
    }

    public void createXMLFile(String xmlContent, String computerName, Long resourceID, Long auditID, int isDiff) {
        try {
            File dir = new File(System.getProperty("server.home"), "SDPOD" + File.separator + "xml");
            dir.mkdirs();
            // For computer PC1, resource 101, audit 7 and diff flag 1 the file is PC1_101_7_1.xml,
            // and a later call with the same values overwrites it.
            File file = new File(dir, computerName + "_" + resourceID + "_" + auditID + "_" + isDiff + ".xml");
            // A computer name holding a separator or .. resolves to another parent directory, so
            // the parents differ and nothing is written.
            if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                logger.log(Level.WARNING, "SDPOD inventory file not written, invalid computer name: {0}", computerName);
                return;
            }
            Files.write(file.toPath(), String.valueOf(xmlContent).getBytes(StandardCharsets.UTF_8));
            logger.log(Level.INFO, "SDPOD inventory file written: {0}", file);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing the SDPOD inventory file", e);
        }
    }
}
