/*
 * Runs inventory actions requested through the API, such as license types, categories, access and
 * prohibited state, uninstalls, block policies, warranty scans, metering rules, license counts and
 * software groups. Each action method reads values from the APIRequest parameter list and
 * scope-checks the caller's login ID (or customer ID) against the targeted software, computer,
 * policy or rule before changing anything. It then hands the change to inventory utilities and
 * returns a JSONObject holding either a "status" message or numbered error details. Software
 * changes then clear the complete-summary flag, and access-type changes also rebuild
 * prohibited-software XML. Each action method catches its own exceptions and turns them into an
 * error response.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.security.SecureRandom;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * Stateless apart from the logger, so one instance can serve many requests; every action method
 * builds and returns its own fresh JSONObject.
 */
public class InventoryActionsForAPI {

    private Logger logger = Logger.getLogger("InventoryAPILogger");

    /**
     * Expects "swid" as a comma-separated list of IDs, "licensetype" as an integer and "loginid".
     * If either swid or licensetype is absent, nothing is changed and an empty JSONObject is
     * returned. A non-numeric ID, license type or login ID throws, which the catch below reports
     * as error 1010.
     */
    public JSONObject assignLicenseTypeForSoftwares(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object swID = apiRequest.getParameterList().get("swid");
            Object licensetype = apiRequest.getParameterList().get("licensetype");
            if (swID != null && licensetype != null) {
                // For example, "12,15" becomes [12, 15]. An entry with spaces or an empty entry,
                // as in "12,,15", throws NumberFormatException.
                List listOfSW = castSoftwareIDSToLong(swID.toString().split(","));
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                // The scope check runs before any change, so a single unmanaged ID in the list
                // rejects the whole request with 1036 and none of the software is updated.
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSW, techID);
                if (scopeCheck) {
                    int type = Integer.parseInt(licensetype.toString());
                    // The type is written before the summary flag is reset. If changeSWType
                    // throws, the flag stays as it was and the error path is taken.
                    InvSWUtils.getInstance().changeSWType(listOfSW, type, true);
                    responseObject.put("status", "Successfully assigned license type for the for the given softwares.");
                    resetInventorySummary(apiRequest);
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while assigning licensetype to software. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1010", "Problem in assigning license type for the for the given softwares.");
        }
        return responseObject;
    }

    /**
     * Parses each element with Long.parseLong, keeping input order and any duplicates; duplicates
     * are collapsed later inside checkIfSoftwaresManaged. The first element that is not a plain
     * decimal long throws, and the exception propagates to the calling action's catch block.
     */
    private List castSoftwareIDSToLong(String[] swids) {
        List<Long> softwareids = new ArrayList<>();
        for (String softwareid : swids) {
            softwareids.add(Long.parseLong(softwareid));
        }
        return softwareids;
    }

    /**
     * Marks the complete inventory summary as out of date once software data has changed. In MSP
     * mode the flag is stored per customer, so "customerid" must be present in the request.
     * Otherwise a single global parameter is set.
     */
    private void resetInventorySummary(APIRequest apiRequest) {
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (isMSP) {
            // With no "customerid" parameter this line throws. The caller's change has already
            // been written by then, and the caller still returns its error response.
            Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
            InvDBUtil.getInstance().updateInvCustTechnicianParameter(customerID, "COMPLETE_SUMMARY_UPTODATE", "false");
        } else {
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
        }
    }

    /**
     * Requires "swid" and "softwarecategory" and moves every listed software into the category
     * whose name resolves through getCategoryID. When either parameter is missing, an empty
     * JSONObject is returned.
     */
    public JSONObject moveSoftwaresToCategory(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object swID = apiRequest.getParameterList().get("swid");
            Object softwarecategory = apiRequest.getParameterList().get("softwarecategory");
            if (swID != null && softwarecategory != null) {
                List listOfSW = castSoftwareIDSToLong(swID.toString().split(","));
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSW, techID);
                if (scopeCheck) {
                    Long categoryId = getCategoryID(softwarecategory.toString());
                    // getCategoryID returns 0L when no category row matches, so 0L means "not
                    // found" here. In that case no software is moved.
                    if (categoryId != 0L) {
                        InvSWUtils.getInstance().assignSWToCategory(listOfSW, categoryId);
                        responseObject.put("status", "Successfully moved softwares to given category.");
                    } else {
                        responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1033", "Given software category is not found in database. PLease provide correct software category name.");
                    }
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while moving softwares to given category. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1011", "Problem in moving softwares to given category.");
        }
        return responseObject;
    }

