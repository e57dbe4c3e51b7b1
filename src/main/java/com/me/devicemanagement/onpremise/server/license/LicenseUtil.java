package com.me.devicemanagement.onpremise.server.license;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;

/**
 * Licence figures of the on-premise server.
 */
public class LicenseUtil {

    /** Endpoints under management: managed computers and managed mobile devices. */
    public static int getManagedEndpoints() {
        return SoMUtil.getInstance().getManagedComputersCount(null) + ManagedDeviceHandler.getInstance().getManagedDeviceCount();
    }
}
