/*
 * Service logic behind the patch deployment API calls for one collection, all in static methods
 * that share only two loggers and one ConfigService. It removes patches from a collection in three
 * ways, reports download-status details and which status tabs to show, and checks an expiry time
 * against the next scheduled deployment. It also works out which requested patches still need a
 * manual upload and what prompt to show. The removal methods run an MSP access check first and
 * then edit the collection; some also reset the collection status and log an event.
 * getUploadRequiredPatches passes its upload rows into getDeployProperties, and getTabList relies
 * on getPatchStatusInStore.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.MSPAuthorizationUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigService;
import com.me.dc.tools.util.WakeOnLANCoreUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.start.util.DateTime;
import com.me.ecp.deployment_policy.util.DeploymentTemplateHandler;
import com.me.uems.patch_mgmt.upload.util.PatchUploadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ManualDeploymentService {

	private static Logger logger = Logger.getLogger(ManualDeploymentService.class.getName());
	private static Logger patchMgmtLogger = Logger.getLogger("PatchManagementLogger");
	/**
	 * Shared by every call; only the download-failed removal path uses it, to redeploy the
	 * collection.
	 */
	private static ConfigService configService = new ConfigService();

	/**
	 * Removes every patch listed as download-failed from the collection and moves status 15 back
	 * to 1 once downloads succeed. It logs event 123 when the configured-collection table comes
	 * back empty, then redeploys. The access check runs before the try block, so a denial reaches
	 * the caller with its own message instead of the generic error.
	 */
	public static void removeDownloadFailedPatchesFromCollection(Long customerId, DCUser dcUser, Long collectionId) throws DCAPIException {
		Long userId = dcUser.getUserID();
		if (CustomerInfoUtil.getInstance().isMSP()) {
			// Access is checked only in MSP mode; for other setups any user may continue.
			if (!MSPAuthorizationUtil.getInstance().isAccessible(collectionId, customerId, userId, 0)) {
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
						"Collection ID " + collectionId + " is not accessible", new String[0]);
			}
		}
		try {
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			String patchIds = patchConfigUtil.downloadFailedPatchesList(collectionId);
			// The patch ids come back as one comma-separated string and are split into a Long
			// list.
			ArrayList patchList = Utils.convertAsLongList(patchIds, ",");
			patchConfigUtil.removeDownloadFailedPatchesFromColln(collectionId,patchList);
			//Restore the collection status to available on patch deletion
			int status = CollectionUtil.getCollectionStatus(collectionId);
			boolean downloadStatus = PatchUtil.getInstance().getPatchDownloadStatusForColln(collectionId);
			// Example: status 15 with all downloads now successful becomes 1; status 15 while
			// downloads still fail stays 15; any other status is left alone.
			if(downloadStatus && status == 15){
				CollectionUtil.updateCollectionStatus(collectionId, 1);
			}
			Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionId);
            if (collectionDetails.isEmpty()) {
				DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
				eventUtil.addEvent(123, dcUser.getName(), null, "dc.config.PATCHES_DELETED", collectionId, false);
			}
			// Re-trigger collection deployment
			Map configFieldMap = new HashMap();
			// The field map is empty, so no configuration fields are passed along with the
			// redeploy.
			configService.deployConfig(collectionId, customerId, dcUser, configFieldMap);
		} catch (Exception ex) {
			// Any failure, including one from the redeploy, is logged here and replaced by a
			// generic internal-error key; the original cause is not passed to the caller.
			logger.log(Level.SEVERE, null, ex);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
		}

	}

	/**
	 * Each file id is handled in turn: the patches tied to that file are removed, and the
	 * status-15 check runs again after each file. The status can therefore flip to 1 partway
	 * through the list. With an empty list only the event check runs. Unlike the download-failed
	 * path, nothing is redeployed.
	 */
	public static void removePatchesWithFilesFromCollection(Long customerId, DCUser dcUser, Long collectionId,List<Long> fileList) throws DCAPIException {
		PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
		if (CustomerInfoUtil.getInstance().isMSP()) {
			if (!MSPAuthorizationUtil.getInstance().isAccessible(collectionId, customerId, dcUser.getUserID(), 0)) {
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
						"Collection ID " + collectionId + " is not accessible", new String[0]);
			}
		}
		try {
			for (Long fileId : fileList) {
				ArrayList patchList = patchConfigUtil.getPatchesForFilesInColln(collectionId, fileId);
				patchConfigUtil.removeDownloadFailedPatchesFromColln(collectionId, patchList);
				logger.log(Level.INFO, "Patches {0} removed from Collection - {1} Successfully", new Object[]{
						patchList, collectionId});
				//Restore the collection status to available on patch deletion
				boolean downloadStatus = PatchUtil.getInstance().getPatchDownloadStatusForColln(collectionId);
				int status = CollectionUtil.getCollectionStatus(collectionId);
				if (downloadStatus && status == 15) {
					CollectionUtil.updateCollectionStatus(collectionId, 1);
				}
			}
			Hashtable collectionDetails = ConfigurationUtil.getInstance().getConfiguredCollection(collectionId);
			if (collectionDetails.isEmpty()) {
				DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
				eventUtil.addEvent(123, dcUser.getName(), null, "dc.config.PATCHES_DELETED", collectionId, false);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, null, ex);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
		}
	}

	/**
	 * Returns true only when the patches were found for deletion and removed; otherwise nothing
	 * changes. This path has no status reset, no event and no redeploy. Because there is no try
	 * block here, unchecked errors from the utility calls reach the caller unchanged.
	 */
	public static boolean removePatchesFromCollection(Long customerId, DCUser dcUser, Long collectionId, List<Long> patchList) throws DCAPIException {
		PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
		
		if (CustomerInfoUtil.getInstance().isMSP()) {
			if (!MSPAuthorizationUtil.getInstance().isAccessible(collectionId, customerId,
					dcUser.getUserID(), 0)) {
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Collection ID " + collectionId
						+ " is not accessible", new String[0]);
			}
		}
		if (patchConfigUtil.isPatchesPresentFordeletion(collectionId, patchList)) {
			patchConfigUtil.removeDownloadFailedPatchesFromColln(collectionId, patchList);
			return true;
		}
		return false;
	}

	/**
	 * Fills the map only for config ids 151, 401 and 800; any other id returns an empty map. The
	 * keys are hasDownloadFailure, hasSupersededPatches with an optional supersededPatches array,
	 * components, enableActions and configName.
	 */
	public static Map<String, Object> getDownloadStatusViewDetails(Long customerId, DCUser dcUser, Long collectionId) throws DCAPIException {
		try {
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			int configId = patchConfigUtil.getConfigIdFromColl(collectionId);
			Map<String, Object> details = new HashMap<>();
			if (configId == 151 || configId == 401 || configId == 800) {
				int collectionStatus = CollectionUtil.getCollectionStatus(collectionId);
				if (collectionStatus == 15) {
					details.put("hasDownloadFailure", true);
				} else {
					details.put("hasDownloadFailure", false);
				}
				List<String> components = new ArrayList<>();
				// A null or empty string means none exist. Otherwise the comma-separated ids are
				// split into a String array.
				String supersededPatchesStr = PatchUtil.getInstance().isSupercededPatchesExist(collectionId);
				if (supersededPatchesStr == null || supersededPatchesStr.isEmpty()) {
					details.put("hasSupersededPatches", false);
				} else {
					details.put("hasSupersededPatches", true);
					details.put("supersededPatches", supersededPatchesStr.split(","));
				}
				// "patches" is added to components only for a non-empty array. A null array
				// becomes empty so that Arrays.asList below still works.
				Object[] patches = PatchUtil.getInstance().getPatchIdsForColln(collectionId);
				if (patches != null && patches.length > 0) {
					components.add("patches");
				} else if (patches == null) {
					patches = new Object[0];
				}
				DataObject depPatchDO = patchConfigUtil.getDependenciesPatchDO(collectionId);
				if (!depPatchDO.isEmpty()) {
					components.add("dependencyPatches");
				}
				List patchList = Arrays.asList(patches);
				List failedPatchWithFiles = patchConfigUtil.getPatchesWithDownloadFailedFiles(patchList);
				if (failedPatchWithFiles != null && !failedPatchWithFiles.isEmpty()) {
					components.add("dependencyFiles");
				}
				details.put("components", components);
				// enableActions reflects whether action links are shown for this collection to
				// this user.
				Boolean enableActionsStatus = SYMClientUtil.showActionLinkForTechinician(collectionId, dcUser.getUserID());
				details.put("enableActions", enableActionsStatus);
				String configName = ConfigUtil.getCollectionName(collectionId);
				details.put("configName", configName);
			}
			return details;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, null, ex);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
		}
	}

	/**
	 * Returns a message key or "Success". When no template id is given, the template mapped to the
	 * collection is used. The expiry must be in yyyy-MM-dd HH:mm form; a parse failure ends in the
	 * generic error.
	 */
	public static String validateExpiryDateTime(String expiryDateTime, Long templateId, Long collectionId) throws DCAPIException {
		try {
			if (templateId == null) {
				templateId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
			}
			long depTime = new DeploymentTemplateHandler().getNextDeploymentTime(templateId, WakeOnLANCoreUtil.getServerOffsetTime());
			long exTime = DateTime.dateInLong(expiryDateTime, "yyyy-MM-dd HH:mm");
			// Whole hours are used because of integer division. Example: deployment at 10:00 and
			// expiry at 06:30 gives 3.5 hours, which truncates to 3, so errorMsg3. Expiry at 06:00
			// gives 4, so errorMsg2. Any expiry at or after 10:00 gives Success.
			if (depTime > exTime && ((depTime - exTime) / (60 * 60 * 1000) <= 3)) {
				//Expiry time less than 3 hours
				return "dc.config.common.scheduler.errorMsg3";
			} else if ((depTime <= exTime)) {
				return "Success";
			} else {
				return "dc.config.common.scheduler.errorMsg2";
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, null, ex);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[0]);
		}
	}

	/**
	 * Builds the ordered list of download-status tab names for a collection. Any exception is
	 * logged at INFO level, and the tabs added before the failure are still returned.
	 */
	public static List<String> getTabList(Long collectionId) {
		List<String> tabList = new ArrayList<>();
		try {
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			final int collStatus = CollectionUtil.getCollectionStatus(collectionId);
			final int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
			patchConfigUtil.isContDeploymentEnabled(collectionId);
			final boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
			// isAllPatchDownloaded starts as true, so it stays true unless the store check below
			// finds a problem row.
			boolean isPatchConfig = false, isSDConfig = false, hasDepFileFailure = false, isAllPatchDownloaded = true;
			final boolean isPatchUninstallConfig = configId == 153;
			final boolean isRegistryConfig = configId == 110;
			final boolean isPMP = CustomerInfoUtil.isPMP();
			Object[] patches = PatchUtil.getInstance().getPatchIdsForColln(collectionId);
			if (patches == null) {
				patches = new Object[0];
			}
			List patchList = Arrays.asList(patches);
			List failedPatchWithFiles = patchConfigUtil.getPatchesWithDownloadFailedFiles(patchList);
			if (failedPatchWithFiles != null && !failedPatchWithFiles.isEmpty()) {
				hasDepFileFailure = true;
			}
			if (patches != null) {
				ArrayList patchArray = new ArrayList<>(Arrays.asList(patches));
				// Dependency patches are appended so that the store check covers them as well as
				// the main patches.
				ArrayList depPatchesList = EPMPatchUtil.getInstance().getDependencyPatchesList(patchArray);
                if (depPatchesList != null) {
					patchArray.addAll(depPatchesList);
				}
				isAllPatchDownloaded = getPatchStatusInStore(patchArray);
			}
			//Classify the configuration type
			if (configId == 151 || configId == 153 || configId == 401 || configId == 800 || (isPMP && configId == 110)) {
				isPatchConfig = true;
			} else if (configId == 124 || configId == 451 || configId == 803) {
				isSDConfig = true;
			}

			// Add Download Failed Patches tab
			if ((!isAllPatchDownloaded || hasDepFileFailure) && collStatus != 13 && !isDirectDownloadEnabled) {
				tabList.add("download-failed-patches");
			}
			// Config 800 (patch) and 803 (SD) both add the same tab; a collection has one config
			// id, so at most one of these two branches fires.
			if (isPatchConfig && configId == 800) {
				tabList.add("linux-dep-download-status");
			}
			if (isSDConfig && configId == 803) {
				tabList.add("linux-dep-download-status");
			}
			//DS direct download
			if (isPatchConfig && !isRegistryConfig && !isPatchUninstallConfig && isDirectDownloadEnabled) {
				tabList.add("ds-download-failed-patches");
			}
			if (isPatchConfig && hasDepFileFailure && isDirectDownloadEnabled) {
				tabList.add("ds-download-failed-files");
			}
		} catch (Exception ex) {
			patchMgmtLogger.log(Level.INFO, null, ex);
		}
		return tabList;
	}

	/**
	 * Expects "patchIDs" as a list of numeric strings, and duplicates are dropped. The two flags
	 * count as true only for the text "true" in any case; a missing flag means false. A failing
	 * dependency lookup is logged and treated as having no dependencies.
	 */
	public static HashMap getUploadRequiredPatches(HashMap data) {
		List<Long> patchIDs = ((ArrayList<String>) data.get("patchIDs")).stream().distinct().mapToLong(Long::parseLong).boxed().collect(Collectors.toList());
		boolean continueDeployment = Optional.ofNullable(data.get("continueDeployment")).map(String::valueOf).orElse("false").equalsIgnoreCase("true");
		boolean getDeployProperty = Optional.ofNullable(data.get("getDeployProperty")).map(String::valueOf).orElse("false").equalsIgnoreCase("true");
		// Optional.of never yields empty here, so the orElse value is only a fallback.
		List<Long> depPatches = (List) Optional.of((patchIDs)).map(ids -> {
			try {
				return EPMPatchUtil.getInstance().getDependencyPatchesList((ArrayList<Long>) ids);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception occurred during dependency patch extraction", e);
				return new ArrayList<>();
			}
		}).orElse(new ArrayList<>());

		List<HashMap<String, String>> uploadPatchData = PatchUploadUtil.getUploadPatches(patchIDs, Function.identity());
		List<HashMap<String, String>> uploadDepPatchData = PatchUploadUtil.getUploadPatches(depPatches, Function.identity());
		List<Long> uploadPatchList = processUploadData(uploadPatchData, PatchUploadUtil.uploadRequiredPatchId());
		List<Long> uploadDepPatchList = processUploadData(uploadDepPatchData, PatchUploadUtil.uploadRequiredPatchId());
		// True when every requested id is in the upload-required list. An empty patchIDs list also
		// gives true, because containsAll of nothing holds.
		boolean allPatchesUploadReq = new HashSet<>(uploadPatchList).containsAll(patchIDs);
		HashMap resp = new HashMap<>();
		resp.put("isDependencyReq", !uploadDepPatchList.isEmpty());
		resp.put("uploadPatches", uploadPatchList);
		// Example: 2 of 5 distinct requested patches needing upload fills the message with "2" and
		// "5".
		resp.put("message", I18N.getMsg("dc.common.no_of_patches_to_be_uploaded", new Object[]{String.valueOf(uploadPatchList.size()), String.valueOf(patchIDs.size())}));
		resp.put("allPatchUploadRequired", allPatchesUploadReq);
		if (getDeployProperty) {
			// When the deploy properties are not empty, their "message" replaces the count message
			// put above.
			resp.putAll(getDeployProperties(patchIDs, uploadPatchData, uploadDepPatchData, continueDeployment));
		}
		return resp;
	}

	/**
	 * Returns an empty map when no ids are given or when everything is already uploaded; otherwise
	 * it returns the prompt fields. Rows are keyed by column name. Dependency rows carry
	 * "dependencyFor", which holds the main patch id as a string, and status "221" counts as
	 * uploaded.
	 */
	public static HashMap getDeployProperties(List<Long> patchIds, List<HashMap<String, String>> uploadPatchData,
											  List<HashMap<String, String>> uploadDepPatchData, boolean continueDeployment) {
		if (patchIds.isEmpty()) {
			return new HashMap<>();
		}
		String depFor = "dependencyFor";
		String uploadSuccess = "221";
		String patchId = Column.getColumn("Patch", "PATCHID").getColumnName();
		String language = Column.getColumn("PMPatchLocation", "LANGUAGEID").getColumnName();
		String statusId = Column.getColumn("UploadedPatchDetails", "STATUS_ID").getColumnName();

		// Suppliers defer the utility lookups until a check actually needs them.
		Supplier<List<HashMap<String, String>>> uploadedPatchData = () -> processUploadData(uploadPatchData, PatchUploadUtil.uploadedPatchData());
		Supplier<List<String>> noUploadReqMainPatch = () -> processUploadData(uploadPatchData, PatchUploadUtil.toPatchId().andThen(PatchUploadUtil.findIdsOnlyPresentIn(patchIds)));

		// bi-predicates for filters
		BiPredicate<HashMap, HashMap> dependencyByLanguage = (depRow, row) -> depRow.get(depFor).equals(row.get(patchId)) && depRow.get(language).equals(row.get(language));
		Predicate<HashMap<String, String>> isUploaded = row -> row.get(statusId) != null && row.get(statusId).equals(uploadSuccess);
		BiPredicate<HashMap<String, String>, HashMap<String, String>> getDependencyForRow = (dep, row) -> dep.get(depFor).equals(row.get(patchId));
		BiPredicate<HashMap<String, String>, HashMap<String, String>> getPatchByLanguage = (depRow, row) -> depRow.get(language).equals(row.get(language));
		BiPredicate<HashMap<String, String>, String> getDependencyForById = (dep, id) -> dep.get(depFor).equals(id);


		//row level filters
		Predicate<HashMap<String, String>> isDependencyUploaded = row -> uploadDepPatchData.stream().filter(depRow -> getDependencyForRow.test(depRow, row)).filter(depRow -> getPatchByLanguage.test(depRow, row)).anyMatch(isUploaded);
		// True when no dependency rows exist at all, or none matches this row by id and language.
		Predicate<HashMap<String, String>> notContainsDependency = row -> uploadDepPatchData.isEmpty() || uploadDepPatchData.stream().noneMatch(depRow -> dependencyByLanguage.test(depRow, row));

		//String level filter
		Predicate<String> isDependencyUploadedCheckById = id -> uploadDepPatchData.stream().filter(depRow -> getDependencyForById.test(depRow, id)).anyMatch(isUploaded);
		Predicate<String> notContainsDepCheckById = id -> uploadDepPatchData.isEmpty() || uploadDepPatchData.stream().map(row -> row.get(depFor)).noneMatch(depId -> depId.equals(id));


		//Aggregate filters
		BooleanSupplier allPatchUploaded = () -> uploadPatchData.isEmpty() || uploadPatchData.stream().allMatch(row -> isUploaded.and(notContainsDependency.or(isDependencyUploaded)).test(row));
		BooleanSupplier allDependencyUploaded = () -> uploadDepPatchData.isEmpty() || uploadDepPatchData.stream().allMatch(isUploaded);

		//when any main patch also need dependency upload and all uploads are not present
		BooleanSupplier anyUploadReqPatchUploaded = () -> patchIds.stream().anyMatch(pId -> uploadPatchData.stream().filter(row -> row.get(patchId).equals(pId.toString())).anyMatch(row -> isUploaded.and(notContainsDependency.or(isDependencyUploaded)).test(row)));
		BooleanSupplier anyMainPatchWithDependencyUploaded = () -> noUploadReqMainPatch.get().stream().anyMatch(pId -> notContainsDepCheckById.or(isDependencyUploadedCheckById).test(pId));
		BooleanSupplier anyUploadedPatchAndDepUploaded = () -> uploadedPatchData.get().stream().anyMatch(row -> notContainsDependency.or(isDependencyUploaded).test(row));


		// Both the main rows and every dependency row must be uploaded for no prompt to be needed.
		boolean allUploaded = allPatchUploaded.getAsBoolean() && allDependencyUploaded.getAsBoolean();
		if (allUploaded) {
			return new HashMap<>();
		}

		// The checks short-circuit, so later suppliers run only if the earlier ones are false.
		boolean anyUpload = anyUploadReqPatchUploaded.getAsBoolean() || anyMainPatchWithDependencyUploaded.getAsBoolean() || anyUploadedPatchAndDepUploaded.getAsBoolean();

		String allUploadRequired = I18N.getMsg("dc.common.all_patch_upload_required", new Object[0]);
		String someUploadRequired = I18N.getMsg("dc.common.some_patches_requires_manual_upload", new Object[0]);
		String proceedButton = I18N.getMsg("dc.common.PROCEED", new Object[0]);
		String cancelButton = I18N.getMsg("dc.common.CANCEL", new Object[0]);
		String closeButton = I18N.getMsg("dc.common.close_button", new Object[0]);

		// The prompt depends on anyUpload alone. If anything is uploaded, it shows the
		// some-required message with Proceed and Cancel. Otherwise it shows the all-required
		// message with only Close. Both values of continueDeployment give the same maps.
		if (!continueDeployment && anyUpload) {
			HashMap hm = new HashMap<>();
			hm.put("message", someUploadRequired);
			hm.put("acceptButton", proceedButton);
			hm.put("discardButton", cancelButton);
			return hm;
		} else if (!continueDeployment) {
			HashMap hm = new HashMap<>();
			hm.put("message", allUploadRequired);
			hm.put("discardButton", closeButton);
			return hm;
		} else if (anyUpload) {
			HashMap hm = new HashMap<>();
			hm.put("message", someUploadRequired);
			hm.put("acceptButton", proceedButton);
			hm.put("discardButton", cancelButton);
			return hm;
		} else {
			HashMap hm = new HashMap<>();
			hm.put("message", allUploadRequired);
			hm.put("discardButton", closeButton);
			return hm;
		}
	}

	/**
	 * Applies the given function to the rows; the result type follows the function, whether an id
	 * list or filtered rows.
	 */
	private static <T> T processUploadData(List<HashMap<String, String>> data, Function<List<HashMap<String, String>>, T> function) {
		return function.apply(data);
	}

	/**
	 * Returns false when any store row for the listed patches (dependencies included by the
	 * caller) has status 223, 246 or 224. Otherwise it returns true. A failed query is logged and
	 * also yields true.
	 */
	public static boolean getPatchStatusInStore(List patchList) {
		String tableName = "PatchStoreLocation";
		boolean patchStatus = true;
		try {
			Column col1 = Column.getColumn(tableName, "STATUS_ID");
			Column col2 = Column.getColumn(tableName, "PATCHID");
			Criteria crit = new Criteria(col2, patchList.toArray(), QueryConstants.IN);
			crit = crit.and(col1, new Integer[]{223, 246, 224}, 8);
			DataObject DO = ApiFactory.getEPMPersistence().get(tableName, crit);
			if (DO.isEmpty()) {
				return patchStatus;
			} else {
				logger.log(Level.INFO, "The patches are not downloaded properly");
				// Sets the flag and returns it in one step; the result is false.
				return patchStatus = false;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting patch status in store", e);
		}
		return patchStatus;
	}
}