    /**
     * Same flow as the license-type action. After the access type is stored, the customer's
     * prohibited-software XML is rebuilt and the summary flag is cleared, in that order. Both
     * steps need "customerid" in the request.
     */
    public JSONObject changeAccessTypeOfSoftwares(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object swID = apiRequest.getParameterList().get("swid");
            Object accesstype = apiRequest.getParameterList().get("accesstype");
            if (swID != null && accesstype != null) {
                List listOfSW = castSoftwareIDSToLong(swID.toString().split(","));
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSW, techID);
                if (scopeCheck) {
                    Integer accesstypeID = Integer.parseInt(accesstype.toString());
                    InvSWUtils.getInstance().changeSWAccessType(listOfSW, accesstypeID);
                    // Runs only after changeSWAccessType succeeds, so the rebuilt XML reflects the
                    // new access types.
                    generatePSWRequiredXMLs(Long.parseLong(apiRequest.getParameterList().get("customerid").toString()));
                    resetInventorySummary(apiRequest);
                    responseObject.put("status", "Successfully assigned access type for the given softwares.");
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while changing access type of the software ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1012", "Problem in assigning access type for the given software.");
        }
        return responseObject;
    }

    /**
     * Rebuilds the prohibited-software XML for the customer in the calling thread. It then queues
     * an asynchronous task carrying the customer ID and operation code 6101, which is passed to
     * InvUtil.executeAsAsynTask unchanged. A SyMException from either step propagates to the
     * caller.
     */
    private void generatePSWRequiredXMLs(Long customerID) throws SyMException {
        InvProhibitedSWReqUtil.populateXML(customerID);
        Properties props = new Properties();
        props.put("customerID", customerID);
        props.put("operationType", 6101);
        new InvUtil().executeAsAsynTask(props);
    }

    /**
     * Takes one software ID in "swid" and a comma-separated list of computer resource IDs in
     * "resids". Only the software ID is put through checkIfSoftwaresManaged. The uninstall is
     * started only when the software's installed format is "msi" (compared ignoring case); any
     * other format returns error 1031.
     */
    public JSONObject uninstallSoftware(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object swID = apiRequest.getParameterList().get("swid");
            Object resids = apiRequest.getParameterList().get("resids");
            if (swID != null && resids != null) {
                Long softwareID = Long.parseLong(swID.toString());
                List<Long> listOfSW = new ArrayList<>();
                String[] resIDsArr = resids.toString().split(",");
                // Each resource ID is parsed with Long.valueOf. For example, "101,102" gives [101,
                // 102]. A non-numeric entry throws and ends in error 1013.
                List<Long> listOfResourceIDs = new ArrayList<>(Stream.of(resIDsArr).map(Long::valueOf).collect(Collectors.toList()));
                listOfSW.add(softwareID);
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSW, techID);
                if (scopeCheck) {
                    String installedFormat = InvDBUtil.getInstance().getInstalledFormat(softwareID);
                    // If getInstalledFormat returns null, this call throws and the catch reports
                    // error 1013.
                    if (installedFormat.equalsIgnoreCase("msi")) {
                        // The software ID is passed as its original string, together with the
                        // parsed resource list and the literal "0".
                        InvDBUtil.getInstance().uninstallSoftware(swID.toString(), listOfResourceIDs, "0");
                        responseObject.put("status", "Successfully initiated unistallation for the given software.");
                    } else {
                        responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1031", "Uninstallation supported only for software that can be uninstalled with msi extension.");
                    }
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while uninstalling the software. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1013", "Problem in initiating unistallation for the given software.");
        }
        return responseObject;
    }

