/*
 * Lists the help-desk sites of the account that is mapped to one local customer and not yet linked
 * to a local remote office. The local customer ID and MSP flag from the caller's properties are
 * used to find that customer's mapping row. The mapped account ID then filters the v3 sites
 * endpoint, which is read one page at a time, 100 rows per page, while list_info reports
 * has_more_rows. Sites that already have a remote-office mapping are skipped. Each remaining site
 * name is cut to the text after its separator. Any exception is logged and returns the offices
 * collected so far.
 */
package com.adventnet.sym.server.admin.integration;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SdpRequestImpl;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.devicemanagement.framework.server.customer.IntegratedProductROListener;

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

public class SDPMSPROListenerImpl implements IntegratedProductROListener {
    private static Logger logger = SyMLogger.getCustomerLogger();

    @Override
    public List getRemoteOfficeList(Properties customerProperties) {
        List<Map<String, Object>> remoteOffices = new ArrayList<>();
        // 1-based page start, advanced by rowCount after each page that reports more rows, e.g. 1
        // then 101.
        int startIndex = 1;
        int rowCount = 100;
        try {
            Boolean hasMoreRows = true;
            String sdpurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
            String apiUrl = "/api/v3/sites";
            Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
            Boolean isEnabled = (Boolean) props.get("IS_ENABLED");
            Long accountId = null;
            // Read with get rather than getProperty, so the caller must store CUSTOMER_ID as a
            // Long object or the cast throws and an empty list results.
            Long customerId = (Long) customerProperties.get("CUSTOMER_ID");
            Long integratedProductId = IntegrationDBUtil.getIntegrationIdOfIntegrationName("SDP");
            if (isEnabled) {
                Boolean isMspServiceEnabled = true;
                isMspServiceEnabled = Boolean.valueOf(customerProperties.getProperty("IS_MSP_SERVICE_ENABLED"));
                // Finds the local customer's account mapping for the help-desk product under the
                // given MSP flag; with no mapping, no request is made and the list stays empty.
                DataObject mappingDO = IntegrationDBUtil.getCustomerProductDataMapping(customerId, null, integratedProductId, isMspServiceEnabled, null);
                if (mappingDO.containsTable("IntegratedProductCustomerMapping")) {
                    Row mappingRow = mappingDO.getFirstRow("IntegratedProductCustomerMapping");
                    // Only the first mapping row is used; its INTEGRATED_CUSTOMER_ID becomes the
                    // account filter for every page.
                    accountId = (Long) mappingRow.get("INTEGRATED_CUSTOMER_ID");
                    while (hasMoreRows) {
                        JSONArray accountsJSONArray = new JSONArray();
                        JsonObject searchFieldsJson = new JsonObject();
                        // Restricts the site search to the mapped account.
                        searchFieldsJson.put("account.id", accountId);
                        JSONArray fieldsRequired = new JSONArray();
                        fieldsRequired.put("id");
                        fieldsRequired.put("name");
                        JsonObject listInfoJson = new JsonObject();
                        listInfoJson.put("search_fields", searchFieldsJson);
                        listInfoJson.put("start_index", startIndex);
                        listInfoJson.put("row_count", rowCount);
                        listInfoJson.put("sort_field", "name");
                        listInfoJson.put("fields_required", fieldsRequired);
                        JsonObject inputData = new JsonObject();
                        inputData.put("list_info", listInfoJson);
                        // Any "=" in the serialized query is turned into ":" before UTF-8
                        // URL-encoding for the input_data parameter.
                        String value = inputData.toString().replaceAll("=", ":");
                        value = URLEncoder.encode(value, "UTF-8");
                        String responseFromSDP = SdpRequestImpl.getInstance().createSDPUrlConnection(sdpurl + apiUrl + "?input_data=" + value, "GET");
                        // A null or empty reply becomes "", which the JSONObject constructor
                        // rejects; the resulting exception leaves the loop through the catch and
                        // keeps earlier pages' results.
                        if (responseFromSDP == null || responseFromSDP.isEmpty()) {
                            hasMoreRows = false;
                            responseFromSDP = "";
                        }
                        JSONObject responseJson = new JSONObject(responseFromSDP);
                        accountsJSONArray = responseJson.getJSONArray("sites");
                        JSONObject dataJson = (JSONObject) responseJson.get("list_info");
                        // The server's has_more_rows flag decides whether the loop fetches another
                        // page.
                        hasMoreRows = (Boolean) dataJson.get("has_more_rows");
                        for (Object obj : accountsJSONArray) {
                            Map<String, Object> remoteOffice = new HashMap<>();
                            JSONObject jsonObj = (JSONObject) obj;
                            String integrationROID = (String) jsonObj.get("id");
                            DataObject mappingRODO = IntegrationDBUtil.getROProductDataMapping(null, Long.valueOf(integrationROID), integratedProductId, null, null);
                            // Only sites with no IntegratedProductRemoteOfficeMapping entry are
                            // returned, so already linked sites are not offered again.
                            if (!mappingRODO.containsTable("IntegratedProductRemoteOfficeMapping")) {
                                String siteName = String.valueOf(jsonObj.get("name"));
                                siteName = siteName.split("\u00bb")[1];
                                siteName = siteName.trim();
                                remoteOffice.put("integrationROName", siteName);
                                remoteOffice.put("integrationROID", integrationROID);
                                remoteOffice.put("integrationProductDisplayName", "ServiceDesk Plus MSP");
                                remoteOffice.put("integrationProductCode", "SDP");
                                remoteOffices.add(remoteOffice);
                            }
                        }
                        if (hasMoreRows) {
                            startIndex = startIndex + rowCount;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are only logged; the caller gets the partial list.
            logger.log(Level.SEVERE, "Exception while fetching the Other integration product Remote office", ex);
        }
        return remoteOffices;
    }
}
