package com.me.dc.configuration.core;

import java.util.logging.Logger;

public class SingleConfigUtil {

    private static final Logger LOGGER = Logger.getLogger(SingleConfigUtil.class.getName());
    private static SingleConfigUtil instance = null;

    public static synchronized SingleConfigUtil getInstance() {
        if (instance == null) {
            instance = new SingleConfigUtil();
        }
        return instance;
    }
}
