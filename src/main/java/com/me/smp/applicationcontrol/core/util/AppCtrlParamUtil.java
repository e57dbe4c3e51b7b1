package com.me.smp.applicationcontrol.core.util;

import java.util.logging.Logger;

public class AppCtrlParamUtil {

    private static final Logger LOGGER = Logger.getLogger(AppCtrlParamUtil.class.getName());
    private static AppCtrlParamUtil instance = null;

    public static synchronized AppCtrlParamUtil getInstance() {
        if (instance == null) {
            instance = new AppCtrlParamUtil();
        }
        return instance;
    }
}
