package com.adventnet.sym.webclient.patch;

import org.json.JSONObject;

/**
 * Cell payloads of the patch and vulnerability views: the value behind a rendered cell (such as
 * the platform id 1 Windows, 2 Mac, 3 Linux behind the platform name) and its kind, which the
 * console reads to filter or link by that value.
 */
public class PatchTransformUtil {

    private static PatchTransformUtil patchTransformUtil = null;

    public static synchronized PatchTransformUtil getInstance() {
        if (patchTransformUtil == null) {
            patchTransformUtil = new PatchTransformUtil();
        }
        return patchTransformUtil;
    }

    public JSONObject getValuePayload(Object value, int valueType) {
        JSONObject payload = new JSONObject();
        payload.put("value", value);
        payload.put("valueType", valueType);
        return payload;
    }
}
