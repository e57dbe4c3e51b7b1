package com.me.dc.integration.mdm.mac;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

/**
 * The Mac modern management agent package: where the server keeps it and the checksum the agents
 * verify it by, kept as the server parameter MODERN_MGMT_PKG_CHECKSUM.
 */
public class MacModernMgmtUtil {

    public String getAgentPkgPath() {
        return SyMUtil.getInstallationDir() + File.separator + "agent" + File.separator + "mac" + File.separator + "MDMAgent.pkg";
    }

    public void addOrUpdatePackageChecksum(String checksum) {
        SyMUtil.updateSyMParameter("MODERN_MGMT_PKG_CHECKSUM", checksum);
    }
}
