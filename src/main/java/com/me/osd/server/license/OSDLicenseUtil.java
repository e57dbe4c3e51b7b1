package com.me.osd.server.license;

import java.util.logging.Logger;

public class OSDLicenseUtil {

    private static final Logger LOGGER = Logger.getLogger(OSDLicenseUtil.class.getName());
    private static OSDLicenseUtil instance = null;

    public static synchronized OSDLicenseUtil getInstance() {
        if (instance == null) {
            instance = new OSDLicenseUtil();
        }
        return instance;
    }
}
