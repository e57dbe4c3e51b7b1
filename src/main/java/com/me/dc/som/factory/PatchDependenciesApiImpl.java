/*
 * Passes patch-related calls to singleton helpers: database settings to PatchDBHandler, report
 * details to PatchSummaryUtil, and new and total patch counts to EPMPatchUtil. One method returns
 * a fixed integer constant.
 */
package com.me.dc.som.factory;

import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.me.dc.server.factory.PatchDependenciesApi;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.util.logging.Logger;

public class PatchDependenciesApiImpl implements PatchDependenciesApi{
    private static Logger somLogger = Logger.getLogger("SoMLogger");

    @Override
    public void updatePatchDBSettings(int platform, boolean isEnable, Long customerId) {
        // Platform, enable flag and customer are passed through unchanged, and no result is
        // returned.
        PatchDBHandler.getInstance().updatePatchDBSettings(platform,isEnable,customerId);
    }

    @Override
    public void updatePatchReportDetails(String paramName , String paramValue){
        PatchSummaryUtil.getInstance().updatePatchReportDetails(paramName, paramValue);
    }

    @Override
    public String getNewPatchesCount() throws Exception {
        // Counts come back as strings exactly as EPMPatchUtil produces them, and exceptions
        // propagate.
        return EPMPatchUtil.getInstance().getNewPatchesCount();
    }

    @Override
    public String getAllPatchesCount() throws Exception {
        return EPMPatchUtil.getInstance().getAllPatchesCount();
    }

    @Override
    public int getAutoPatchDeployConstant() {
        // Fixed integer returned as is; it is not looked up anywhere.
        return 18;
    }
}
