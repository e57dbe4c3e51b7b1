/*
 * Answers licensing questions for a security add-on, using EMSServiceUtil flags, LicenseProvider
 * module properties, SyM and server parameters, and a trial file under server.home.
 * isSecurityAddonModulesLicensed is the base check, and getLicenseType combines it with
 * getTrialEditionEvaluationDays to give F, T or R. The free, registered and limited-computer
 * checks build on that type. The singleton holds no state of its own, so every answer is
 * recomputed on each call, and isSecurityAddonUIApplicable also writes a parameter.
 */
package com.me.ems.framework.featureflags;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityAddOnFlags {
	
    public static final String MANAGED_PREFERENCE = "managedPreference";
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");
    private static String confFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "AddOns" + File.separator + "addonsTrial.conf";
    /**
     * Trial markers are looked up as the add-on name plus this suffix, for example
     * SecurityTrialStarted for the name Security.
     */
    public static String addOnTrialExpKey = "TrialStarted";
	private static SecurityAddOnFlags securityAddOnFlags; 
	
	public static SecurityAddOnFlags getInstance() {
		if (securityAddOnFlags == null) {
			securityAddOnFlags = new SecurityAddOnFlags();
		}
		return securityAddOnFlags;
	}

	private SecurityAddOnFlags() {
	}


	/**
	 * Security being enabled counts as licensed on its own; otherwise any one of the six module
	 * flags is enough.
	 */
	public boolean isSecurityAddonModulesLicensed() {
		if (EMSServiceUtil.isSecurityEnabled()) {
			return true;
		}
		return (isSecurityModulesLicensed());
	}

	public Properties getSecurityModuleProp() {
		return LicenseProvider.getInstance().getModuleProperties("Security");
	}


    public boolean isSecurityModulesLicensed() {
        return EMSServiceUtil.isVulnerabilityEnabled() || EMSServiceUtil.isBrowserSecurityEnabled() || EMSServiceUtil.isApplicationControlEnabled() || EMSServiceUtil.isDeviceControlEnabled() || EMSServiceUtil.isBitLockerEnabled() || EMSServiceUtil.isDataLossPreventionEnabled(); 
    }

	public static boolean isEnabled(Properties props) {
		return (props != null && !props.isEmpty()) ? true : false;
	}
	
	/**
	 * Returns the whole trial days left, or 0 when the free-edition parameter is exactly true or
	 * trialExpiryTime is missing, zero, already passed or not a number.
	 */
	public int getTrialEditionEvaluationDays() throws NumberFormatException {
		try {
		    boolean isFreeEdition = false;
            String isFreeEditionDefined = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
            if(isFreeEditionDefined != null && isFreeEditionDefined.equals("true")) {
                isFreeEdition= true;
            }
			String expiryTrialTime = SyMUtil.getServerParameter("trialExpiryTime");
			if(expiryTrialTime == null) {
				return 0;
			}
			Long expirytime = Long.parseLong(expiryTrialTime);
			if (expirytime == 0 || isFreeEdition) {
				return 0;
			}
			Long currentTime = System.currentTimeMillis();
			// Parsing the day count through a string makes any value beyond int range throw
			// NumberFormatException, which the catch turns into 0. For example, an expiry 2.5 days
			// ahead gives 2.
			int trialDaysLeft = Integer.parseInt(String.valueOf(SecurityAddOnFlags.getDateDiff(currentTime, expirytime)));
			if(trialDaysLeft <= 0){
				return 0;
			} else {
                return trialDaysLeft;
            }
		} catch (NumberFormatException n) {
			logger.log(Level.SEVERE,"NumberFormatException in getTrialEditionEvaluationDays()",n);
			return 0;
		}
	}

	/**
	 * A registered product with free security gives true, and a free product with free security
	 * gives false. Every other combination falls back to the managedPreference parameter equalling
	 * Limit in any case.
	 */
	public boolean isLimitedComputerFeatureEnabled() {
	    boolean isDCRegistered = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("R");
	    boolean isDCFree = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("F");     
	    if(isDCRegistered && isSecurityFreeEdition()) {
	        return true;
	    } else if(isDCFree && isSecurityFreeEdition()){
	        return false;
	    }
	    String state = SyMUtil.getSyMParameter(SecurityAddOnFlags.MANAGED_PREFERENCE);
		return state != null && (state.equalsIgnoreCase("Limit"));
	}

	public boolean isSecurityFreeEdition(){
                        
    	return (getLicenseType().equalsIgnoreCase("F"));
    }

	public boolean isSecurityRegisteredEdition(){

        return (getLicenseType().equalsIgnoreCase("R"));
    }	
	
	//gets the type of license present - Free / Trial / Registered
    public String getLicenseType(){
        // Registered takes priority: a licensed add-on returns R without checking trial days, and
        // only a positive day count gives T.
        String retVal = "F"; // can be F (Free) / T (Trial) / R (Registered)
        if(isSecurityAddonModulesLicensed()){
            retVal = "R";
            return retVal;
        }        
        boolean isSecurityAddonTrialApplicable = false;
        try {
            isSecurityAddonTrialApplicable = (getTrialEditionEvaluationDays() > 0);
            if(isSecurityAddonTrialApplicable){
                retVal = "T";
            }
        }
        catch(Exception e) {
            // getTrialEditionEvaluationDays already maps NumberFormatException to 0, so this catch
            // only sees other runtime failures, and the type stays F.
            logger.log(Level.INFO,     "Exception in getting addon trial period difference", e);
        }
        return retVal;
    }
    
    /**
     * Licensed add-ons report the product license's evaluation days; otherwise the int count of
     * trial days left is widened to long.
     */
    public long getEvaluationDays() {
        if(isSecurityAddonModulesLicensed()){
            return LicenseProvider.getInstance().getEvaluationDays();
        } else {
            return getTrialEditionEvaluationDays();
        }
    }
	
	/**
	 * True only when module properties for the name exist and are not empty. Any exception,
	 * including one from a null name, is logged and gives false.
	 */
	public boolean isAddonLicensed(String addonName) {
        String methodName = "isAddonLicensed";
        boolean addonLicensed = Boolean.FALSE;
        try {
            Properties moduleProps = LicenseProvider.getInstance().getModuleProperties(addonName);
            // If a name equal to vulnerability in any case finds no properties, the lookup is
            // retried with the lowercase key, so Vulnerability falls back to vulnerability.
            if(addonName.equalsIgnoreCase("vulnerability") && (moduleProps == null)) {
                moduleProps = LicenseProvider.getInstance().getModuleProperties("vulnerability");
            }            
            if(moduleProps !=null && !moduleProps.isEmpty()){
                addonLicensed = Boolean.TRUE;
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception occurred in Class ::  Method : "+methodName+".  Exception is :: "+ exp.getMessage());
        }
        return addonLicensed;
    }

	/**
	 * Unlike isAddonLicensed, a non-null but empty property set counts as licensed here. The exact
	 * name Vulnerability uses the vulnerability flag instead of the properties.
	 */
	public boolean isAddonApplicable(String addonName) {
        String methodName = "isAddonApplicable";
        logger.log(Level.INFO,     "Entered isAddonApplicable");
        boolean addonApplicable = Boolean.FALSE;
        try {
            boolean securityAddonLicensed = EMSServiceUtil.isSecurityEnabled();
            boolean isAddonModuleLicensed = LicenseProvider.getInstance().getModuleProperties(addonName) != null;
            if(addonName.equals("Vulnerability")) {
                isAddonModuleLicensed = EMSServiceUtil.isVulnerabilityEnabled();
            }
            boolean isSecurityAddonTrialApplicable = (getTrialEditionEvaluationDays() > 0);
			// Covers a trial that was started in the trial file but has no days left and no
			// licensed security module.
			boolean isSecurityAddonFreeEditionApplicable = (isAddOnTrialEnabled("Security")) && (getTrialEditionEvaluationDays() == 0 && !isSecurityModulesLicensed());
            //If security is enabled then all it's security modules are applicable too.
            if (securityAddonLicensed || isAddonModuleLicensed || isSecurityAddonTrialApplicable || isSecurityAddonFreeEditionApplicable) {
                addonApplicable = true;
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception occurred in Class ::  Method : "+methodName+".  Exception is :: "+ exp.getMessage());
        }
        return addonApplicable;
    }
	
	/**
	 * Every call rewrites SECURITY_ADDON_UI_PAGE_APPLICABLE and then reads it back, and a null
	 * read counts as applicable.
	 */
	@Deprecated
    public boolean isSecurityAddonUIApplicable() {
        boolean uiApplicable = false;
        boolean isSecurityRegistered = getLicenseType().equalsIgnoreCase("R");
        boolean isDCRegistered = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("R");
        String secAddonCurrentStatus = SyMUtil.getSyMParameter("SECURITY_ADDON_CURRENT_STATUS");    
        boolean disabled = (secAddonCurrentStatus!=null)&&(secAddonCurrentStatus.equalsIgnoreCase("DISABLED"));
        
            // No is stored under the security edition license, or when security is unregistered,
            // not DISABLED, and not free security on a registered product. For example, free
            // security on a registered product with an enabled status stores Yes.
            if ((!isSecurityRegistered && !disabled && (!isDCRegistered || !isSecurityFreeEdition()))
                    || LicenseProvider.getGeneralLicenseAPI().isSecurityEdition())
                {
                SyMUtil.updateSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE","No");
            }
            else{
                  SyMUtil.updateSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE","Yes"); 
            }
            String securityAddonUIApplicable = SyMUtil.getSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE");
            uiApplicable = (securityAddonUIApplicable == null || securityAddonUIApplicable.equalsIgnoreCase("Yes")) ? true : false;
            
            return uiApplicable;
        }
    
    public boolean isSecurityAddonTrialEditionAvailable() {
        return getTrialEditionEvaluationDays() > 0;
    }

    @Deprecated
    public boolean isProfessionalEdition() {
        // Reads Edition from the Security module properties; a missing property set or a missing
        // Edition gives false.
        String licenseType = getSecurityModuleProp() != null ? getSecurityModuleProp().getProperty("Edition") : null;
        return "Professional".equals(licenseType);
    }

    @Deprecated
    public boolean isEnterpriseEdition() {
        String licenseType = getSecurityModuleProp() != null ? getSecurityModuleProp().getProperty("Edition") : null;
        return "Enterprise".equals(licenseType);
    }
    
    /**
     * Returns an empty Properties when the file is absent. Read or close errors are logged, and
     * whatever was loaded so far is returned.
     */
    private static Properties loadProperties(String confFile) {
        Properties properties = new Properties();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            if (new File(confFile).exists()) {
                fis = new FileInputStream(confFile);
                properties.load(fis);
                fis.close();
            }
        } catch (Exception readException) {
            logger.log(Level.SEVERE, "Caught exception: ", readException);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception closeException) {
                logger.log(Level.SEVERE, "Caught exception while closing the file reader: ", closeException);
            }
        }
        return properties;
    }
    
    /**
     * True only when the trial file exists and holds the key made of the name plus TrialStarted,
     * whatever its value.
     */
    public boolean isAddOnTrialEnabled(String name) {
        Boolean isAddonTrialStarted = Boolean.FALSE;
        if(new File(confFile).exists()) {
            Properties addonProps = loadProperties(confFile);
            if((addonProps != null) && addonProps.get(name + addOnTrialExpKey) != null) {
            isAddonTrialStarted = addonProps.containsKey(name + addOnTrialExpKey);
            }
        }
        return isAddonTrialStarted;
    }

    /**
     * Integer division truncates toward zero: 172800000 ms gives 2 days, and an expiry half a day
     * in the past gives 0 rather than -1.
     */
    public static long getDateDiff(long startTimeInMS, long endTimeInMS) {
        return (endTimeInMS - startTimeInMS) / 86400000L;
    }
    
}
