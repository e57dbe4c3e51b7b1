/*
 * Rewrites a JSON tree into a copy whose object keys are swapped for short codes from a fixed
 * lookup table, leaving values and array order as they were. The static block builds the table
 * once at class load and makes it read-only. replaceJsonKeys then walks the input depth-first,
 * calling itself on every nested object or array. The input is never changed, and each container
 * in the result is newly built.
 */
package applicationcontrol.com.me.smp.applicationcontrol.core.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Replaces application control JSON keys with their short forms, recursing into nested objects and arrays
public class ReplaceAppCtrlJSONKeys {

    /**
     * Maps each long key to its short code and is read-only after class load. Lookups are
     * case-sensitive, so "name" maps to a code but "NAME" does not.
     */
    private static final Map<String, String> ACP_JSON_KEY_MAP;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("resource_id", "RI");
        map.put("executable_details", "ED");
        map.put("appctrleventreport", "AER");
        map.put("resourcetoinstalledapplication", "AIA");
        map.put("resourcetorunningprocess", "ARP");
        map.put("parent_exe_details", "PED");
        map.put("parent_exe_name", "PEN");
        map.put("file_name", "FN");
        map.put("full_path", "FUP");
        map.put("product_name", "PN");
        map.put("vendor_name", "VN");
        map.put("is_verified", "IV");
        map.put("is_elevated", "IE");
        map.put("is_storeapp", "IS");
        map.put("counter_serial_number", "CSN");
        map.put("counter_subject_common_name", "CSCN");
        map.put("counter_issuer_common_name", "CICN");
        map.put("issuer_common_name", "ICN");
        map.put("app_rule_id", "ARI");
        map.put("event_type_id", "ETI");
        map.put("event_time", "ET");
        map.put("sha256_hash", "SH");
        map.put("parent_hash", "PSH");
        map.put("product_version", "PV");
        map.put("file_version", "FV");
        map.put("company_name", "CN");
        map.put("file_description", "FD");
        map.put("file_owner", "FO");
        map.put("serial_number", "SN");
        map.put("resourcetostoreapps", "ASA");
        map.put("display_name", "DN");
        map.put("executable_name", "EN");
        map.put("install_location", "IL");
        map.put("name", "NM");
        map.put("package_family_name", "PFAN");
        map.put("package_full_name", "PFUN");
        map.put("publisher", "PUB");
        map.put("publisher_display_name", "PUBDN");
        map.put("publisher_id", "PUBID");
        map.put("signature_kind", "SK");
        map.put("version", "VER");
        map.put("resourcetorequestedapps", "ARA");
        map.put("request_reason", "RR");
        map.put("requested_time", "RTI");
        map.put("request_type", "RTY");
        map.put("AdminUsers", "AU");
        map.put("ACCOUNT_NAME", "AN");
        map.put("BUILD_IN_USER", "BI");
        map.put("DOMAIN", "DON");
        map.put("DOMAIN_USER", "DU");
        map.put("FULL_NAME", "FUN");
        // Because the map is wrapped after it is filled, any later put on ACP_JSON_KEY_MAP throws
        // UnsupportedOperationException, so every caller sees the same table.
        ACP_JSON_KEY_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Returns a new JSONObject or JSONArray for container input and the argument itself otherwise.
     * For example, {"resource_id":5,"executable_details":[{"file_name":"a.exe","x":1}]} comes back
     * as {"RI":5,"ED":[{"FN":"a.exe","x":1}]}.
     */
    public static Object replaceJsonKeys(Object jsonObjectOrJsonArray) throws JSONException {
        if (jsonObjectOrJsonArray instanceof JSONObject) {  		//JSONObject
            JSONObject jsonObject = (JSONObject) jsonObjectOrJsonArray;
            JSONObject newJsonObject = new JSONObject();
            Iterator<String> itr = jsonObject.keys();
            String key = null;
            while (itr.hasNext()) {
                key = itr.next();
                Object value = jsonObject.get(key);
                // Only containers recurse. Strings, numbers, booleans and JSONObject.NULL are
                // carried across as the same object references.
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = ReplaceAppCtrlJSONKeys.replaceJsonKeys(value);
                }
                // Keys missing from the table pass through unchanged. If one object holds both a
                // long key and its code, such as "name" and "NM", both write to "NM", and
                // whichever the key iterator yields last wins.
                newJsonObject.put(ACP_JSON_KEY_MAP.getOrDefault(key, key) , value);
            }
            return newJsonObject;
        }
        else if (jsonObjectOrJsonArray instanceof JSONArray) {  	//JSONArray
            JSONArray jsonArray = (JSONArray) jsonObjectOrJsonArray;
            JSONArray newJsonArray = new JSONArray();
            for(int i = 0 ; i < jsonArray.length() ; i++) {
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = ReplaceAppCtrlJSONKeys.replaceJsonKeys(value);
                }
                // Writing at index i keeps each element in its original slot, because i climbs
                // from zero with no gaps.
                newJsonArray.put(i, value);
            }
            return newJsonArray;
        }
        else {  													//other
            // Any other value, including null, is returned as given, so a caller may pass a scalar
            // without checking its type first.
            return jsonObjectOrJsonArray;
        }
    }
}