    /**
     * Sets access type 2 on the listed software, then rebuilds the prohibited XML and clears the
     * summary flag, following the same path as changeAccessTypeOfSoftwares but with a fixed value.
     */
    public JSONObject addSoftwaresToProhibitState(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            // toString() is applied as soon as the parameter is read, so a request without "swid"
            // throws here and is reported as error 1014.
            Object swid = apiRequest.getParameterList().get("swid").toString();
            if (swid != null) {
                List listOfSWToProhibit = castSoftwareIDSToLong(swid.toString().split(","));
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSWToProhibit, techID);
                if (scopeCheck) {
                    InvSWUtils.getInstance().changeSWAccessType(listOfSWToProhibit, 2);
                    generatePSWRequiredXMLs(Long.parseLong(apiRequest.getParameterList().get("customerid").toString()));
                    resetInventorySummary(apiRequest);
                    responseObject.put("status", "Successfully moved the given softwares to prohibited state.");
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while moving softwares to prohibited state. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1014", "Problem in prohibiting the given softwares.");
        }
        return responseObject;
    }

    /**
     * Mirror of addSoftwaresToProhibitState that writes access type 1 instead of 2. It follows the
     * same steps and has the same parameter requirements, with error 1015 on failure.
     */
    public JSONObject removeSoftwaresFromProhibitState(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            // As in the prohibit action, a missing "swid" throws at this toString() and becomes
            // error 1015.
            Object swid = apiRequest.getParameterList().get("swid").toString();
            if (swid != null) {
                List listOfSWToProhibit = castSoftwareIDSToLong(swid.toString().split(","));
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSWToProhibit, techID);
                if (scopeCheck) {
                    InvSWUtils.getInstance().changeSWAccessType(listOfSWToProhibit, 1);
                    generatePSWRequiredXMLs(Long.parseLong(apiRequest.getParameterList().get("customerid").toString()));
                    resetInventorySummary(apiRequest);
                    responseObject.put("status", "Successfully whitelisted the given softwares.");
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while removing softwares from prohibited state. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1015", "Problem in whitelisting the given softwares.");
        }
        return responseObject;
    }

    /**
     * Expects "policyid" as a comma-separated list, plus "customerid" and "username". Ownership of
     * the whole list is checked first, so a policy tied to another customer rejects the request
     * before anything is deleted.
     */
    public JSONObject removeBlockedPolicy(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object policyids = apiRequest.getParameterList().get("policyid");
            if (policyids != null) {
                String[] policyIDS = policyids.toString().split(",");
                Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
                if (arePoliciesUnderCustomer(policyIDS, customerID)) {
                    // Policies are deleted one at a time. If a deletion throws midway, the
                    // policies deleted before it stay deleted and the catch returns error 1016.
                    for (String policyid : policyIDS) {
                        BlockExecUtil.deletePolicy(Long.parseLong(policyid), apiRequest.getParameterList().get("username").toString());
                    }
                    responseObject.put("status", "Successfully unblocked the executables.");
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1016", "Unable to remove the give policy from blocking.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while removing applied block policy. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1016", "Unable to remove the give policy from blocking.");
        }
        return responseObject;
    }

    /**
     * Starts a warranty lookup for one computer, given as "resid". The caller must manage that
     * computer according to checkIfResourceManaged. A missing resid returns error 1000, and an
     * unmanaged one returns error 1001 immediately.
     */
    public JSONObject initiateWarrantyScanForMachines(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object resID = apiRequest.getParameterList().get("resid");
            if (resID != null) {
                Long resourceID = Long.parseLong(resID.toString());
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfResourceManaged(resourceID, techID);
                if (!scopeCheck) {
                    return InventoryAPIDataCollector.getInstance().setErrorDetails("1001", "Provided Resource is not managed under EndpointCentral.");
                }
                // The proxy configuration is read before the proxy-type check and is passed
                // unchanged to the scan.
                Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
                // When DownloadManager's proxyType equals 3, the scan is not started and error
                // 1034 is returned.
                if (DownloadManager.getInstance().proxyType != 3) {
                    DataObject dataObject = InvSWUtils.getInstance().getWarrantyDO(resourceID);
                    Row computerRow = dataObject.getRow("InvComputer");
                    // The service tag is read from the InvComputer row of the warranty data
                    // object. If SERVICETAG is null, toString() throws and the catch reports error
                    // 1017.
                    InvWarrantyScanUtil.startWarrantyScan(resourceID, computerRow.get("SERVICETAG").toString(), dataObject, proxyProps, false);
                    responseObject.put("status", "Successfully initiated warranty scan for the given devices.");
                } else {
                    responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1034", "Proxy has not been configured for the network. Please configure proxy.");
                }
            } else {
                responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1000", "Resource ID is not provided or null.");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while performing warranty scan for given machines ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1017", "Could not fetch warranty for the given devices from their manufacturers website.");
        }
        return responseObject;
    }

