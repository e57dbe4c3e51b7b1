package com.me.idps.core.crud;

import java.util.logging.Logger;

public class DMDomainDataHandler {

    private static final Logger LOGGER = Logger.getLogger(DMDomainDataHandler.class.getName());
    private static DMDomainDataHandler instance = null;

    public static synchronized DMDomainDataHandler getInstance() {
        if (instance == null) {
            instance = new DMDomainDataHandler();
        }
        return instance;
    }
}
