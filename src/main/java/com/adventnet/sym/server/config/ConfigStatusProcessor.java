/*
 * Takes queued configuration-status messages and routes each one by its numeric type to the
 * ConfigStatusUpdator singleton. Type 1 XML becomes a DataObject, then ordered properties, and is
 * applied as a batch. Type 5 is a semicolon-separated key=value string that updates system tools
 * status. Type 20 XML updates announcement status. Any other type is ignored. Exceptions are
 * logged along with the queue data and are not rethrown.
 */
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class ConfigStatusProcessor extends DCQueueDataProcessor
{
    /**
     * All messages from this processor go to the shared named logger "AgentCfgStatusLogger", not
     * to a per-class logger.
     */
    Logger cfgstatuslogger = Logger.getLogger("AgentCfgStatusLogger");
    private static String sourceClass = "ConfigStatusProcessor";
    
    @Override
    public void processData(final DCQueueData qData)
    {
        final String sourceMethod="processData";
        try
        {
            final int statusType = qData.queueDataType;
            // The payload is cast to String for every type, so a non-String payload fails here and
            // ends in the catch block.
            final String strXml = (String) qData.queueData;

            if (statusType == 1) {
                SyMLogger.debug(cfgstatuslogger, sourceClass, sourceMethod, "Received Data: {0}", new Object[]{strXml});
                // The XML is encoded as UTF-8 bytes before conversion. An empty DataObject skips
                // the update silently.
                final DataObject dataObject= SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
                if (!dataObject.isEmpty()) {
                    final LinkedHashMap statusProperties = ConfigStatusUpdator.getInstance().convertDOToProps(dataObject);
                    SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Going to call updateConfigStatus of ConfigStatusUpdator");
                    ConfigStatusUpdator.getInstance().updateConfigStatusInBatch(statusProperties, false, false);
                    SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Configuration Status Update Ends Here.");
                }
            }
            else if (statusType == 5) {
                SyMLogger.debug(cfgstatuslogger, sourceClass, sourceMethod, "Received Data: {0}", new Object[]{strXml});
                final Properties props = constructToolsProps(strXml);
                if (props != null) {
                    SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Going to call updateSystemToolsStatus of ConfigStatusUpdator");
                    ConfigStatusUpdator.getInstance().updateSystemToolsStatus(props);
                    SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "System Tools Status Update Ends Here.");
                }
            }
            else if (statusType == 20) {
                SyMLogger.debug(cfgstatuslogger, sourceClass, sourceMethod, "Received Data: {0}", new Object[]{strXml});
                final DataObject dataObject= SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
                if (!dataObject.isEmpty()) {
                    SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Going to call updateAnnouncementStatus of ConfigStatusUpdator");
                    ConfigStatusUpdator.getInstance().updateAnnouncementStatus(dataObject);
                    SyMLogger.info(cfgstatuslogger, sourceClass, sourceMethod, "Announcement Status Update Ends Here.");
                }
            }
        }
        catch (final Exception ex) {
            // Catching every exception keeps one bad message from escaping processData. The data
            // is only logged and is not retried.
            SyMLogger.error(cfgstatuslogger, sourceClass, sourceMethod, "Caught exception while processing config status data: "+qData , ex);
        }   
    }

    private Properties constructToolsProps(final String toolsParams) throws Exception {
        final Properties props = new Properties();
        if (toolsParams != null) {
            final String[] params = toolsParams.split(";");
            for (int i = 0; i < params.length; ++i) {
                // A limit of -1 keeps trailing empty strings, so "b=" maps b to "" instead of
                // losing the value. A pair without '=' also maps its key to "". For "x=y=z",
                // value[1] is "y" and "z" is dropped. A later duplicate key overwrites an earlier
                // one.
                final String[] value = params[i].split("=", -1);
                props.put(value[0], value.length > 1 ? value[1] : "");
            }
        }
        // A null toolsParams still reaches this point, with empty props.
        final String custId = (String) props.get("customerId");
        // If customerId is missing, non-MSP installs fill in the default customer's ID. MSP
        // installs leave it absent and only log.
        if (custId == null) {
            final CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
            if (!customerInfoUtil.isMSP()) {
                final Long customerID = customerInfoUtil.getDefaultCustomer();
                props.put("customerId", customerID.toString());
            }
            else {
                SyMLogger.info(cfgstatuslogger, ConfigStatusProcessor.sourceClass, "constructToolsProps", "This is DC MSP installation. Customer ID is null while processing System Tools status update Data!!!");
            }
        }
        SyMLogger.info(cfgstatuslogger, ConfigStatusProcessor.sourceClass, "constructToolsProps", "System Tools Props after splitting :" + props);
        return props;
    }
}
