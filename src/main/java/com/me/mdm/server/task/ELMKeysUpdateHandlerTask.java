/*
 * Scheduled job that asks AndroidAgentSecretsHandler to refresh the ELM keys stored in the
 * database each time the scheduler runs it; the Properties argument is not read.
 */
package com.me.mdm.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.onpremise.server.android.agent.AndroidAgentSecretsHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ELMKeysUpdateHandlerTask implements SchedulerExecutionInterface {
    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    @Override
    public void executeTask(Properties props){
        try {
            AndroidAgentSecretsHandler androidAgentSecretsHandler = new AndroidAgentSecretsHandler();
            androidAgentSecretsHandler.updateElmKeysInDB();

        } catch (Exception e){
            // Any failure is logged and swallowed, so the scheduler sees a normal return.
            LOGGER.log(Level.SEVERE, "Exception in running ELMKeyUpdateHandlerTask ", e);
        }
    }
}
