/*
 * Checks how AppConfigUtil turns an app or profile configuration model into a request context
 * JSON. Without configurations there is no msg_body, and the app id sits under
 * msg_header.resource_identifier. With configurations, each value is converted by its value_type
 * and tagged with the platform of the package or, for a profile model, of the profile, next to its
 * app group id.
 */
package com.me.mdm.server.apps.config.utils;

import static com.me.mdm.server.apps.appupdatepolicy.AppUpdatePolicyTestData.*;
import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.me.mdm.server.apps.config.model.AppConfigModel;
import com.me.mdm.server.apps.config.model.ProfileAppConfigModel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AppConfigUtilTest {

    @Test
    void theRequestContextCarriesTypedConfigurationsOfTheAppsOrProfilesPlatformOnlyWhenGiven() throws Exception {
        Long app = id(add("MdPackage", "PACKAGE_NAME", "Mail", "PLATFORM_TYPE", 1, "CUSTOMER_ID", CUSTOMER), "PACKAGE_ID");
        AppConfigModel model = new AppConfigModel();
        model.setAppId(app);
        model.setCustomerId(CUSTOMER);
        model.setUserName("ann");
        model.setRequestUri("/api/v1/mdm/apps/" + app + "/configuration");
        JSONObject context = AppConfigUtil.getInstance().constructAppConfigRequestContext(model);
        // No configurations are set yet, so the body is left out entirely.
        assertFalse(context.has("msg_body"));
        assertEquals(app, context.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("app_id"));

        // Values arrive as strings: "993" with type integer comes back as the Long 993, and "true"
        // with type boolean as Boolean true.
        model.setAppConfigurations(new JSONArray().put(new JSONObject().put("key", "port").put("value_type", "integer").put("value", "993"))
                .put(new JSONObject().put("key", "ssl").put("value_type", "boolean").put("value", "true")));
        JSONArray configurations = AppConfigUtil.getInstance().constructAppConfigRequestContext(model).getJSONObject("msg_body").getJSONArray("app_configuration");
        assertEquals(993L, configurations.getJSONObject(0).get("value"));
        assertEquals(true, configurations.getJSONObject(1).get("value"));
        // Platform 1 comes from the Mail package's MdPackage row.
        assertEquals(1, configurations.getJSONObject(0).getInt("platform_type"));

        Long profile = id(add("Profile", "PROFILE_NAME", "Mail settings", "PROFILE_TYPE", 1, "PLATFORM_TYPE", 2), "PROFILE_ID");
        ProfileAppConfigModel profileModel = new ProfileAppConfigModel();
        profileModel.setProfileId(profile);
        profileModel.setAppGroupId(77L);
        profileModel.setAppConfigurations(new JSONArray().put(new JSONObject().put("key", "server").put("value", "mail.example.com")));
        JSONObject body = AppConfigUtil.getInstance().constructAppConfigRequestContext(profileModel).getJSONObject("msg_body");
        assertEquals(77L, body.getLong("app_group_id"));
        // Platform 2 comes from the Profile row, not from any package.
        assertEquals(2, body.getJSONArray("app_configuration").getJSONObject(0).getInt("platform_type"));
    }
}
