// Stand-in for the OS-deployment add-on's unified-management counts (com.me.osd, not in this
// build): with the add-on absent no computer is imaged or deployed through it, so every count is 0,
// every device list empty and no MAC address is known as deployed.
package com.me.osd.server.util;

import com.me.dc.server.factory.ModernManagementUtilAPI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.ws.rs.core.MultivaluedMap;

public class OSDModernManagementUtil implements ModernManagementUtilAPI {

    public int getUnifiedMCAndImgDeploymentCount(String mdmIdentifier, Integer runStatus, Boolean isUemCloud) {
        return 0;
    }

    public Boolean isDeployedMacAddress(String mac) {
        return false;
    }

    public List<String> getOSDDeviceIds(Long[] resourceIDs, Integer deviceType) {
        return new ArrayList<>();
    }

    public Map validateMacAddress(List<String> macList, Integer deviceType) {
        return new HashMap();
    }

    public Map getOSDDevices(MultivaluedMap<String, String> filterParams, Long[] customerIDs, Long userID, Long domID, int startIndex, int limit) {
        return new HashMap();
    }

    public int getUEMCommonDeviceCount() {
        return 0;
    }

    public int getUEMDCMDMDeviceCount(Integer prodType) {
        return 0;
    }

    public int getUEMDCOSDDeviceCount() {
        return 0;
    }

    public int getUEMDCDeviceCount(Integer customerID) {
        return 0;
    }

    public String getUEMNSFailuresErrors() {
        return "";
    }

    public org.json.simple.JSONObject getUEMDeploymentErrors() {
        return new org.json.simple.JSONObject();
    }

    public int getUEMOSDDeploymentCount() {
        return 0;
    }

    public int getMDMOnlyAgentCount(Long customerID, Integer platformType) {
        return 0;
    }
}
