package com.me.dc.uac.api.v1.service;

import java.util.logging.Logger;

public class DCCoreUserService {

    private static final Logger LOGGER = Logger.getLogger(DCCoreUserService.class.getName());
    private static DCCoreUserService instance = null;

    public static synchronized DCCoreUserService getInstance() {
        if (instance == null) {
            instance = new DCCoreUserService();
        }
        return instance;
    }
}
