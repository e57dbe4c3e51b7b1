/*
 * Turns an announcement target, given as a type such as User, Computer, Domain, Branch or
 * CustomGroup plus a delimited value string, into a list of filter DataObjects. addTargetData
 * parses the value into one map per domain, branch or group through putValueInNewForm, which also
 * records the technician's mapped custom group names. getTargetDOfromList then walks that list,
 * and createTargetDO builds each filter from a vector of FilterComponents: getValLogicType adds
 * include criteria, then negated exclude criteria through addExcludeFilter. Role flags from
 * setRBCASettingsForTechnician decide whether scope filters for the technician's custom groups are
 * appended. Each returned entry is a two-element array holding a DataObject and its index.
 */
package com.me.dc.tools.announcement.api.v1.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.SoMCoreHandler;
import com.adventnet.sym.server.admin.SoMWANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiHashMap;

/**
 * Keeps no per-call state in fields; the instance methods build per-target maps and the static
 * methods turn an already prepared list into filter DataObjects, so the static path can also be
 * called directly.
 */
public class AnnouncementTargetHandler {

	/**
	 * Lazily created single instance handed out by getInstance.
	 */
	private static AnnouncementTargetHandler ancTargethandler = null;
	private static Logger logger = Logger.getLogger("AnnouncementTargetHandler");
	private static String sourceClass = ConfigCollectionUtil.class.getName();

	private AnnouncementTargetHandler() {
	}

	public static AnnouncementTargetHandler getInstance() {
		// The first call creates the instance; every later call returns that same object.
		ancTargethandler = ancTargethandler == null ? new AnnouncementTargetHandler() : ancTargethandler;
		return ancTargethandler;
	}

	/**
	 * Generate branch map
	 */
	public Map<String, Properties> generateBranchMap() {
		// Each list element is a Properties object for one branch-to-domain relation, carrying at
		// least BRANCH_LABEL and, for the Branch target path, IS_AD_DOMAIN.
		final List branchList = SoMWANUtil.getInstance().getBranchToDomainRelList();
		Properties branchDetails;
		String tempBranch;
		// Case-insensitive ordering lets addTargetData find "hq" when the stored label is "HQ";
		// two labels that differ only in case share one key, and the later entry wins.
		final Map<String, Properties> branchMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (int j = 0; j < branchList.size(); j++) {
			branchDetails = (Properties) branchList.get(j);
			tempBranch = (String) branchDetails.get("BRANCH_LABEL");
			// Keys are trimmed so they match the trimmed labels that addTargetData looks up.
			branchMap.put(tempBranch.trim(), branchDetails);
		}

		return branchMap;
	}

