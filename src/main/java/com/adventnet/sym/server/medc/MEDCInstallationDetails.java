/*
 * Builds the installation-tracking Properties in steps: the parent class's details come first,
 * then the tracker implementation adds server details, then install-time, startup and
 * license-matching data are folded in. The static dcInstallationDetails map is shared by every
 * step, so getInstallationDetails must assign it before any set* helper runs. Install facts are
 * moved out of the flat properties into a JSON string under "Installation_Details". Startup data
 * is split into "Startup_Details" and "Login_Details" JSON strings. The license is then compared
 * with a reference list to set "Iscrack". Values from the system log come from the first line that
 * starts with the requested key.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.task.DefaultAgent;
import com.me.dc.server.metracker.factory.METrackerFactoryProvider;
import com.me.dc.server.metracker.factory.METrackerInterface;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.metrack.MEInstallationDetails;
import com.me.devicemanagement.onpremise.server.metrack.METrackerDiffUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.start.StartupDataHandler;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class MEDCInstallationDetails extends MEInstallationDetails {

    private Logger logger = Logger.getLogger("METrackLog");
    /**
     * Static, so every instance shares this one map, even though getInstance creates a new object
     * on each call; each getInstallationDetails call replaces it.
     */
    private static Properties dcInstallationDetails = null;
    private String sourceClass = "MEDCInstallationDetails";
    /**
     * Key that setCrackedVersionDetails sets to "true" or "false"; it is left unset when that
     * method throws.
     */
    public static final String ISCRACK = "Iscrack";
    /**
     * Same text as the literal key used inside the Installation_Details JSON; setInsFailureDetails
     * writes the literal, not this constant.
     */
    public static final String AGENT_INSTALLED_ONCE = "AgentInstalledOnce";
    public static final String MANAGED_COMPUTERS_COUNT = "ManagedComputersCount";
    /**
     * Key looked up in install.conf and copied into the Installation_Details JSON under the same
     * name.
     */
    public static final String IT_VALUE = "it";
    /**
     * False until getStartupDetails first finishes its flag step in this JVM, and true afterwards.
     * getStartupDetails uses it to tell the first call from later ones.
     */
    private static boolean isPostStartup = false;
    public static final String DEFAULT_AGENT_STATUS = "DefaultAgentStatus";
    public static final String DEFAULT_AGENT_INST_EXIT_VALUE = "DefaultAgentInstExitValue";
    public static final String VALID_AGENT_INSTALLED_IN_MINS = "ValidAgentInstalledInMins";
    public static final String DEFAULT_AGENT_INST_PRECHECK_VALUE = "DefaultAgentInstPreCheckValue";
    public static final String DEFAULT_AGENT_INST_TRIAL_COUNT = "DefaultAgentInstTrialCount";
    @Override
    public Properties getInstallationDetails() {
        SyMLogger.info(logger, sourceClass, "getInstallationDetails", "DCInstallationDetail implementation starts...");
        // Parent details come first, and the tracker then receives that map. The tracker's return
        // value replaces the map, so later steps work on whatever object it hands back.
        dcInstallationDetails = super.getInstallationDetails();
        METrackerInterface meTrackerImpl = METrackerFactoryProvider.getMETrackerImpl();
        dcInstallationDetails = meTrackerImpl.addServerDetails(dcInstallationDetails);
        
        // Must run before the startup and license steps. It removes several flat keys after
        // copying them into JSON, so the final properties hold those values only inside
        // Installation_Details.
        setInsFailureDetails();
        // Not wrapped in a try here. An exception thrown outside getStartupDetails' own try
        // reaches the caller of getInstallationDetails, and the product-name and license steps are
        // then skipped.
        setStartupFailureDetails();
        setProductName();
        setCrackedVersionDetails();
        SyMLogger.info(logger, sourceClass, "getInstallationDetails", "Details Summary : " + getDcInstallationDetails());
        SyMLogger.info(logger, sourceClass, "getInstallationDetails", "DCInstallationDetail implementation ends...");
        return getDcInstallationDetails();
    }

    private void setProductName() {
    	try {
        	// The path is built from the server.home system property. If that property is unset,
        	// the concatenation produces a path starting with "null".
        	String confFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "general_properties.conf";
			Properties generalProps = StartupUtil.getProperties(confFilePath);
			String productName = generalProps.getProperty("productname");
			// Strips every digit, so "X12Y" becomes "XY". A missing productname gives a null, and
			// the resulting exception is caught below with no Product key written.
			productName = productName.replaceAll("\\d", "");
			dcInstallationDetails.put("Product",productName);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "setProductName", "Exception occurred : ", e);
		}
	}

	/**
	 * Collects install-related facts into one JSON object and stores its text under
	 * "Installation_Details". If any step throws, the catch logs it and nothing is stored. Keys
	 * already removed from the flat properties stay removed in that case.
	 */
	private void setInsFailureDetails() {
        try 
        {
            JSONObject jsonObject = new JSONObject();
            
            // Each block like this copies a key into the JSON and then removes it from the flat
            // properties. Absent keys are skipped, so they appear in neither place.
            if(dcInstallationDetails.containsKey("IsValidMethod")) {
            	jsonObject.put("IsValidMethod", dcInstallationDetails.get("IsValidMethod"));
            	dcInstallationDetails.remove("IsValidMethod");
            }
            if (dcInstallationDetails.containsKey("IS_Valid_Customer")) {
                jsonObject.put("IS_Valid_Customer", dcInstallationDetails.get("IS_Valid_Customer"));
                dcInstallationDetails.remove("IS_Valid_Customer");
            }
            if (dcInstallationDetails.containsKey("IS_Valid_Remarks")) {
                jsonObject.put("IS_Valid_Remarks", dcInstallationDetails.get("IS_Valid_Remarks"));
                dcInstallationDetails.remove("IS_Valid_Remarks");
            }
            
            if (dcInstallationDetails.containsKey("OS_Country")) {
                jsonObject.put("OS_Country", dcInstallationDetails.get("OS_Country"));
                dcInstallationDetails.remove("OS_Country");
            }
            if (dcInstallationDetails.containsKey("Usr_Personalize_Country")) {
                jsonObject.put("Usr_Personalize_Country", dcInstallationDetails.get("Usr_Personalize_Country"));
                dcInstallationDetails.remove("Usr_Personalize_Country");
            }
            // Read from logs/systemlog.txt. Null or empty results are left out of the JSON rather
            // than stored as blank values.
            String errReadmeExitVal = getValueFromSystemLogFile("ErrReadmeExitVal");
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "errReadmeExitVal : " + errReadmeExitVal);
            if (errReadmeExitVal != null && !errReadmeExitVal.equalsIgnoreCase("")) {
                jsonObject.put("ErrReadmeExitVal", errReadmeExitVal);
            }
            String installerSelectedLang = getValueFromSystemLogFile("InstallerSelectedLang");
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "InstallerSelectedLang : " + installerSelectedLang);
            if (installerSelectedLang != null && !installerSelectedLang.equalsIgnoreCase("")) {
                jsonObject.put("InstallerSelectedLang", installerSelectedLang);
            }
            // Takes the language code of the locale stored for the user id held under that UVH
            // key, for example "en". A null locale throws and ends the method through the catch.
            Locale userLocale = DMUserHandler.getUserLocaleFromDB(DBUtil.getUVHValue("AaaUser:user_id:0"));
            jsonObject.put("AdminUserLang", userLocale.getLanguage());

            if (dcInstallationDetails.containsKey("DID_Status")) {
                SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "DID Status : " + (dcInstallationDetails.getProperty("DID_Status")));
                jsonObject.put("DID_Status", dcInstallationDetails.getProperty("DID_Status"));
                dcInstallationDetails.remove("DID_Status");
            }
            Boolean agentInstalledOnce = getAgentOnceInstalledStatus();
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Agent Installed Once : " + agentInstalledOnce);
            // Stored as strings to match the other JSON values. For example, false becomes "false"
            // and a count of 0 becomes "0".
            jsonObject.put("AgentInstalledOnce", String.valueOf(agentInstalledOnce));
            int managedComputersCount = SoMUtil.getInstance().getManagedComputersCount(null);
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Managed Computers Count : " + managedComputersCount);
            jsonObject.put("ManagedComputersCount", String.valueOf(managedComputersCount));
            
            // The next five values all come from the DefaultAgent singleton. The numeric ones are
            // converted with String.valueOf before they go into the JSON.
            String defaultAgentStatus = DefaultAgent.getInstance().getDefaultAgentInstallStatus();
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Default Agent Status : " + defaultAgentStatus);
            jsonObject.put("DefaultAgentStatus", defaultAgentStatus);           
            
            int defaultAgtInstExitValue = DefaultAgent.getInstance().getDefAgentInstExitValue();
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Default Agent Inst Exit Value : " + defaultAgtInstExitValue);
            jsonObject.put("DefaultAgentInstExitValue", String.valueOf(defaultAgtInstExitValue));  
            
            int defaultAgtInstPreCheckValue = DefaultAgent.getInstance().getDefAgentInstPreCheckValue();
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Default Agent Inst PreCheck Value : " + defaultAgtInstPreCheckValue);
            jsonObject.put("DefaultAgentInstPreCheckValue", String.valueOf(defaultAgtInstPreCheckValue));
            
            int defaultAgtInstTrialCount = DefaultAgent.getInstance().getDefAgentInstCount();
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Default Agent Inst Trial Count : " + defaultAgtInstTrialCount);
            jsonObject.put("DefaultAgentInstTrialCount", String.valueOf(defaultAgtInstTrialCount));
            
            long validAgentInstInMins = DefaultAgent.getInstance().getValidAgentInstDiffTime();
            SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Valid Agent Installed In Mins: " + validAgentInstInMins);
            jsonObject.put("ValidAgentInstalledInMins", String.valueOf(validAgentInstInMins));
            
            String installConfPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "install.conf";
    		// install.conf is optional. The "it" value is added only when the file exists and
    		// contains that key.
    		if (new File(installConfPath).exists()) {
    			Properties installProps = FileAccessUtil.readProperties(installConfPath);
    			if (installProps.containsKey(IT_VALUE)) {
    				jsonObject.put(IT_VALUE, String.valueOf(installProps.getProperty(IT_VALUE)));
    			}
    		}
    		// Copied but not removed, unlike the neighbouring keys, so Server_Type stays in the
    		// flat properties as well.
    		if (dcInstallationDetails.containsKey("Server_Type")) {
                SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Server Type : " + (dcInstallationDetails.getProperty("Server_Type")));
                jsonObject.put("Server_Type", dcInstallationDetails.getProperty("Server_Type"));
            }
    		if (dcInstallationDetails.containsKey("Associated_SummaryServer_ID")) {
                SyMLogger.info(logger, sourceClass, "setInsFailureDetails", "Associated Summary Server ID: " + (dcInstallationDetails.getProperty("Associated_SummaryServer_ID")));
                jsonObject.put("Associated_SummaryServer_ID", dcInstallationDetails.getProperty("Associated_SummaryServer_ID"));
                dcInstallationDetails.remove("Associated_SummaryServer_ID");
            }
            // Serialized to a string because Properties values are stored as strings.
            dcInstallationDetails.put("Installation_Details", jsonObject.toString());
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "setInsFailureDetails", "Exception occurred : ", e);
        }
    }
    /**
     * Reads systemlog.txt line by line and returns the text after the separator on the first line
     * whose trimmed form starts with key. The match is a prefix match, so key "Abc" also matches
     * "AbcDef: 1". Returns null when the file is missing, no line matches, or reading fails.
     */
    public String getValueFromSystemLogFile(String key) {    	
		 FileReader fileReader = null;
		 BufferedReader bufferedReader = null;
		 try {
			 File file=new File(System.getProperty("server.home")+File.separator+"logs"+File.separator+"systemlog.txt");
		 	if(file.exists()) {
	        	fileReader = new FileReader(file);
	        	bufferedReader = new BufferedReader(fileReader);
	        	String line="";
	        	while ((line=bufferedReader.readLine())!=null) {
	                if (line.trim().length() > 0 && line.trim().startsWith(key)) 
	                {
	                	// value follows ": " when present, otherwise "="
	                	int index=0;
	                	// Looks for ": " anywhere in the whole line, not just after the key. So
	                	// the first ": " on the line decides where the value starts.
	                	if(line.indexOf(": ") != -1) {
	                		// The +2 skips both the colon and the space. For
	                		// example, "ErrReadmeExitVal: 3" yields "3".
	                		index = line.indexOf(": ")+2;
	                	}else {
	                		// When there is no ": ", the value starts after the first "=", so
	                		// "Key=5" yields "5". If there is no "=" either, indexOf gives -1, the
	                		// index becomes 0, and the whole line is returned.
	                		index = line.indexOf("=")+1;
	                	}
	                    // The index is taken from the untrimmed line, so trailing spaces in the
	                    // file stay in the value. The finally block still runs after this return.
	                    return line.substring(index); 
		        	}
	        	}
	          }
	        }catch (Exception e) {
	        	SyMLogger.error(logger, sourceClass,"getValueFromSystemLogFile","Exception occurred : ",e);
	        }
	       finally {
	        	// Both readers are closed when they were opened. Any close failure is logged and
	        	// the method's result is not affected.
	        	try {
	        		if(fileReader != null) {
	        		fileReader.close();
	        		}
	        		if(bufferedReader != null) {
	        		bufferedReader.close();
	        		}
	        	}catch(Exception e) {
	        		SyMLogger.error(logger, sourceClass,"getValueFromSystemLogFile","Exception occurred while closing reader: ",e);
	        	}
	        }
		 return null; 
	 }
    
    private Properties getDcInstallationDetails() {
        return dcInstallationDetails;
    }

    /**
     * putAll overwrites any existing Startup_Details or Login_Details entries. getStartupDetails
     * returns both keys whenever it completes, so the isEmpty check does not skip the merge.
     */
    private void setStartupFailureDetails() {
        Properties startUpDetails = getStartupDetails();
        if (startUpDetails != null && !startUpDetails.isEmpty()) {
            dcInstallationDetails.putAll(startUpDetails);
        }
    }

    /**
     * Updates the first-start flag and then returns two properties. Startup entries whose keys
     * start with "LA_" go into Login_Details as a JSON string, and the rest go into
     * Startup_Details.
     */
    public Properties getStartupDetails() {
        JSONObject startupObj = new JSONObject();
        JSONObject loginObj = new JSONObject();
        try {
            Properties props = StartupDataHandler.getStartupData();
            // If the key is absent on a later call in this JVM, the flag is recorded as true. If
            // the key holds "Yes" in any case, it is recorded as false. On the very first call
            // with the key absent, nothing is written.
            if (!props.containsKey("isFirstTimeServerGettingStarted") && isPostStartup) {
                StartupDataHandler.addIsFirstTimeServerGettingStarted(true);
            } else if (props.containsKey("isFirstTimeServerGettingStarted") && props.get("isFirstTimeServerGettingStarted").toString().equalsIgnoreCase("Yes")) {
                StartupDataHandler.addIsFirstTimeServerGettingStarted(false);
            }
            // Set even when neither branch wrote anything, so only the first completed call sees
            // false. An exception before this line leaves it unchanged.
            isPostStartup = true;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getStartupDetails", "Exception occurred : ", e);
        }
        // Read again after the flag step so that any update made above shows up in the JSON. This
        // call is outside the try, so its exceptions propagate.
        Properties startupProps = StartupDataHandler.getStartupData();
        Enumeration e = startupProps.propertyNames();
        while (e.hasMoreElements()) {
            String keyName = (String) e.nextElement();
            // Prefix test is case-sensitive. For example, "LA_x" goes to Login_Details, while
            // "la_x" goes to Startup_Details.
            if (keyName.startsWith("LA_")) {
            	loginObj.put(keyName, startupProps.getProperty(keyName));
            } else {
            	startupObj.put(keyName, startupProps.getProperty(keyName));
            }
        }
        Properties failureProps = new Properties();
        failureProps.put("Startup_Details", startupObj.toString());
        failureProps.put("Login_Details", loginObj.toString());
        return failureProps;
    }
    
    /**
     * Sets "Iscrack" by checking the license's company name, then its user name, then its DID
     * value against reference lists. The first match stores "true" and returns. Any error leaves
     * the key unset.
     */
    public void setCrackedVersionDetails() {
    	try {
    		// A CRefDetails value in this file is parsed directly as the inner object that holds
    		// the arrays. The built-in text below is wrapped in an outer CRefDetails key instead.
    		Properties meTrackConfigProps = FileAccessUtil.readProperties(METrackerDiffUtil.getInstance().getMETrackDir() + File.separator + "metrack_config.properties");
    		org.json.JSONObject crackedReferenceJson;
    		if(meTrackConfigProps.containsKey("CRefDetails")) {
    			crackedReferenceJson = new org.json.JSONObject(meTrackConfigProps.getProperty("CRefDetails"));
    		} else {
    			// built-in reference list used when the tracking config has none
    			String crackedReferenceDetails = "{\"CRefDetails\": " +
	                    "{\"companyNames\": [" +
	    						"\"Brassica\", " +
	    						"\"UserOne Group\", " +
	    						"\"UserTwo Group\", " +
	    						"\"RU-BOARD Forum\"" +
	    						"], " +
	                    "\"userNames\": [" +
	                    		"\"Brassica admin\", " +
	                    		"\"UserOne\", " +
	                    		"\"UserTwo\", " +
	                    		"\"UserThree\", " +
	                    		"\"RU-BOARD\"" +
	                    		"], " +
	                    "\"DIDValues\": [" +
	                    		"\"84-1225-2019-08-10-06-45-27-44368\", " +
	                    		"\"45-1224-2019-06-11-08-30-43-3139\", " +
	                    		"\"45-2019-06-25-17-25-56-22799\", " +
	                    		"\"45-1224-2019-07-02-11-26-29-85018\", " +
	                    		"\"45-2019-06-11-08-30-43-3139\", " +
	                    		"\"45-1224-2021-06-06-10-56-18-16472\", " +
	                    		"\"45-1224-2021-06-04-10-37-50-14174\", " +
	                    		"\"45-1224-2021-06-02-04-36-15-48686\", " +
	                    		"\"45-1224-2021-06-03-06-29-48-61265\", " +
	                    		"\"45-1224-2021-04-10-13-42-23-68841\", " +
	                    		"\"45-1224-2021-05-30-15-06-41-26489\", " +
	                    		"\"45-1228-2021-04-03-13-47-11-8155\", " +
	                    		"\"45-1224-2021-05-01-12-00-00-62452\", " +
	                    		"\"45-1224-2021-09-09-08-21-30-4528\", " +
	                    		"\"151-1404-2023-02-02-10-53-01-38775\"" +
	                    		"]}}"; 
    			// Unwraps the outer CRefDetails key so both branches yield the same shape of
    			// object.
    			crackedReferenceJson = new org.json.JSONObject(crackedReferenceDetails).getJSONObject("CRefDetails");
    		}
            
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            String licenseCompanyName = dcLicenseHandler.getCompanyName();
            SyMLogger.info(logger, sourceClass, "setCrackedVersionDetails", "License company name: " + licenseCompanyName);
            
            // Each list is optional. A missing array is skipped and the next check runs.
            if(crackedReferenceJson.has("companyNames")) {
            	JSONArray companyNames = crackedReferenceJson.getJSONArray("companyNames");
            	if(checkIfContainsObject(companyNames, licenseCompanyName)) {
            		SyMLogger.info(logger, sourceClass, "setCrackedVersionDetails", "License with company name, " + licenseCompanyName + " has been identified as cracked.");
                    dcInstallationDetails.put(ISCRACK, String.valueOf(Boolean.TRUE));
                    return;
            	}            	
            }
            
            String licenseUserName = dcLicenseHandler.getUserName();
            SyMLogger.info(logger, sourceClass, "setCrackedVersionDetails", "License username: " + licenseUserName);
            
            if(crackedReferenceJson.has("userNames")) {
            	JSONArray userNames = crackedReferenceJson.getJSONArray("userNames");
            	if(checkIfContainsObject(userNames, licenseUserName)) {
            		SyMLogger.info(logger, sourceClass, "setCrackedVersionDetails", "License with user name, " + licenseUserName + " has been identified as cracked.");
                    dcInstallationDetails.put(ISCRACK, String.valueOf(Boolean.TRUE));
                    return;
            	}            	
            }
            
            String licenseDIDValue = SyMUtil.getDIDValue();
            SyMLogger.info(logger, sourceClass, "setCrackedVersionDetails", "License DID value: " + licenseDIDValue);
            
            if(crackedReferenceJson.has("DIDValues")) {
            	// The "DIDNotAvailable" value is never matched against the list. A null DID value
            	// throws here, and the catch then leaves Iscrack unset.
            	if(!licenseDIDValue.equalsIgnoreCase("DIDNotAvailable")) {
            		JSONArray didValues = crackedReferenceJson.getJSONArray("DIDValues");
                	if(checkIfContainsObject(didValues, licenseDIDValue)) {
                		SyMLogger.info(logger, sourceClass, "setCrackedVersionDetails", "License with DID value, " + licenseDIDValue + " has been identified as cracked.");
                        dcInstallationDetails.put(ISCRACK, String.valueOf(Boolean.TRUE));
                        return;
                	}    
            	}            	
            }
            
            SyMLogger.info(logger, sourceClass, "setCrackedVersionDetails", "License has NOT been identified as cracked.");
            // Reached only when no present list matched.
            dcInstallationDetails.put(ISCRACK, String.valueOf(Boolean.FALSE));
    	} catch(Exception e) {
    		SyMLogger.error(logger, sourceClass, "setCrackedVersionDetails", "Error occurred in setCrackedVersionDetails method.", e);
    	}
    }
    
    /**
     * Case-insensitive substring test after trimming both sides. It returns true when the search
     * string contains any array entry, so entry "abc" matches "My ABC Ltd". An empty entry matches
     * every string. A null search string throws, and the method returns false.
     */
    public boolean checkIfContainsObject(JSONArray arrayToCheckIn, String stringToSearch) {
    	boolean searchStatus = false;
		try {
			stringToSearch = stringToSearch.trim().toLowerCase();
			for(int i = 0; i < arrayToCheckIn.length(); i++) {
				String keyString = arrayToCheckIn.getString(i).trim().toLowerCase();
				if(stringToSearch.contains(keyString)) {
					searchStatus = true;
					break;
				} 
			}
		} catch(Exception e) {
			SyMLogger.error(logger, sourceClass, "checkIfContainsObject", "Error occurred in checkIfContainsObject method.", e);
		}
		return searchStatus;
	}
    
    /**
     * Returns true only when the onceAgentInstallation tracking parameter is present and parses as
     * true, ignoring case. An empty result, any other value, or an error gives false.
     */
    public Boolean getAgentOnceInstalledStatus() {
    	try {
			Properties agentOnceInstalledProps = METrackerUtil.getMETrackParams("onceAgentInstallation");
			if(!agentOnceInstalledProps.isEmpty() && Boolean.parseBoolean(agentOnceInstalledProps.getProperty("onceAgentInstallation"))) {
				return true;
			}
		} catch(Exception e) {
			SyMLogger.error(logger, sourceClass, "setAgentOnceInstalledStatus", "Error occurred in setAgentOnceInstalledStatus method.", e);
		}
    	return false;
    }
    
    /**
     * Returns a fresh object on each call, but all such objects share the static details map.
     */
    public static MEDCInstallationDetails getInstance() {
        return new MEDCInstallationDetails();
    }
}
