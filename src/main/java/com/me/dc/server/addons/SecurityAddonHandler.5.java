package com.me.dc.server.addons;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.ServiceConstants;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityAddonHandler implements AddOnsApplicationHandler {

    private static String className = "SecurityAddonHandler";
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    /**
     * Builds the license summary map for the security add-on. It covers endpoint and server
     * counts, the edition label, a per-module edition label and the licensed module names. The
     * layout depends on MSP mode and on whether the add-on UI applies.
     */
    private Map<String, Object> getLicenseAddonDetails(boolean isFreeEditionApplicable, boolean isSecurityAddonLicensed) {
        Map<String, Object> secLicenseDetails = new HashMap<String, Object>();
        try {
            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            DataObject addonsDO = securityAddonHandlerUtil.getAddonsDO(false, null);
            int evaluationDaysLeft = securityAddOnFlags.getTrialEditionEvaluationDays();
            String securityFreeEditionValueStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
            List<String> moduleNames = new ArrayList<String>();
            boolean isAddonTrialStarted = securityAddOnFlags.isAddOnTrialEnabled("Security");
            // Only the exact string "true" counts as migrated; null or any other spelling counts
            // as not migrated.
            boolean freeEditionMigrated = securityFreeEditionValueStr != null && securityFreeEditionValueStr.equals("true");
            boolean isTrial = isAddonTrialStarted && evaluationDaysLeft > 0;
            // isTrial needs evaluationDaysLeft above zero, and the next two flags need it at
            // exactly zero, differing only in freeEditionMigrated. So at most one of the three
            // holds. A negative day count sets none of them.
            boolean isFreeEdition = isAddonTrialStarted && evaluationDaysLeft == 0 && isFreeEditionApplicable && freeEditionMigrated;
            boolean trialExpired = evaluationDaysLeft == 0 && isAddonTrialStarted && isFreeEditionApplicable && !freeEditionMigrated;
            boolean isSecModuleLicensed = securityAddOnFlags.isSecurityModulesLicensed();
            String licenseEditionMsg = "";
            if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                HashMap<String, Integer> endpointCount = new HashMap<String, Integer>();
                Map<String, Object> serverDetailsMap = new HashMap<String, Object>();
                // A full or per-module license is checked first, so it outranks trial, free and
                // expired states in this branch.
                if (isSecurityAddonLicensed || isSecModuleLicensed) {
                    licenseEditionMsg = "dc.admin.registered";
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    // When a workstation component is present it replaces the add-on's licensed
                    // count, and managed drops the server count, because servers are then reported
                    // on their own under "servers". For example, 40 computers, 10 servers and a
                    // component of "45" give purchased 45, managed 40 and no shortfall. Without
                    // the component and with a licensed count of 45, managed is 50 and shortfall
                    // is 5.
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        licensedCount = Integer.parseInt(LicenseProvider.getInstance().securityWorkstationComponent());
                        endpointCount.put("purchased", licensedCount);
                    } else {
                        endpointCount.put("purchased", licensedCount);
                    }
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        managedCount = this.getAddOnInstalledComputersCount();
                        endpointCount.put("managed", managedCount);
                    } else {
                        endpointCount.put("managed", managedCount);
                    }
                    // shortfall is put only when managed exceeds purchased; otherwise the key is
                    // absent rather than zero.
                    if (managedCount > licensedCount) {
                        endpointCount.put("shortfall", managedCount - licensedCount);
                    }
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);

                    if (LicenseProvider.getInstance().securityServerComponent() != null) {
                        int secServerCount = Integer.parseInt(LicenseProvider.getInstance().securityServerComponent());
                        serverDetailsMap.put("purchased", secServerCount);
                        serverDetailsMap.put("managed", this.getManagedServersCount());
                        secLicenseDetails.put("servers", serverDetailsMap);
                    }
                } else if (isTrial) {
                    licenseEditionMsg = "dc.admin.trial_edition";
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("evaluationDaysLeft", evaluationDaysLeft);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (isFreeEdition) {
                    licenseEditionMsg = "dc.admin.free_edition";
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("purchased", licensedCount);
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (trialExpired) {
                    licenseEditionMsg = "dc.admin.trial_expired";
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    // An expired trial reports a fixed purchased value of 25 instead of the
                    // licensed count.
                    endpointCount.put("purchased", 25);
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                }
                // No key is put when none of the four states applies, so callers must allow
                // licenseEdition to be missing.
                if (!licenseEditionMsg.isEmpty()) {
                    secLicenseDetails.put("licenseEdition", I18N.getMsg(licenseEditionMsg));
                }

            } else {
                HashMap<String, Integer> endpointCount = new HashMap<String, Integer>();
                // Unlike the branch above, this branch checks trial before license, so an active
                // trial wins here even when a license exists.
                if (isTrial) {
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (isSecurityAddonLicensed || isSecModuleLicensed) {
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("purchased", licensedCount);
                    endpointCount.put("managed", managedCount);
                    if (managedCount > licensedCount) {
                        endpointCount.put("shortfall", managedCount - licensedCount);
                    }
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (trialExpired || isFreeEdition) {
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    // purchased and managed are filled only when one of the two license values is
                    // non-null. The workstation component takes priority and again leaves servers
                    // out of managed.
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        licensedCount = Integer.parseInt(LicenseProvider.getInstance().securityWorkstationComponent());
                        endpointCount.put("purchased", licensedCount);
                    } else if (LicenseProvider.getInstance().getSecurityEndpointsCount() != null) {
                        endpointCount.put("purchased", licensedCount);
                    }
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        managedCount = this.getAddOnInstalledComputersCount();
                        endpointCount.put("managed", managedCount);
                    } else if (LicenseProvider.getInstance().getSecurityEndpointsCount() != null) {
                        endpointCount.put("managed", managedCount);
                    }
                }
            }
            if (addonsDO != null && !addonsDO.isEmpty()) {
                Iterator<Row> addonRowIterator = addonsDO.getRows("AddOns");
                while (addonRowIterator.hasNext()) {
                    Row addonRow = addonRowIterator.next();
                    String addonName = (String) addonRow.get("ADD_ON_NAME");
                    Long addonId = (Long) addonRow.get("ADD_ON_ID");
                    String addonLicenseEdition = "";
                    if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                        if (isSecurityAddonLicensed) {
                            if (addonName.equals("EndpointDLP") && securityAddonHandlerUtil.isAddonDisabled("EndpointDLP") == true) {
                                // a disabled Endpoint DLP module is not listed as licensed
                            } else {
                                moduleNames.add(this.getUserFriendlyName(addonName));
                            }
                        } else {
                            // Without the bundle license, each module is checked on its own, and
                            // the trial label is given only when free edition does not apply.
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            if (isSecurityModuleLicensed) {
                                addonLicenseEdition = "dc.admin.registered";
                                moduleNames.add(this.getUserFriendlyName(addonName));
                            } else if (isTrial && !isFreeEditionApplicable) {
                                addonLicenseEdition = "dc.admin.trial_edition";
                            }
                        }
                    } else {
                        Row addonDetailsRow = null;
                        Criteria securityAddonCriteria = new Criteria(Column.getColumn("MeApplicationAgent", "APPLICATION_AGENT_NAME"),
                                ServiceConstants.SECURITY_GROUP, 8);
                        JSONArray addonsArray = MEAgentHandler.getInstance().getMeApplicationAgents(securityAddonCriteria, null);
                        // Per-module editions are worked out only when at least one application
                        // agent matches the security group. Otherwise the add-on gets no edition
                        // key and is not listed.
                        if (addonsArray != null && addonsArray.length() > 0) {
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
                            if (isSecurityModuleLicensed) {
                                addonLicenseEdition = "dc.admin.registered";
                                moduleNames.add(this.getUserFriendlyName(addonName));
                            } else if (Arrays.asList(ServiceConstants.SECURITY_GROUP_MSP).contains(addonName) && !addonHandlerUtil.isAddonDisabled(addonName) && evaluationDaysLeft > 0 && isTrial) {
                                addonLicenseEdition = "dc.admin.trial_edition";
                                secLicenseDetails.put("evaluationDaysLeft", evaluationDaysLeft);
                            } else if (trialExpired) {
                                addonLicenseEdition = "dc.admin.trial_expired";
                            } else if (isFreeEdition) {
                                addonLicenseEdition = "dc.admin.free_edition";
                            }
                        }
                    }
                    if (!addonLicenseEdition.isEmpty()) {
                        // MSP keys use the raw add-on name and other setups the friendly name, so
                        // readers must look up the key that matches the mode.
                        secLicenseDetails.put(isMSP ? addonName : this.getUserFriendlyName(addonName), I18N.getMsg(addonLicenseEdition));
                    }
                }
            }
            // licensedModules is left out rather than stored as an empty list.
            if (moduleNames.size() > 0) {
                secLicenseDetails.put("licensedModules", moduleNames);
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception while getting SecAddon modules for license", e);
        }
        return secLicenseDetails;
    }

    public void addActionLogEntry(int eventId) {
        String methodName = "addActionLogEntry";
        logger.log(Level.INFO, "Entered addActionLogEntry");
        try {
            String i18n = "";
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                switch (eventId) {
                    case 31000: {
                        i18n = "dc.admin.addon.trial_enabled";
                        break;
                    }
                    case 31001: {
                        i18n = "dc.admin.addon.disabled";
                        break;
                    }
                    case 31002: {
                        i18n = "dc.admin.addon.licensed";
                        break;
                    }
                    case 31003: {
                        i18n = "dc.admin.addon.free_edition_enabled";
                        break;
                    }
                    case 31004: {
                        i18n = "dc.admin.addon.modified";
                        break;
                    }
                    case 31005: {
                        i18n = "dc.admin.addon.limited_computer_activated";
                        break;
                    }
                }
                ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + "addActionLogEntry" + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * The customer meta entry is added or updated before the meta data is generated. Failures are
     * logged and not rethrown.
     */
    public void customerMetaDataGen(Long customerID) {
        String sourceMethod = "customerMetaDataGen";
        logger.log(Level.INFO, sourceMethod + ":: invoked");
        try {
            DCMetaDataUtil.getInstance().addOrUpdateCustomerMeta("Addons-Resources", customerID);
            DCMetaDataUtil.getInstance().generateCustomerMetaData(customerID);
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + "::  *** Exception while updating meta - Exception *** ", ex);
        }
    }

    /**
     * Uses the current customer id; the limited computer path below skips a null or negative id.
     */
    public void generateAddonsResourceMeta() {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        this.generateAddonsResourceMeta(customerId);
    }

    public void generateAddonsResourceMeta(Long customerId) {
        logger.log(Level.INFO, "Entered generateAddonsResourceMeta");
        try {
            // The file is generated only for a free license, or when the limited computer feature
            // is on and the customer id is non-null and at least zero. Every other case is
            // skipped.
            if (LicenseProvider.getGeneralLicenseAPI().isFreeLicense() || (SecurityAddOnFlags.getInstance().isLimitedComputerFeatureEnabled() && customerId != null && customerId > -1L)) {
                final JSONObject addOnResDetailsArray = this.getAddOnsResourceDetails(customerId);
                final String addOnJSONFile = DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "addons-resources.json";
                // Meta data is regenerated only after the write returns; a write failure skips it
                // through the catch.
                ApiFactoryProvider.getFileAccessAPI().writeFile(addOnJSONFile, addOnResDetailsArray.toString().getBytes());
                this.customerMetaDataGen(customerId);
            } else {
                logger.log(Level.INFO, "Skipped Addons-resource.json generation for OLD Flow");
            }
        } catch (final IOException ex) {
            logger.log(Level.SEVERE, "error occured while exception writing the meta file", ex);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "error occured while exception writing the meta file", e);
        }
    }

    /**
     * Keys "0", "1" and "5" hold the managed resources and the security-managed custom groups of
     * category 1 and category 5. Groups of any other category are dropped. On failure the object
     * holds only the keys put so far, possibly none, and the caller still writes it.
     */
    private JSONObject getAddOnsResourceDetails(Long customerId) {
        final JSONObject addonsResDetails = new JSONObject();
        Connection conn = null;
        DataSet ds = null;
        try {
            final List<Long> resourceList = this.getSecurityManagedResourceList();
            final List<Long> staticCgList = new ArrayList<Long>();
            final List<Long> staticUniqueCgList = new ArrayList<Long>();
            final List<Long> cgsList = this.getSecurityManagedCGsList();
            for (final Long cgId : cgsList) {
                // The contains checks keep each group id once even if the query returns it more
                // than once.
                if (CustomGroupingHandler.getCustomGroupCategory(cgId) == 1 && !staticCgList.contains(cgId)) {
                    staticCgList.add(cgId);
                }
                if (CustomGroupingHandler.getCustomGroupCategory(cgId) == 5 && !staticUniqueCgList.contains(cgId)) {
                    staticUniqueCgList.add(cgId);
                }
            }
            addonsResDetails.put("0", resourceList);
            // The resource cache is refreshed with the same list written under "0", so the cache
            // and the file agree after each generation.
            this.putSecurtiyResourceCache(resourceList);
            addonsResDetails.put("1", staticCgList);
            addonsResDetails.put("5", staticUniqueCgList);
        } catch (final Exception e) {
            logger.log(Level.INFO, "error occurred while fetching resource info for resource meta file", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (final Exception e3) {
                logger.log(Level.WARNING, "Exception occurred while closing connections method name : getAddOnsResourceDetails Exception : ", e3);
            }
        }
        return addonsResDetails;
    }

    public void putSecurtiyResourceCache(final List<Long> resourceList) {
        ApiFactoryProvider.getCacheAccessAPI().putCache("SecurityResourceList", resourceList, 2);
    }

    public List<Long> getSecurtiyResourceCache() {
        // Reads back the list stored by putSecurtiyResourceCache, so the key and the value 2 must
        // match the put.
        return (List<Long>) ApiFactoryProvider.getCacheAccessAPI().getCache("SecurityResourceList", 2);
    }

    /**
     * Returns the RESOURCE_ID of each SecurityManagedEntity row joined to CustomGroup on
     * RESOURCE_ID. The list is empty when no row matches or the query fails.
     */
    public List<Long> getSecurityManagedCGsList() {
        final String methodName = "getSecurityManagedCGsList";
        logger.log(Level.INFO, "Entered getSecurityManagedCGsList");
        List<Long> securityManagedCGsList = new ArrayList<Long>();
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "CustomGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator<Row> securityManagedCGsIterator = dataObject.getRows("SecurityManagedEntity");
                securityManagedCGsList = DBUtil.getColumnValuesAsList(securityManagedCGsIterator, "RESOURCE_ID");
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getSecurityManagedCGsList.  Exception is :: " + exp.getMessage());
        }
        return securityManagedCGsList;
    }

    /**
     * Same as the custom group query, but joined to ManagedComputer, so only entities that are
     * managed computers are returned. The list is empty on no match or on failure.
     */
    public List<Long> getSecurityManagedResourceEntityList() {
        final String methodName = "getSecurityManagedResourceEntityList";
        logger.log(Level.INFO, "Entered getSecurityManagedResourceEntityList");
        List<Long> securityManagedResourceEntityList = new ArrayList<Long>();
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator<Row> securityManagedResourceIterator = dataObject.getRows("SecurityManagedEntity");
                securityManagedResourceEntityList = DBUtil.getColumnValuesAsList(securityManagedResourceIterator, "RESOURCE_ID");
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Method Name getSecurityManagedResourceEntityList  Exception is :: " + exp.getMessage());
        }
        return securityManagedResourceEntityList;
    }

    /**
     * Returns false both when no SecurityManagedEntity row has this resourceId and when the query
     * fails, so callers cannot tell the two apart.
     */
    public Boolean isEntityApplicableForAddon(Long resourceId) {
        boolean applicable = false;
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), resourceId, 0));
            final DataObject doj = SyMUtil.getPersistence().get(selectQuery);
            if (doj != null && !doj.isEmpty()) {
                applicable = true;
            }
        } catch (final Exception e) {
            logger.log(Level.INFO, "Exception occurred in Class : " + className + " ::  Method : isEntityApplicableForAddon.  Exception is :: " + e.getMessage());
        }
        logger.log(Level.INFO, "Entity resID : " + resourceId + " ApplicableForAddon - " + applicable);
        return applicable;
    }

    /**
     * Returns the MEMBER_RESOURCE_ID values of the custom group cgId, or an empty list when the
     * group has no members or the query fails.
     */
    public List<Long> fetchResourcesForCG(Long cgId) {
        final String methodName = "fetchResourceForCG";
        logger.log(Level.INFO, "Entered " + methodName);
        List resIds = new ArrayList();
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, 0));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
            final DataObject doj = SyMUtil.getPersistence().get(selectQuery);
            if (!doj.isEmpty()) {
                final Iterator<Row> cgResources = doj.getRows("CustomGroupMemberRel");
                resIds = DBUtil.getColumnValuesAsList(cgResources, "MEMBER_RESOURCE_ID");
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + e.getMessage());
        }
        return (List<Long>) resIds;
    }
}
