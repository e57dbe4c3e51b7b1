/*
 * Handles the software-deployment package API. Each public method checks or reshapes a request
 * map, hands reads and writes to package handler and util singletons, and returns a plain HashMap
 * or List for the response. Most failures are logged and rethrown as DCAPIException with an
 * internal-error message key, so callers get a uniform error instead of the underlying one.
 * Several edit paths first check whether a package is archived. Deletion, license change and task
 * removal hand part of their work to tasks run through the scheduler API. Apart from three loggers
 * and three helper references set once per instance, no state is kept between calls.
 */
package com.me.dc.softwaredeployment.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.util.ConfigurationUtil;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.patch.util.PatchDownloadUtil;
import com.me.dc.softwaredeployment.api.v1.util.PackageUtil;
import com.me.dc.softwaredeployment.api.v1.util.SoftwareSettingsUtil;
import com.me.dc.softwaredeployment.core.SoftwareDeploymentUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.ems.framework.common.api.utils.FileAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.simple.JSONObject;

public class PackageService {

	/**
	 * Settings and suggestion methods write to settingsLogger, package, copy and deletion methods
	 * to swDeployLogger, and only reDownloadDepFiles writes to patchLogger.
	 */
	private Logger settingsLogger = Logger.getLogger("SWSettingsLogger");
	private Logger swDeployLogger = Logger.getLogger("SWDeploymentLogger");
	private Logger patchLogger = Logger.getLogger("PatchManagementLogger");
	/**
	 * Package type codes passed to the package list query. Platform id 1 contributes 1 and 2, id 2
	 * contributes 3, and id 3 contributes 4 and 8, plus 32 under the conditions shown in
	 * getPackageNames.
	 */
	public static final int MSI_PACKAGE = 1;
	public static final int EXE_PACKAGE = 2;
	public static final int MAC_PACKAGE = 3;
	public static final int UBUNTU_PACKAGE = 4;
	public static final int DEBIAN_PACKAGE = 8;
	/**
	 * swPkgUtil and handler are read by checkIfCopyMandatory, deleteMultiplePackages,
	 * changeLicenseType and deleteAllAssociatedTasks. Other methods call getInstance() directly at
	 * call time. Inside getPackageAssociatedDetails, a local variable named handler of type
	 * SWPublishPkgHandler shadows this field.
	 */
	SWPackageUtil swPkgUtil = SWPackageUtil.getInstance();
	SWPackageHandler handler = SWPackageHandler.getInstance();
	ConfigurationUtil configUtil = new ConfigurationUtil();

	/**
	 * Pass-through. A DCAPIException from PackageUtil.packageDetails reaches the caller unchanged,
	 * because nothing here catches it.
	 */
	public HashMap templateDetails(long patchid) throws DCAPIException {
		return PackageUtil.packageDetails(patchid);
	}

	/**
	 * Stops at the first id whose package has an appx file and reports true. Otherwise each check
	 * overwrites the flag with false. Example: for ids [5, 9] where only 9 has one, the first
	 * check writes false and the second writes true, then the loop breaks. An empty list returns
	 * an empty map with no isAppxPackage key at all.
	 */
	public HashMap checkAppxPackage(Map packageIdMap) throws DCAPIException {
		HashMap returnMap = new HashMap();

		// The packageIds value must be an ArrayList or this cast throws. That exception is not
		// caught here.
		ArrayList packageIdList     = (ArrayList) packageIdMap.get("packageIds");
		Iterator  pkdIterator       = packageIdList.iterator();
		while(pkdIterator.hasNext())
		{
			// Parsing through toString() accepts both numeric values and numeric strings.
			// Something like "abc" throws NumberFormatException straight to the caller.
			Long packageIdTocheck  = Long.parseLong(pkdIterator.next().toString());
			if (SWPackageHandler.getInstance().checkPkgHasAppxFile(packageIdTocheck)) {
				returnMap.put("isAppxPackage", Boolean.TRUE);
				break;
			} else {
				returnMap.put("isAppxPackage", Boolean.FALSE);
			}
		}
		return returnMap; 
	}

