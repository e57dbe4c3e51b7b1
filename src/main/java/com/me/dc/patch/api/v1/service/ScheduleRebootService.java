/*
 * Resolves requested resource ids into computer targets for scheduling a reboot. The ids must
 * share one platform, and every id must be returned by PatchUtil.getDeviceList for the user's
 * login. The targets are built by TargetGenerationUtil and returned as a map.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.util.Utils;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScheduleRebootService {

    /**
     * Used to turn the JSONObject built by TargetGenerationUtil into a map for the response.
     */
    Utils utils = new Utils();

    /**
     * Targets are returned only if every requested id shares one platform and every id resolves
     * through getDeviceList for the user. Otherwise one of the DCAPIExceptions below reaches the
     * caller; any other exception is caught, and the caller then gets an empty map.
     */
    public HashMap targetsForResource(DCUser dcUser, HashMap resourceMap) {
        HashMap response = new HashMap();
        // The raw list is used for the query criteria and the size comparison; resourceList holds
        // the converted Longs used for the platform check.
        ArrayList resourceIDList = (ArrayList) resourceMap.get("resourceID");
        List<Long> resourceList = new ArrayList();
        JSONObject allTargetJSON;
        try {
            if (resourceMap != null && resourceMap.containsKey("resourceID")) {
                List<String> resourceStr = (List<String>) resourceMap.get("resourceID");
                resourceList = Arrays.asList(Utils.convertStringArrayToLongArray(resourceStr.toArray()));
            }

            Boolean isUniquePlatform = PatchUtil.getInstance().isResourcesFromSamePlatform(resourceList.toArray(new Long[]{}));
            Criteria resCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceIDList.toArray(), QueryConstants.IN);
            ArrayList deviceList = PatchUtil.getInstance().getDeviceList(resCrit, dcUser.getLoginID());

            if ((!deviceList.isEmpty()) && (isUniquePlatform)) {
                // Example: 3 ids requested but only 2 returned for this login gives
                // RESOURCE_NOT_IN_SCOPE. An empty result, or ids on different platforms, gives
                // INVALID_RESOURCE_ID.
                if (deviceList.size() == resourceIDList.size()) {
                    allTargetJSON = TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList("computer", deviceList, dcUser.getLoginID());
                    response.put("targetData", utils.jsonObjectToMap(allTargetJSON));
                } else {
                    throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE,
                        "Resource(s) not in scope", new String[0]);
                }
            } else {
                throw new DCAPIException(DCAPIErrorCodes.INVALID_RESOURCE_ID,
                    "Invalid Resource ID", new String[0]);
            }
        } catch (DCAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

}