	/**
	 * This method prepares filter DataObject for the provided criteria
	 */
	public List addTargetData(Map targetDetails, Long loginID, String userName) throws SyMException, Exception {

		// Passed to getTargetDOList as the number of filters to build; zero there means a single
		// filter is built from the first list entry.
		int targetLength = 0;
		int envType;
		String targetValue;
		String[] targetArray;
		String[] splits;
		String serverEnv = null;
		Map extraTargetDetails = new HashMap();

		String targetType = (String) targetDetails.get("targetType");
		targetValue = (String) targetDetails.get("targetValue");
		// envType arrives as a string; a non-numeric value makes Integer.valueOf throw before any
		// target is parsed.
		envType = Integer.valueOf((String) targetDetails.get("envType"));
		// The comma split feeds the Domain and Branch loops directly; for User and Computer it
		// only sets how many times the domain is repeated in includeValueDN.
		targetArray = targetValue.split(",");
		List resTargetlist = new ArrayList();
		Map resTargetMap = new HashMap();
		// userName and loginID travel in this map to setRBCASettingsForTechnician when each filter
		// is built.
		extraTargetDetails.put("userName", userName);
		extraTargetDetails.put("loginID", loginID);

		if (targetType.equalsIgnoreCase("User")) {
			// Expected form is "domain:users;domain:users;" with a trailing semicolon; the -1
			// limit keeps the trailing empty piece and the loop stops one short of it. Example:
			// "CORP:alice,bob;WG1:carol;" gives three pieces and two iterations, while
			// targetLength stays 3.
			splits = targetValue.split(";", -1);
			targetLength = splits.length;
			for (int i = 0; i < (targetLength - 1); i++) {
				final String domainVsUsers = splits[i];
				// Domain is the text before the first colon and users the text after it; a piece
				// with no colon makes indexOf return -1 and substring throw.
				final String domain = domainVsUsers.substring(0, domainVsUsers.indexOf(":"));
				final String users = domainVsUsers.substring(domainVsUsers.indexOf(":") + 1, domainVsUsers.length());
				final boolean adDomain = SoMCoreHandler.getInstance().isADDomain(domain, CustomerInfoUtil.getInstance().getCustomerId());
				// Non-AD domains become workgroup targets with environment type 2. includeValueDN
				// repeats the domain once per comma-separated piece of the whole target value, so
				// "WG1:carol,dave;" yields "WG1;WG1" and getValLogicType can pair each user with a
				// DN entry.
				if (!adDomain) {
					String includeValueDN = domain;
					for (int j = 1; j < targetArray.length; j++) {
						includeValueDN += (";" + domain);
					}
					resTargetMap = putValueInNewForm("wgUser", users, 2, domain, includeValueDN, loginID);
				} else {
					// AD users get an empty DN, so getValLogicType later derives the DN from the
					// user list by turning commas into semicolons.
					resTargetMap = putValueInNewForm("user", users, 1, domain, "", loginID);
				}

				// Replaces the techSelectedCG that putValueInNewForm stored for this domain with
				// names looked up using serverEnv, which is still null at this point.
				resTargetMap.put("techSelectedCG", getMappedUniqueCGNamesForDomain(loginID, serverEnv));
				// Branch label is set to empty for every non-Branch target so createTargetDO
				// always finds the key.
				resTargetMap.put("branchLabel", "");
				resTargetlist.add(resTargetMap);
			}
		} else if (targetType.equalsIgnoreCase("Computer")) {
			// Parsed exactly like the User case above, with "domain:computers;" pieces and the
			// same trailing-semicolon rule.
			splits = targetValue.split(";", -1);
			targetLength = splits.length;
			for (int i = 0; i < (targetLength - 1); i++) {
				final String domainVsComputers = splits[i];
				final String domain = domainVsComputers.substring(0, domainVsComputers.indexOf(":"));
				final String computers = domainVsComputers.substring(domainVsComputers.indexOf(":") + 1, domainVsComputers.length());
				final boolean adDomain = SoMCoreHandler.getInstance().isADDomain(domain, CustomerInfoUtil.getInstance().getCustomerId());
				if (!adDomain) {
					String includeValueDN = domain;
					for (int j = 1; j < targetArray.length; j++) {
						includeValueDN += (";" + domain);
					}
					// Workgroup computers use type wgComputer with environment type 2; AD
					// computers below use type Computer with environment type 1.
					resTargetMap = putValueInNewForm("wgComputer", computers, 2, domain, includeValueDN, loginID);
				} else {
					resTargetMap = putValueInNewForm("Computer", computers, 1, domain, "", loginID);
				}
				resTargetMap.put("techSelectedCG", getMappedUniqueCGNamesForDomain(loginID, serverEnv));
				resTargetMap.put("branchLabel", "");
				resTargetlist.add(resTargetMap);
			}
		} else if (targetType.equalsIgnoreCase("Domain")) {
			// Each comma-separated domain name becomes one target map.
			targetLength = targetArray.length;
			for (int i = 0; i < targetArray.length; i++) {

				String domainName = targetArray[i].trim();
				String fullyDomainName = targetArray[i].trim();
				boolean isADDomain = false;

				// With no stored domain info, the domain stays non-AD and its trimmed name is used
				// unchanged.
				final Properties domainInfo = DomainHandler.getInstance().getDomainInfo(domainName);
				if (domainInfo != null) {
					final Boolean isAD = (Boolean) domainInfo.get("IS_AD_DOMAIN");
					if (isAD != null) {
						isADDomain = isAD;
					}
					// For known domains, the AD_DOMAIN_NAME value replaces the short name as the
					// include value.
					fullyDomainName = (String) domainInfo.get("AD_DOMAIN_NAME");
				}
				String guid = "";
				if (isADDomain) {
					envType = 1;
					targetType = "Domain";
					// An AD domain needs its GUID as the DN; if the lookup throws, the domain is
					// handled as a workgroup instead of failing the whole request.
					try {
						guid = DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(domainName,
								CustomerInfoUtil.getInstance().getCustomerId());
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Cant reach domain controller for {0} domain.so deploy like workGroup",
								new Object[] { domainName });
						isADDomain = false;
					}
				}
				// Workgroup handling uses environment type 2, type WorkGroup, and the plain domain
				// name as include value, environment value and DN.
				if (!isADDomain) {
					envType = 2;
					targetType = "WorkGroup";
					fullyDomainName = domainName;
					guid = domainName;
				}
				// targetType and envType are reassigned on each iteration; the outer branch choice
				// was already made, so this only affects the map that is built.
				resTargetMap = putValueInNewForm(targetType, fullyDomainName, envType, domainName, guid, loginID);
				resTargetMap.put("branchLabel", "");
				resTargetlist.add(resTargetMap);
			}
		} else if (targetType.equalsIgnoreCase("Branch")) {
			targetLength = targetArray.length;
			boolean isADDomain;
			String domain = "";
			String branchLabel = "";
			String branchName = "";

			// Built once per call so every label in the request is resolved against the same
			// snapshot of branch relations.
			final Map<String, Properties> branchMap = generateBranchMap();
			Properties branchDetails;

			for (int i = 0; i < targetArray.length; i++) {
				branchLabel = targetArray[i].trim();
				// Lookup ignores case; labels with no entry, or with an empty entry, are skipped.
				// The list can then be shorter than targetLength, and getTargetDOList skips the
				// indexes past its size.
				branchDetails = branchMap.get(branchLabel);
				if ((branchDetails == null) || branchDetails.isEmpty()) {
					continue;
				}
				// Uses the stored label, with its stored case, to resolve the domain NetBIOS name
				// and the branch name.
				branchLabel = (String) branchDetails.get("BRANCH_LABEL");
				domain = SoMWANUtil.getInstance().getDomainNBNameFromBranchLabel(branchLabel);
				branchName = SoMWANUtil.getInstance().getBranchNameFromBranchLabel(branchLabel);
				envType = 1;
				// IS_AD_DOMAIN must be present here, because unboxing a null value throws; AD
				// branches keep environment type 1 and the others get 4.
				isADDomain = (Boolean) branchDetails.get("IS_AD_DOMAIN");
				if (!isADDomain) {
					envType = 4;
				}
				// The five-argument overload sets includeValueDN to the domain name.
				resTargetMap = putValueInNewForm(targetType, branchName, envType, domain, loginID);
				// Stores the label as the caller typed it, trimmed, rather than the stored label
				// used above.
				resTargetMap.put("branchLabel", targetArray[i].trim());
				resTargetlist.add(resTargetMap);
			}
		} else if (targetType.equalsIgnoreCase("CustomGroup")) {
			String domain = "";
			// For custom groups the value is a semicolon-separated list of numeric group ids; any
			// non-numeric piece makes Long.valueOf throw.
			targetArray = targetValue.split(";");
			int i = 0;
			final ArrayList targets = new ArrayList();
			for (final String targetArray1 : targetArray) {
				targets.add(Long.valueOf(targetArray1.trim()));
			}
			logger.log(Level.FINE, "Target CustomGroup..cgids->{0} ", new Object[] { targets });
			// The mapping holds two MultiHashMaps: under "key" each domain maps to its group ids,
			// and under "value" to the group names.
			final HashMap domainNameMapping = AnnouncementUtil.getInstance().getDomainNameMapping(targets);
			final MultiHashMap domainVsResourceId = (MultiHashMap) domainNameMapping.get("key");
			final MultiHashMap domainVsResourceName = (MultiHashMap) domainNameMapping.get("value");
			logger.log(Level.FINE, "domain vs cgID..-> {0}", new Object[] { domainNameMapping });
			// Keeps the caller's environment type so a non-AD domain reset to 2 does not carry
			// over to the next domain.
			final int requestedEnvType = envType;
			final Iterator domainNames = domainVsResourceId.keySet().iterator();
			while (domainNames.hasNext()) {
				// targetLength counts domains, so one filter is built per domain, not per group.
				targetLength++;
				domain = (String) domainNames.next();
				final List idList = (List) domainVsResourceId.getCollection(domain);
				final List nameList = (List) domainVsResourceName.getCollection(domain);
				// List text such as "[101, 102]" becomes "101;102" for the DN field, and "[Sales,
				// HR]" becomes "Sales,HR" for the include value, keeping ids and names in the same
				// order.
				final String ids = Arrays.toString(idList.toArray()).replaceAll("\\[|\\]", "").replaceAll(", ", ";");
				final String names = Arrays.toString(nameList.toArray()).replaceAll("\\[|\\]", "").replaceAll(", ", ",");
				final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				final boolean isADDomain = SoMCoreHandler.getInstance().isADDomain(domain, customerId);
				envType = requestedEnvType;
				if (!isADDomain) {
					envType = 2;
				}
				// Group ids travel as includeValueDN, and the non-AD decision only changes the
				// environment type.
				resTargetMap = putValueInNewForm(targetType, names, envType, domain, ids, loginID);
				resTargetMap.put("branchLabel", "");
				resTargetlist.add(resTargetMap);
				i++;
			}
		}

