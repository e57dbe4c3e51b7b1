package com.me.mdm.server.deploy;

import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;

/**
 * Folders of the MDM data the server hands to devices (client data), per customer.
 */
public class MDMMetaDataUtil extends DCMetaDataUtil {

    private static MDMMetaDataUtil mdmMetaDataUtil;

    public static synchronized MDMMetaDataUtil getInstance() {
        if (mdmMetaDataUtil == null) {
            mdmMetaDataUtil = new MDMMetaDataUtil();
        }
        return mdmMetaDataUtil;
    }

    /** The customer's client-data folder. */
    public String getClientDataDir(Long customerId) {
        return getClientDataDir() + File.separator + customerId;
    }
}
