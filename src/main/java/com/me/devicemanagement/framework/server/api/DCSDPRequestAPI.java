package com.me.devicemanagement.framework.server.api;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Asset states of the integrated help desk; the implementation is loaded by class name.
 */
public interface DCSDPRequestAPI {
    boolean getAssetStateFromSDP(int startIndex, int limit);

    void updateAssetStates(ArrayList<Hashtable> assetStatesArray);

    Hashtable isAssetStateActive(String assetState);

    ArrayList getAssetState(String assetStatusName, String startIndex, String limit);
}
