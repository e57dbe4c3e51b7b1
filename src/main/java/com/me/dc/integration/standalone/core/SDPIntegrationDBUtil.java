package com.me.dc.integration.standalone.core;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;

/**
 * The help desk integration's stored settings: the actions the help desk supports on an asset of
 * a managed status (IntegratedApplicationComputers.STATUS: 1 posted, 4 unmanaged), kept as the
 * integration parameter SDP_ASSET_SUPPORTED_ACTIONS_&lt;status&gt;; null when none is kept.
 */
public class SDPIntegrationDBUtil {
    private static SDPIntegrationDBUtil sdpIntegrationDBUtil = null;

    public static synchronized SDPIntegrationDBUtil getInstance() {
        if (sdpIntegrationDBUtil == null) {
            sdpIntegrationDBUtil = new SDPIntegrationDBUtil();
        }
        return sdpIntegrationDBUtil;
    }

    public String getAssetSupportedActions(Integer assetManagedStatus) {
        return SolutionUtil.getInstance().getIntegrationParamsValue("SDP_ASSET_SUPPORTED_ACTIONS_" + assetManagedStatus);
    }
}
