/*
 * Scheduled job that refreshes the Play Integrity keys in the database and, only when that refresh
 * returns true, queues a sync-agent-settings command for every Android managed device resource ID;
 * the Properties argument is not read.
 */
package com.me.mdm.server.task;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.onpremise.server.android.agent.AndroidAgentSecretsHandler;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlayIntegrityKeysUpdateHandlerTask implements SchedulerExecutionInterface {
    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    @Override
    public void executeTask(Properties props){
        try {
            AndroidAgentSecretsHandler androidAgentSecretsHandler = new AndroidAgentSecretsHandler();
            // A false result skips both the device lookup and the command queueing.
            if(androidAgentSecretsHandler.updatePlayIntegrityKeysinDB()) {
                List<Long> deviceList = ManagedDeviceHandler.getInstance().getAndroidManagedDeviceResourceIDs();
                DeviceCommandRepository.getInstance().addSyncAgentSettingsCommandForAndroid(deviceList);
            }
        } catch (Exception e){
            // Exceptions from the key update, device lookup or command queueing are logged, not
            // rethrown.
            LOGGER.log(Level.SEVERE, "Exception in running PlayIntegrityKeysUpdateHandlerTask ", e);
        }
    }
}