    /**
     * Reads the stored warranty expiry for one computer without contacting any manufacturer. It
     * returns {"expiry_date": value}, with the same resid and scope handling as
     * initiateWarrantyScanForMachines.
     */
    public JSONObject getWarrantyInfoForMachines(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object resID = apiRequest.getParameterList().get("resid");
            if (resID != null) {
                Long resourceID = Long.parseLong(resID.toString());
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfResourceManaged(resourceID, techID);
                if (!scopeCheck) {
                    return InventoryAPIDataCollector.getInstance().setErrorDetails("1001", "Provided Resource is not managed under EndpointCentral.");
                }
                DataObject dataObject = InvSWUtils.getInstance().getWarrantyDO(resourceID);
                Row computerExtnRow = dataObject.getRow("InvComputerExtn");
                String expiryDate = "--";
                // A missing InvComputerExtn row and a stored value of 0 both produce "--". Any
                // other value is returned as its decimal string, so 0 gives "--" and a stored long
                // such as 1700000000000 gives "1700000000000".
                if (computerExtnRow != null && ((Long) computerExtnRow.get("WARRANTY_EXPIRY_DATE")) != 0) {
                    expiryDate = String.valueOf(computerExtnRow.get("WARRANTY_EXPIRY_DATE"));
                }
                responseObject.put("expiry_date", expiryDate);
            } else {
                responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1000", "Resource ID is not provided or null.");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting warranty information for the given computer from database. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1018", "Could not fetch warranty for the given machine from the database.");
        }
        return responseObject;
    }

    /**
     * Looks up the metering rule ID from "rulename". If the parameter is absent or the lookup
     * returns 0L, no error is set and an empty JSONObject is returned. Otherwise the rule must
     * pass isMeteringRuleUnderScope for the request's customer and login.
     */
    public JSONObject removeSoftwareMeteringRule(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object ruleName = apiRequest.getParameterList().get("rulename");
            if (ruleName != null) {
                // The raw parameter object is passed to getMeteringRuleID without being converted
                // to a String first.
                Long appdefid = InvDBUtil.getInstance().getMeteringRuleID(ruleName);
                if (appdefid != 0L) {
                    Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
                    Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                    if (isMeteringRuleUnderScope(appdefid, customerID, techID)) {
                        // The delete matches on APP_DEFINITION_ID and CUSTOMER_ID. After it, the customer's
                        // metering-rules XML is rebuilt from the table.
                        DataAccess.delete("AppDefDetailsToCustomerRel", new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), appdefid, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
                        InvSWMeteringUtil.getInstance().updateSWMeteringRulesXML(customerID);
                        responseObject.put("status", "Successfully removed the given metering rules.");
                    } else {
                        responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1037", "Given Software Metering rule is not managed by the user.");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while removing given software metering rule. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1023", "Unable to remove the given metering rules.");
        }
        return responseObject;
    }

    /**
     * Sets APP_DEFINITION_STATUS to true on the rule's link row for this customer. When the rule
     * is already enabled, nothing is written and the metering XML is not rebuilt, but the success
     * status is still returned, so repeated calls are harmless.
     */
    public JSONObject enableSoftwareMeteringRule(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object ruleName = apiRequest.getParameterList().get("rulename");
            if (ruleName != null) {
                Long appdefid = InvDBUtil.getInstance().getMeteringRuleID(ruleName);
                if (appdefid != 0L) {
                    Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
                    Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                    if (isMeteringRuleUnderScope(appdefid, customerID, techID)) {
                        Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), appdefid, QueryConstants.EQUAL);
                        criteria = criteria.and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                        // The criteria match the same APP_DEFINITION_ID and CUSTOMER_ID pair that
                        // isMeteringRuleUnderScope checked. An empty result means the rule is not
                        // linked to this customer and returns error 1024.
                        DataObject dataObject = DataAccess.get("AppDefDetailsToCustomerRel", criteria);
                        if (!dataObject.isEmpty()) {
                            Row row = dataObject.getRow("AppDefDetailsToCustomerRel");
                            // The status is unboxed from Boolean, so a null APP_DEFINITION_STATUS
                            // throws and ends in error 1024.
                            if (!(Boolean) row.get("APP_DEFINITION_STATUS")) {
                                row.set("APP_DEFINITION_STATUS", true);
                                dataObject.updateRow(row);
                                // The row is persisted before the XML is rebuilt, because
                                // updateSWMeteringRulesXML is invoked with only the customer ID
                                // after the status change.
                                DataAccess.update(dataObject);
                                InvSWMeteringUtil.getInstance().updateSWMeteringRulesXML(customerID);
                            }
                            responseObject.put("status", "Successfully enabled the given metering rules.");
                        } else {
                            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1024", "Could not enable the given metering rules.");
                        }
                    } else {
                        responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1037", "Given Software Metering rule is not managed by the user.");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while enabling the given software metering rule. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1024", "Could not enable the given metering rules.");
        }
        return responseObject;
    }

    /**
     * Counterpart of enableSoftwareMeteringRule. It clears APP_DEFINITION_STATUS, writing and
     * rebuilding the XML only when the rule is currently enabled, and reports success either way.
     */
    public JSONObject disableSoftwareMeteringRule(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object ruleName = apiRequest.getParameterList().get("rulename");
            if (ruleName != null) {
                Long appdefid = InvDBUtil.getInstance().getMeteringRuleID(ruleName);
                if (appdefid != 0L) {
                    Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
                    Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                    if (isMeteringRuleUnderScope(appdefid, customerID, techID)) {
                        Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), appdefid, QueryConstants.EQUAL);
                        criteria = criteria.and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                        DataObject dataObject = DataAccess.get("AppDefDetailsToCustomerRel", criteria);
                        if (!dataObject.isEmpty()) {
                            Row row = dataObject.getRow("AppDefDetailsToCustomerRel");
                            // The row and XML are touched only when the status reads true. An
                            // already disabled rule leaves both unchanged.
                            if ((Boolean) row.get("APP_DEFINITION_STATUS")) {
                                row.set("APP_DEFINITION_STATUS", false);
                                dataObject.updateRow(row);
                                DataAccess.update(dataObject);
                                InvSWMeteringUtil.getInstance().updateSWMeteringRulesXML(customerID);
                            }
                            responseObject.put("status", "Successfully disabled the given metering rules.");
                        } else {
                            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1024", "Could not enable the given metering rules.");
                        }
                    } else {
                        responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1037", "Given Software Metering rule is not managed by the user.");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while disabling the given software metering rule. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1025", "Could not disable the given metering rules.");
        }
        return responseObject;
    }

    /**
     * Adds one license entry for a single software, taking "swid", "customerid", "loginid" and an
     * integer "nooflicense". Every other license field is set to a placeholder before the entry is
     * handed to InvSWLicenseHandler, and the summary flag is cleared afterwards.
     */
    public JSONObject addMoreLicense(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object swid = apiRequest.getParameterList().get("swid");
            if (swid != null) {
                Long softwareID = Long.parseLong(swid.toString());
                List<Long> listOfSW = new ArrayList<>();
                listOfSW.add(softwareID);
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSW, techID);
                if (!scopeCheck) {
                    return InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                }
                Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
                // Checks whether any InvLicenseToSWRel row already exists for this software. The
                // answer decides the addMoreLicStatus flag below: "true" when no row exists and
                // "false" when one does.
                DataObject dataObject = DataAccess.get("InvLicenseToSWRel", new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), swid, QueryConstants.EQUAL));
                String addMoreLicense = dataObject.isEmpty() ? "true" : "false";
                logger.log(Level.INFO, "Inventory Management : Request to save license informations for Software : " + softwareID);
                HashMap licenseInfoHash = new HashMap();
                // Only the license count comes from the request. A missing or non-integer
                // "nooflicense" throws and ends in error 1026.
                licenseInfoHash.put("NO_OF_COPIES", Integer.parseInt(apiRequest.getParameterList().get("nooflicense").toString()));
                licenseInfoHash.put("CUSTOMER_ID", customerID);
                // The name is "LicenseName_" followed by a SecureRandom value from 0 to 14999, for
                // example "LicenseName_4821". Nothing here checks whether that name is already in
                // use.
                licenseInfoHash.put("LICENSENAME", "LicenseName_" + new SecureRandom().nextInt(15000));
                licenseInfoHash.put("addMoreLicStatus", addMoreLicense);
                licenseInfoHash.put("LICENSED_TO", "--");
                // Zero is used for both dates and "--" for the text fields when no real value is
                // supplied. The file fields and LICENSE_DETAILS_ID are null.
                licenseInfoHash.put("PURCHASE_DATE", 0L);
                licenseInfoHash.put("EXPIRY_DATE", 0L);
                licenseInfoHash.put("REMARKS", "--");
                licenseInfoHash.put("INVOICE_FILE", null);
                licenseInfoHash.put("LICENSE_FILE", null);
                licenseInfoHash.put("LICENSE_KEY", "--");
                licenseInfoHash.put("LICENSE_DETAILS_ID", null);
                licenseInfoHash.put("DELETE_LICENSE_FILE", false);
                licenseInfoHash.put("DELETE_INVOICE_FILE", false);
                licenseInfoHash.put("LICENSEOWNER", "--");
                licenseInfoHash.put("MAPPEDCOMPUTER", new ArrayList<>());
                List licenseInfoList = new ArrayList();
                licenseInfoList.add(licenseInfoHash);
                new InvSWLicenseHandler().addOrUpdateLicenseInfo(licenseInfoList, softwareID, customerID);
                resetInventorySummary(apiRequest);
                responseObject.put("status", "Successfully associated the given license information.");
            } else {
                responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1035", "Given software is not found in database. PLease provide correct software name.");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding license with given details. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1026", "Problem in associating the given license information.");
        }
        return responseObject;
    }

    /**
     * The group is found by "swgroupid" when present, otherwise by looking up "swgroupname". If
     * neither gives a nonzero ID, error 1032 is returned. The group ID itself goes through
     * checkIfSoftwaresManaged as if it were a software ID.
     */
    public JSONObject removeSoftwareGroup(APIRequest apiRequest) {
        JSONObject responseObject = new JSONObject();
        try {
            Object swGroupID = apiRequest.getParameterList().get("swgroupid");
            Object swGroupName = apiRequest.getParameterList().get("swgroupname");
            Long groupID = 0L;
            if (swGroupID != null) {
                groupID = Long.parseLong(swGroupID.toString());
            } else if (swGroupName != null) {
                groupID = InvDBUtil.getInstance().getSoftwareGroupID(swGroupName.toString());
            }
            if (groupID != 0L) {
                List<Long> listOfSW = new ArrayList<>();
                listOfSW.add(groupID);
                Long techID = Long.parseLong(apiRequest.getParameterList().get("loginid").toString());
                boolean scopeCheck = checkIfSoftwaresManaged(listOfSW, techID);
                if (!scopeCheck) {
                    return InventoryAPIDataCollector.getInstance().setErrorDetails("1036", "Given software is not managed by the user.");
                } else {
                    // The child IDs and prohibited status are read before deleteSWGroup, so the
                    // follow-up updates work from the group as it was before removal.
                    List childSWList = InvSWUtils.getInstance().getChildSWIDs(groupID);
                    boolean isProhibited = InvSWUtils.getInstance().getProhibitedStatus(groupID);
                    InvSWUtils.getInstance().deleteSWGroup(groupID);
                    // The child software is re-linked to computers and then both summaries are
                    // refreshed, so the later steps see the children as standalone software.
                    InvSWUtils.getInstance().setInvComputerToManagedSWRel(childSWList);
                    InvSWUtils.getInstance().updateInvSWSummary(childSWList);
                    InvSWUtils.getInstance().updateTechSummary(childSWList);
                    // The same group ID is passed as both arguments.
                    InvSWUtils.getInstance().checkAndUpdateLicenseDetailsForGroups(groupID, groupID);
                    // The prohibited-software XML is regenerated only when the removed group was
                    // prohibited, and that step needs "customerid" in the request.
                    if (isProhibited) {
                        Long customerID = Long.parseLong(apiRequest.getParameterList().get("customerid").toString());
                        InvProhibitedSWReqUtil.regenerateXML(customerID);
                    }
                    resetInventorySummary(apiRequest);
                    responseObject.put("status", "Successfully removed the given software group.");
                }
            } else {
                responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1032", "Given software group is not found in database. PLease provide correct group name.");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while removing the given software group. ", e);
            responseObject = InventoryAPIDataCollector.getInstance().setErrorDetails("1029", "Could not remove the given software group.");
        }
        return responseObject;
    }

    /**
     * Resolves a category name to its SW_CATEGORY_ID, or 0L when no row matches. For nine known
     * names, checked with equalsIgnoreCase (Accounting, Database, Development, Driver, Game,
     * Graphics, Internet, Multimedia and Others), the criteria also accept a fixed alternate
     * stored name. For example, "graphics" matches either "graphics" or
     * "dc.inventory.sfw_category.db.Graphics". Any other name is matched only as given.
     */
    private Long getCategoryID(String categoryName) throws DataAccessException {
        Column column = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");
        Criteria criteria = new Criteria(column, categoryName, QueryConstants.EQUAL, Boolean.FALSE);
        if (categoryName.equalsIgnoreCase("Accounting")) {
            criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Accounting", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Database")) {
            criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Database", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Development")) {
            criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Development", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Driver")) {
            criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Driver", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Game")) {
            criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Game", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Graphics")) {
            criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Graphics", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Internet")) {
            criteria = criteria.or(new Criteria(column, "dc.image.nat.internet", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Multimedia")) {
            criteria = criteria.or(new Criteria(column, "dc.inventory.sfw_category.db.Multimedia", QueryConstants.EQUAL, Boolean.FALSE));
        } else if (categoryName.equalsIgnoreCase("Others")) {
            criteria = criteria.or(new Criteria(column, "dc.common.OTHERS", QueryConstants.EQUAL, Boolean.FALSE));
        }
        DataObject dataObject = DataAccess.get("InvSWCategory", criteria);
        if (!dataObject.isEmpty()) {
            // When several rows match, only the ID from the row returned by getRow is used.
            return (Long) dataObject.getRow("InvSWCategory").get("SW_CATEGORY_ID");
        }
        return 0L;
    }

    /**
     * Returns true only when the technician may act on every distinct ID in the list. Duplicates
     * are dropped first, so [5, 5, 7] is checked as {5, 7} with an expected count of 2. Query
     * errors are logged and give false rather than throwing.
     */
    public boolean checkIfSoftwaresManaged(List<Long> softwareIds, long techID) {
        String sourceMethod = "checkIfSoftwaresManaged";
        boolean isAdmin = DMUserHandler.isUserInRole(techID, "All_Managed_Computer");
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        Set<Long> sids = new LinkedHashSet<>(softwareIds);
        if (isAdmin) {
            // In MSP mode, the customer comes from CustomerInfoUtil, not from the request
            // parameters. Every requested ID must be an InvSW row for that customer.
            if (isMSP) {
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column("InvSW", "SOFTWARE_ID"), sids.toArray(), QueryConstants.IN));
                try {
                    DataObject dataObject = SyMUtil.getPersistence().get("InvSW", criteria);
                    if (dataObject != null && !dataObject.isEmpty()) {
                        // For example, if {5, 7} is requested and only 5 belongs to the customer,
                        // one row comes back, 1 does not equal 2, and the result is false.
                        if (dataObject.size("InvSW") == sids.size()) {
                            return true;
                        }
                    }
                } catch (DataAccessException e) {
                    logger.log(Level.SEVERE, "Exception when getting Managed Software status", e);
                    return false;
                }
            }
            else{
                // A user holding the All_Managed_Computer role outside MSP mode passes without any
                // query.
                return true;
            }
        } else {
            // Managed only if every requested software is installed on a computer mapped to the technician
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
            selectQuery.addJoin(new Join("InvSWInstalled", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Counts distinct software IDs, so software installed on several of the technician's
            // computers counts once. For example, if {5, 7} is requested and only 5 is installed
            // on mapped computers, the count is 1 and the check fails.
            selectQuery.addSelectColumn(new Column("InvSWInstalled", "SOFTWARE_ID").distinct().count());
            Criteria criteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("InvSWInstalled", "SOFTWARE_ID"), sids.toArray(), QueryConstants.IN));
            selectQuery.setCriteria(criteria);
            Connection conn = null;
            DataSet dataSet = null;
            try {
                RelationalAPI relationalAPI = RelationalAPI.getInstance();
                conn = relationalAPI.getConnection();
                dataSet = relationalAPI.executeQuery(selectQuery, conn);
                while (dataSet.next()) {
                    // The aggregate query returns one row whose first column holds the count. That
                    // count is compared with the number of distinct requested IDs.
                    if (Integer.parseInt(dataSet.getValue(1).toString()) == sids.size()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception when getting Managed Software status", e);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                    if (dataSet != null) {
                        dataSet.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Could not close the connection!!", e);
                }
            }
        }
        return false;
    }

    /**
     * Succeeds when the rule is linked to the given customer. For users without the
     * All_Managed_Computer role, the rule's SOFTWARE_ID must also be a managed software installed
     * on at least one computer mapped to the login. Query exceptions are thrown to the calling
     * action rather than converted to false.
     */
    private boolean isMeteringRuleUnderScope(Long ruleID, Long customerID, Long loginID) throws Exception {
        boolean isAdmin = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        SelectQuery query = new SelectQueryImpl(Table.getTable("AppDefDetailsToCustomerRel"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_ID"), ruleID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        if (!isAdmin) {
            query.addJoin(new Join("AppDefDetailsToCustomerRel", "InvManagedSW", new String[]{"SOFTWARE_ID"}, new String[]{"MANAGED_SW_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvManagedSW", "InvSWInstalled", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvSWInstalled", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        return !dataObject.isEmpty();
    }

    /**
     * Parses every ID first; a non-numeric ID throws to the caller. The query then looks for any
     * listed policy whose collection is linked to a customer other than the given one. The result
     * is true when no such row exists, including when a listed ID matches no collection at all.
     */
    public boolean arePoliciesUnderCustomer(String[] policyIDs, Long customerID) throws Exception {
        List<Long> policyIDList = new ArrayList<>();
        Arrays.stream(policyIDs).forEach(i -> {
            policyIDList.add(Long.parseLong(i));
        });
        SelectQuery query = new SelectQueryImpl(Table.getTable("PolicyDetails"));
        query.addJoin(new Join("PolicyDetails", "CfgDataToCollection", new String[]{"POLICY_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria criteria = new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"), policyIDList.toArray(), QueryConstants.IN);
        criteria = criteria.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.NOT_EQUAL));
        query.setCriteria(criteria);
        // The query goes through the cached persistence layer rather than
        // SyMUtil.getPersistence().
        DataObject dataObject = SyMUtil.getCachedPersistence().get(query);
        return dataObject.isEmpty();
    }

    /**
     * Delegates to DCCoreUserHandler with the login ID first and the computer's resource ID
     * second.
     */
    private boolean checkIfResourceManaged(Long resourceID, Long techID) {
        return DCCoreUserHandler.isUserManagingComputer(techID, resourceID);
    }
}
