/*
 * Checks that ReplaceAppCtrlJSONKeys.replaceJsonKeys shortens known keys at every depth of objects
 * and arrays, matching case exactly, and hands back nulls unchanged.
 */
package applicationcontrol.com.me.smp.applicationcontrol.core.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ReplaceAppCtrlJSONKeysTest {

    @Test
    void renamesKeysInNestedObjectsAndArraysAndLeavesInputAlone() {
        JSONObject input = new JSONObject("{\"AdminUsers\":[{\"ACCOUNT_NAME\":\"a\",\"other\":1},5],"
                + "\"x\":{\"DOMAIN\":\"d\"},\"adminusers\":2}");
        JSONObject out = (JSONObject) ReplaceAppCtrlJSONKeys.replaceJsonKeys(input);
        // "adminusers" stays because only the exact "AdminUsers" is renamed; the scalar 5 and the
        // unlisted key "other" pass through unchanged.
        assertTrue(new JSONObject("{\"AU\":[{\"AN\":\"a\",\"other\":1},5],\"x\":{\"DON\":\"d\"},\"adminusers\":2}").similar(out), out.toString());
        // The input still has its old key, so the result is a new structure rather than the input
        // edited in place.
        assertEquals("a", input.getJSONArray("AdminUsers").getJSONObject(0).get("ACCOUNT_NAME"));
    }

    @Test
    void returnsScalarsAndNullAsPassed() {
        // JSONObject.NULL comes back as the same instance, and Java null comes back as null.
        assertSame(JSONObject.NULL, ReplaceAppCtrlJSONKeys.replaceJsonKeys(JSONObject.NULL));
        assertEquals(null, ReplaceAppCtrlJSONKeys.replaceJsonKeys(null));
        JSONArray top = (JSONArray) ReplaceAppCtrlJSONKeys.replaceJsonKeys(new JSONArray("[{\"DOMAIN_USER\":true}]"));
        assertEquals(true, top.getJSONObject(0).get("DU"));
    }
}
