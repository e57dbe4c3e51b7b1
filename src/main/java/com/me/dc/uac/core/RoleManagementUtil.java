/*
 * Builds the role-selection data for user management: it finds which role modules the current
 * license allows, shapes them into per-product groups with per-role selection flags, and expands a
 * chosen role set with the roles it depends on. getLicenseModules queries UMModule joined through
 * DCUserModuleExtn to DCUserModule, applying license, MDM edition and RAP add-on filters.
 * constructRoleDetailsMap matches module names against the values of a TreeMap, and the map from
 * getLicenseModules holds untrimmed module names as values, and delegates each product group to
 * constructModulesMap. The only shared state is the static logger.
 */
package com.me.dc.uac.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.softwaredeployment.api.v1.util.PackageUtil;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleManagementUtil {
	/**
	 * Errors in every method are logged here instead of thrown, except the DCAPIException raised
	 * by handleDependencyRoleNames.
	 */
	private static Logger logger = Logger.getLogger("UserManagementLogger");

	/**
	 * Returns a map sorted by module name with spaces removed, each mapped to the stored name; any
	 * exception yields an empty TreeMap.
	 */
	public TreeMap getLicenseModules() {
		try {
			TreeMap tmLicModules = new TreeMap();

			String productType = LicenseProvider.getInstance().getProductType();
			// Stays null for other product types, so no license-type filter applies; each later
			// filter becomes the criteria when it is still null and is ANDed on otherwise.
			Criteria cri = (Criteria) null;
			if (productType.equalsIgnoreCase("Standard")) {
				cri = new Criteria(Column.getColumn("UMModule", "LICENSE_TYPE"), "S", 12);
			} else if (productType
					.equalsIgnoreCase("TOOLSADDON")) {
				cri = new Criteria(Column.getColumn("UMModule", "LICENSE_TYPE"), "T", 12);
			}
			SelectQuery sq = new SelectQueryImpl(new Table("UMModule"));
			sq.addSelectColumn(new Column(null, "*"));
			
	        // Rows reach DCUserModule only through DCUserModuleExtn, so modules without an
	        // extension row add no DCUserModule rows.
	        Join join = new Join("UMModule", "DCUserModuleExtn", new String[] {"DC_MODULE_ID"},new String[]{"MODULE_ID"},Join.LEFT_JOIN);
	        sq.addJoin(join);
	        
	        join = new Join("DCUserModuleExtn", "DCUserModule", new String[] {"MODULE_ID"}, new String[] { "MODULE_ID" },Join.INNER_JOIN);
	        
	        sq.addJoin(join);
			
			if (LicenseProvider.getInstance().getMDMLicenseAPI() != null) {
				String mdmEdition = LicenseProvider.getInstance().getMDMLicenseAPI().getMDMLiceseEditionType();
				// A null edition throws inside the try, so the method then returns an empty map.
				if (mdmEdition.equals("Standard")) {
					// The outer negate drops rows whose license type is not S and whose module
					// name matches MDM or ModernMgmt under comparator 10.
					Criteria mdmEditionCrti = new Criteria(Column.getColumn("UMModule", "LICENSE_TYPE"), 
							"S", QueryConstants.EQUAL,false).negate().and
							(new Criteria(Column.getColumn("DCUserModule", "MODULE_NAME"), 
									"MDM", 10, false).
									or(new Criteria(Column.getColumn("DCUserModule", "MODULE_NAME"), 
											"ModernMgmt", 10, false))).negate();
					if(cri == null) {
						cri = mdmEditionCrti;
					} else {
						cri = cri.and(mdmEditionCrti);
					}
				}
			}
			//Removing Tools and RDS module related roles if RAP Addon is enabled.
			if(CustomerInfoUtil.isRAPAddonEnabled()) {
				// With the RAP add-on on, the Tools and RDS modules are removed from the result
				// and so get no role group.
				String[] excludeModules = new String[] {"Tools", "RDS"};		
				Criteria toolsExcludeCriteria = new Criteria(Column.getColumn("DCUserModule", "MODULE_NAME"), excludeModules, QueryConstants.NOT_IN);
				if(cri == null) {
					cri = toolsExcludeCriteria;
				} else {
					cri = cri.and(toolsExcludeCriteria);
				}
				
			}
			// Null criteria here means every joined row is read.
			sq.setCriteria(cri);
			DataObject dataObj = SyMUtil.getPersistence().get(sq);
			if (dataObj != null) {
				Iterator ite = dataObj.getRows("DCUserModule");
				while (ite.hasNext()) {
					Row r = (Row) ite.next();
					String name = (String) r.get("MODULE_NAME");
					// For example "Patch Mgmt" becomes key "PatchMgmt"; names that collapse to the
					// same key keep only the last row read.
					String trimmedName = name.replace(" ", "").trim();
					tmLicModules.put(trimmedName, name);
				}
			}

			return tmLicModules;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getLicenseModules", e);
		}
		return new TreeMap();
	}

	/**
	 * Adds one entry to roleDetailsMap per product group that has at least one licensed module;
	 * only the first list in roleNames is read, as the roles already held.
	 */
	public void constructRoleDetailsMap(TreeMap tmModules,
			Map<String, Object> roleDetailsMap, List... roleNames) {
		boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
		CustomerInfoUtil.isSAS();
		boolean isOSDProduct = CustomerInfoUtil.isOSDProduct();
		try {
			// OSD products skip the desktop and MDM groups entirely.
			if(!isOSDProduct){
				constructModulesMap(tmModules, roleDetailsMap,
						"desktopCentral",
						RoleManagementConstants.dcModulesDetailsMap, roleNames);
				constructModulesMap(tmModules, roleDetailsMap,
						"mdm",
						RoleManagementConstants.mdmModulesDetailsMap, roleNames);
			}

			if (DMModuleHandler.isOSDEnabled()) {
				constructModulesMap(tmModules, roleDetailsMap,
						"osd",
						RoleManagementConstants.osdModulesDetailsMap, roleNames);
			}

			constructModulesMap(tmModules, roleDetailsMap,
					"browserSecurity",
					RoleManagementConstants.browserSecurityModulesDetailsMap,
					roleNames);
			// For BitLocker license
			if (!isMsp) {
				constructModulesMap(tmModules, roleDetailsMap,
						"SecurityAddOn",
						RoleManagementConstants.securityAddonModulesDetailsMap,
						roleNames);
			} else if (isMsp) {
				Map<String, Object> bitlockerAddonModulesDetailsMap = new LinkedHashMap<String, Object>();
				bitlockerAddonModulesDetailsMap.put("BitLocker Mgmt",
						"dc.common.BitLocker.Allfeatures");
				bitlockerAddonModulesDetailsMap.put("BitLocker Mgmt Recovery Key",
						"dc.common.Bitlocker.RecoveryKey");
				constructModulesMap(tmModules, roleDetailsMap,
						"SecurityAddOn",
						bitlockerAddonModulesDetailsMap, roleNames);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,
					"Exception in constructRoleDetailsMap", e);
		}
	}

	/**
	 * Walks modulesMap keys in order and keeps those present as values in tmModules. For each one
	 * it stores a translated displayName, the raw name as value, an entry per role keyed by its
	 * index in the module's role list, and "-1" marking that no role is selected. Example: roles
	 * [A, B, C] with stored roles [B] give {0:false, 1:true, 2:false, "-1":false}. A module
	 * missing from modulesRoleDetailsMap throws on the loop, is logged, and drops the whole
	 * product group.
	 */
	private void constructModulesMap(TreeMap tmModules,
			Map<String, Object> roleDetailsMap, String productName,
			Map<String, Object> modulesMap, List... roleNamesFromDB) {
		try {
			Map<Object, Object> moduleDetailTempMap;
			String moduleName;
			List<Map> modulesList = new ArrayList();
			List<String> dbRoleNameList = null;

			if (roleNamesFromDB != null && roleNamesFromDB.length > 0) {
				dbRoleNameList = (List<String>) roleNamesFromDB[0];
			}

			boolean isNoRolesSelected = true;
			for (String key : modulesMap.keySet()) {
				moduleName = key;
				if (tmModules.containsValue(moduleName)
						) {
					moduleDetailTempMap = new LinkedHashMap<Object, Object>();
					moduleDetailTempMap.put("displayName",
							I18N.getMsg(String.valueOf(modulesMap.get(moduleName))));
					moduleDetailTempMap.put("value",
							moduleName);
					List<String> roleNames = (List) RoleManagementConstants.modulesRoleDetailsMap
							.get(moduleName);
					for (String roleName : roleNames) {
						// A null or empty stored list marks every role false and "-1" true.
						if (dbRoleNameList != null && !dbRoleNameList.isEmpty()) {
							if (dbRoleNameList
									.contains(roleName)) {
								moduleDetailTempMap.put(
										roleNames.indexOf(roleName), true);
								isNoRolesSelected = false;
							} else {
								if (roleName != null) {
									moduleDetailTempMap.put(
											roleNames.indexOf(roleName), false);
								}
							}
						} else {
							if (roleName != null) {
								moduleDetailTempMap.put(
										roleNames.indexOf(roleName), false);
							}
						}
					}
					if (dbRoleNameList != null && !dbRoleNameList.isEmpty()) {
						if (isNoRolesSelected) {
							moduleDetailTempMap.put("-1",
									true);
						} else {
							moduleDetailTempMap.put("-1",
									false);
						}
						// The flag is declared outside the module loop, so it is reset here to
						// start the next module with no role selected.
						isNoRolesSelected = true;
					}else{
						moduleDetailTempMap.put("-1",
								true);
					}
					modulesList.add(moduleDetailTempMap);
				}
			}
			// Without a matching module the product gets no entry at all, not an empty group.
			if (!modulesList.isEmpty()) {
				Map<String, Object> finalModulesMap = new LinkedHashMap<String, Object>();
				finalModulesMap.put("displayName", I18N.getMsg(String
						.valueOf(RoleManagementConstants.productI18NkeyMap
								.get(productName))));
				finalModulesMap.put("modules",modulesList);
				roleDetailsMap.put(productName, finalModulesMap);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in constructModulesMap ", e);
		}
	}
	
	/**
	 * Handles the dependency role names: adds the roles that the selected
	 * roles depend on to the given set.
	 * 
	 * @param roleNameSet
	 */
	public void handleDependencyRoleNames(Set<String> roleNameSet) throws DCAPIException{
		try {
			// Dependencies are gathered apart and merged after the loop, since adding to
			// roleNameSet while iterating it would throw; added roles are not expanded again.
			Set<String> dependencyRoles = new HashSet<String>();
			
			// A set holding only the deprovision read role is rejected as an API error rather than
			// expanded.
			if(roleNameSet.size() == 1 && roleNameSet.contains("MDM_Deprovision_Read")){
				logger.log(Level.SEVERE, "Only Deprovision Read Role Exists, no such configuration possible");
				throw new DCAPIException(DCAPIErrorCodes.INVALID_ENTITY, "mdm.api.error.invalid_role_selection");
			}
			boolean isBSPRoleExist = false;
			if(roleNameSet.contains("BSPCompliance_Read") || roleNameSet.contains("BSPInventory_Read") || roleNameSet.contains("BSPConfigurations_Read") || roleNameSet.contains("BSPAddOnMgmt_Read")){
				isBSPRoleExist = true;
				dependencyRoles.add("BSPSettings_Read");
			}
			for (String roleName : roleNameSet) {
				// This branch is tried first, so a role in the BSP dependency map never reaches
				// the branches below while any BSP read role is present.
				if(isBSPRoleExist && RoleManagementConstants.bspDependentRolesMap.containsKey(roleName)){
					dependencyRoles.add(RoleManagementConstants.bspDependentRolesMap.get(roleName));
				} else if (roleName.equals("PatchMgmt_Admin")) {
					dependencyRoles.add("Tools_PM_Admin");
				} else if (roleName.equals("PatchMgmt_Write")) {
					dependencyRoles.add("Tools_PM_Write");
				} else if (roleName.equals("PatchMgmt_Read")) {
					dependencyRoles.add("Tools_PM_Read");
				} else if(roleName.equals("SWDeploy_Admin")) {
					dependencyRoles.add("SW_PackageCreate");
				} else if(roleName.equals("SWDeploy_Write")) {
					// Package creation is added for write access only when
					// PackageUtil.getRestriction returns true.
					boolean isFlagEnabled = PackageUtil.getRestriction();
					if(isFlagEnabled)
					{
					dependencyRoles.add("SW_PackageCreate");
					}
				} else if(roleName.equals("MDM_Deprovision_Write") || roleName.equals("MDM_Deprovision_Admin")){
					dependencyRoles.add("MDM_Enrollment_Read");
					dependencyRoles.add("ModernMgmt_Enrollment_Read");
					dependencyRoles.add("MDM_Deprovision_Read");
					dependencyRoles.add("ModernMgmt_Deprovision_Read");
					// Admin pulls in both write roles too, e.g. MDM_Deprovision_Admin yields seven
					// extra roles against six for Write.
					if(roleName.equals("MDM_Deprovision_Admin")){
						dependencyRoles.add("ModernMgmt_Deprovision_Admin");
						dependencyRoles.add("MDM_Deprovision_Write");
						dependencyRoles.add("ModernMgmt_Deprovision_Write");
					}
					else{
					dependencyRoles.add("ModernMgmt_Deprovision_Write");
					}
				}
				
			}
			// Reached only when no exception occurred; any other failure is logged at INFO and
			// leaves the set unchanged.
			roleNameSet.addAll(dependencyRoles);
		} catch(DCAPIException e){
			// Rethrown so the invalid-selection error reaches the API caller instead of being
			// swallowed by the catch below.
			throw e;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception in handleDependencyRoleNames ", e);
		}
	}
}
