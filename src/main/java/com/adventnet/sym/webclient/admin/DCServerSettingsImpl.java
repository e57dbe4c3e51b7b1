package com.adventnet.sym.webclient.admin;

import com.me.devicemanagement.framework.server.util.SecurityUtil;

/**
 * The server settings of the on-premise server.
 */
public class DCServerSettingsImpl implements DCServerSettingsAPI {

    @Override
    public boolean isEmergencyFixAutoApproved() {
        return SecurityUtil.enableEMM();
    }
}
