/*
 * Supplies the SSP dashboard graphs with chart labels and data. getChartProps maps a graph name to
 * a localized title and two axis labels, and passes unknown names to the parent class.
 * getGraphData reads the customer, remote-office and duration filters, sort order and package ID
 * from the parameter map, and calls the matching SSPUsageReportService query for the logged-in
 * user. It then reshapes the result into a JSONArray of row arrays. Both methods branch on the
 * same seven graph names, compared case-insensitively, so a new graph needs a branch in each. The
 * logger, service and utility objects are static and shared by every instance.
 */
package com.adventnet.sym.webclient.graphs.data;

import com.me.dc.common.api.utils.I18N;
import com.me.dc.softwaredeployment.api.v1.service.SSPUsageReportService;
import com.me.dc.softwaredeployment.core.SSPUsageReportUtils;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;

public class SSPReportGraphDataProducerImpl extends GraphDataProducer {
    /**
     * Stores the logger object for SSP Logger.
     */
    private static Logger logger = Logger.getLogger("SSPUsageReportLogger");
    /**
     * Stores the object of SSPUsageReportService.
     */
    private static SSPUsageReportService sspUsageReportService = new SSPUsageReportService();
    /**
     * Stores the object of SSPUsageReportUtils.
     */
    private static SSPUsageReportUtils sspUsageReportUtils = new SSPUsageReportUtils();

    @Override
    public HashMap<String, String> getChartProps(String name, HashMap parameterMap) throws Exception {
        logger.log(Level.FINE, "Start of getting chart props for SSP Dashboard graph - " + name);
        HashMap<String, String> chartProps;
        // Names are matched case-insensitively, so "Monthly_Trend_Package" takes this branch too;
        // a null name throws a NullPointerException before any branch.
        if (name.equalsIgnoreCase("monthly_trend_package")) {
            chartProps = new HashMap<>();
            chartProps.put("title", I18N.getMsg("dc.sd.ssp.dashboard.installation_of_pack")); //No I18N
            chartProps.put("xaxislabel", "Month"); //No I18N
            chartProps.put("yaxislabel", "No. of Packages"); //No I18N

        } else if (name.equalsIgnoreCase("monthly_trend_user") || name.equalsIgnoreCase("monthly_trend_user_packagewise")) { //No I18N
            chartProps = new HashMap<>();
            chartProps.put("title", I18N.getMsg("dc.sd.ssp.dashboard.installation_of_user")); //No I18N
            chartProps.put("xaxislabel", "Month"); //No I18N
            chartProps.put("yaxislabel", "No. of Users"); //No I18N

        } else if (name.equalsIgnoreCase("user_installation_count")) {
            chartProps = new HashMap<>();
            chartProps.put("title", I18N.getMsg("dc.sd.ssp.dashboard.total_installed_user")); //No I18N
            chartProps.put("xaxislabel", "Remote Office"); //No I18N
            chartProps.put("yaxislabel", "Distribution"); //No I18N
        }else if (name.equalsIgnoreCase("package_installation_count")) {
            chartProps = new HashMap<>();
            chartProps.put("title", I18N.getMsg("dc.sd.ssp.dashboard.total_installed_user")); //No I18N
            chartProps.put("xaxislabel", "Remote Office"); //No I18N
            chartProps.put("yaxislabel", "Distribution"); //No I18N
        } else if (name.equalsIgnoreCase("most_installed_users")) {
            chartProps = new HashMap<>();
            chartProps.put("title", I18N.getMsg("dc.sd.ssp.dashboard.most_installed_user")); //No I18N
            chartProps.put("xaxislabel", "User"); //No I18N
            chartProps.put("yaxislabel", "Installation Count"); //No I18N
        } else if (name.equalsIgnoreCase("most_installed_packages")) {
            chartProps = new HashMap<>();
            chartProps.put("title", I18N.getMsg("dc.sd.ssp.dashboard.most_installed_pack")); //No I18N
            chartProps.put("xaxislabel", "Package"); //No I18N
            chartProps.put("yaxislabel", "Installation Count"); //No I18N
        } else {
            // Any name not listed above gets the parent class's chart properties instead of a map
            // built here.
            chartProps = super.getChartProps(name, parameterMap);
        }
        logger.log(Level.FINE, "End of getting chart props for SSP Dashboard graph - " + name);
        return chartProps;
    }

