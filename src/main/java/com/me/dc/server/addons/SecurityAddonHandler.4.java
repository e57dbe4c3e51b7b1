package com.me.dc.server.addons;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Security add-on hooks for the add-on framework: the free-edition redirect check, request
 * attributes for the add-on pages, and a license summary map.
 */
public class SecurityAddonHandler implements AddOnsApplicationHandler {
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");
    private static String className = "SecurityAddonHandler";

    /**
     * Returns true only if the skip parameter is absent or "No", a nonzero trial expiry is stored,
     * the trial flag is on, the trial is counted as expired, modules are unlicensed, the free
     * edition is not migrated, and the user is a Settings_Admin on a non-free, non-MSP DC setup
     * with the add-on not disabled. Any exception makes it return false.
     */
    public static boolean redirectToSecurityAddonPage(HttpServletRequest request) {
        String methodName = "redirectToSecurityAddonPage";
        logger.log(Level.INFO, "Entered " + methodName);
        boolean redirect = false;
        try {
            SecurityAddOnFlags  securityAddOnFlags= SecurityAddOnFlags.getInstance();
            String skipFreeEditionRedirect = SyMUtil.getSyMParameter("SKIP_SECURITY_ADDON_FREEEDITON_REDIRECTION");
            if ((skipFreeEditionRedirect == null) || (skipFreeEditionRedirect.equals("No"))) {
                Long technicianID = SYMClientUtil.getLoginId(request);
                Long trialExpiryTime = 0L;
                boolean trialExpired = false;

                // A missing server parameter is cached as 0, and 0 turns off every later check, so
                // no redirect happens.
                if (ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpiryTime") == null) {
                    String expiryTrialTime = SyMUtil.getServerParameter("trialExpiryTime");
                    if (expiryTrialTime != null) {
                        // A non-numeric value throws here and the outer catch returns false.
                        trialExpiryTime = Long.parseLong(expiryTrialTime);
                    }
                    ApiFactoryProvider.getCacheAccessAPI().putCache("trialExpiryTime", trialExpiryTime, 2);
                } else {
                    trialExpiryTime = (Long)ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpiryTime");
                }
                boolean isAddonTrialEnabled = securityAddOnFlags.isAddOnTrialEnabled("Security");
                if (trialExpiryTime != 0 && isAddonTrialEnabled) {
                    Long currentTime = System.currentTimeMillis();
                    // Days are rounded up, so a value of 0 means the expiry lies between one day
                    // ago and now.
                    int trialDaysLeft = Integer.parseInt(String.valueOf(SecurityAddonHandler.trialDateDiff(currentTime, trialExpiryTime)));
                    if (ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpired", 2) == null) {
                        // The first result is cached and reused on later calls, so a changed day
                        // count is not seen until the cache entry is gone.
                        trialExpired = trialDaysLeft == 0;
                        ApiFactoryProvider.getCacheAccessAPI().putCache("trialExpired", trialExpired, 2);
                    } else {
                        trialExpired = (Boolean)ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpired", 2);
                    }
                    if (trialExpired) {
                        boolean isSecurityAddonModulesLicensed;
                        if (ApiFactoryProvider.getCacheAccessAPI().getCache("isSecurityAddonModulesLicensed", 2) == null) {
                            isSecurityAddonModulesLicensed = securityAddOnFlags.isSecurityAddonModulesLicensed();
                            ApiFactoryProvider.getCacheAccessAPI().putCache("isSecurityAddonModulesLicensed", isSecurityAddonModulesLicensed, 2);
                        } else {
                            isSecurityAddonModulesLicensed =  (Boolean)ApiFactoryProvider.getCacheAccessAPI().getCache("isSecurityAddonModulesLicensed", 2);
                        }

                        if (!isSecurityAddonModulesLicensed) {
                            String securityFreeEditionValueStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
                            boolean freeEditionMigrated = securityFreeEditionValueStr != null && securityFreeEditionValueStr.equals("true");
                            if (!freeEditionMigrated) {
                                boolean isDCFree = LicenseProvider.getGeneralLicenseAPI().isFreeLicense();
                                boolean isMSP =  CustomerInfoUtil.getInstance().isMSP();
                                boolean isDC = CustomerInfoUtil.getInstance().isDC();
                                // Only Settings_Admin users are redirected; other roles always get
                                // false.
                                boolean isSettingsAdminUser = SoMUserHandler.isUserInRole(technicianID, "Settings_Admin");
                                SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
                                if (isDC && !isMSP && isSettingsAdminUser && !securityAddonHandlerUtil.isAddonDisabled("Security") &&!isDCFree) {
                                    redirect = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
        return redirect;
    }

    /**
     * Gives the ceiling of (end - start) in days, where one day is 86,400,000 ms. For example, 36
     * hours ahead is 1.5 days and gives 2, 12 hours past gives 0, and 36 hours past gives -1. Null
     * arguments throw on unboxing. Results beyond the int range clamp to Integer.MIN_VALUE or
     * MAX_VALUE.
     */
    public static int trialDateDiff(Long startTimeInMS, Long endTimeInMS) {
        double startTime = startTimeInMS;
        double endTime = endTimeInMS;
        // milliseconds in one day; result is rounded up to whole days
        double diffTime = (endTime - startTime) / 8.64E07;
        int trialDaysLeft = (int)Math.ceil(diffTime);
        logger.log(Level.INFO, "Trial Days Left {0} ", trialDaysLeft);
        return trialDaysLeft;
    }

    public void changeWeeklySchedulerState(boolean dcStatus) {
        // Disabling runs on every setup, but enabling runs only when isDC() holds.
        if (!dcStatus || CustomerInfoUtil.isDC()) {
            List schedulerList = DCLicenseHandler.getSchedulerList("SecurityAddonWeeklyTasks");
            logger.log(Level.INFO, "changeWeeklySchedulerState invoked.. taskName-> SecurityAddonWeeklyTasks, scheduler list->{0} ", new Object[] {schedulerList});
            for (Object schedulerNameObj : schedulerList) {
                String schedulerName = String.valueOf(schedulerNameObj);
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(dcStatus, schedulerName);
            }
        }
    }

    public void generateAddonMetaFile() {
    }

    @Override
    public void rolesUpdated() {
    }
    /**
     * Returns null rather than an empty set, so callers must check for null.
     */
    @Override
    public Set<Long> getViewIdListToBeHandled() {
        return null;
    }

    /**
     * check license and set request attributes
     *
     * @param request
     */
    public void setRequestAttributes(HttpServletRequest request) {
        String methodName = "setRequestAttributes";
        logger.log(Level.INFO, "Entered " + methodName);
        try {
            SecurityAddOnFlags  securityAddOnFlags= SecurityAddOnFlags.getInstance();
            boolean addonTrialEnabled = securityAddOnFlags.isAddOnTrialEnabled("Security");
            SecurityLicenseFacade.getSecurityLicenseImpl();
            // Stored as the string "true" or "false", not as a Boolean.
            boolean isAddonOrAddonModulesLicensedOrAddonTrialEnabled = (securityAddOnFlags.isSecurityModulesLicensed()) || EMSServiceUtil.isSecurityEnabled() || addonTrialEnabled;
            request.setAttribute("isAddonOrAddonModulesLicensedOrAddonTrialEnabled", "" + isAddonOrAddonModulesLicensedOrAddonTrialEnabled);
            // The order sets the precedence: security enabled beats a module license. Free edition
            // applies only when neither holds.
            if(EMSServiceUtil.isSecurityEnabled()){
                setSecurityModuleRequestAttributes(request,false,true);
            }else if(securityAddOnFlags.isSecurityModulesLicensed()){
                setSecurityModuleRequestAttributes(request,false,false);
            }else{
                setSecurityModuleRequestAttributes(request,true,false);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Sets only string "true"/"false" attributes; states that do not apply leave their attributes
     * unset. isFreeEditionApplicable is true only when security is not enabled and no modules are
     * licensed.
     */
    private void setSecurityModuleRequestAttributes(HttpServletRequest request,boolean isFreeEditionApplicable,boolean isSecurityAddonLicensed){
        String methodName = "setSecurityModuleRequestAttributes";
        logger.log(Level.INFO, "Entered " + methodName);
        try {
            SecurityAddOnFlags  securityAddOnFlags= SecurityAddOnFlags.getInstance();
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            DataObject addonsDO = securityAddonHandlerUtil.getAddonsDO(Boolean.FALSE,null);
            int evaluationDaysLeft = securityAddOnFlags.getTrialEditionEvaluationDays();
            String securityFreeEditionValueStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
            boolean isAddonTrialStarted = securityAddOnFlags.isAddOnTrialEnabled("Security");
            boolean freeEditionMigrated = securityFreeEditionValueStr != null && securityFreeEditionValueStr.equals("true");
            // With the trial started, more than 0 days means trial. At 0 days, free edition or
            // trial expired is chosen by the migration flag. Those two exclude each other and both
            // need isFreeEditionApplicable.
            boolean isTrial = (isAddonTrialStarted && (evaluationDaysLeft > 0));
            boolean isFreeEdition = isAddonTrialStarted && evaluationDaysLeft == 0 && isFreeEditionApplicable && freeEditionMigrated;
            boolean trialExpired = evaluationDaysLeft == 0 && isAddonTrialStarted && isFreeEditionApplicable && !freeEditionMigrated;
            // The else-if order makes licensed beat trial, trial beat free edition, and free
            // edition beat expired, so at most one of these flags is set. For MSP, or when the UI
            // does not apply, only the days-left value is set.
            if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                if (isSecurityAddonLicensed) {
                    request.setAttribute("isSecurityAddonLicensed", "true");
                } else if (isTrial) {
                    request.setAttribute("isSecurityAddonTrialEdition", "true");
                    request.setAttribute("securityAddonTrialDaysLeft", "" + evaluationDaysLeft);
                } else if (isFreeEdition) {
                    request.setAttribute("isSecurityAddonFreeEdition", "true");
                } else if (trialExpired) {
                    request.setAttribute("isSecurityAddonTrialExpired", "true");
                }
            } else if (isTrial) {
                request.setAttribute("securityAddonTrialDaysLeft", "" + evaluationDaysLeft);
            }
            // A null or empty DataObject leaves every per-module attribute unset.
            if (addonsDO != null && !addonsDO.isEmpty()) {
                Iterator<Row> addonRowIterator = addonsDO.getRows("AddOns");
                while (addonRowIterator.hasNext()) {
                    Row addonRow = addonRowIterator.next();
                    // Attribute names come from ADD_ON_NAME; for example, a name Foo gives
                    // isFooEnabled.
                    String addonName = (String) addonRow.get("ADD_ON_NAME");
                    Long addonId = (Long) addonRow.get("ADD_ON_ID");
                    if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                        // When the whole add-on is licensed, this branch sets no per-module
                        // attributes.
                        if (!isSecurityAddonLicensed) {
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            if(isSecurityModuleLicensed){
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"Licensed", "true");
                            }
                            else if (isTrial && !isFreeEditionApplicable) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"TrialEnabled", "true");
                            }
                            else{
                                request.setAttribute("is"+addonName+"Enabled", "false");
                            }
                        }
                    } else {
                        // Only modules whose agent entry has a non-empty TARGET array get
                        // attributes here; the rest are left unset.
                        JSONObject addonObj = MEAgentHandler.getInstance().getMeApplicationAgentByName(addonName);
                        boolean isTarget = false;
                        if (addonObj != null) {
                            JSONArray targetArray = addonObj.optJSONArray("TARGET");
                            if (targetArray != null && targetArray.length() > 0) {
                                isTarget = true;
                            }
                        }
                        if (isTarget) {
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            if(isSecurityModuleLicensed){
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"Licensed", "true");
                            }
                            else if (isTrial) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"TrialEnabled", "true");
                            } else if (trialExpired) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"TrialExpired", "true");
                            } else if (isFreeEdition) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"FreeEdition", "true");
                            } else {
                                request.setAttribute("is"+addonName+"Enabled", "false");
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Keys are showDetails, somManagedDevices and isEnabled, plus the license add-on details. On
     * non-DC setups it returns before isEnabled is set. An exception returns whatever was filled
     * so far; a null license type gives an empty map.
     */
    public Map<String, Object> getSecLicenseDetails()
    {
        Map<String, Object> secLicenseDetails = new HashMap<>();
        try
        {
            String licenseType = SecurityAddOnFlags.getInstance().getLicenseType();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            boolean isSecurityRegistered = licenseType.equalsIgnoreCase("R");
            secLicenseDetails.put("showDetails",false);
            // && binds tighter than ||, so MSP alone is enough to show details.
            if(isSecurityRegistered && !LicenseProvider.getGeneralLicenseAPI().isSecurityEdition() || isMSP)
            {
                secLicenseDetails.put("showDetails",true);
            }

            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
            // Computed before the DC check, so non-DC setups get it too.
            secLicenseDetails.put("somManagedDevices", getManagedComputerIdList().size());
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            boolean isSecAddonEnabled = securityAddonHandlerUtil.securityModulesEnabled();
            if(!CustomerInfoUtil.isDC()){
                return secLicenseDetails;
            }
            if(!isSecAddonEnabled)
            {
                secLicenseDetails.put("isEnabled",false);
                return secLicenseDetails;
            }

            secLicenseDetails.put("isEnabled",true);
            if(EMSServiceUtil.isSecurityEnabled()){
               secLicenseDetails.putAll(getLicenseAddonDetails(false,true));
            }else if(securityAddOnFlags.isSecurityModulesLicensed()){
                secLicenseDetails.putAll(getLicenseAddonDetails(false,false));
            }else{
                secLicenseDetails.putAll(getLicenseAddonDetails(true,false));
            }
        }
        catch (Exception e){
            logger.log(Level.SEVERE,"Exception occurred while getting sec Addon LicenseDetails",e);
        }
        return secLicenseDetails;
    }
    
    /**
     * Counts in-scope server-OS computers. The inner joins drop any computer that lacks a
     * Resource, Computer or SecurityManagedResource row. A query failure returns 0, which looks
     * the same as no servers.
     */
    public int getManagedServersCount() {
		Table baseTable = Table.getTable("ManagedComputer");
		SelectQuery query = new SelectQueryImpl(baseTable);
		query.addJoin(new Join("ManagedComputer", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria managedStatusCrit = SoMUtil.getInstance().getScopeCriteria();
        Column osNameColumn = Column.getColumn("Computer", "OS_NAME");
        Column isServerOsColumn = Column.getColumn("Computer", "IS_SERVER_OS");
        Criteria osNameCriteria = SoMUtil.getInstance().isServerCriteria(osNameColumn, isServerOsColumn);
        managedStatusCrit = managedStatusCrit.and(osNameCriteria);
        query.setCriteria(managedStatusCrit);
        Column selCol = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(selCol);
        logger.log(Level.INFO, "getManagedServersCount : SecurityAddonHandler");
        int count = 0;
        try {
            count = DBUtil.getRecordCount(query);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "getManagedServersCount - Exception on SecurityAddonHandler : " + ex);
		}
        return count;
	}


 
}
