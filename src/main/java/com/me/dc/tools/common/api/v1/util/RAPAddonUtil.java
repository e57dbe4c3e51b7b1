package com.me.dc.tools.common.api.v1.util;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Remote Access Plus add-on of the patch editions: whether it applies, whether the licence
 * holds it, and the schedules of its remote tools.
 */
public class RAPAddonUtil {

    private static final Logger LOGGER = Logger.getLogger(RAPAddonUtil.class.getName());
    private static final String[] RAP_SCHEDULERS = {"RDSScheduler", "ChatHistoryScheduler", "ToolsLogScheduler"};
    private static RAPAddonUtil rapAddonUtil = null;

    public static synchronized RAPAddonUtil getInstance() {
        if (rapAddonUtil == null) {
            rapAddonUtil = new RAPAddonUtil();
        }
        return rapAddonUtil;
    }

    /** The add-on is sold only with the patch editions. */
    public boolean isRAPAddonApplicable() {
        return CustomerInfoUtil.isPMPOrPatchEdition();
    }

    /** Whether the licence holds the add-on. */
    public boolean isRAPAddonEnabled() {
        return CustomerInfoUtil.isRAPAddonEnabled();
    }

    /** 1 while the add-on is enabled, else 0. */
    public int getAddonStatus() {
        return isRAPAddonEnabled() ? 1 : 0;
    }

    public void enableOrDisableRAPScheduler(boolean enable) {
        for (String schedulerName : RAP_SCHEDULERS) {
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(enable, schedulerName);
        }
        LOGGER.log(Level.INFO, "RAP schedulers enabled: {0}", enable);
    }
}
