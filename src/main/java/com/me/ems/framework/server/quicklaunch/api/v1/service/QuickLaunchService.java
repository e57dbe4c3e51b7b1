package com.me.ems.framework.server.quicklaunch.api.v1.service;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.server.quicklaunch.core.QuickLaunchUtil;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The console's quick launch links, as the framework configurations list them ("quickLaunch",
 * "links": id, name as a message key, url as a template of {placeholders}, and optionally the role
 * a user needs): those the user may use, with the name in words and the address filled in.
 */
public class QuickLaunchService {

    private static final Logger LOGGER = Logger.getLogger(QuickLaunchService.class.getName());
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(.*?)}");

    public List<Map<String, Object>> getQuickLaunchLinks(User user) throws APIException {
        try {
            List<Map<String, Object>> quickLaunchLinks = new ArrayList<>();
            JSONArray links = (JSONArray) FrameworkConfigurations.getSpecificPropertyIfExists("quickLaunch", "links", new JSONArray());
            Map<String, String> productProperties = SyMUtil.getProductLoaderProperties();
            for (int index = 0; index < links.length(); index++) {
                JSONObject link = links.getJSONObject(index);
                String role = link.optString("role", null);
                if (role != null && !user.isUserInRole(role)) {
                    continue;
                }
                Map<String, Object> quickLaunchLink = new HashMap<>();
                quickLaunchLink.put("id", link.getString("id"));
                quickLaunchLink.put("name", I18N.getMsg(link.getString("name")));
                quickLaunchLink.put("url", QuickLaunchUtil.replacePlaceHolders(link.getString("url"), productProperties, PLACEHOLDER));
                quickLaunchLinks.add(quickLaunchLink);
            }
            return quickLaunchLinks;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the quick launch links", ex);
            throw new APIException("GENERIC0005");
        }
    }
}