	/**
	 * Reads the stored notification settings. An empty Properties means nothing is stored, so only
	 * isNotifyEnabled false is returned and there is no emailId key.
	 */
	public HashMap  templateNotificationDetails()  throws DCAPIException{
		HashMap returnMap = new HashMap();
		try { 
			Properties emailEnabledProb=SWPackageUtil.getInstance().isEmailNotificationEnabled();
			Boolean enabledStatus = false;
			// When properties exist, both ENABLED_STATUS and SW_EMAIL_ADDR are read through
			// toString(). If either key is absent the call throws, and the catch below turns that
			// into the internal-error DCAPIException.
			if(!emailEnabledProb.isEmpty()){
				enabledStatus = Boolean.valueOf(emailEnabledProb.get("ENABLED_STATUS").toString());
				returnMap.put("isNotifyEnabled", enabledStatus);
				returnMap.put("emailId", emailEnabledProb.get("SW_EMAIL_ADDR").toString());
				
			} else{
				returnMap.put("isNotifyEnabled", enabledStatus);
			}
			settingsLogger.log(Level.INFO,"Getting template notification enabled details "+ enabledStatus );
			return returnMap;
		} catch(Exception e) {
			settingsLogger.log(Level.SEVERE,"Error while getting template notification settings",e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
	}

	/**
	 * Saves the template notification setting. The mail server check runs first, so without a
	 * configured server the request is rejected before the email is even examined. Enabling needs
	 * a non-empty email and hides the NO_EMAIL_VUL_DB message. Disabling stores whatever email was
	 * sent, including null. Success returns status 0.
	 */
	public HashMap templateSettings(Map settings, String name) throws DCAPIException {

		HashMap statusMap=new HashMap();
		try {
			String email = (String) settings.get("emailId");
			// Calling toString() means a missing isNotifyEnabled key throws and ends as the
			// internal-error exception. parseBoolean treats any text other than "true", in any
			// case, as false.
			boolean isNotifyEnabled= Boolean.parseBoolean(settings.get("isNotifyEnabled").toString());
			String workflowName="LatestSWTemplateNotifyTask";
			if (!ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()) {
				settingsLogger.log(Level.INFO,"Mail settings is not configured...");
				statusMap.put("status", -1);
				throw new DCAPIException(Response.Status.NOT_ACCEPTABLE,DCAPIErrorCodes.ACCESS_DENIED, "Mail settings is not configured");	
			} else if(isNotifyEnabled){

				// Both null and the empty string count as a missing email. The message is unhidden
				// before throwing, so the notice shows even though nothing is saved.
				if(email== null || email.equals("")){
					MessageProvider.getInstance().unhideMessage("NO_EMAIL_VUL_DB");
					throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.INSUFFICIENT_DATA, "Email ID not present");
				}else {
					MessageProvider.getInstance().hideMessage("NO_EMAIL_VUL_DB");
					PackageUtil.addOrUpdateSWEmailAddr(workflowName,true,email,name);
				}
			}else {
				PackageUtil.addOrUpdateSWEmailAddr(workflowName,false,email,name);
			}
			settingsLogger.log(Level.INFO,"Template notification enabled details has been updated successfully...");
			statusMap.put("status", 0);
		} catch (DCAPIException ex)	{
			// The two expected failures are reissued with NOT_ACCEPTABLE status. This also
			// replaces the BAD_REQUEST status first set for a missing email.
			if(ex.getErrorCode()==DCAPIErrorCodes.INSUFFICIENT_DATA){
				throw new DCAPIException(Response.Status.NOT_ACCEPTABLE, DCAPIErrorCodes.INSUFFICIENT_DATA, "Email ID not present");
			} else if(ex.getErrorCode()==DCAPIErrorCodes.ACCESS_DENIED){
				throw new DCAPIException(Response.Status.NOT_ACCEPTABLE,DCAPIErrorCodes.ACCESS_DENIED, "Mail settings is not configured");	
			}
		} catch (Exception e) {
			settingsLogger.log(Level.SEVERE,"PackageService::templateSettings -> Error occured while execute templateSettings : ", e);
			statusMap.put("status", -1);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		return statusMap;		
	}

	public List getPackageNames(String platformName, Long customerId, Integer startIndex, Integer limit, String packageFilter) throws DCAPIException {
		List packageDetailsList= null;
		List packageType = null;
		try {
			SWPackageUtil util = SWPackageUtil.getInstance();
			int platform = SingleConfigUtil.getInstance().getPlatformIdfromStr(platformName);
			if (platform == 1)
			{
				packageType = Arrays.asList(MSI_PACKAGE, EXE_PACKAGE);
			}
			else if (platform == 2)
			{
				packageType = Arrays.asList(MAC_PACKAGE);
			}
			else if (platform == 3)
			{
				packageType = new ArrayList(Arrays.asList(UBUNTU_PACKAGE, DEBIAN_PACKAGE));
				if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.isSAS())
				{
					packageType.add(32);
				}
			}

			return packageDetailsList;
		} catch(Exception e) {
			settingsLogger.log(Level.WARNING,"DataAccessException has occured while getting configurations list of type ",e);
			throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
	}

	/**
	 * Returns the map from SoftwareDeploymentUtil as it is. Any failure there becomes
	 * CONFIG_INTERNAL_ERROR.
	 */
	public HashMap getSelectedPackageDetail(Long packageId) throws DCAPIException{
		HashMap   packageMap = null;

		try {
			packageMap = SoftwareDeploymentUtil.getSelectedPackArg(packageId);
			return packageMap;
		} catch(Exception e) {
			settingsLogger.log(Level.WARNING,"DataAccessException has occured while getting configurations list of type ",e);
			throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
	}

	//uninstall Software suggestion 
	public List getUninstallSoftwareSuggestion(String searchType,String softwareName,String softwareVersion,Integer startIndex, Integer limit, String searchValue, DCUser dcUser) throws DCAPIException {
		// Returns an empty list, with no query, whenever an input the search type needs is
		// missing. A search type is always needed. softwareName is also needed for
		// softwareVersion, uninstallString and silentSwitch, and softwareVersion is needed as well
		// for the last two. Example: searchType uninstallString with name "X" and an empty version
		// returns [].
		List   softwareList = new ArrayList();
		HashMap params = new HashMap();

		try {
			if(searchType == null || searchType.equals("")){
				return softwareList;	
			}
			params.put("searchType",searchType);
			if(searchType.equals("softwareVersion") || searchType.equals("uninstallString") || searchType.equals("silentSwitch"))
			{

				if(softwareName == null || softwareName.equals("")){
					return softwareList;
				}
				if(softwareName != null || !softwareName.equals("")){
					params.put("softwareName", softwareName);
				}
			}
			if(searchType.equals("uninstallString") || searchType.equals("silentSwitch")){
				if(softwareVersion == null || softwareVersion.equals("")){
					return softwareList;
				}
				if(softwareVersion != null || !softwareVersion.equals("")){
					params.put("softwareVersion", softwareVersion);
				}
			}
			// Both keys are written here unconditionally, replacing the conditional puts above. So
			// for types that do not need them, the suggestion query can receive null or empty
			// values under these keys.
			params.put("softwareName",softwareName);
			params.put("softwareVersion",softwareVersion);
			softwareList = SoftwareDeploymentUtil.getSoftwareSuggestionData(searchValue, params,startIndex,limit,dcUser);
		} catch(Exception e) {
			settingsLogger.log(Level.WARNING,"DataAccessException has occured while getting configurations list of type ",e);
			throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		return softwareList;
	}

	public List getTemplatePackageList(String platform, Integer startIndex, Integer limit, String searchValue) throws DCAPIException {
		List packageList = null;
		try {
			if(platform == null || platform.equals("")){
				settingsLogger.log(Level.SEVERE, "Platform Input fields missing...");
				throw new DCAPIException(DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.config.errormsg.input_missing");
			}
			// Only "windows" or "mac", compared without case, get through to the suggestion query.
			// searchValue, startIndex and limit are passed on unchanged.
			if(!platform.equalsIgnoreCase("windows") && !platform.equalsIgnoreCase("mac")){
				settingsLogger.log(Level.SEVERE, "Platform Input fields are wrong...");
				throw new DCAPIException(DCAPIErrorCodes.INVALID_ARGUMENT, "dc.config.errormsg.input_missing");	
			}
			packageList = SoftwareDeploymentUtil.getSuggestData(searchValue, platform,startIndex,limit);
		} catch(Exception e) {
			settingsLogger.log(Level.WARNING,"DataAccessException has occured while getting configurations list of type ",e);
			throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		return packageList;
	}
	/**
	 * Convenience overload. It asks for the first page of 30 rows with no search text. Through the
	 * mapping in the full method, the empty strings become licenseType 0, configTypeVal 1 and
	 * operationType -1.
	 */
	public List getPackageNames(List platformList, Long customerId) throws DCAPIException {
		return getPackageNames(platformList, customerId, 0, 30,"", "", "", "");
	}

	public List getPackageNames(List platformList, Long customerId, Integer startIndex, Integer limit, String searchPackage, String licenseFilter, String configType, String operation) throws DCAPIException {
		List packageDetailsList= null;

		try {
			SWPackageUtil util = SWPackageUtil.getInstance();
			// platformList must be non-null. An empty list is rejected here before any query is
			// built.
			if(platformList.isEmpty()){
				settingsLogger.log(Level.SEVERE, "Platform Input fields missing...");
				throw new DCAPIException(DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.config.errormsg.input_missing");	
			}
			// Types accumulate across all requested platforms. An unknown platform id adds
			// nothing, and naming a platform twice adds its types twice. Example: platform ids 1
			// and 3, with isMSP() and isSAS() both false, give [1, 2, 4, 8, 32].
			ArrayList pkgTypeList = new ArrayList();
			for(int id=0; id<platformList.size(); id++)
			{
				String platformStr=platformList.get(id).toString();
				int platform = SingleConfigUtil.getInstance().getPlatformIdfromStr(platformStr);
				if(platform==1){
					pkgTypeList.add(MSI_PACKAGE);
					pkgTypeList.add(EXE_PACKAGE);
				} else if (platform==2) {
					pkgTypeList.add(MAC_PACKAGE);
				}else if (platform==3) {
					pkgTypeList.add(UBUNTU_PACKAGE);
					pkgTypeList.add(DEBIAN_PACKAGE);
					// Type 32 is added only when isMSP() and isSAS() are both false.
					if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.isSAS())
					{
						pkgTypeList.add(32);
					}
				} 
			}
			// licenseType stays 0 when the filter is the empty string. It is 1 for "commercial" in
			// any case, and 2 for any other non-empty text, including a typo. licenseFilter must
			// not be null, because equals is called on it.
			int licenseType = 0;
			if(!licenseFilter.equals("")){
				if(licenseFilter.equalsIgnoreCase("commercial"))
				{
					licenseType = 1;
				} else {
					licenseType = 2;

				}
			}

			// configTypeVal is 2 only when configType equals "user", ignoring case, and 1
			// otherwise. It goes to getPackageNames, not into the query. configType must not be
			// null.
			int configTypeVal = 1;
			if(configType.equalsIgnoreCase("user"))
			{
				configTypeVal = 2;
			}

			// -1 means no operation filter. A non-empty operation string is converted to its
			// integer mode by SWPackageUtil. operation must not be null.
			int operationType = -1;
			if(!operation.isEmpty()){
				operationType = SWPackageUtil.getInstance().getPackageModeIntegerValue(operation);
			}
			// Paging, search text, license and operation filters are all applied inside the query
			// SWPackageUtil builds. This method only turns request strings into codes.
			SelectQuery selectQuery = util.getPackagesListQuery(customerId, pkgTypeList, startIndex, limit, searchPackage, licenseType, operationType);
			packageDetailsList = util.getPackageNames(selectQuery,configTypeVal);
			return packageDetailsList;
		} catch(Exception e) {
			settingsLogger.log(Level.WARNING,"DataAccessException has occured while getting configurations list of type ",e);
			throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
	}

	/**
	 * A missing sourcePackageId is read as 0, which skips the archive check. If the source package
	 * has PACKAGE_STATE 1 it counts as archived: nothing is created and only an i18n statusMsg is
	 * returned. A DCAPIException from PackageUtil is logged and rethrown as is. Other failures
	 * become CONFIG_INTERNAL_ERROR.
	 */
	public HashMap addManualPackage(Map packageMap,DCUser dcUser, Long customerId) throws DCAPIException {
		HashMap returnMap = new HashMap();
		try {
			Long sourcePackageId = packageMap.get("sourcePackageId")!=null ? Long.parseLong(packageMap.get("sourcePackageId").toString()) : 0L;  
			boolean isPkgArchived =  false;
			Integer pkgState = 0; 
			if(sourcePackageId != 0){
	 			 // getValueFromDB can give null, for example when no row matches the id. The null
	 			 // check below treats that as not archived.
	 			 pkgState = (Integer) DBUtil.getValueFromDB("SWPackage", "PACKAGE_ID", sourcePackageId, "PACKAGE_STATE");
					if(pkgState != null && pkgState == 1){
						isPkgArchived = true;
					}
			}
			
			if(!isPkgArchived){
				returnMap.putAll(PackageUtil.addManualPackage(packageMap,dcUser,customerId));
			}else{
				returnMap = new HashMap();
				returnMap.put("statusMsg", I18N.getMsg("dc.sd.sw.archived.modify"));
			}
			
			return returnMap;
             
        }
        catch (DCAPIException ex) {
        	 swDeployLogger.log(Level.WARNING, "DCAPIException has occured while getting configurations list of type ", ex);
            throw ex;
        }
        catch (Exception e) {
        	swDeployLogger.log(Level.WARNING, "DataAccessException has occured while getting configurations list of type ", e);
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
	}
	
	/**
	 * Applies the same archive rule as addManualPackage, but to the package being edited.
	 * PACKAGE_STATE 1 blocks the change and returns only statusMsg. A null state lets the
	 * modification go ahead. Any DCAPIException passes through unchanged.
	 */
	public HashMap updatePackage(Long packageId, Map packageMap, DCUser dcUser, Long customerId) throws DCAPIException{

		HashMap returnMap = null;
		try {
				 boolean isPkgArchived =  false;
				 Integer pkgState = (Integer) DBUtil.getValueFromDB("SWPackage", "PACKAGE_ID", packageId, "PACKAGE_STATE");
				 if(pkgState != null && pkgState == 1){
						isPkgArchived = true;
				 }
				 
				if(!isPkgArchived){
					returnMap = PackageUtil.modifyPackage(packageId,packageMap,dcUser,customerId);
				}else{
					returnMap = new HashMap();
					returnMap.put("statusMsg", I18N.getMsg("dc.sd.sw.archived.modify"));
				}
             
        }
		catch(DCAPIException ex) {
			throw ex;
		}
        catch (Exception e) {
        	swDeployLogger.log(Level.WARNING, "DataAccessException has occured while getting configurations list of type ", e);
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
		
		return returnMap;
	}

	public HashMap populatePackageDetails(Long packageId, DCUser dcUser, Long customerId) throws DCAPIException{
			HashMap returnMap = new HashMap();
			try {
				// Copies the util's map into a new one. Every exception, including a
				// DCAPIException, becomes CONFIG_INTERNAL_ERROR.
				returnMap.putAll(PackageUtil.populatePackageDetails(packageId,dcUser,customerId));
                return returnMap;
             
        }
        catch (Exception e) {
        	swDeployLogger.log(Level.WARNING, "DataAccessException has occured while getting configurations list of type ", e);
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
	}

	/**
	 * Decides whether package files must be copied because their path lies under a locked share.
	 * The share path is cut back to its parent by dropping everything from the last backslash, so
	 * "\\srv\share\pkgs" becomes "\\srv\share". That parent is then matched as a substring of the
	 * install or uninstall path. Every exception is swallowed and reported as copyMandatory false.
	 */
	public HashMap checkIfCopyMandatory(Long packageId, Long customerID){
			HashMap copyDetails = new HashMap();
			try {
				Integer pkgType = swPkgUtil.getPackageType(packageId);
	            // A null customer id becomes -1 before the share path and lock lookups.
	            if (customerID == null) {
	                customerID = -1L;
	            }
	            String pathValue =  SWPackageHandler.getInstance().getSharePathValue(customerID);
	            boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerID);
	            // Only a locked share with a non-empty path can force copying. If the share is
	            // locked but neither path contains it, the map holds isSharePathRestricted and no
	            // copyMandatory key.
	            if (isLocked && pathValue != null && !pathValue.isEmpty()) {
	                // A path with no backslash makes lastIndexOf return -1, so substring throws.
	                // The catch then reports copyMandatory false.
	                pathValue = pathValue.substring(0, pathValue.lastIndexOf("\\"));
	                copyDetails.put("isSharePathRestricted", true);

                    String packagePath = null;
                    String unInstallCmd = null;
                    // pkgType is unboxed for this comparison, so a null type throws and ends in
                    // the catch. EXE packages take their path from INSTALL_CMD_PARAMS and also
                    // check UNINSTALL_CMD. Every other type, MSI included, uses PACKAGE_PATH from
                    // msiPackageFiles.
                    if(pkgType == EXE_PACKAGE) {
                        Properties fileCopyProps = SWPackageHandler.getInstance().getPackageProperty(packageId);
                        packagePath = (String) fileCopyProps.get("INSTALL_CMD_PARAMS");
                        unInstallCmd = (String) fileCopyProps.get("UNINSTALL_CMD");
                    } else {
                        Properties fileCopyProps = SWPackageHandler.getInstance().msiPackageFiles(packageId);
                        packagePath = (String) fileCopyProps.get("PACKAGE_PATH");
                    }
	                if ((packagePath != null && packagePath.contains(pathValue)) || (unInstallCmd != null && unInstallCmd.contains(pathValue))) {
	                    copyDetails.put("copyMandatory", true);
	                    // File properties are fetched again from msiPackageFiles for every package
	                    // type. So for an EXE package, ROOT_PATH, TRANSFORMS_FILE and PACKAGE_PATH
	                    // below come from this second lookup.
	                    Properties fileCopyProps = SWPackageHandler.getInstance().msiPackageFiles(packageId);
	                    String rootPath = (String) fileCopyProps.get("ROOT_PATH");
	                    if (rootPath != null && !rootPath.equals("")) {
	                        // shareDetailsPresent says whether path properties could be resolved
	                        // for the root path under the current lock state. The root path is
	                        // returned either way.
	                        Map map = SoftwareSettingsUtil.getPathProperties(customerID, rootPath, isLocked);
	                        if (map != null) {
	                            copyDetails.put("shareDetailsPresent", true);
	                        } else {
	                            copyDetails.put("shareDetailsPresent", false);
	                        }
	                        copyDetails.put("rootPath", rootPath);
	                        copyDetails.put("rootDefined", true);
	                    } else {
                            // With no root path, only MSI packages report the files to copy:
                            // package path first, then the transforms file, joined by ";".
                            // Example: PACKAGE_PATH "a.msi" and TRANSFORMS_FILE "t.mst" give
                            // "a.msi;t.mst". If both are null, filesCopied is left out.
                            if(pkgType == MSI_PACKAGE) {
                                String files = "";
                                String mstPath = (String) fileCopyProps.get("TRANSFORMS_FILE");
                                if (mstPath != null) {
                                    files = mstPath;
                                }
                                String pkgPath = (String) fileCopyProps.get("PACKAGE_PATH");
                                if (pkgPath != null) {
                                    files = (files.equals("")?pkgPath : pkgPath + ";" + files);
                                }
                                if (!files.equals("")) {
                                    copyDetails.put("filesCopied", files);
                                }
                            }
	                        copyDetails.put("rootDefined", false);
	                    }
	                }
	            } else {
	                copyDetails.put("copyMandatory", false);
	            }
			} catch (Exception ex) {
	            swDeployLogger.log(Level.WARNING, "Exception while checking if copy option is mandatory for pkg id : " + packageId, ex);
	            copyDetails.put("copyMandatory", false);
	        }
			return copyDetails;

	}

	/**
	 * Builds the copy-option flags from the SWPackage row and its FilterComponentExpr rows. An
	 * empty data object returns an empty map. On any exception the map gets copyMandatory false,
	 * which is not one of the success keys.
	 */
	public HashMap copyDetails(Long packageId, Long customerID){
			HashMap copyDetails = new HashMap();
			try {
				Criteria criteria = new Criteria(Column.getColumn("SWPackage","PACKAGE_ID"), packageId, QueryConstants.EQUAL);
				DataObject dataObject = SWPackageHandler.getInstance().createSWData(criteria);
				if (!dataObject.isEmpty()) {
					Row packageRow = dataObject.getRow("SWPackage");
					// HTTP_URL_OPTION 1 returns at once with only showCopyOption false. A null
					// value throws on the cast to equals and ends in the catch.
					if(((Integer) packageRow.get("HTTP_URL_OPTION")).equals(1))
					{
						copyDetails.put("showCopyOption",false);
						return copyDetails;
					}else{
						copyDetails.put("showCopyOption",true);	
					}
					// copyFile is false when any FilterComponentExpr row in the loaded data has
					// FILTER_CATEGORY_ID 113, and true otherwise.
					Criteria scriptEnabledCriteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CATEGORY_ID"), 113, QueryConstants.EQUAL);
					Iterator rows = dataObject.getRows("FilterComponentExpr", scriptEnabledCriteria);
					if(rows.hasNext()){
						copyDetails.put("copyFile",false);	
					}else{
						copyDetails.put("copyFile",true);
					}
					
					// copyFolder tests PACKAGE_PATH for EXE packages and ROOT_PATH for every other
					// type, including a null type. It is true only for a non-empty value.
					Integer packType = (Integer) packageRow.get("PACKAGE_TYPE");
					String RootPathColumn = "ROOT_PATH";
					if(packType!=null && packType.equals(EXE_PACKAGE)){
						RootPathColumn = "PACKAGE_PATH" ;
					}
					String testContent = (String)packageRow.get(RootPathColumn);
					if(testContent!=null && !testContent.equals("")){
						copyDetails.put("copyFolder",true);
					}else{
						copyDetails.put("copyFolder",false);	
					}
				}
	            
			} catch (Exception ex) {
	            swDeployLogger.log(Level.WARNING, "Exception while checking if copy option is mandatory for pkg id : " + packageId, ex);
	            copyDetails.put("copyMandatory", false);
	        }
			return copyDetails;

	}

	/**
	 * status is "0" on success. It is "2" when the copy type or its path does not qualify, or when
	 * path properties are null, and "1" on exception. status is always put last, so it replaces
	 * any "status" key merged in from the path properties.
	 */
	public HashMap getShareDetails(Long packageId, String copyType, String sharePathFromReq,Long customerId){
		HashMap shareDetails = new HashMap();
		String status = "0";
		try {			
			Properties fileCopyProps = SWPackageHandler.getInstance().msiPackageFiles(packageId);
            String rootPath = (String) fileCopyProps.get("ROOT_PATH");
            // A non-empty share path in the request replaces the stored ROOT_PATH. It only matters
            // when the copy type is "folder".
            if (sharePathFromReq != null && !sharePathFromReq.equals("")) {
                rootPath = sharePathFromReq;
            }
            String packagePath = (String) fileCopyProps.get("PACKAGE_PATH");
            // For "file", the list is the package path, then the transforms file, joined by ";".
            // Example: "a.msi" with no transforms gives "a.msi". An empty package path with no
            // transforms adds no filesCopied key, yet status stays "0".
            if (copyType != null && copyType.equals("file") && packagePath != null) {
                String files = "";
                String mstPath = (String) fileCopyProps.get("TRANSFORMS_FILE");
                if (mstPath != null) {
                    files = mstPath;
                }
                files = (files.equals("")?packagePath : packagePath + ";" + files);
                if (!files.equals("")) {
                    shareDetails.put("filesCopied", files);
                }
            } else if (copyType != null && copyType.equals("folder") && rootPath != null && !rootPath.equals("")) {
                shareDetails.put("rootPath", rootPath);
                // When isSAS() is true, the folder path is returned without any share lookup and
                // status stays "0".
                if(!CustomerInfoUtil.isSAS())
				{
	                boolean isLocked = SWPackageHandler.getInstance().isShareLocked(customerId);
	                Map map = SoftwareSettingsUtil.getPathProperties(customerId, rootPath, isLocked);
	                if (map != null) {
	                    shareDetails.putAll(map);
	                } else {
	                    status = "2";
	                }
				}
            } else {
                status = "2";
            }
        } catch (Exception ex) {
            status = "1";
            swDeployLogger.log(Level.WARNING, "Exception while getting share details for pkg id : " + packageId, ex);
        }
		shareDetails.put("status", status);
		return shareDetails;
	}

	/**
	 * Finds the patches that own the given dependency file ids. The inner join keeps only patches
	 * that have a PatchStoreLocation row. One immediate download is then scheduled for all of
	 * them, with operation type "3". A patch appears once for each of its matching file rows, so
	 * patchList can hold the same id more than once.
	 */
	public HashMap<String, Object> reDownloadDepFiles(ArrayList<Long> depFileList) throws DCAPIException {
		HashMap<String, Object> result = new HashMap<String, Object> ();
        try {
        	ArrayList<Long> patchList = new ArrayList<Long>();
        	SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
        	// toArray with a zero-length array returns a Long[] sized to the list, which is the
        	// form the IN criteria takes.
        	Long depFiles[] =depFileList.toArray(new Long[0]);
        	Criteria fileCrit = new Criteria(Column.getColumn("PatchToDepFiles","FILE_ID"),depFiles,QueryConstants.IN);
        	
        	selectQuery.setCriteria(fileCrit);
        	Join join = new Join("PatchToDepFiles","PatchStoreLocation",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
            selectQuery.addJoin(join);
            Column patchCol =  Column.getColumn("PatchToDepFiles", "*");
            selectQuery.addSelectColumn(patchCol);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        
            if (dataObject != null && !dataObject.isEmpty()) {
            	Iterator it = dataObject.getRows("PatchToDepFiles");
            	while(it.hasNext()) {
                	Row patchRow = (Row) it.next();
                	Long patchId = (Long) patchRow.get("PATCHID");
                	patchList.add(patchId);
                }
			}
            // When nothing matches, no download is scheduled but status "0" is still returned.
            if(patchList.size()>0){
            	String opType = Integer.toString(3);
            	PatchDownloadUtil patchDownloadAction = new PatchDownloadUtil();
            	patchDownloadAction.scheduleNow(patchList, opType, "false", null, null);
            }
            	result.put("status","0");
            return result;
        }
        catch (Exception ex)
        {
            // The exception carries the original message. The "1" status put here is not returned,
            // because the method throws instead.
            result.put("status","1") ;
            String errorMessage = String.format("failed to download dep files. error message - %s",ex.getMessage());
            patchLogger.log(Level.WARNING, errorMessage);
            throw  new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,errorMessage);
        }
    }
	
	
	public HashMap getPackageAssociatedDetails(Long swPackageid, DCUser dcUser, Long customerId) throws DCAPIException {
        HashMap  returnMap = new HashMap(); 
        SWPackageHandler swPackageHandler = SWPackageHandler.getInstance();
        // dcUser is used before the try block, so a null user throws NullPointerException instead
        // of a DCAPIException.
        long dcUserId =dcUser.getUserID();
        boolean isDataSharingOn=SYMClientUtil.getTaskSharingSetting();
        boolean isAdmin=dcUser.isAdminUser();
                 
        //Check for configurations defined for package.
        try { 
            // In the first pass, the four lookups get false when isMSP() is true and true
            // otherwise. Their results drive the yes/no flags and counts.
            boolean isMsp   = CustomerInfoUtil.getInstance().isMSP();     
            DataObject resultDO, publishDO, configTemplateDO, trashDO;
            // This local variable shadows the handler field. Within this method, handler is an
            // SWPublishPkgHandler, not the SWPackageHandler field.
            SWPublishPkgHandler handler = new SWPublishPkgHandler();
            if(isMsp){
                resultDO = swPackageHandler.isConfigDefinedDO(swPackageid, false);
                publishDO = handler.isPackagePublished(swPackageid, false);
                configTemplateDO = swPackageHandler.isConfigUserTemplateDefinedDO(swPackageid, false);
                trashDO = swPackageHandler.isHasTrashedConfigDO(swPackageid, false);                                  
            } else {  
                resultDO = swPackageHandler.isConfigDefinedDO(swPackageid, true);
                publishDO = handler.isPackagePublished(swPackageid, true);
                configTemplateDO = swPackageHandler.isConfigUserTemplateDefinedDO(swPackageid, true);
                trashDO = swPackageHandler.isHasTrashedConfigDO(swPackageid, true);      
            }    
            String isAssociatedWithOtherUsers =PackageUtil.isAssociatedWithOtherUsers(resultDO,trashDO,publishDO,configTemplateDO,dcUser);
            boolean disableDeleteAll=false;
            // A non-admin without task sharing, whose package is tied to other users, gets config,
            // template and trash sets narrowed to rows mapped to their own user id, and
            // disableDeleteAll is set. publishDO is not narrowed. isAssociatedWithOtherUsers must
            // not be null, because equals is called on it.
            if(!isAdmin && !(isDataSharingOn) && isAssociatedWithOtherUsers.equals("true")){
                disableDeleteAll=true;
                Criteria addUserCrit =new Criteria(new Column("DCUsersCollectionMapping","DC_USER_ID"),dcUserId,QueryConstants.EQUAL);
                resultDO    = resultDO.getDataObject("Collection", addUserCrit);
                configTemplateDO= configTemplateDO.getDataObject("CollectionTemplate", addUserCrit);
                trashDO   = trashDO.getDataObject("Collection", addUserCrit);
            }
            boolean isConfigDefined = !(resultDO.isEmpty());
            boolean isPackagePublished = !(publishDO.isEmpty());
            boolean isConfigTemplateCreated = !(configTemplateDO.isEmpty());
            boolean isTrashAvailable = !(trashDO.isEmpty());  
            // Counts come from the Collection table for configs, publishes and trash, and from
            // CollectionTemplate for templates. An empty set gives "no" and 0.
            if(isConfigDefined) {  
                returnMap.put("configDefined","yes");
                int count=resultDO.size("Collection");
                returnMap.put("configDefinedCount",count);
               
            } 
            else{
                    returnMap.put("configDefined","no");
                    returnMap.put("configDefinedCount",0);
            } 
            if(isPackagePublished) {
                returnMap.put("packagePublished","yes");
                int count=publishDO.size("Collection");
                returnMap.put("packagePublishedCount",count);
            }
            else { 
                returnMap.put("packagePublished","no");
                returnMap.put("packagePublishedCount",0);
            }
            if(isConfigTemplateCreated) {
                returnMap.put("configTemplateCreated","yes");
                int count=configTemplateDO.size("CollectionTemplate");
                returnMap.put("configTemplateCreatedCount",count);
            }
            else{
                returnMap.put("configTemplateCreated","no");
                returnMap.put("configTemplateCreatedCount",0);
            } if(isTrashAvailable) {
                returnMap.put("trashAvailable","yes");
                int count=trashDO.size("Collection");
                returnMap.put("trashAvailableCount",count);
            }
            else{
                returnMap.put("trashAvailable","no");
                returnMap.put("trashAvailableCount",0);
            }
            returnMap.put("disableDeleteAll", disableDeleteAll);
            //condition for Specific Customer and Master view
            if(isMsp) {
                resultDO = swPackageHandler.isConfigDefinedDO(swPackageid, true);
                publishDO = new SWPublishPkgHandler().isPackagePublished(swPackageid, true);
                configTemplateDO = swPackageHandler.isConfigUserTemplateDefinedDO(swPackageid, true);
                trashDO = swPackageHandler.isHasTrashedConfigDO(swPackageid, true);  
            }  
             isConfigDefined = !(resultDO.isEmpty());
             isPackagePublished = !(publishDO.isEmpty());
             isConfigTemplateCreated = !(configTemplateDO.isEmpty());
             isTrashAvailable = !(trashDO.isEmpty());  
            if(isConfigDefined) 
            {
                // Collection names are joined with "," and no space, so rows A and B give "A,B".
                // Published group names below use ", " instead.
                Iterator iterator = resultDO.getRows("Collection");
                StringBuilder collectionNameBuilder = new StringBuilder();
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    if (collectionNameBuilder.length() == 0)
                    {
                        collectionNameBuilder.append((String)row.get("COLLECTION_NAME"));
                    } 
                    else
                    {
                        collectionNameBuilder.append(",").append((String)row.get("COLLECTION_NAME"));
                    }
                }
                String collectionName = collectionNameBuilder.toString();   
                returnMap.put("collectionName",collectionName);
                // For MSP, each CollnToCustomerRel row is compared with customerId to tell whether
                // the config exists for this customer, for another one, or for both. Example: rows
                // for customers 1 and 2 with customerId 1 set both flags to "true". customerId
                // must be non-null here.
                if(isMsp)
                {
                    String isConfigDefforOtherCust = "false";
                    String isConfigDefforSameCust  = "false";
                    Iterator iter = resultDO.getRows("CollnToCustomerRel");

                    while(iter.hasNext()){
                        Row custRow = (Row)iter.next();
                        Long custId = (Long) custRow.get("CUSTOMER_ID");
                        if(!customerId.equals(custId))
                        {
                            isConfigDefforOtherCust = "true";
                        } 
                        else if(customerId.equals(custId))
                        {
                            isConfigDefforSameCust = "true";
                        }
                    }
                        
                    returnMap.put("definedForOtherCust", isConfigDefforOtherCust);
                    returnMap.put("definedForSameCust", isConfigDefforSameCust);
                   
                     returnMap.put("configDefined","yes");
                }
            } 
            else
            {
                returnMap.put("configDefined","no");
            }
            if(isPackagePublished)
            {
                // Resource NAME values are joined with ", ", so groups G1 and G2 give "G1, G2".
                // This runs only when publishDO has rows.
                Iterator iter =publishDO.getRows("Resource");
                String cgNames = "";

                while(iter.hasNext()){
                    Row resRow = (Row)iter.next();
                    if(cgNames.equalsIgnoreCase(""))
                    {
                        cgNames = (String)resRow.get("NAME");
                    }
                    else
                    {
                        cgNames = cgNames+", "+(String)resRow.get("NAME") ;
                    }
                }
                 
                // The same Resource rows supply CUSTOMER_ID for the per-customer publish flags.
                // The comparison follows the same pattern as the config rows above.
                if(isMsp){

                    String ispublishedforOtherCust = "false";
                    String ispublishedforSameCust = "false";
                    Iterator iterator = publishDO.getRows("Resource");

                    while(iterator.hasNext()){
                        Row custRow = (Row)iterator.next();
                        Long custId = (Long) custRow.get("CUSTOMER_ID");
                        if(!customerId.equals(custId))
                        {
                            ispublishedforOtherCust = "true";
                        } 
                        else if(customerId.equals(custId))
                        {
                            ispublishedforSameCust = "true";
                        }
                    }
                    returnMap.put("publishedForOtherCustomer",ispublishedforOtherCust);
                    returnMap.put("publishedForSameCustomer",ispublishedforSameCust);
                               
                    returnMap.put("packagePublished","yes");
                    
                }
                returnMap.put("publishedCGNames",cgNames);
            }
            else 
            {
                returnMap.put("packagePublished","no");
            }
            // Template and trash owner flags are filled in only for MSP. For other setups,
            // configTemplateCreated and trashAvailable keep the "yes" and counts from the first
            // pass when rows exist.
            if(isConfigTemplateCreated) {
                if(isMsp){
                    String isTemplateAssociatedForOtherCust = "false";
                    String isTemplateAssociatedForSameCust = "false";
                    Iterator iterator = configTemplateDO.getRows("CollnToCustomerRel");

                    while(iterator.hasNext()){
                        Row custRow = (Row) iterator.next();
                        Long custId = (Long) custRow.get("CUSTOMER_ID");
                        if(!customerId.equals(custId))
                        {
                            isTemplateAssociatedForOtherCust = "true";
                        } 
                        else if(customerId.equals(custId))
                        {
                            isTemplateAssociatedForSameCust = "true";
                        }
                    }


                    returnMap.put("isTemplateAssociatedForOtherCust",isTemplateAssociatedForOtherCust);
                    returnMap.put("isTemplateAssociatedForSameCust",isTemplateAssociatedForSameCust);
                    returnMap.put("configTemplateCreated","yes");    
                }  
            }
            else
            {               
                returnMap.put("configTemplateCreated","no");
            }
            if(isTrashAvailable) {
                if(isMsp){
                    String isTrashAssociatedForOtherCust = "false";
                    String isTrashAssociatedForSameCust = "false";
                    Iterator iterator = trashDO.getRows("CollnToCustomerRel");

                    while(iterator.hasNext()){
                        Row custRow = (Row)iterator.next();
                        Long custId = (Long) custRow.get("CUSTOMER_ID");
                        if(!customerId.equals(custId))
                        {
                            isTrashAssociatedForOtherCust = "true";
                        }  
                        else if(customerId.equals(custId))
                        {
                            isTrashAssociatedForSameCust = "true";
                        }
                    }

                    returnMap.put("isTrashAssociatedForOtherCust",isTrashAssociatedForOtherCust);
                    returnMap.put("isTrashAssociatedForSameCust",isTrashAssociatedForSameCust);
               
                 returnMap.put("trashAvailable","yes");
                }
            }
            else
            {

                returnMap.put("trashAvailable","no");

            }
		} catch (Exception ex) {
		      // Every failure, a DCAPIException included, becomes SW_INTERNAL_ERROR, and the
		      // message includes the original one.
		      String errorMessage = String.format("failed to in getting Package associated details. error message - %s",ex.getMessage());
	            swDeployLogger.log(Level.WARNING, errorMessage);
	            throw  new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR,errorMessage);
	    }
		return returnMap;
	}
	
	
	/**
	 * Archived packages are first removed from trash with no further checks. The full id list is
	 * then checked by checkPackageIdsForDeletion, and only the ids it returns under pkgIdToDelete
	 * are deleted, together with their trashed collections. One event entry lists the deleted
	 * names. The security one-line log is written in finally, whether the call succeeds or fails.
	 */
	public HashMap deleteMultiplePackages(ArrayList packageIds, Long customerID, DCUser dcUser) throws DCAPIException {
	    HashMap status=new HashMap();
	    JSONObject oneLineLogData = new JSONObject();
		String loggerAction = "Package_Delete";
		HashMap inputMap=new HashMap();
		inputMap.put("packageIds",packageIds);
	    try
	    {
	    	// Runs before any deletion, so the entry written in finally is already prepared when a
	    	// later step fails.
	    	SWPackageUtil.getInstance().setSDOneLineLoggerProps(loggerAction,oneLineLogData,inputMap);
	    	//Check if any of the packages are archived, if so delete them from trash without any verification 
	    	ArrayList  archivedPkgsList = PackageUtil.getArchivedPackages(packageIds);
	   		if(archivedPkgsList != null && !archivedPkgsList.isEmpty()){
	   			SWPackageHandler.getInstance().removeArchivedPackagesFromTrash(archivedPkgsList, dcUser);
	   		}
	   		HashMap pkgUsageHash=PackageUtil.checkPackageIdsForDeletion(packageIds, customerID, dcUser);
	    	if(pkgUsageHash.containsKey("pkgIdToDelete") && pkgUsageHash.get("pkgIdToDelete") != null){
	    		oneLineLogData.put("DELETED_PACKAGE_IDS", pkgUsageHash.get("pkgIdToDelete").toString());
	    	}
	    	// pkgIdToDelete must be present. If it is missing, iterator() is called on null, which
	    	// throws, and the call fails with SW_INTERNAL_ERROR.
	    	ArrayList pkgIdList=(ArrayList) pkgUsageHash.get("pkgIdToDelete");
	    	Iterator pkgItr = pkgIdList.iterator();
	    	String packgeName = "";
	    	while(pkgItr.hasNext()) {
	    		Long packID = Long.parseLong(pkgItr.next().toString());
	    		// Each name gets a leading comma. The leading comma is removed after the loop.
	    		packgeName += ","+swPkgUtil.getPackageName(packID);
	    		handler.deletePackage(packID.toString(),customerID,dcUser.getUserID());
				long deletedPkgId = Long.parseLong(packID.toString());
				// Trashed collections of each deleted package are looked up with false and removed
				// one at a time through ConfigHandler.
				DataObject trashedDO = handler.isHasTrashedConfigDO(deletedPkgId, Boolean.FALSE);
				if (!trashedDO.isEmpty()) {
					Iterator iter       = trashedDO.getRows("Collection");
					while(iter.hasNext()){
						Row collnRow    = (Row)iter.next();
						long collectionId = (long) collnRow.get("COLLECTION_ID");
						ConfigHandler.getInstance().deleteCollection(collectionId);
					}
				}
			}
			// Drops the leading comma that the loop puts before every name, e.g. ",A,B" becomes
			// "A,B". If no package was deletable the name stays "".
			if(!packgeName.isEmpty()){
				packgeName = packgeName.substring(1);
			}
		    swDeployLogger.log(Level.INFO,"Multiple Packages Deleted");
		    Properties properties = new Properties();
		    properties.put("LOGIN_NAME", DMUserHandler.getUserName(dcUser.getLoginID()));
		    properties.put("CUSTOMER_ID", customerID);
			// The event entry is added even when no package was deleted. In that case it carries
			// an empty name list.
			swPkgUtil.addSWEventEntry("dc.sd.swpackage.package_deleted",new Object[]{packgeName},602,properties);
			swDeployLogger.log(Level.INFO,"-------------------------------- Deleted ------------------------------------");
			SWPackageUtil.getInstance().updatePackageTracker(); 				
			status.put("status", "success");
			oneLineLogData.put("REMARKS", "Success");
		}catch (DCAPIException ex){
			oneLineLogData.put("REMARKS", "Failed due to : "+ex.getMessage());
			throw ex;
		}catch(Exception ex){
			swDeployLogger.log(Level.SEVERE,"exception while deleting multiple packages");
			oneLineLogData.put("REMARKS", "Failed due to : "+ex.getMessage());
			throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}finally{
			SecurityOneLineLogger.log("Software_Deploy",loggerAction,oneLineLogData,Level.INFO);
		}
		return status; 
	}
	
	/**
	 * When the restriction flag is on and the user lacks the SWDeploy_Admin role, packages the
	 * user did not create are skipped. Each remaining package's license record is updated straight
	 * away. Then one AutomatePublish task carries all changed ids, and an event records their
	 * count. Any failure, including a malformed request map, is thrown as BAD_REQUEST with
	 * SW_INTERNAL_ERROR.
	 */
	public HashMap changeLicenseType(Map packageIdMap, Long customerId, DCUser dcUser) throws Exception {
	    HashMap returnHash = new HashMap();
	    
	    long userid = dcUser.getUserID() ;
	    long loginID = DCCoreUserHandler.getLoginIdForUserId(userid);
	    boolean isSWDeployAdmin = DCCoreUserHandler.isUserInRole(loginID, "SWDeploy_Admin");
	    boolean isFlagEnabled = PackageUtil.getRestriction();
	    
	    swDeployLogger.log(Level.FINE,"In changeLicenseType method");
	    swDeployLogger.log(Level.INFO, "Flag Enabled: {0} isuserinadminrole {1} ", new Object[]{isFlagEnabled, isSWDeployAdmin});
	    
	    JSONObject oneLineLogData = new JSONObject();
	    String loggerAction = "License_Type_Modify";
	    SWPublishPkgHandler pkgPubishHandler  = new SWPublishPkgHandler();
	    try{
	    	SWPackageUtil.getInstance().setSDOneLineLoggerProps(loggerAction,oneLineLogData, packageIdMap);   
	    	
	    	// licenseType is 2 only for "nonCommercial" in any case. Any other text, "commercial"
	    	// included, gives 1. A missing licenseType throws and ends as BAD_REQUEST. This
	    	// mapping differs from the license filter in getPackageNames.
	    	String licenseTypeStr  = (String) packageIdMap.get("licenseType");
            int licenseType = 1;
            if(licenseTypeStr.equalsIgnoreCase("nonCommercial"))
            {
                licenseType = 2;
            }
    		
    		String[] pkgIdArr = getPackageIdsFromRequest(packageIdMap, "packageIds");
    		  String packageIdStr="";
    		if(pkgIdArr != null && pkgIdArr.length != 0)
    		{
    			for(int i=0; i<pkgIdArr.length; i++){
    		    	Long packageId = Long.parseLong(pkgIdArr[i]);
    		    	boolean isUserCanModify;
    		    	
    		    	// The creator check applies only to a restricted non-admin. Admins, and any
    		    	// user when the flag is off, can change every listed package.
    		    	if(isFlagEnabled && !isSWDeployAdmin){
    		    		isUserCanModify = handler.packageCreatedByUser(packageId);
    		    		if(!isUserCanModify){
        		    		swDeployLogger.log(Level.INFO, "package : {0} is created by admin", packageId);
                            continue;
        		    	}
    		    	}
                        pkgPubishHandler.addOrUpdateSWPkgLicenseDetails(packageId, licenseType);
                        if(packageIdStr.isEmpty()){
                        	packageIdStr = String.valueOf(packageId);
                        }else{
                        	packageIdStr = packageIdStr+","+String.valueOf(packageId);
                        }
                    }
    			// The publish task is scheduled once for all changed packages, with the ids joined
    			// by commas, e.g. "101,102". Nothing is scheduled when every id was skipped.
    			if(!packageIdStr.isEmpty()){
    			HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "AutomatePublish");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
      
                        Properties taskProps = new Properties();
                        
                        taskProps.put("packageID", packageIdStr);
                        taskProps.put("dcUser", dcUser);
                        taskProps.put("customerId", customerId);
                        taskProps.put("licenseType", licenseType);
                        // The task class is named as a string, so renaming AutomatePkgPublishTask
                        // needs this string changed too. The compiler will not catch it.
                        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.dc.softwaredeployment.api.v1.util.AutomatePkgPublishTask", taskInfoMap, taskProps);
                      
                       // Recovers the count for the event log from the joined ids, e.g. "101,102"
                       // gives 2.
                       String[] packageIdArray = packageIdStr.split(",");
                       int count = packageIdArray.length;
                    	DCEventLogUtil.getInstance().addEvent(602, dcUser.getName(), null, "dc.sd.addpackage.modify.lic_withcount", count,false,customerId);
    			}
                       
    		}else{
    			 swDeployLogger.log(Level.INFO, "PackageIds Array is empty or null");
    		}
    		    swDeployLogger.log(Level.INFO,"Multiple Softwares Deleted from AutoUpdate");
    			 returnHash.put("status", 0);
    			 oneLineLogData.put("REMARKS", "SUCCESS");
	    }catch(Exception ex){
	    	returnHash.put("status", -1);
	    	swDeployLogger.log(Level.SEVERE,"exception while change license type for packages ",ex);
	    	ex.printStackTrace();
	    	oneLineLogData.put("REMARKS", "Failed due to : "+ex.getMessage());
	    	throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
	    }finally{
	    	SecurityOneLineLogger.log("Software_Deploy",loggerAction,oneLineLogData,Level.INFO);
	    }
	    return returnHash;
	}
	
	/**
	 * Returns null when the key is absent or its list is null or empty. Otherwise each element is
	 * turned into text with String.valueOf, so [101, 102] becomes {"101", "102"}. The value must
	 * be an ArrayList or the cast throws ClassCastException.
	 */
	public static String[] getPackageIdsFromRequest(Map postData, String paramName) throws JSONException
    {
    	String[] valueList = null;
    	if(postData.containsKey(paramName)){
    		 ArrayList postedValues =(ArrayList)postData.get(paramName);
    	        if(postedValues != null && !postedValues.isEmpty()){
    	        	valueList = new String[postedValues.size()];
        	        for(int i=0;i<postedValues.size();i++){
        	        	valueList[i] = String.valueOf(postedValues.get(i));  
        	        }
    	        }
    	}
		return valueList;
    }
	public HashMap getInstallPackageDetails(String packageIds) throws DCAPIException {
		HashMap returnHash = new HashMap();
		try {
			// packageIds is passed on as one string. Every failure becomes BAD_REQUEST with
			// SW_INTERNAL_ERROR.
			returnHash.putAll(PackageUtil.installPackageDetails(packageIds));
		}catch(Exception ex){
			returnHash.put("status", -1);
			swDeployLogger.log(Level.SEVERE,"exception while change license type for packages ",ex);
			ex.printStackTrace();
			throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		return returnHash;
	}
	public HashMap getPackageRestrictionStatus() throws DataAccessException{
		HashMap<String, Boolean> returnMap = new HashMap();
		// Reports the same restriction flag that changeLicenseType uses to limit non-admins. A
		// DataAccessException is not wrapped.
		Boolean isRestrictionEnabled=PackageUtil.getRestriction();
		returnMap.put("isPkgCreationPrivilegeEnabled", isRestrictionEnabled);
		return returnMap;
	}
	
	/**
	 * deleteAllAssociatedTasks - used to delete all associated tasks from configuration,collection,trash and template section. 
	 */
	public HashMap deleteAllAssociatedTasks(Long swPackageId,Long customerID,DCUser dcUser,@Context ContainerRequestContext containerRequestContext,Map isOtherUserValidation) throws DCAPIException {
		// The template check runs first. If checkForTemplateDeletion refuses, only
		// isOtherUserTemplates true comes back and nothing is scheduled. Otherwise, when none of
		// the four association sets has rows, isDeletionInProgress false and a message are
		// returned. If any set has rows, the removal task is scheduled asynchronously and
		// isDeletionInProgress true is returned.
		HashMap returnMap = new HashMap();
		DataObject associatedTemplateDO;
    	DataObject associatedGroupDO;
    	DataObject associatedConfigDO;
    	DataObject associatedConfigInTrashDO;
    	boolean isDeletionInProgress=true;
    	boolean isMsp = CustomerInfoUtil.getInstance().isMSP(); 
    	try {
    		// Task info and properties are built first but used only when removal is scheduled. A
    		// null customer id is stored as -1.
    		HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "RemoveAllTasks");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties taskProps = new Properties();
            taskProps.put("swPackageId", swPackageId);
            
            if(customerID == null){
                customerID   = -1L;
            }
            
            taskProps.put("customerID", customerID);
            
            taskProps.put("dcUser", dcUser);
            
            // When isMSP() is true, the template lookup and the three later lookups use false.
            // Otherwise they use true.
            if(isMsp){
            	associatedTemplateDO   = handler.isConfigUserTemplateDefinedDO(swPackageId, false); //non specific customer
            }
            else {
            	associatedTemplateDO   = handler.isConfigUserTemplateDefinedDO(swPackageId, true);
            }
            
        	HashMap templateMap= PackageUtil.getAssociatedTemplateIds(associatedTemplateDO, false, dcUser);
        	List<Long> templateList=(List<Long>)templateMap.get("templateIds");
        	
        	if(!templateList.isEmpty()){
        		boolean isOtherUserValidationDone=false;
        		// isOtherUserValidation defaults to false when the map or the key is missing. A
        		// present value must be a non-null Boolean.
        		if(isOtherUserValidation!=null && isOtherUserValidation.containsKey("isOtherUserValidation")){
        			isOtherUserValidationDone =(Boolean)isOtherUserValidation.get("isOtherUserValidation");
        		}
        		templateMap.put("isOtherUserValidation", isOtherUserValidationDone);
        		Map templateDeletionMap = configUtil.checkForTemplateDeletion(templateMap, dcUser);
        	    // canDelete is unboxed, so a missing key throws and ends as the BAD_REQUEST
        	    // exception.
        	    boolean canDelete=(boolean) templateDeletionMap.get("canDelete");
        	    if(!canDelete)
        	    {
        	        returnMap.put("isOtherUserTemplates", true);
        	        return returnMap;
        	    }
        	}
        
        	
            if(isMsp){
            	associatedGroupDO      = new SWPublishPkgHandler().isPackagePublished(swPackageId, false); //non specific customer view
    	    	associatedConfigDO     = handler.isConfigDefinedDO(swPackageId, false);		
    	    	associatedConfigInTrashDO   = handler.isHasTrashedConfigDO(swPackageId, false);
            }
            else {
            	associatedGroupDO      = new SWPublishPkgHandler().isPackagePublished(swPackageId, true);
    	    	associatedConfigDO     = handler.isConfigDefinedDO(swPackageId, true);		
    	    	associatedConfigInTrashDO   = handler.isHasTrashedConfigDO(swPackageId, true);
            }
	    	if(associatedGroupDO.isEmpty() && associatedTemplateDO.isEmpty() && associatedConfigDO.isEmpty() && associatedConfigInTrashDO.isEmpty()){	    	
	    		isDeletionInProgress = false;
	    		returnMap.put("isDeletionInProgress", isDeletionInProgress);
	    		returnMap.put("message", I18N.getMsg("dc.sd.sw.package.not.associated.any.task"));
	    	}
	    	else {
	    		// The task class is named as a string, so renaming SWRemoveAllTasksUtil needs this
	    		// string changed too.
	    		ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.swpackage.task.SWRemoveAllTasksUtil", taskInfoMap, taskProps);
	    		returnMap.put("isDeletionInProgress", isDeletionInProgress);
	    	}
    	}catch (Exception ex) {
    		 returnMap.put("status", -1);
    		swDeployLogger.log(Level.SEVERE,"Exception while deleting associated tasks",ex);
    		throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
    	}
				
		return returnMap;
	}
    
	public HashMap getAllTasksDeletionStatus(long swPackageId) throws DCAPIException {
		HashMap returnMap = new HashMap();
		try {
			// Copies PackageUtil.getDeletionStatus into a new map. Any failure becomes
			// SW_INTERNAL_ERROR.
			returnMap.putAll(PackageUtil.getDeletionStatus(swPackageId));
		} catch (Exception ex) {
			swDeployLogger.log(Level.WARNING,"Exception while getting all tasks deletion status :",ex);
			throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		return returnMap;
	}
	
	/**
	 * Resets the stored FILE_SIZE to 0 for an existing package. It then adds up the sizes of
	 * uploaded installers and of pre/post install and uninstall config files, and asks the storage
	 * API whether that much space is free for SWDeploy. Example: installers of 10 and 20 bytes
	 * plus a 5-byte pre-install file give 35. The reset happens before the try, so it stays even
	 * when sizing fails.
	 */
	public boolean checkStorageAvailable(Map packageMap,Long packageID) throws DataAccessException, DCAPIException{
		if(packageID != null){
			 FileAccess.modifyDbUpdate("SWPackage","FILE_SIZE","PACKAGE_ID",packageID,0l);
		}
		Long totalPackageSize = 0l;
		try{
			 ArrayList installersList = (ArrayList) packageMap.get("uploadedFile"); 
			 // A DCAPIException thrown in this inner block is caught by the outer catch. So every
			 // failure reaches callers as BAD_REQUEST with "Failed to create the SD package".
			 try{
			 swDeployLogger.log(Level.INFO,"calculating the storage for SD Packages");
			 if(installersList != null && !installersList.isEmpty())
				{
					for (int i = 0; i < installersList.size(); i++) {
						HashMap fileObj = (HashMap) installersList.get(i);
						// String.valueOf on a missing fileID gives "null", and Long.valueOf then
						// throws. So every installer entry needs a fileID.
						Long fileid=Long.valueOf(String.valueOf(fileObj.get("fileID")));
						if(fileid != null){
	        				String filePath = FileAccess.getFilePath(fileid);
	        				// Files whose path lookup is null or empty add nothing to the total.
	        				if(filePath != null && !filePath.isEmpty()){
	        					totalPackageSize += ApiFactoryProvider.getFileAccessAPI().getFileSize(filePath);
	        				}
						}
					}
				}
				else
				{
					swDeployLogger.log(Level.SEVERE,"files are empty in SD package in Package");
				}	
			 }
			 catch(Exception e){
					swDeployLogger.log(Level.SEVERE,"Exception in SD Storage calculation", e );
					throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Failed to calculate the SD package");
					
				}
			 // Each of the four config lists is optional. A null or empty list adds nothing.
			 ArrayList preInstallList = (ArrayList) packageMap.get("preInstallConfigs");
			 ArrayList postInstallList = (ArrayList) packageMap.get("postInstallConfigs");
			 ArrayList preUnInstallList = (ArrayList) packageMap.get("preUninstallConfigs");
			 ArrayList postUnInstallList =(ArrayList) packageMap.get("postUninstallConfigs");
			 
			 if(preInstallList != null && !preInstallList.isEmpty()){
				 totalPackageSize += prepostConfigFileSize(preInstallList);
			 }
			 if(postInstallList != null && !postInstallList.isEmpty()){
				 totalPackageSize += prepostConfigFileSize(postInstallList);
				}
			 if(preUnInstallList != null && !preUnInstallList.isEmpty()){
				 totalPackageSize += prepostConfigFileSize(preUnInstallList);
			 }
			 if(postUnInstallList != null && !postUnInstallList.isEmpty()){
					 totalPackageSize += prepostConfigFileSize(postUnInstallList);
					}
			// The total is written back into the caller's map before the space check.
			packageMap.put("totalSize", totalPackageSize);
		return ApiFactoryProvider.getStorageAPI().isSpaceAvailable(totalPackageSize,"SWDeploy");
		}catch(Exception e){
			swDeployLogger.log(Level.SEVERE,"Exception in SD Storage calculation", e );
			
			throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Failed to create the SD package");
		}
		}
		
	 /**
	  * Walks each config's details and adds up file sizes by fileID. A NullPointerException
	  * anywhere in the walk is logged and the sum so far is returned. Any other exception becomes
	  * INTERNAL_SERVER_ERROR.
	  */
	 public Long prepostConfigFileSize(ArrayList prepostInstallList) throws DCAPIException{
		 Long totalSize = 0l;
		 try{
		 		if(prepostInstallList != null){
					for(int i = 0; i < prepostInstallList.size(); i++){
						LinkedHashMap configs = (LinkedHashMap)prepostInstallList.get(i);
						ArrayList details=(ArrayList) configs.get("details");
						// A config with no details list is skipped.
						if(details == null){
							continue;
						}
						for(int j = 0; j < details.size(); j++){
							LinkedHashMap configDetails = (LinkedHashMap) details.get(j);
							ArrayList configFiles = null;
							// Each detail uses only the first key present, in this order:
							// dependencyFiles, filesToCopy, registryFiles, iconFile. A detail with
							// none of them is skipped.
							if(configDetails.containsKey("dependencyFiles")){
								configFiles = (ArrayList) configDetails.get("dependencyFiles");
							}
			    			else if(configDetails.containsKey("filesToCopy")){
			    				configFiles =(ArrayList) configDetails.get("filesToCopy");
			    			}
							else if(configDetails.containsKey("registryFiles")){
			    				configFiles =(ArrayList) configDetails.get("registryFiles");
							}
			    			else if(configDetails.containsKey("iconFile")){
			    				// iconFile is a single map with one fileID, and it is sized
			    				// directly. The continue skips the list loop below.
			    				LinkedHashMap iconfile = (LinkedHashMap) configDetails.get("iconFile");
			    				Long fileID=Long.valueOf(String.valueOf(iconfile.get("fileID")));
			    				if(fileID != null){
			        				String filePath = FileAccess.getFilePath(fileID);
			        				if(filePath != null && !filePath.isEmpty()){
			        					totalSize += ApiFactoryProvider.getFileAccessAPI().getFileSize(filePath);
			        				}
									continue;
			    				}
								continue;
			    				}
							if(configFiles == null){
								continue;
							}
							for(int k = 0; k < configFiles.size(); k++){
								LinkedHashMap dependencyfiledetails = (LinkedHashMap) configFiles.get(k);
								// Each file entry must carry fileID, under the same "null" parse
								// rule as installers. Entries whose path is null or empty add
								// nothing.
								Long fileID=Long.valueOf(String.valueOf(dependencyfiledetails.get("fileID")));
								if(fileID != null){
	        				      String filePath = FileAccess.getFilePath(fileID);
	        				      if(filePath != null && !filePath.isEmpty()){
	        					totalSize += ApiFactoryProvider.getFileAccessAPI().getFileSize(filePath);
	        					
								}
	        				}
						}
					}
				}
					
		 		}
		 }catch(NullPointerException e){
			 	swDeployLogger.log(Level.SEVERE,"The file not found in the package that deployed", e );
		      
		 }
		 catch(Exception e){
					swDeployLogger.log(Level.SEVERE,"Exception in SD Storage calculation in calculating filesize", e );
				throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Failed to create the SD package");
					
				}
				return totalSize;
			}

	
	/**
	 * Returns null for an empty map. Install ids are checked with action type 1 and uninstall ids
	 * with action type 3. PackageUtil fills result, and every requested id it left out is added as
	 * false. Example: install ids [5, 6] where only 5 is filled gives {5: its value, 6: false}.
	 * Both lists must be present, because size() is called on each.
	 */
	public Hashtable validate(Map packageIds){
			if(packageIds.isEmpty()){
				return null;
			}
			Hashtable result = new Hashtable();
			List installPackages = (ArrayList)packageIds.get("installPackageIDs");
			List uninstallPackages = (ArrayList)packageIds.get("uninstallPackageIDs");
			if (installPackages.size()!=0){
				int actionType = 1;
				PackageUtil.updateValidPackages(result,installPackages,actionType);
				for(Object packageID:installPackages){
					// Ids are parsed to Long for the lookup and the put. Reassigning the loop
					// variable changes only the local copy, not the list.
					packageID = Long.parseLong(packageID.toString());
					if (!result.containsKey(packageID)){
						result.put(packageID, false);
					}
				}
			}
			if (uninstallPackages.size() != 0){
				int actionType = 3;
				PackageUtil.updateValidPackages(result,uninstallPackages,actionType);
				for(Object packageID:uninstallPackages){
					// An id already set by the install pass is not reset to false here.
					packageID = Long.parseLong(packageID.toString());
					if (!result.containsKey(packageID)){
						result.put(packageID, false);
					}
				}
				
			}
			
			return result;
			
		}

	
	public HashMap getPackageIds() throws DCAPIException {
	    HashMap returnMap = new HashMap();
	    try {
			// The list is returned under packageIdList. Any failure becomes SW_INTERNAL_ERROR.
			List packageIdList = PackageUtil.getPackageIdsList();
	        returnMap.put("packageIdList", packageIdList);
		} catch (Exception ex) {
			swDeployLogger.log(Level.WARNING,"Exception while getting the package ids for migration :",ex);
			throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
	    return returnMap;
	}

}
