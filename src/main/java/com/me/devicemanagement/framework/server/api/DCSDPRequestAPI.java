package com.me.devicemanagement.framework.server.api;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Asset states and customer mappings of the integrated help desk; the implementation is loaded by
 * class name.
 */
public interface DCSDPRequestAPI {
    boolean getAssetStateFromSDP(int startIndex, int limit);

    void updateAssetStates(ArrayList<Hashtable> assetStatesArray);

    Hashtable isAssetStateActive(String assetState);

    ArrayList getAssetState(String assetStatusName, String startIndex, String limit);

    void unmappingCustomersForIntegrationUsers(List<Long> customerIDs) throws Exception;

    void helpDeskAdminCustomerMapping(Long[] customerIDs) throws Exception;
}
