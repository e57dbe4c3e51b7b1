package com.me.devicemanagement.onpremise.start.plugin;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The service wrapper's settings of a server that runs as the help desk's plugin: in plugin mode
 * conf/wrapper_plugin.conf is the wrapper.conf in use (the standalone one kept as
 * wrapper_standalone.conf), and back again out of it.
 */
public class DCPluginUpdator {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");

    public static void renameWrapperPluginConf(boolean isPlugin) {
        File conf = new File(SyMUtil.getInstallationDir(), "conf");
        File inUse = new File(conf, "wrapper.conf");
        File waiting = new File(conf, isPlugin ? "wrapper_plugin.conf" : "wrapper_standalone.conf");
        File keep = new File(conf, isPlugin ? "wrapper_standalone.conf" : "wrapper_plugin.conf");
        if (!waiting.exists()) {
            logger.log(Level.INFO, "Wrapper settings already for plugin mode {0}", isPlugin);
            return;
        }
        if (inUse.exists() && !inUse.renameTo(keep)) {
            logger.log(Level.WARNING, "Cannot keep {0} as {1}", new Object[]{inUse, keep});
            return;
        }
        if (!waiting.renameTo(inUse)) {
            logger.log(Level.WARNING, "Cannot use {0} as {1}", new Object[]{waiting, inUse});
            return;
        }
        logger.log(Level.INFO, "Wrapper settings switched to plugin mode {0}", isPlugin);
    }
}
