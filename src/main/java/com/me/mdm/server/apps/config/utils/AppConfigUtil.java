/*
 * Builds the JSON request context for app configuration calls from either an AppConfigModel or a
 * ProfileAppConfigModel. The shared instance holds no state. The builder fills msg_header with
 * resource identifiers, filters and the request URL. It adds a msg_body with the parsed
 * app_configuration only when the model carries configurations. The platform type needed for
 * parsing comes from the package row for app models and from the profile for profile models.
 */
package com.me.mdm.server.apps.config.utils;

import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.apps.config.AppConfigDataPolicyHandler;
import com.me.mdm.server.apps.config.model.AppConfigModel;
import com.me.mdm.server.apps.config.model.ProfileAppConfigModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigUtil {

    private static AppConfigUtil appConfigUtil = null;

    private AppConfigUtil() {

    }

    /**
     * Creates the instance on the first call; all later calls get the same stateless helper.
     */
    public static AppConfigUtil getInstance()
    {
        if(appConfigUtil == null)
        {
            appConfigUtil = new AppConfigUtil();
        }
        return appConfigUtil;
    }

    /**
     * Any other argument type, including null, fails both instanceof checks and yields a context
     * whose msg_header has an empty resource_identifier and empty filters and no msg_body.
     */
    public JSONObject constructAppConfigRequestContext(Object appConfigDetails) throws Exception
    {
        JSONObject resourceIdentifiers = new JSONObject();
        JSONObject filters = new JSONObject();
        JSONObject messageBody = new JSONObject();
        JSONObject requestContext = new JSONObject();
        JSONObject messageHeader = new JSONObject();

        if(appConfigDetails instanceof AppConfigModel) {
            AppConfigModel model = (AppConfigModel) appConfigDetails;
            resourceIdentifiers.put("app_id",model.getAppId());
            resourceIdentifiers.put("label_id",model.getLabelId());
            filters.put("customer_id", model.getCustomerId());
            filters.put("user_id", model.getUserId());
            filters.put("login_id", model.getLogInId());
            filters.put("user_name", model.getUserName());
            messageHeader.put("request_url", model.getRequestUri());
            if(model.getAppConfigurations() != null) {
                // The platform type is read from the MdPackage row keyed by the app id and passed
                // to the parser together with the user configuration.
                Integer platformType = (Integer) DBUtil.getValueFromDB("MdPackage", "PACKAGE_ID", model.getAppId(), "PLATFORM_TYPE");
                JSONArray user_Json_Array = new AppConfigDataPolicyHandler().parseUserJSONData(model.getAppConfigurations(), platformType);
                messageBody.put("app_configuration", user_Json_Array);
                // msg_body is added only here, so a request without configurations carries just
                // msg_header.
                requestContext.put("msg_body", messageBody);
            }
        }
        else if(appConfigDetails instanceof ProfileAppConfigModel) {
            ProfileAppConfigModel model = (ProfileAppConfigModel) appConfigDetails;
            resourceIdentifiers.put("payload_id",model.getPayloadId());
            resourceIdentifiers.put("profile_id",model.getProfileId());
            resourceIdentifiers.put("payloaditem_id",model.getPayloadItemId());
            resourceIdentifiers.put("collection_id",model.getPayloadItemId());
            filters.put("customer_id", model.getCustomerId());
            filters.put("user_id", model.getUserId());
            filters.put("login_id", model.getLogInId());
            filters.put("user_name", model.getUserName());
            filters.put("include", model.getIncludeParams());
            messageHeader.put("request_url", model.getRequestUri());
            if(model.getAppConfigurations() != null) {
                Integer platformType = ProfileUtil.getInstance().getPlatformType(model.getProfileId());
                JSONArray user_Json_Array = new AppConfigDataPolicyHandler().parseUserJSONData(model.getAppConfigurations(), platformType);
                messageBody.put("app_configuration", user_Json_Array);
                requestContext.put("msg_body", messageBody);
                // messageBody is stored by reference, so this put still shows up under msg_body
                // even though it comes after the put above.
                messageBody.put("app_group_id",model.getAppGroupId());

            }
        }

        // The identifier and filter objects are attached after both branches, so they hold
        // whatever the matching branch filled.
        messageHeader.put("resource_identifier",resourceIdentifiers);

        messageHeader.put("filters", filters);

        requestContext.put("msg_header", messageHeader);

        return requestContext;
    }
}
