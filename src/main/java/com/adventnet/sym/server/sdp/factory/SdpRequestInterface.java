/*
 * Declares the calls that SdpFactoryProvider hands out through the SdpRequestImpl singleton:
 * server build and technician lookups, requester and key checks, and reading or changing asset
 * states, owners and deletions. Only declarations appear here, so the behaviour lives in the
 * implementing class.
 */
package com.adventnet.sym.server.sdp.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

/**
 * Server details, technician checks and asset updates on the integrated help desk.
 */
public interface SdpRequestInterface {
    Long getSDPBuildNumber();

    String getTechnicianNamefromSDP();

    Map getSDPRequesterDetailsV3(String domainName, String userName, String authenticationKey, String apiURL);

    /**
     * Declared to throw Exception, so callers must handle a failed check apart from a false
     * result.
     */
    boolean isValidAuthendicationKey(String technicianKey) throws Exception;

    void updateAssetStatus(String ciType, List assetList, String assetStatus);

    void deleteAsset(String ciType, List assetList);

    String updateAssetOwnerToSDP(String ciType, HashMap userMappinghshMap);

    Hashtable getAssetStates(JSONArray statesArray);

    boolean getSDPAssetStates();

    void updateAssetStates(ArrayList<Hashtable> assetStatesArray);

    Hashtable isAssetStateActive(String assetState);

    ArrayList getAssetState(String assetStatusName, String startIndex, String limit);

    String isSDPODAdminTechnician(String baseURL);
}
