package com.me.dc.integration.mdm.windows;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The Windows modern management agent (MSI): the checksum the agents verify it by, kept as the
 * server parameter MODERN_MGMT_MSI_CHECKSUM.
 */
public class WindowsModernMgmtUtil {

    public void addOrUpdateMsiChecksum(String checksum) {
        SyMUtil.updateSyMParameter("MODERN_MGMT_MSI_CHECKSUM", checksum);
    }
}