		// targetLength, not the list size, decides how many filters are built downstream.
		return getTargetDOfromList(resTargetlist, targetLength, extraTargetDetails);
	}

	/**
	 * put the values into filter Object.
	 */
	private Map putValueInNewForm(final String includeType, final String includeValue, final Integer environmentType, final String environmentValue, final Long loginID)
			throws Exception {
		// Without a separate DN, the environment value (the domain) doubles as includeValueDN.
		return putValueInNewForm(includeType, includeValue, environmentType, environmentValue, environmentValue, loginID);
	}

	private Map putValueInNewForm(String includeType, String includeValue, final Integer environmentType, final String environmentValue, String includeValueDN, Long loginID)
			throws Exception {
		// Builds one target map with the keys that getValLogicType and createTargetDO later read.
		final Map resTarget = new HashMap();
		try {
			// Every string argument is trimmed; a null argument throws inside the try and comes
			// back out wrapped in a new Exception after being logged.
			includeType = includeType.trim();
			includeValue = includeValue.trim();
			final String environmentValue1 = environmentValue.trim();
			includeValueDN = includeValueDN.trim();
			resTarget.put("includeType", includeType);
			resTarget.put("includeValue", includeValue);
			resTarget.put("environmentType", environmentType);
			resTarget.put("environmentValue", environmentValue1);
			resTarget.put("includeValueDN", includeValueDN);

			// Records the technician's custom group names for this target's domain; User and
			// Computer targets overwrite this value afterwards.
			final String cgName = getMappedUniqueCGNamesForDomain(loginID, environmentValue1);
			resTarget.put("techSelectedCG", cgName);
			return resTarget;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Exception while putValueInNewForm ...", e);
			throw new Exception(e);
		}
	}

	/**
	 * Returns the CUSTOM_GP_NAME values of the groups mapped to the login for the given domain,
	 * joined with commas in list order, for example "Sales,HR". It returns an empty string when
	 * the login has no group mapping or the lookup returns null.
	 */
	private String getMappedUniqueCGNamesForDomain(Long loginID, String domain) {
		String cgNames = "";
		final boolean isTechMappedWithCG = SoMUserHandler.isUserMappedWithCustomGroup(loginID);
		if (isTechMappedWithCG) {
			final ArrayList customGrpDomainList = (ArrayList) DCCoreUserHandler.getUserMappingCG(loginID, false, domain);
			if (customGrpDomainList != null) {
				final Iterator iterator = customGrpDomainList.iterator();
				while (iterator.hasNext()) {
					final Hashtable customGpHash = (Hashtable) iterator.next();
					cgNames = cgNames.isEmpty() ? (String) customGpHash.get("CUSTOM_GP_NAME") : cgNames + "," + (String) customGpHash.get("CUSTOM_GP_NAME");
				}
			}
		}
		return cgNames;
	}

	/**
	 * Construct List of filter data objects to be added.
	 *
	 */
	public static List getTargetDOfromList(final List resTargetlist, final int targetCount, final Map extraTargetDetails) throws SyMException, Exception {
		// Only delegates to getTargetDOList and then logs that the targets were added.
		final List filterDOList = getTargetDOList(resTargetlist, targetCount, extraTargetDetails);
		logger.log(Level.INFO, "Target Data Added...");
		return filterDOList;
	}

	private static List getTargetDOList(final List target, final int targetCount, final Map extraTargetDetails) throws SyMException, Exception {
		final List filterDOList = new ArrayList();
		// A non-zero count builds one filter per index below both the count and the list size.
		// Entries here are added even when createTargetDO returns null; only the zero-count path
		// drops a null.
		if (targetCount != 0) {
			for (int filterIndex = 0; filterIndex < targetCount; filterIndex++) {
				final Object[] filterObj = new Object[2];
				if (filterIndex < target.size()) {
					filterObj[0] = createTargetDO(target, filterIndex, extraTargetDetails);
					// The index records the filter's position in the target list alongside the
					// DataObject.
					filterObj[1] = filterIndex;
					filterDOList.add(filterObj);
				}
			}
		} else {
			// The zero-count path reads index 0, so it needs at least one entry in the list.
			final DataObject filterDO = createTargetDO(target, 0, extraTargetDetails);
			if (filterDO != null) {
				final Object[] filterObj = new Object[2];
				filterObj[0] = filterDO;
				filterObj[1] = 0;
				filterDOList.add(filterObj);
			}
		}
		logger.log(Level.FINEST, "Constructed Filter DO list.");
		return filterDOList;
	}

	private static DataObject createTargetDO(final List resTargetList, final int filterIndex, final Map extraTargetDetails) throws SyMException, Exception {
		// The map mixes string keys with the integer key 100, which holds the component vector,
		// and FilterHandler.constructFilterDO consumes them together.
		final Hashtable filters = new Hashtable();
		final String configType = (String) extraTargetDetails.get("configType");
		Boolean isTargetBasedConfig = false;

		Vector typeVec = getValLogicType(resTargetList, filterIndex);
		// These defaults are replaced just below by the flags computed for the technician.
		filters.put("isTechMappedwithCG", Boolean.FALSE);
		filters.put("isTechMappedwithRO", Boolean.FALSE);
		final Map resMap = setRBCASettingsForTechnician(extraTargetDetails);

		filters.put("isTechMappedwithCG", (Boolean) resMap.get("isTechMappedWithCG"));
		filters.put("isTechMappedwithRO", (Boolean) resMap.get("isTechMappedWithRO"));
		// Scope filters for the technician's own custom groups are appended only when the
		// technician is mapped to custom groups and configType in the extra details is "User".
		if (((Boolean) resMap.get("isTechMappedWithCG")) && ((configType != null) && configType.equalsIgnoreCase("User"))) {
			typeVec = addAddtionalComputerCGCriteria(resTargetList, filterIndex, typeVec);
		}
		filters.put(100, typeVec);
		filters.put("isTargetBasedConfig", isTargetBasedConfig);
		final Map validationLogic = (Map) resTargetList.get(filterIndex);
		if (isTargetBasedConfig) {
			final String includeValueDN = (String) validationLogic.get("includeValueDN");
			filters.put("Target_CustomGroup_Id", includeValueDN);
		}
		// environmentType must be present as an Integer in the target map, or unboxing fails.
		int env = (Integer) validationLogic.get("environmentType");
		filters.put("ENVIRONMENT_TYPE", env);
		final String envName = (String) validationLogic.get("environmentValue");
		filters.put("DOMAIN_NETBIOS_NAME", envName);
		final String branchLabel = (String) validationLogic.get("branchLabel");
		filters.put("BRANCH_LABEL", branchLabel);
		filters.put("TECH_SELECTED_CG", (String) validationLogic.get("techSelectedCG"));
		// An empty vector means the target had no include value or type, so no DataObject is built
		// and null is returned.
		if (typeVec.size() > 0) {
			final DataObject filterDO = FilterHandler.getInstance().constructFilterDO(filters);
			logger.log(Level.INFO, "Filter DO created...{0}", filterDO);
			return filterDO;
		}
		return null;
	}

	/**
	 * Set RBCA Settings For Technician
	 */
	public static Map setRBCASettingsForTechnician(final Map extraParams) {
		// Computes the flags isAdminUserOrTechAllMC, isTechMappedWithCG and isTechMappedWithRO for
		// the login passed in the extra details.
		final Map resMap = new HashMap();
		final String systemUser = (String) extraParams.get("userName");
		final long loginID = (Long) extraParams.get("loginID");
		try {
			boolean isAdminUserOrTechAllMC;
			boolean isTechMapWithCG;
			boolean isTechMapWithRO;
			// The user SDP-SYSTEM-USER skips the role lookups and is treated as covering all
			// managed computers, with no group or office mapping.
			if (!systemUser.equals("SDP-SYSTEM-USER")) {
				isAdminUserOrTechAllMC = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				isTechMapWithCG = SoMUserHandler.isUserMappedWithCustomGroup(loginID);
				isTechMapWithRO = SoMUserHandler.isUserMappedWithRO(loginID);
				// Both mapping flags start FALSE and are set to TRUE below only when the lookup
				// says so.
				resMap.put("isTechMappedWithCG", Boolean.FALSE);
				resMap.put("isTechMappedWithRO", Boolean.FALSE);
			} else {
				isAdminUserOrTechAllMC = true;
				isTechMapWithCG = false;
				isTechMapWithRO = false;
				resMap.put("isTechMappedWithCG", Boolean.FALSE);
				resMap.put("isTechMappedWithRO", Boolean.FALSE);
			}
			resMap.put("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
			if (isTechMapWithCG) {
				resMap.put("isTechMappedWithCG", Boolean.TRUE);
			}
			if (isTechMapWithRO) {
				resMap.put("isTechMappedWithRO", Boolean.TRUE);
			}
		} catch (final Exception e) {
			logger.log(Level.WARNING, "Caught exception in setRBCASettingsForTechnician().", e);
		}
		return resMap;
	}

	/**
	 * get ValLogicType
	 */
	public static Vector getValLogicType(final List vlArray, final int filterIndex) throws Exception {
		final String sourceMethod = "ConfigurationUtil::getValLogicType";
		Vector typeVec = new Vector();
		// Reads the target map at filterIndex; environmentValue doubles as the namespace for every
		// component built here.
		final Map validationLogic = (Map) vlArray.get(filterIndex);
		final String nameSpace = (String) validationLogic.get("environmentValue");
		logger.log(Level.INFO, "{0} --> environmentValue :{1}", new Object[] { sourceMethod, nameSpace });
		final int envType = (Integer) validationLogic.get("environmentType");
		logger.log(Level.INFO, "{0} --> environmentType :{1}", new Object[] { sourceMethod, envType });
		final String includeType = (String) validationLogic.get("includeType");
		logger.log(Level.INFO, "{0} --> includeType :{1}", new Object[] { sourceMethod, includeType });
		String includeValue = (String) validationLogic.get("includeValue");
		logger.log(Level.INFO, "{0} --> includeValue :{1}", new Object[] { sourceMethod, includeValue });
		String includeValueDN = (String) validationLogic.get("includeValueDN");
		logger.log(Level.INFO, "{0} --> includeValueDN :{1}", new Object[] { sourceMethod, includeValueDN });
		final String techSelectedCG = (String) validationLogic.get("techSelectedCG");
		logger.log(Level.INFO, "{0} --> techSelectedCG :{1}", new Object[] { sourceMethod, techSelectedCG });
		String nameDNMapping = "";
		// nameDNMapping is optional and, when present, drives the Organizational Unit path instead
		// of the value and DN lists.
		if (validationLogic.get("nameDNMapping") != null) {
			nameDNMapping = (String) validationLogic.get("nameDNMapping");
		}
		logger.log(Level.INFO, "{0} --> nameDNMapping :{1}", new Object[] { sourceMethod, nameDNMapping });
		// An empty include value or type returns an empty vector with no exclusions either.
		if (includeValue.equals("") || includeType.equals("")) {
			logger.log(Level.FINEST, "Target value is empty.");
			return typeVec;
		}
		// With no DN, each comma in the values becomes a semicolon, so "a,b" gives DN "a;b" and
		// position i of each list pairs up.
		if (includeValueDN.equals("")) {
			includeValueDN = includeValue.replaceAll(",", ";");
		}
		logger.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2}",
				new Object[] { includeType, includeValue, includeValueDN });

		// Values are split on commas and DNs on semicolons; element i of one list is matched with
		// element i of the other.
		String[] valueST = includeValue.split(",");
		final String[] dnValueST = includeValueDN.split(";");

		// A Branch target is kept as one value; the branch name moves into the DN and the include
		// value becomes the branch office id.
		if (includeType.equalsIgnoreCase("Branch")) {
			valueST = new String[1];
			valueST[0] = includeValue;
			final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			final Long branchID = BranchOfficeUtil.getBranchOfficeID(includeValue, customerId);
			includeValueDN = includeValue;
			includeValue = String.valueOf(branchID);
		}
		String includeValueNS = "VEMBU";
		if (includeType.equalsIgnoreCase("Organizational Unit")) {
			if (nameDNMapping.trim().equals("")) {
				for (int i = 0; i < valueST.length; i++) {
					// When there are fewer DN entries than values, the previous value and DN pair
					// is reused for this component.
					if ((dnValueST != null) && (dnValueST.length > i) && !includeType.equalsIgnoreCase("Branch")) {
						includeValue = valueST[i].trim();
						includeValueDN = dnValueST[i];
					}
					includeValueNS = nameSpace;
					logger.log(Level.FINEST,
							"Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ",
							new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
					final FilterComponent fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
					// Each component's filter index is its position in the vector at the moment it
					// is added.
					fct.setFilterIndex(typeVec.size());
					typeVec.add(fct);
				}
			} else {
				// Entries are separated by ':' and each has the form "name;guid" with an optional
				// third field. For example, "Sales;g1;1:HR;g2;0" gives two components, Sales
				// including sub-OUs and HR excluding them. Blank entries are skipped, and an entry
				// without a second field makes the array index fail.
				final String[] ouValueList = nameDNMapping.split(":");
				for (int i = 0; i < ouValueList.length; i++) {
					if (ouValueList[i].trim().equals("")) {
						continue;
					}
					final String[] ouGuidMap = ouValueList[i].split(";");
					includeValue = ouGuidMap[0].trim();
					includeValueDN = ouGuidMap[1].trim();
					includeValueNS = nameSpace;
					logger.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ",
							new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
					final FilterComponent fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
					// A third field of "1" sets EXCLUDE_SUB_OU to false, any other third field
					// sets it to true, and with no third field the parameter is not set.
					if (ouGuidMap.length > 2) {
						if (ouGuidMap[2].trim().equals("1")) {
							fct.addCommonFCParams("EXCLUDE_SUB_OU", "false");
							logger.log(Level.INFO, "{0} --> EXCLUDE_SUB_OU : false", sourceMethod);
						} else {
							fct.addCommonFCParams("EXCLUDE_SUB_OU", "true");
							logger.log(Level.INFO, "{0} --> EXCLUDE_SUB_OU : true", sourceMethod);
						}
					}
					fct.setFilterIndex(typeVec.size());
					typeVec.add(fct);
				}
			}
		} else if (includeType.equalsIgnoreCase("Computer") || includeType.equalsIgnoreCase("wgComputer")) {
			// Computer components carry no DN, only the trimmed name and the namespace.
			includeValueNS = nameSpace;
			for (int i = 0; i < valueST.length; i++) {
				includeValue = valueST[i].trim();
				logger.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueNS - {2} ",
						new Object[] { includeType, includeValue, includeValueNS });
				final FilterComponent fct = FilterUtil.createFilterComponent(includeType, includeValue, null, includeValueNS);
				fct.setFilterIndex(typeVec.size());
				typeVec.add(fct);
			}
		} else {
			for (int i = 0; i < valueST.length; i++) {
				// The Branch exclusion in this check keeps the branch id and branch name set above
				// instead of overwriting them with the split lists.
				if ((dnValueST != null) && (dnValueST.length > i) && !includeType.equalsIgnoreCase("Branch")) {
					includeValue = valueST[i].trim();
					includeValueDN = dnValueST[i];
				}
				includeValueNS = nameSpace;
				logger.log(Level.FINEST,
						"Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ",
						new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
				final FilterComponent fct = FilterUtil.createFilterComponent(includeType, includeValue, includeValueDN, includeValueNS);
				fct.setFilterIndex(typeVec.size());
				typeVec.add(fct);
			}
		}
		// Environment type 1 uses the AD exclusion types; every other type uses the workgroup
		// variants, whose "wg" prefix addExcludeFilter strips.
		if (envType == 1) {
			if (includeType.equalsIgnoreCase("Site") || includeType.equalsIgnoreCase("Domain")
					|| includeType.equalsIgnoreCase("Organizational Unit") || includeType.equalsIgnoreCase("Group")
					|| includeType.equalsIgnoreCase("Branch")) {
				String excludeValue = (String) validationLogic.get("excludeUser");
				String excludeValueDN = (String) validationLogic.get("excludeUserDN");
				typeVec = addExcludeFilter("User", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeComputer");
				excludeValueDN = (String) validationLogic.get("excludeComputerDN");
				typeVec = addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeIP");
				typeVec = addExcludeFilter("IP Address", excludeValue, null, typeVec, nameSpace);
				final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
				final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
				if ((exIPStartRange != null) && !exIPStartRange.equals("") && (exIPEndRange != null) && !exIPEndRange.equals("")) {
					excludeValue = exIPStartRange + "-" + exIPEndRange;
					typeVec = addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
				}
			}
			if (includeType.equalsIgnoreCase("Domain") || includeType.equalsIgnoreCase("Organizational Unit")
					|| includeType.equalsIgnoreCase("Branch") || includeType.equalsIgnoreCase("Group")) {
				String excludeValue = (String) validationLogic.get("excludeOU");
				String excludeValueDN = (String) validationLogic.get("excludeOUDN");
				typeVec = addExcludeFilter("Organizational Unit", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeGroup");
				excludeValueDN = (String) validationLogic.get("excludeGroupDN");
				typeVec = addExcludeFilter("Group", excludeValue, excludeValueDN, typeVec, nameSpace);
			}
			if (includeType.equalsIgnoreCase("User")) {
				String excludeValue = (String) validationLogic.get("excludeComputer");
				String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
				typeVec = addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeIP");
				typeVec = addExcludeFilter("IP Address", excludeValue, null, typeVec, nameSpace);
				final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
				final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
				if ((exIPStartRange != null) && !exIPStartRange.equals("") && (exIPEndRange != null) && !exIPEndRange.equals("")) {
					excludeValue = exIPStartRange + "-" + exIPEndRange;
					typeVec = addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
				}
			}
			if (includeType.equalsIgnoreCase("IPRange")) {
				String excludeValue = (String) validationLogic.get("excludeUser");
				final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
				final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
				if ((exIPStartRange != null) && !exIPStartRange.equals("") && (exIPEndRange != null) && !exIPEndRange.equals("")) {
					excludeValue = exIPStartRange + "-" + exIPEndRange;
					typeVec = addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
				}
			}
			if (includeType.equalsIgnoreCase("Domain")) {
				final String excludeValue = (String) validationLogic.get("excludeDomain");
				final String excludeValueDN = (String) validationLogic.get("excludeDomainDN");
				typeVec = addExcludeFilter("Domain", excludeValue, excludeValueDN, typeVec, nameSpace);
			}
			if (includeType.equalsIgnoreCase("CustomGroup")) {
				final String excludeValue = (String) validationLogic.get("excludeComputer");
				final String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
				typeVec = addExcludeFilter("Computer", excludeValue, excludeValueDN, typeVec, nameSpace);
			}
		} else {
			// Workgroup and branch targets exclude users, computers and IPs under the wg-prefixed
			// types.
			if (includeType.equalsIgnoreCase("WorkGroup") || includeType.equalsIgnoreCase("Branch")) {
				String excludeValue = (String) validationLogic.get("excludeUser");
				String excludeValueDN = (String) validationLogic.get("excludeUserDN");
				typeVec = addExcludeFilter("wgUser", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeComputer");
				excludeValueDN = (String) validationLogic.get("excludeComputerDN");
				typeVec = addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeIP");
				typeVec = addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
				final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
				final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
				if ((exIPStartRange != null) && !exIPStartRange.equals("") && (exIPEndRange != null) && !exIPEndRange.equals("")) {
					excludeValue = exIPStartRange + "-" + exIPEndRange;
					typeVec = addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
				}
			}
			if (includeType.equalsIgnoreCase("wgUser")) {
				String excludeValue = (String) validationLogic.get("excludeComputer");
				String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
				typeVec = addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeIP");
				typeVec = addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
				final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
				final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
				if ((exIPStartRange != null) && !exIPStartRange.equals("") && (exIPEndRange != null) && !exIPEndRange.equals("")) {
					excludeValue = exIPStartRange + "-" + exIPEndRange;
					typeVec = addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
				}
			}
			if (includeType.equalsIgnoreCase("wgComputer")) {
				String excludeValue = (String) validationLogic.get("excludeUser");
				String excludeValueDN = (String) validationLogic.get("excludeUserDN");
				typeVec = addExcludeFilter("wgUser", excludeValue, excludeValueDN, typeVec, nameSpace);
				excludeValue = (String) validationLogic.get("excludeIP");
				typeVec = addExcludeFilter("wgIP Address", excludeValue, null, typeVec, nameSpace);
				final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
				final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
				if ((exIPStartRange != null) && !exIPStartRange.equals("") && (exIPEndRange != null) && !exIPEndRange.equals("")) {
					excludeValue = exIPStartRange + "-" + exIPEndRange;
					typeVec = addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
				}
			}
			if (includeType.equalsIgnoreCase("CustomGroup")) {
				final String excludeValue = (String) validationLogic.get("excludeComputer");
				final String excludeValueDN = (String) validationLogic.get("excludeComputerDN");
				typeVec = addExcludeFilter("wgComputer", excludeValue, excludeValueDN, typeVec, nameSpace);
			}
			if (includeType.equalsIgnoreCase("IPRange")) {
				String excludeValue = (String) validationLogic.get("excludeUser");
				final String exIPStartRange = (String) validationLogic.get("exIPStartRange");
				final String exIPEndRange = (String) validationLogic.get("exIPEndRange");
				if ((exIPStartRange != null) && !exIPStartRange.equals("") && (exIPEndRange != null) && !exIPEndRange.equals("")) {
					excludeValue = exIPStartRange + "-" + exIPEndRange;
					typeVec = addExcludeFilter("IPRange", excludeValue, null, typeVec, nameSpace);
				}
			}
		}
		// Every non-Branch target may exclude branches, and every target may exclude custom
		// groups; both steps add nothing when the map holds no value for them.
		if (!includeType.equalsIgnoreCase("Branch")) {
			final String excludeValue = (String) validationLogic.get("excludeBranch");
			typeVec = addExcludeFilter("Branch", excludeValue, null, typeVec, nameSpace);
		}
		String excludeValue = (String) validationLogic.get("excludeCustomGroup");
		final String excludeValueDN = (String) validationLogic.get("excludeCustomGroupDN");
		typeVec = addExcludeFilter("CustomGroup", excludeValue, excludeValueDN, typeVec, nameSpace);
		logger.log(Level.FINEST, "Target type vector created :{0}", typeVec);
		return typeVec;
	}

	/**
	 * Appends one negated FilterComponent per comma-separated exclude value to the given vector
	 * and returns that same vector. A null or empty exclude value leaves the vector unchanged.
	 */
	private static Vector addExcludeFilter(final String excludeType, String excludeValue, String excludeValueDN, final Vector typeVec,
			final String nameSpace) {
		logger.log(Level.FINEST, "Target exclude type is {0} and exclude value is {1}",
				new Object[] { excludeType, excludeValue });
		if (!((excludeValue == null) || excludeValue.equals(""))) {
			String excludeType1 = excludeType;
			final List valueST = BrowserUtil.getCommaSeparatedValues(excludeValue);
			String[] dnValueST = null;
			// A null DN leaves every component with a null DN. An empty DN falls back to the
			// exclude value itself, which is then split on semicolons.
			if (excludeValueDN != null) {
				if (excludeValueDN.equals("")) {
					excludeValueDN = excludeValue;
				}
				dnValueST = excludeValueDN.split(";");
			}
			for (int i = 0; i < valueST.size(); i++) {
				excludeValue = ((String) valueST.get(i)).trim();
				// When there are fewer DN entries than values, the last DN assigned is reused.
				if ((dnValueST != null) && (dnValueST.length > i)) {
					excludeValueDN = dnValueST[i];
				}
				final String excludeValueNS = nameSpace;
				// Strips the prefix so that "wgIP Address" becomes "IP Address"; after the first
				// pass the stripped type no longer matches, and later values keep the stripped
				// form.
				if (excludeType1.equals("wgUser") || excludeType1.equals("wgComputer") || excludeType1.equals("wgIP Address")) {
					excludeType1 = excludeType1.replace("wg", "");
				} else if (excludeType1.equals("Branch")) {
					// Branch exclusions are resolved from label to branch office id, with the
					// label kept as the DN; if the lookup throws, the stack trace is printed and
					// the label itself is used as the value.
					try {
						final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
						final Long branchId = BranchOfficeUtil.getBranchOfficeID(excludeValue, customerId);
						excludeValueDN = excludeValue;
						excludeValue = String.valueOf(branchId);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
				final FilterComponent fct = FilterUtil.createFilterComponent(excludeType1, excludeValue, excludeValueDN,
						excludeValueNS);
				fct.setFilterIndex(typeVec.size());
				// Negation turns the component into an exclusion within the same filter.
				fct.setIsNegate(true);
				typeVec.add(fct);
			}
		}
		return typeVec;
	}

	/**
	 * Appends one "ScopeFilter" component per comma-separated name in techSelectedCG. Each uses
	 * the group id from CustomGroupingHandler, turned into a string, as its DN and the environment
	 * value as its namespace. An empty techSelectedCG still splits into one empty name.
	 */
	private static Vector addAddtionalComputerCGCriteria(final List vlArray, final int filterIndex, Vector typeVec) {
		final Map validationLogic = (Map) vlArray.get(filterIndex);
		final String nameSpace = (String) validationLogic.get("environmentValue");
		final String includeType = (String) validationLogic.get("includeType");
		String includeValue = (String) validationLogic.get("includeValue");
		final String includeValueDN = (String) validationLogic.get("includeValueDN");
		final String techSelectedCGs = (String) validationLogic.get("techSelectedCG");
		final String[] valueSTTemp = techSelectedCGs.split(",");
		for (int i = 0; i < valueSTTemp.length; i++) {
			includeValue = valueSTTemp[i].trim();
			final String custGrpID;
			final String includeValueNS = nameSpace;
			logger.log(Level.FINEST, "Target includeType - {0} ; includeValue - {1} ; includeValueDN - {2} ; includeValueNS - {3} ",
					new Object[] { includeType, includeValue, includeValueDN, includeValueNS });
			custGrpID = CustomGroupingHandler.getCustomGroupID(includeValue) + "";
			final FilterComponent fct = FilterUtil.createFilterComponent("ScopeFilter", includeValue, custGrpID, includeValueNS);
			fct.setFilterIndex(typeVec.size());
			typeVec.add(fct);
		}
		return typeVec;
	}
}
