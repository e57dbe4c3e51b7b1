package com.me.dc.integration.mdm.windows;

import com.me.dc.integration.mdm.ModernMgmtHandler;
import com.me.dc.integration.mdm.UEMConstants;

/**
 * Windows computers (OS_PLATFORM 1) able to enroll in modern management.
 */
public class WindowsModernMgmtHandler extends ModernMgmtHandler {

    public WindowsModernMgmtHandler(int event) {
        super(event);
    }

    protected int getOsPlatform() {
        return UEMConstants.MODERN_MGMT_WINDOWS;
    }
}
