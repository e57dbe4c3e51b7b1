package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.sym.server.mdm.apps.vpp.VPPV2RequestUserModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request bodies of the Apps and Books (v2) service.
 */
public class VPPV2APIRequestGenerator {

    /** {"users": [{"clientUserId", "email"} ...]} */
    public static String getVPPUserDataCommand(List<VPPV2RequestUserModel> users) {
        JSONArray usersArray = new JSONArray();
        for (VPPV2RequestUserModel user : users) {
            usersArray.put(new JSONObject().put("clientUserId", user.getClientUserId()).put("email", user.getEmail()));
        }
        return new JSONObject().put("users", usersArray).toString();
    }

    /** {"mdmInfo": {"name", "id"}}: the MDM that claims the token's location. */
    public static String getVPPClientConfigRequestData(JSONObject clientContext) {
        return new JSONObject().put("mdmInfo", clientContext).toString();
    }

    /** {"assets": [{"adamId", "pricingParam"} ...], "serialNumbers" or "clientUserIds": [...]}; a null list is left out. */
    public static String getVPPAssociationCommandData(List adamIds, List serialNumbers, List clientUserIds) {
        JSONArray assets = new JSONArray();
        for (Object adamId : adamIds) {
            assets.put(new JSONObject().put("adamId", String.valueOf(adamId)).put("pricingParam", "STDQ"));
        }
        JSONObject command = new JSONObject().put("assets", assets);
        if (serialNumbers != null) {
            command.put("serialNumbers", new JSONArray(serialNumbers));
        }
        if (clientUserIds != null) {
            command.put("clientUserIds", new JSONArray(clientUserIds));
        }
        return command.toString();
    }
}
