/*
 * Declares count queries, most of which return an int and declare no checked exception. It also
 * declares device lookups by MAC address or resource id, which declare Exception.
 */
package com.me.dc.server.factory;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import com.me.devicemanagement.framework.server.exception.SyMException;

/**
 * Counts and device lists of unified (modern management and OS deployment) management, handed
 * out by DCApiFactoryProvider.getModernManagementUtilAPI().
 */
public interface ModernManagementUtilAPI {

    /**
     * runStatus and isUemCloud are boxed, so a caller may pass null.
     */
    int getUnifiedMCAndImgDeploymentCount(String mdmIdentifier, Integer runStatus, Boolean isUemCloud) throws SyMException;

    Boolean isDeployedMacAddress(String mac);

    List<String> getOSDDeviceIds(Long[] resourceIDs, Integer deviceType) throws Exception;

    Map validateMacAddress(List<String> macList, Integer deviceType) throws Exception;

    /**
     * startIndex and limit page the result; customerIDs is an array, so one call can cover several
     * customers.
     */
    Map getOSDDevices(MultivaluedMap<String, String> filterParams, Long[] customerIDs, Long userID, Long domID, int startIndex, int limit) throws Exception;

    int getUEMCommonDeviceCount();

    int getUEMDCMDMDeviceCount(Integer prodType);

    int getUEMDCOSDDeviceCount();

    /**
     * Takes the customer as an Integer, while getMDMOnlyAgentCount takes it as a Long.
     */
    int getUEMDCDeviceCount(Integer customerID);

    String getUEMNSFailuresErrors();

    org.json.simple.JSONObject getUEMDeploymentErrors();

    int getUEMOSDDeploymentCount();

    int getMDMOnlyAgentCount(Long customerID, Integer platformType) throws Exception;
}