    @Override
    public HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) throws Exception {
        return null;
    }

    /**
     * This method is used to fetch data for the SSP Dashboard graph
     * @param graphName Name of the graph.
     * @param parameterMap Hashmap with attributes.
     * @return the graph data.
     * @throws Exception if the parameters cannot be read.
     */
    public JSONArray getGraphData(String graphName, HashMap parameterMap) throws Exception {
        logger.log(Level.FINE, "Start of getting graph data for SSP Dashboard graph - " + graphName);
        JSONArray resultArray = new JSONArray();
        // The login ID is passed to every service query and to the remote-office check, so results
        // are scoped to the current user.
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // "customerID" must be present as a String; a missing or non-numeric value throws here,
        // outside the try block, so the exception reaches the caller rather than being logged.
        Long customerID = Long.parseLong((String) parameterMap.get("customerID")); //No I18N
        // Without a "roFilter" key the list stays empty, but a key mapped to null sets the list to
        // null, and that null reaches both the remote-office check and the service.
        List<String> roFilterList = new ArrayList<>();
        if (parameterMap.containsKey("roFilter")) {
            Object roFilter = parameterMap.get("roFilter");
            // The regex strips leading and trailing commas and whitespace before splitting, so "
            // ,12,15, " becomes "12,15" and then ["12","15"]; spaces next to inner commas stay, so
            // "12, 15" gives ["12"," 15"]. The copy into a new ArrayList makes the fixed-size
            // Arrays.asList result mutable.
            roFilterList = roFilter == null ? null : new ArrayList(Arrays.asList(((String) roFilter).replaceAll("(^(\\s*?\\,+)+\\s?)|(^\\s+)|(\\s+$)|((\\s*?\\,+)+\\s?$)", "").split(",")));
            // When the check fails, the method returns the empty array at once and no graph query
            // runs.
            if(!sspUsageReportUtils.isRemoteOfficeUnderUser(roFilterList, customerID, loginID)){
                return resultArray;
            }
        }
        List<String> durationFilterList = new ArrayList<>();
        if (parameterMap.containsKey("durationFilter")) {
            Object durationFromFilter = parameterMap.get("durationFilter");
            // The duration filter is cleaned and split the same way as the remote-office filter,
            // but it is not validated.
            durationFilterList = durationFromFilter == null ? null : new ArrayList(Arrays.asList(((String) durationFromFilter).replaceAll("(^(\\s*?\\,+)+\\s?)|(^\\s+)|(\\s+$)|((\\s*?\\,+)+\\s?$)", "").split(",")));
        }
        Object isAscending = parameterMap.get("isAscending");
        // The same Object variable is reused to hold a Boolean, which the remote-office branches
        // cast back; any value other than a case-insensitive "true" gives false.
        isAscending = isAscending == null ? false : Boolean.parseBoolean(isAscending.toString());
        Object packageId = parameterMap.get("packageID");
        // A missing package ID becomes -1L; a non-numeric one throws here, outside the try block.
        packageId = packageId == null ? -1L : Long.parseLong(packageId.toString());
        // Service failures are caught and logged, and the method then returns whatever rows were
        // added before the failure, possibly none.
        try {
            // A graph name that matches no branch leaves the result as an empty array.
            if (graphName.equalsIgnoreCase("monthly_trend_package")) {
                LinkedHashMap<String,Long> graphData = sspUsageReportService.packageMonthlyInstallationTrend(customerID, loginID, roFilterList, durationFilterList);
                // Rows follow the map's insertion order, and each row is [monthYearKey, count].
                ArrayList<String> keyList = new ArrayList(graphData.keySet());
                for (String monthYearKey : keyList) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(0, monthYearKey);
                    jsonArray.add(1, graphData.get(monthYearKey));
                    resultArray.add(jsonArray);
                }
            } else if (graphName.equalsIgnoreCase("monthly_trend_user")) {
                // Passes null as the package argument, where the package-wise branch below passes
                // the parsed package ID.
                LinkedHashMap<String,Long> graphData = sspUsageReportService.usersMonthlyInstallationTrend(customerID, loginID, roFilterList, durationFilterList, null);
                ArrayList<String> keyList = new ArrayList(graphData.keySet());
                for (String monthYearKey : keyList) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(0, monthYearKey);
                    jsonArray.add(1, graphData.get(monthYearKey));
                    resultArray.add(jsonArray);
                }
            } else if (graphName.equalsIgnoreCase("monthly_trend_user_packagewise")) {
                LinkedHashMap<String,Long> graphData = sspUsageReportService.usersMonthlyInstallationTrend(customerID, loginID, roFilterList, durationFilterList, (Long)packageId);
                ArrayList<String> keyList = new ArrayList(graphData.keySet());
                for (String monthYearKey : keyList) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(0, monthYearKey);
                    jsonArray.add(1, graphData.get(monthYearKey));
                    resultArray.add(jsonArray);
                }
            } else if (graphName.equalsIgnoreCase("user_installation_count")) {
                // Fetches page 1, limited to defaultRemoteOfficeGraphLimit offices. Each row is
                // [branchOfficeName, count, 100, usageInPercentage], where the third element is
                // always the constant 100.
                final List<Hashtable> graphData = sspUsageReportService.userCountInRemoteOffice(customerID, loginID, 1, sspUsageReportUtils.defaultRemoteOfficeGraphLimit, roFilterList, durationFilterList, (Boolean)isAscending);
                for (Hashtable remoteOffice : graphData) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(0, remoteOffice.get("branchOfficeName")); //No I18N
                    jsonArray.add(1, remoteOffice.get("count")); //No I18N
                    jsonArray.add(2, 100); //No I18N
                    jsonArray.add(3, remoteOffice.get("usageInPercentage")); //No I18N
                    resultArray.add(jsonArray);
                }
            } else if (graphName.equalsIgnoreCase("package_installation_count")) {
                // Same paging, limit and row shape as the user-count branch, using package counts
                // per remote office.
                final List<Hashtable> graphData = sspUsageReportService.packageCountInRemoteOffice(customerID, loginID, 1, sspUsageReportUtils.defaultRemoteOfficeGraphLimit, roFilterList, durationFilterList, (Boolean)isAscending);
                for (Hashtable remoteOffice : graphData) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(0, remoteOffice.get("branchOfficeName")); //No I18N
                    jsonArray.add(1, remoteOffice.get("count")); //No I18N
                    jsonArray.add(2, 100); //No I18N
                    jsonArray.add(3, remoteOffice.get("usageInPercentage")); //No I18N
                    resultArray.add(jsonArray);
                }
            } else if (graphName.equalsIgnoreCase("most_installed_users")) {
                final List<Hashtable> graphData = sspUsageReportService.mostInstalledUsers(customerID, loginID, roFilterList, durationFilterList, 1, sspUsageReportUtils.defaultMostInstallationGraphLimit);
                for (Hashtable data : graphData) {
                    JSONArray jsonArray = new JSONArray();
                    // The label joins user name and domain with "###", e.g. "user1###DOMAIN". The
                    // count is parsed from a String here, unlike the other branches; a non-String
                    // value throws a ClassCastException, which the catch below logs.
                    jsonArray.add(0, data.get("userName") + "###" + data.get("domainNetbiosName")); //No I18N
                    jsonArray.add(1, Long.parseLong((String) data.get("count"))); //No I18N
                    resultArray.add(jsonArray);
                }
            } else if (graphName.equalsIgnoreCase("most_installed_packages")) {
                final List<Hashtable> graphData = sspUsageReportService.mostInstalledPackages(customerID, loginID, roFilterList, durationFilterList, 1, sspUsageReportUtils.defaultMostInstallationGraphLimit);
                // Rows have the same four-element shape as the remote-office graphs, but they are
                // labelled by package name.
                for (Hashtable remoteOffice : graphData) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.add(0, remoteOffice.get("packageName")); //No I18N
                    jsonArray.add(1, remoteOffice.get("count")); //No I18N
                    jsonArray.add(2, 100); //No I18N
                    jsonArray.add(3, remoteOffice.get("usageInPercentage")); //No I18N
                    resultArray.add(jsonArray);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in generating data for ssp usage report graph " + graphName, e); //No I18N
        }
        logger.log(Level.FINE, "Start of getting graph data for SSP Dashboard graph - " + graphName);
        return resultArray;
    }
}
