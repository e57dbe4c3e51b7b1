/*
 * Lists help-desk accounts that are not yet linked to a local customer, so they can be offered for
 * mapping. When the HelpDesk server settings are enabled, it requests the v3 accounts endpoint one
 * page at a time, 100 rows per page, sorted by name and filtered by the MSP flag from the caller's
 * properties. It keeps going while the response's list_info reports has_more_rows. Each account is
 * looked up in the integration mapping table, and only unmapped ones become result maps. Any
 * exception is logged and ends the fetch, and the customers gathered up to that point are
 * returned.
 */
package com.adventnet.sym.server.admin.integration;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SdpRequestImpl;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.devicemanagement.framework.server.customer.IntegratedProductCustomerListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.JsonObject;

public class SDPMSPCustomerListenerImpl implements IntegratedProductCustomerListener {
    private static Logger logger = SyMLogger.getCustomerLogger();

    @Override
    public List getCustomerList(Properties customerProperties) {
        List<Map<String, Object>> customers = new ArrayList<>();
        // Start index is 1-based and moves forward by one page after each response that reports
        // more rows: 1, 101, 201 and so on.
        int startIndex = 1;
        // 100 fits in a byte; the addition on the paging step promotes it to int.
        byte rowCount = 100;
        try {
            Boolean hasMoreRows = true;
            String sdpurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
            String apiUrl = "/api/v3/accounts";
            Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
            // If IS_ENABLED is absent, unboxing it in the if below throws a NullPointerException,
            // which is caught, so an empty list is returned.
            Boolean isEnabled = (Boolean) props.get("IS_ENABLED");
            Long integratedProductId = IntegrationDBUtil.getIntegrationIdOfIntegrationName("SDP");
            if (isEnabled) {
                while (hasMoreRows) {
                    Boolean isMspServiceEnabled = true;
                    // Boolean.valueOf yields true only for the text "true" (case-insensitive); a
                    // missing property gives false.
                    isMspServiceEnabled = Boolean.valueOf(customerProperties.getProperty("IS_MSP_SERVICE_ENABLED"));
                    JsonObject searchFieldsJson = new JsonObject();
                    searchFieldsJson.put("dcmsp", isMspServiceEnabled);
                    JSONArray fieldsRequired = new JSONArray();
                    fieldsRequired.put("id");
                    fieldsRequired.put("name");
                    fieldsRequired.put("ciid");
                    JsonObject listInfoJson = new JsonObject();
                    listInfoJson.put("search_fields", searchFieldsJson);
                    listInfoJson.put("start_index", startIndex);
                    listInfoJson.put("row_count", rowCount);
                    listInfoJson.put("sort_field", "name");
                    listInfoJson.put("fields_required", fieldsRequired);
                    JsonObject inputData = new JsonObject();
                    inputData.put("list_info", listInfoJson);
                    // Every "=" in the serialized query, including any inside values, becomes ":";
                    // the result is then URL-encoded as UTF-8 to travel as the input_data query
                    // parameter.
                    String value = inputData.toString().replaceAll("=", ":");
                    value = URLEncoder.encode(value, "UTF-8");
                    String responseFromSDP = SdpRequestImpl.getInstance().createSDPUrlConnection(sdpurl + apiUrl + "?input_data=" + value, "GET");
                    // An empty or null reply becomes "", which the JSONObject constructor rejects;
                    // the exception ends the loop through the catch and keeps the customers
                    // already collected.
                    if (responseFromSDP == null || responseFromSDP.isEmpty()) {
                        hasMoreRows = false;
                        responseFromSDP = "";
                    }
                    JSONObject responseJson = new JSONObject(responseFromSDP);
                    JSONArray accountsJSONArray = responseJson.getJSONArray("accounts");
                    JSONObject dataJson = (JSONObject) responseJson.get("list_info");
                    // The server's has_more_rows flag alone decides whether another page is
                    // requested.
                    hasMoreRows = (Boolean) dataJson.get("has_more_rows");
                    for (Object obj : accountsJSONArray) {
                        Map<String, Object> customer = new HashMap<String, Object>();
                        JSONObject jsonObj = (JSONObject) obj;
                        // The id must be a numeric string: Long.valueOf throws on anything else,
                        // and that aborts the remaining pages.
                        String integrationCustomerID = (String) jsonObj.get("id");
                        DataObject mappingCustomerDO = IntegrationDBUtil.getCustomerProductDataMapping(null, Long.valueOf(integrationCustomerID), integratedProductId, null, null);
                        // A result without the IntegratedProductCustomerMapping table means no
                        // local customer is bound to this account yet, so only those accounts are
                        // returned.
                        if (!mappingCustomerDO.containsTable("IntegratedProductCustomerMapping")) {
                            customer.put("integrationCustomerName", jsonObj.get("name"));
                            customer.put("integrationCustomerID", integrationCustomerID);
                            customer.put("integrationProductDisplayName", "ServiceDesk Plus MSP");
                            customer.put("integrationProductCode", "SDP");
                            customers.add(customer);
                        }
                    }
                    if (hasMoreRows) {
                        startIndex = startIndex + rowCount;
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are not rethrown; callers receive whatever list was built before the error.
            logger.log(Level.SEVERE, "Exception while fetching the Other integration product customer", ex);
        }
        return customers;
    }
}
