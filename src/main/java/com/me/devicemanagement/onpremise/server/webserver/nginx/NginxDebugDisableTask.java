package com.me.devicemanagement.onpremise.server.webserver.nginx;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;

/**
 * One-shot task that turns nginx debug mode off once its days are over.
 */
public class NginxDebugDisableTask implements SchedulerExecutionInterface {
    @Override
    public void executeTask(Properties props) {
        NginxDebugStatus status = NginxDebugUtil.disableNginxDebugMode();
        NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "NginxDebugDisableTask : {0}", status);
    }
}
