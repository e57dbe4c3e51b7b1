/*
 * Downloads patch binaries and dependency files into a store directory and records each outcome in
 * the database, the event log, the download history, an optional listener and a checksum map.
 * externalDownloadOfPatch handles the dependency files first. Then, unless PatchCacheUtil already
 * marks the patch as in progress, it sets that mark and downloads each language through
 * startDownloadOfPatches. That method takes URL and checksum data from getDownloadProps and
 * normalises results in processDloadStatus; for patches with PMPatchActions rows it runs the
 * ordered server actions in predependencyPatchActions. Qualifying failures retry by recursion
 * bounded by retry_count, and each retry switches the shared downloadAgain field to "true".
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.BinaryChecksumException;
import com.adventnet.sym.server.patch.epm.BinaryChecksumUtil;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.task.PatchDownloadTaskListener;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.dc.softwaredeployment.api.v1.util.SWTemplateCreationUtil;
import com.me.dconpremise.server.patch.utils.WindowsIsoDownloadHelper;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.CompressUtil;
import com.me.uems.patch_mgmt.office_ctr_settings.util.OfficeCTRUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import com.me.uems.patch_mgmt.redhat_settings.onpremise.util.RedHatPatchUtil;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;
import com.me.uems.patch_mgmt.upload.util.PatchUploadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PatchDownloadHelper {

	/**
	 * General log for decisions and errors. patchdownloadlogger below gets one tab-separated line
	 * per file in the form Patch, name, path, size, outcome.
	 */
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private Logger patchdownloadlogger = Logger.getLogger("PatchDownloadLogger");
	/**
	 * Directory that patch binaries are written to. getDownloadProps, processDloadStatus and the
	 * file-size lookups in startDownloadOfPatches build their paths from it. Dependency files go
	 * to the storedir SyM parameter instead.
	 */
	private String storeDir = null;
	private String webUrl = null;
	/**
	 * Held as a string. When it is "true", getDownloadProps leaves out lastModifiedTime, so no
	 * If-Modified-Since header is sent and the whole file is fetched. It is also handed to
	 * checkIfPatchDownloadRequired, and failure branches set it to "true" before a retry.
	 */
	private String downloadAgain = null;
	/**
	 * When true, the download-window check is skipped and files are fetched even outside the
	 * configured window.
	 */
	private boolean forceDownload = false;
	private long startTime = 0;
	/**
	 * Retry bound, reloaded from the PATCH_RETRY_COUNT crawler parameter on each download call. A
	 * retry runs while the raised counter is at most this value. With the default 2, the first
	 * attempt runs with counter 1; a failure raises it to 2 and retries; a second failure raises
	 * it to 3, which stops. That makes two attempts in all.
	 */
	private int retry_count = 2;

	private DCEventLogUtil dcEventLogUtil =null;
	private PatchHandler patchhandler=null;
	private ServicePackHandler sphandler=null;
	private EPMPatchUtil epmPatchUtil = null;
	private RedHatPatchUtil redHatPatchUtil = null;

	/**
	 * Textual store states. In this class AVAILABLE is written with id 221, DLOAD_FAILED with 223,
	 * DLOAD_REQUESTED with 246 or 224, and DLOAD_INPROGRESS with 220.
	 */
	public static final String STATUS_AVAILABLE = "AVAILABLE";
	public static final String STATUS_DLOAD_FAILED = "DLOAD_FAILED";
	public static final String STATUS_REQUESTED = "DLOAD_REQUESTED";
	public static final String STATUS_INPROGRESS = "DLOAD_INPROGRESS";
	
	/**
	 * Optional callback taken from the listener property. It may be null, so every call on it is
	 * guarded. It gets downloadStarted before a language is fetched and downloadCompleted when no
	 * further retry follows.
	 */
	private PatchDownloadTaskListener listener;
	private PatchDownloadUtil patchDownloadUtil;
	
	/**
	 * Constructor for the full download flow. STOREDIR must be present, because toString is called
	 * on it; forceDownload must hold a Boolean and startTime a Long, because both are cast
	 * directly. It is the only constructor that sets patchhandler, patchDownloadUtil and listener,
	 * which externalDownloadOfPatch and the download methods use. A missing store directory is
	 * created, and a failure to create it is only logged.
	 */
	public PatchDownloadHelper(Properties properties) {
		dcEventLogUtil =  new DCEventLogUtil();
		patchhandler = PatchHandler.getInstance();
		sphandler = new ServicePackHandler();
		epmPatchUtil = EPMPatchUtil.getInstance();
		redHatPatchUtil = RedHatPatchUtil.getInstance();

		String storeDir = properties.getProperty("STOREDIR").toString();
		String downloadAgain = "false";
		Boolean forceDownload = false;
		long downloadStartTime = 0;
		if (properties.getProperty("downloadAgain") != null) {
			downloadAgain = properties.getProperty("downloadAgain").toString();
		}
		if (properties.get("forceDownload") != null) {
			forceDownload = (Boolean) properties.get("forceDownload");
		}
		if (properties.get("startTime") != null) {
			downloadStartTime = (Long) properties.get("startTime");
		}

		this.downloadAgain = downloadAgain;
		this.forceDownload = forceDownload;
		this.startTime = downloadStartTime;

		// Web paths for stored files are built as this prefix plus "/" plus the file name, e.g.
		// /store/123-x.exe.
		String webUrl = "/store";
		this.storeDir = storeDir;
		if (!ApiFactory.getFileAccessAPI().isFileExists(storeDir)) {
			try {
				ApiFactory.getFileAccessAPI().createDirectory(storeDir);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while creating store directory : " + storeDir, e);
			}
		}
		this.webUrl = webUrl;

		listener = (PatchDownloadTaskListener) properties.get("listener");
		patchDownloadUtil = PatchDownloadUtil.getInstance();
	}

	/**
	 * Lighter constructor that sets storeDir, webUrl and the event-log and EPM helpers, enough for
	 * methods such as processDloadStatus. patchDownloadUtil, patchhandler and listener stay null,
	 * so the externalDownloadOfPatch flow needs the Properties constructor.
	 */
	public PatchDownloadHelper(String storeDir, String webUrl) {
		dcEventLogUtil = new DCEventLogUtil();
		epmPatchUtil = EPMPatchUtil.getInstance();
		this.storeDir = storeDir;
		if (!ApiFactory.getFileAccessAPI().isFileExists(storeDir)) {
			try {
				ApiFactory.getFileAccessAPI().createDirectory(storeDir);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while creating store directory : " + storeDir, e);
			}
		}
		this.webUrl = webUrl;
	}

	/**
	 * Leaves every helper field null. It suits methods that use only the loggers and their own
	 * arguments, such as executeCmd or getDomainFromDownloadPath.
	 */
	public PatchDownloadHelper() {

	}

	/**
	 * Convenience overload for callers outside software deployment: isFromSW is false and no
	 * customer id is passed.
	 */
	public Properties externalDownloadOfPatch(Long patchId, List<Integer> patchLanguages, List<Long> dependencyFiles,
			Long taskId, Long userId) {
		return externalDownloadOfPatch(patchId, patchLanguages, dependencyFiles, taskId, userId, false, null);
	}

	/**
	 * Returns Properties whose "status" Boolean is true only if every dependency file, the patch
	 * download and the version update finished without a reported failure or exception. The
	 * customer id stored with the patch status is looked up from the task.
	 */
	public Properties externalDownloadOfPatch(Long patchId, List<Integer> patchLanguages, List<Long> dependencyFiles,
			Long taskId, Long userId, boolean isFromSW, Long customer_id) {
		Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
		boolean overAllStatus = true;
		try {
			for (Long fileId : dependencyFiles) {
				// Window check for each file. If a download window is configured, the file is not
				// already downloaded, forceDownload is off and the window is not open now, the
				// file is only recorded with id 246 and the window-not-reached key. It counts as a
				// success, so deferring it does not fail the whole call.
				boolean isWindowConfigured = PatchDownloadUtil.getInstance().isWindowConfigured();
				boolean filesDownloadStatus = false;
				if (isWindowConfigured && !patchDownloadUtil.isFileAlreadyDownloaded(fileId)
						&& !forceDownload && !PatchDownloadUtil.getInstance().initiateDownloadBasedonWindow()) {
					int storeStatusId = 246;
					int errorCode = 0;
					String downloadErrorKey = "dc.patch.file.download_window_not_reached";
					String downloadErrorArgs = null;
					Long fileSize = (long) 0;
					String webPathUrl = "";
					String storePathUrl = "";
					EPMPatchUtil.getInstance().storeFilePathToDB(fileId, fileSize, webPathUrl, storePathUrl,
							storeStatusId, downloadErrorKey, downloadErrorArgs, errorCode);
					filesDownloadStatus = true;
				} else {
					// Otherwise the file is first stored as 220 with an in-progress key, so that
					// state is visible while the blocking download runs. It is then fetched
					// starting at attempt counter 1.
					int storeStatusId = 220;
					int errorCode = 0;
					String downloadErrorKey = "dc.mdm.dep.certificate_download_progress";
					String downloadErrorArgs = null;
					EPMPatchUtil.getInstance().storeFilePathToDB(fileId, 0L, "", "", storeStatusId, downloadErrorKey, downloadErrorArgs, errorCode);
					
					filesDownloadStatus = startDownloadOfDependencyFiles(fileId, new Integer(1), userId);
				}
				if (!filesDownloadStatus) {
					overAllStatus = false;
				}
			}
			// The in-progress mark stops a second caller from downloading the same patch at the
			// same time. startDownloadOfPatches and predependencyPatchActions clear it on the
			// paths that finish the patch. If the mark is already set, the patch step is skipped
			// and does not change the result.
			if (!PatchCacheUtil.getInstance().isPatchDownloadInprogress(patchId)) {
				PatchCacheUtil.getInstance().setPatchDownloadInprogress(patchId);
				boolean patchDownloadStatus = startDownloadOfPatches(patchId, (ArrayList) patchLanguages, taskId,
						customerId, userId, 1, isFromSW);
				if (!patchDownloadStatus) {
					overAllStatus = false;
				}
			} else {
				logger.log(Level.WARNING, "no need to download" + patchId);
				patchdownloadlogger.log(Level.INFO, "no need to download patch" + patchId);
			}
			// Versions are refreshed for the requested patch plus the patch ids that
			// fetchDownloadedPatchIdsForDepFiles returns for the dependency files. The set drops
			// duplicates.
			Set<Long> patchesList = new HashSet<Long>(Collections.singletonList(patchId));
			if (!dependencyFiles.isEmpty()) {
				Set<Long> downloadedPatchIdsForDepFiles = com.me.dc.patch.util.PatchDownloadUtil.getInstance()
						.fetchDownloadedPatchIdsForDepFiles(dependencyFiles);
				patchesList.addAll(downloadedPatchIdsForDepFiles);
			}

			patchhandler.addOrUpdatePatchVersion(patchesList.toArray(new Long[0]));
		} catch (Exception e) {
			// On any exception, a software-deployment request has its template status set to
			// failed before the overall result becomes false. A failure of that update is only
			// logged.
			try {
				if (isFromSW) {
					SWTemplateCreationUtil.updateCreationStatus(patchId, 2, 2, "Failed");
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE,
						"Exception while updating the package creation and download status to failed.", ex);
			}
			e.printStackTrace();
			overAllStatus = false;
		}
		Properties prop = new Properties();
		prop.put("status", overAllStatus);
		return prop;

	}

	/**
	 * Downloads one DeploymentFileDetails file into the storedir SyM parameter directory and
	 * stores the outcome through storeFilePathToDB. counter is the attempt number: a checksum
	 * mismatch or a transient network error raises it and recurses while it stays within
	 * retry_count. Returns true when no download is needed, in demo mode, when the file is
	 * deferred to the window, or when it is fetched and verified. Returns false on a closed
	 * network, on failure or on exception.
	 */
	private boolean startDownloadOfDependencyFiles(Long fileId, int counter, Long userId) throws Exception {
		boolean isFileDownloadSuccess = false;
		DownloadManager downloadMgr = null;
		boolean RedownloadRequired = false;
		Properties downloadReqProps = new Properties();
		boolean overAllStatus = true;
		try {
			// A file that checkIfDownloadRequiredForDepFile reports as not needing a download
			// counts as a success, and its stored status is left untouched.
			boolean isFileDownloadReq = patchDownloadUtil.checkIfDownloadRequiredForDepFile(fileId);
			if (!isFileDownloadReq) {
				return true;
			}
			String downloadRetryCount = DBCrawlerSyncUtil.getCrawlerParam("PATCH_RETRY_COUNT");
			if (downloadRetryCount != null) {
				retry_count = Integer.parseInt(downloadRetryCount);
			}
			// The defaults describe a failure (id 223, error code 5007), so a path that does not
			// set these values is stored as failed.
			String storeStatus = STATUS_DLOAD_FAILED;
			int storeStatusId = 223;
			String webPathUrl = null;
			String storePathUrl = null;
			String errorKey = "";
			String downloadErrorKey = "";
			Object errorArgs = null;
			Object downloadErrorArgs = null;
			Integer errorCode = 5007;
			long fileSize = 0;
			SelectQuery sq = new SelectQueryImpl(Table.getTable("DeploymentFileDetails"));
			Criteria mainCriteria = new Criteria(Column.getColumn("DeploymentFileDetails", "FILE_ID"),
					fileId, QueryConstants.EQUAL);
			sq.setCriteria(mainCriteria);
			sq.addSelectColumn(new Column("DeploymentFileDetails", "*"));
			// The file row supplies the URL, name, expected checksum, checksum type and size. The
			// size stored on success is this catalogue value, not a size measured on disk.
			DataObject dataObject = SyMUtil.getPersistence().get(sq);
			Row row = dataObject.getFirstRow("DeploymentFileDetails");

			String url = (String) row.get("DOWNLOAD_URL");
			String fileName = (String) row.get("FILE_NAME");
			String fileChecksum = (String) row.get("CHECKSUM");
			String fileChecksumType = (String) row.get("CHECKSUM_TYPE");
			fileSize = (Long) row.get("FILE_SIZE");

			// Dependency files are written under the storedir SyM parameter, not the storeDir
			// field, but the web path still uses webUrl. For example, a.cab with webUrl /store
			// gives /store/a.cab.
			String storeDir = SyMUtil.getSyMParameter("storedir");
			String dest = storeDir + File.separator + fileName;
			webPathUrl = webUrl + "/" + fileName;
			storePathUrl = dest;
			downloadReqProps.put("FileId", fileId);
			downloadReqProps.put("downloadPath", url);
			downloadReqProps.put("storeFilePath", storePathUrl);
			downloadReqProps.put("isValRequired", 1);
			downloadReqProps.put("checksumEnabled", true);
			downloadReqProps.put("DBCheckSum", fileChecksum);
			downloadReqProps.put("DBCheckSumType", fileChecksumType);
			if (!downloadReqProps.isEmpty()) {
				if (isFileDownloadReq) {
					int proxyType = DownloadManager.getInstance().proxyType;
					// Demo mode records a success with a fixed size of 576800 without any network
					// access.
					if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
						errorKey = "desktopcentral.server.patch.dfile_download_success";
						errorArgs = fileId;
						downloadErrorKey = "desktopcentral.server.patchmgmt.patch_download_success";
						downloadErrorArgs = null;
						storeStatusId = 221;
						errorCode = 0;
						fileSize = 576800;
						isFileDownloadSuccess = true;
					} else if (proxyType == 3) {
						storeStatusId = 224;
						errorKey = "dc.patch.apd.graph.YET_TO_DOWNLOAD";
						downloadErrorKey = "dc.patch.apd.graph.YET_TO_DOWNLOAD";
						patchdownloadlogger.log(Level.INFO,
								"Patch \t" + fileName + "\t" + url + "\t" + fileSize + "\t"+STATUS_DLOAD_FAILED+" (CLOSED NETWORK SETUP)");
						logger.log(Level.INFO, "fileName ::" + fileName + " is failed to Downloaded as no internet connection");
						overAllStatus = false;
					} else if (patchDownloadUtil.isWindowConfigured()
							&& !patchDownloadUtil.isFileAlreadyDownloaded(fileId) && !forceDownload
							&& !PatchDownloadUtil.getInstance().initiateDownloadBasedonWindow()) {
						// Same window deferral as in externalDownloadOfPatch. The result stays
						// true, and the shared write below stores the same 246 values again.
						storeStatusId = 246;
						errorCode = 0;
						downloadErrorKey = "dc.patch.file.download_window_not_reached";
						downloadErrorArgs = null;
						fileSize = (long) 0;
						webPathUrl = "";
						storePathUrl = "";
						EPMPatchUtil.getInstance().storeFilePathToDB(fileId, fileSize, webPathUrl, storePathUrl, storeStatusId,
								downloadErrorKey, downloadErrorArgs, errorCode);	
					} else {
						downloadMgr = DownloadManager.getInstance();
						// Plain fetch with no extra headers, so dependency files never get an
						// If-Modified-Since request.
						DownloadStatus downloadStatus = new PatchConfigUtil().downloadFile(url, dest, null);
						if (downloadStatus != null) {
							int status = downloadStatus.getStatus();
							errorKey = downloadStatus.getErrorMessageKey();
							errorArgs = downloadStatus.getErrorMessageArgs();
							downloadErrorKey = downloadStatus.getErrorMessageKey();
							downloadErrorArgs = downloadStatus.getErrorMessageArgs();
							Properties downloadedProps = new Properties();
							if (errorKey != null)
								downloadedProps.put("errorKey", errorKey);
							if (errorArgs != null)
								downloadedProps.put("errorArgs", errorArgs);
							if (downloadErrorKey != null)
								downloadedProps.put("downloadErrorKey", downloadErrorKey);
							if (downloadErrorArgs != null)
								downloadedProps.put("downloadErrorArgs", downloadErrorArgs);
							downloadedProps.put("status", status);

							if (status == 0) {
								// Status 0 alone is not enough: the file on disk must also match
								// the catalogue checksum before it is stored as 221 and counted as
								// a success.
								if (ChecksumProvider.getInstance().ValidateFileCheckSum(storePathUrl, fileChecksum, fileChecksumType)) {
									patchdownloadlogger.log(Level.INFO,
											"Patch \t" + fileName + "\t" + storePathUrl + "\t" + fileSize + "\tDLOAD_SUCCESS");
									errorKey = "desktopcentral.server.patch.dfile_download_success";
									errorArgs = fileId;
									downloadErrorKey = "desktopcentral.server.patchmgmt.patch_download_success";
									downloadErrorArgs = null;
									storeStatus = STATUS_AVAILABLE;
									storeStatusId = 221;
									errorCode = 0;
									isFileDownloadSuccess = true;
								} else {
									patchdownloadlogger.log(Level.INFO,
											"Patch \t" + fileName + "\t" + storePathUrl + "\t" + fileSize + "\tCHECKSUM_FAILED");
									errorKey = "desktopcentral.server.patch.file_csum_mismatch";
									errorArgs = fileId;
									downloadErrorKey = "desktopcentral.server.patchmgmt.dload_failed_csum_mismatch";
									downloadErrorArgs = null;
									storeStatus = STATUS_DLOAD_FAILED;
									storeStatusId = 223;
									errorCode = 0;
									RedownloadRequired = true;
									counter = counter + 1;
									logger.log(Level.INFO, "File ::" + fileName
											+ " check sum failed as dbchecksum is ::" + fileChecksum
											+ " different from downlaoded checksum");
									overAllStatus = false;
								}
							} else {
								// Mapping for a non-zero status. 403 gives error code 5008 and 407
								// gives 5011, each with the URL's domain as argument. Any other
								// status takes its code from the localised message of the
								// download's error key. A 503 then replaces the key, the arguments
								// and the code, which becomes 0.
								storeStatus = STATUS_DLOAD_FAILED;
								storeStatusId = 223;
								if (checkIfHttpsEnforced(url)) {
									logger.log(Level.INFO,
											"HTTPs enforced for this domain : " + getDomainFromDownloadPath(url));
								}
								if (status == 403) {
									errorCode = 5008;
									errorKey = "";
									errorArgs = getDomainFromDownloadPath(url);
									downloadErrorKey = "dc.patch.download.403_error_code";
									downloadErrorArgs = getDomainFromDownloadPath(url);
								} else if (status == 407) {
									errorCode = 5011;
									errorKey = "";
									errorArgs = getDomainFromDownloadPath(url);
									downloadErrorKey = "dc.patch.download.407_error_code";
									downloadErrorArgs = getDomainFromDownloadPath(url);
								} else {
									errorCode = PatchUtil.getInstance()
											.getErrorCodefromerrorMsg(I18N.getMsg(errorKey, new Object[] { errorArgs }));
								}
								if (status == 503) {
									errorKey = "dc.patch.download.503_error_code";
									errorArgs = getDomainFromDownloadPath(url);
									downloadErrorKey = "dc.patch.download.503_error_code";
									downloadErrorArgs = getDomainFromDownloadPath(url);
									errorCode = 0;
								}
								// Errors whose localised text mentions a socket error, a socket
								// timeout, a premature EOF, 503 or an EOFException are treated as
								// transient. The thread sleeps two minutes, then counter is raised
								// and downloadAgain is set to "true" so the retry below runs. Any
								// other failure is final.
								String errorMsg = I18N.getMsg(errorKey, new Object[] { errorArgs });
								if (errorMsg != null
										&& (errorMsg.contains("SocketException") 
												|| errorMsg.contains("SocketTimeoutException")
												|| errorMsg.contains("Premature EOF encountered")
												|| errorMsg.contains("503")
												|| errorMsg.contains("java.io.EOFException"))) {
									logger.log(Level.INFO, "File ::{0} caught {1}, 2min sleep time started", new Object[]{fileName, errorMsg});
                                    Thread.sleep(120000);
                                    logger.log(Level.INFO, "2min sleep time ended ");
									RedownloadRequired = true;
									counter = counter + 1;
									downloadAgain = "true";
									logger.log(Level.INFO, "File ::{0} caught {1}", new Object[]{fileName, errorMsg});
								}
								patchdownloadlogger.log(Level.INFO,
										"Patch \t" + fileName + "\t" + storePathUrl + "\t" + fileSize + "\t"+STATUS_DLOAD_FAILED);
								logger.log(Level.INFO, "fileName ::" + fileName + " Failed TO Download");
								overAllStatus = false;
							}
						} else {
							storeStatus = STATUS_DLOAD_FAILED;
							storeStatusId = 223;
							errorCode = 5007;
							errorKey = "desktopcentral.server.patch.dloaded_file_failed";
							errorArgs = fileId;
							downloadErrorKey = "desktopcentral.server.patch.dloaded_file_failed";
							patchdownloadlogger.log(Level.INFO,
									"Patch \t" + fileName + "\t" + storePathUrl + "\t" + fileSize + "\t"+STATUS_DLOAD_FAILED);
							logger.log(Level.INFO, "fileName ::" + fileName
									+ " is failed to Downloaded as download status is null");
							overAllStatus = false;
						}
					}
				}
				String[] stri = null;
				if (downloadErrorArgs != null) {
					stri = downloadErrorArgs.toString().split("@@@");
				}

				// One write of the chosen state, shared by the demo, closed-network, window and
				// download branches.
				epmPatchUtil.storeFilePathToDB(fileId, fileSize, webPathUrl, storePathUrl, storeStatusId, downloadErrorKey,
						downloadErrorArgs, errorCode);

				HashMap logData = new HashMap();
				// Download attempts by any user other than DC-SYSTEM-USER are also written to the
				// security one-line log, with the localised remark and the user id.
				String userName = DCCoreUserHandler.getUserNameFromUserID(userId);
				if(!userName.equals("DC-SYSTEM-USER")) {
					logData.put("fileId",fileId);
					logData.put("remarks",I18N.getMsg(downloadErrorKey, new Object[]{downloadErrorArgs}));
					logData.put("download attempt by",userId);
					SecurityOneLineLogger.log("Patch Management", "File Download" ,logData.toString(), Level.INFO);
				}
				
				// A successful file is registered in the CSToFile checksum map by FILE_ID. If that
				// throws BinaryChecksumException, the stored row is set back to failed (223, 5007)
				// with the exception message as key, and the method's result is not changed.
				if (isFileDownloadSuccess) {
					try {
						BinaryChecksumUtil.getInstance().addOrUpdateBinaryCheckSumMapTable("CSToFile", "FILE_ID", fileId,
								webPathUrl, storePathUrl, fileSize, fileChecksumType, fileChecksum);
					} catch (BinaryChecksumException e) {
						epmPatchUtil.storeFilePathToDB(fileId, fileSize, webPathUrl, storePathUrl, 223,
								e.getMessage(), null, 5007);
					}
				}
			} else {

				patchdownloadlogger.log(Level.FINE, "Download url is not available for fileId ::" + fileId);

			}

			// Retry by recursion with the raised counter. The retry's result can only turn the
			// result false; a success on retry does not undo the false already set by the failed
			// attempt.
			if (RedownloadRequired && counter <= retry_count) {
				logger.log(Level.INFO, " Retry Count : " + counter);
				boolean newStatus = startDownloadOfDependencyFiles(fileId, counter, userId);
				if (!newStatus) {
					overAllStatus = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			overAllStatus = false;
		}
		return overAllStatus;
	}

	/**
	 * Downloads the patch once for each language in languageList and records each outcome. counter
	 * is the attempt number carried through retries, and each retry recurses with a
	 * single-language list. Patches with PMPatchActions rows are finished by
	 * predependencyPatchActions. Returns false if any language fails; deferral to the download
	 * window returns true at once.
	 */
	private boolean startDownloadOfPatches(Long patchId, ArrayList languageList, Long taskId, Long customerId,
			Long userId, int counter, boolean isFromSW) {
		boolean reDownloadInititated = false;
		boolean isPatchDownloadSuccess = false;
		boolean RedownloadRequired = false;
		boolean overallStatus = true;
		try {
			String downloadRetryCount = DBCrawlerSyncUtil.getCrawlerParam("PATCH_RETRY_COUNT");
			if (downloadRetryCount != null) {
				retry_count = Integer.parseInt(downloadRetryCount);
			}
			// An empty language list is logged as no download link for the network languages. The
			// in-progress mark and the patch's download request data are removed, and the loop
			// below does nothing.
			if (languageList.size() == 0) {
				PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
				List<Long> patchIds = new ArrayList<Long>(Arrays.asList(patchId));
				PatchUtil.getInstance().deletePatchDownloadRequestdata(patchIds);
				patchdownloadlogger.log(Level.INFO, patchId + " - download link not available for Network Languages");
			}
			for (int nLang = 0; nLang < languageList.size(); nLang++) {
				Integer languageId = (Integer) languageList.get(nLang);
				Long historyId = new PatchConfigUtil().getHistoryIdFromChildTask(taskId);
				// Context for checkIfPatchDownloadRequired. If the check leaves a patchDwnStatus
				// entry in it, the closed-network branch below reads that value.
				Properties taskInputProps = new Properties();
				if (downloadAgain != null) {
					taskInputProps.put("downloadAgain", downloadAgain);
				}
				if (userId != null) {
					taskInputProps.put("userId", userId);
				}
				taskInputProps.put("isSWTab",isFromSW);
				if (taskId != null) {
					taskInputProps.put("taskId", taskId);
				}
				if (customerId != null) {
					taskInputProps.put("customerId", customerId);
				}
				if (historyId != null) {
					taskInputProps.put("downloadHistoryId", historyId);
				}
				boolean isDownloadRequired = patchDownloadUtil.checkIfPatchDownloadRequired(patchId, languageId, listener, taskInputProps); 
				if (isDownloadRequired) {
					if (listener != null) {
					    listener.downloadStarted(patchId, languageId);
 
					}
					int historystatusId = 223;
					String historyStatus = "FAILED";
					// Empty Properties mean no URL was found or an error occurred. That case goes
					// to the else branch further down, which deletes the PatchDownloadRequest rows
					// and clears the in-progress mark.
					Properties downloadReqProps = getDownloadProps(patchId, languageId);
					logger.log(Level.INFO, "Download Props for patch ::" + patchId + " and languageid ::" + languageId
							+ " is ::" + downloadReqProps);
					if (!downloadReqProps.isEmpty()) {

						String fileName = (String) downloadReqProps.get("fileName");
						String webPathUrl = webUrl + "/" + fileName;
						long fileSize = 0;
						String storeFilePath = (String) downloadReqProps.get("storeFilePath");
						String storeStatus = STATUS_DLOAD_FAILED;
						int storeStatusId = 223;
						int eventStatusId = 106;
						String errorKey = "";
						String downloadErrorKey = "";
						Object errorArgs = null;
						Object downloadErrorArgs = null;
						Integer errorCode = 5007;
						File storeFile = new File(storeFilePath);
						String lastModifiedTime = "";

						int isValRequired = (Integer) downloadReqProps.get("isValRequired");

						if (isDownloadRequired) {
							boolean isSupportedSupersededPatch = PatchDBHandler.isSupportedSupersededPatch(patchId);
							int proxyType = DownloadManager.getInstance().proxyType;
							// Demo mode is recorded as a success with history 222, event 105 and
							// the fixed size 576800, without any network access.
							if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
								errorKey = "desktopcentral.server.patch.patch_download_success";
								errorArgs = patchId;
								downloadErrorKey = "desktopcentral.server.patchmgmt.patch_download_success";
								downloadErrorArgs = null;
								storeStatus = STATUS_AVAILABLE;
								historyStatus = "SUCCESS";
								historystatusId = 222;
								storeStatusId = 221;
								errorCode = 0;
								eventStatusId = 105;
								fileSize = 576800;
							} else if (proxyType == 3) {
								String downloadPath = (String) downloadReqProps.get("downloadPath");
								storeStatusId = 223;
								if(taskInputProps.containsKey("patchDwnStatus")) {
									storeStatusId = Integer.parseInt(String.valueOf(taskInputProps.get("patchDwnStatus")));
								}
								if (storeStatusId == 221) {
									storeStatus = STATUS_AVAILABLE;
									historystatusId = 221;
									eventStatusId = 107;
									errorKey = "desktopcentral.server.patchmgmt.patch_already_available";
									downloadErrorKey = "desktopcentral.server.patchmgmt.patch_already_available";
								}
								else if (storeStatusId == 224) {
									storeStatus = STATUS_REQUESTED;
									historystatusId = 246;
									eventStatusId = 116;
									errorKey = "dc.patch.apd.graph.YET_TO_DOWNLOAD";
									downloadErrorKey = "dc.patch.apd.graph.YET_TO_DOWNLOAD";
								}
								else {
									storeStatus = STATUS_DLOAD_FAILED;
									historystatusId = 223;
									eventStatusId = 106;
									errorKey = "desktopcentral.server.patch.downloaded_patch_failed";
									downloadErrorKey = "desktopcentral.server.patch.downloaded_patch_failed";
								}
								patchdownloadlogger.log(Level.INFO, "Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
										+ "\t"+STATUS_DLOAD_FAILED+" (CLOSED NETWORK SETUP)");
								logger.log(Level.INFO, "fileName ::" + fileName
										+ " is failed to Downloaded as no internet connection");
								overallStatus = false;
							} else {
								String downloadPath = (String) downloadReqProps.get("downloadPath");
								DownloadStatus dloadStatus = null;
								// isAlreadyDownloaded lets a binary already in the store skip the
								// window check in each of the three branches below.
								boolean isAlreadyDownloaded = PatchDownloadUtil.getInstance().isPatchAlreadyDownloaded(patchId, languageId);
								// There are three fetch routes. RedHat binaries go through
								// RedHatDownloadHelper; Windows 10 feature packs go through
								// WindowsIsoDownloadHelper, which first resolves a download path;
								// everything else goes through startDownloadOfBinary.
								if (RedhatSettingsUtil.getInstance().isRedHatPatchSelected(patchId)) {
									RedHatDownloadHelper redHatDownloadHelper = RedHatDownloadHelper.getInstance();
									boolean isWindowConfigured = PatchDownloadUtil.getInstance().isWindowConfigured();
									// Window deferral: the patch is stored as requested (246,
									// event 116), the listener is told, the in-progress mark is
									// cleared and the method returns true. The return leaves the
									// language loop, so later languages in the list are not
									// processed in this call.
									if (isWindowConfigured && !forceDownload && !isAlreadyDownloaded && !PatchDownloadUtil.getInstance().initiateDownloadBasedonWindow()) {
										storeStatus = STATUS_REQUESTED;
										storeStatusId = 246;
										errorCode = 0;
										downloadErrorKey = "dc.patch.download_window_not_reached";
										downloadErrorArgs = null;
										eventStatusId = 116;
										patchdownloadlogger.log(Level.INFO, "Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
												+ "\tDOWNLOAD_REQUESTED");
										epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus,
												storeStatusId, true, downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);
										dcEventLogUtil.addEventToPatch(taskId, patchId, eventStatusId, downloadErrorKey, downloadErrorArgs, customerId);
										if (listener != null) listener.downloadCompleted(patchId, languageId, storeStatusId, I18N.getMsg(downloadErrorKey, new Object[] { downloadErrorArgs }));
										PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
										return true;
									}

									// Stored as in progress (220) before the blocking fetch, so
									// the state is visible while it runs.
									storeStatus = STATUS_INPROGRESS;
									storeStatusId = 220;
									errorCode = 0;
									downloadErrorKey = "dc.mdm.dep.certificate_download_progress";
									downloadErrorArgs = null;
									Long[] patchesList = { patchId }; 

									epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus, storeStatusId, true,
												downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);
									dloadStatus = redHatDownloadHelper.startDownloadOfRedHatBinary(downloadReqProps);
								} else if (PatchUtil.getInstance().isWindows10FeaturePackUpdate(patchId)) {
									WindowsIsoDownloadHelper winIsoDownloadHelper = WindowsIsoDownloadHelper.getInstance();
									boolean isWindowConfigured = PatchDownloadUtil.getInstance().isWindowConfigured();
									// Same deferral as for RedHat binaries, including the early
									// return from the whole language loop.
									if (isWindowConfigured && !forceDownload && !isAlreadyDownloaded && !PatchDownloadUtil.getInstance().initiateDownloadBasedonWindow()) {
										storeStatus = STATUS_REQUESTED;
										storeStatusId = 246;
										errorCode = 0;
										downloadErrorKey = "dc.patch.download_window_not_reached";
										downloadErrorArgs = null;
										eventStatusId = 116;
										patchdownloadlogger.log(Level.INFO, "Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
												+ "\tDOWNLOAD_REQUESTED");
										epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus,
												storeStatusId, true, downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);
										dcEventLogUtil.addEventToPatch(taskId, patchId, eventStatusId, downloadErrorKey, downloadErrorArgs, customerId);
										if (listener != null) listener.downloadCompleted(patchId, languageId, storeStatusId, I18N.getMsg(downloadErrorKey, new Object[] { downloadErrorArgs }));
										PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
										return true;
									}

									storeStatus = STATUS_INPROGRESS;
									storeStatusId = 220;
									errorCode = 0;
									downloadErrorKey = "dc.mdm.dep.certificate_download_progress";
									downloadErrorArgs = null;
									epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus, storeStatusId, true,
											downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);
									Long[] patchesList = { patchId };
									// The ISO helper returns the props with a resolved
									// downloadPath and, optionally, a status. A path with no
									// status or with status 0 is fetched. Otherwise a
									// DownloadStatus is built from the returned fields, with the
									// status defaulting to 10008, so the common failure handling
									// below applies.
									downloadReqProps = winIsoDownloadHelper.getDownloadPathOfWinIsoBinary(downloadReqProps);
									Integer status = (Integer) downloadReqProps.get("status");
									String windows10DownloadPath = (String) downloadReqProps.get("downloadPath");
									if (windows10DownloadPath != null && (status == null || status == 0)) {
										storeStatus = STATUS_INPROGRESS;
										storeStatusId = 220;
										errorCode = 0;
										downloadErrorKey = "dc.mdm.dep.certificate_download_progress";
										downloadErrorArgs = null;
										epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus, storeStatusId, true, downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);
										patchesList = new Long[] { patchId };
										dloadStatus = startDownloadOfBinary(downloadReqProps);
									} else {
										status = status != null ? status : 10008;
										dloadStatus = new DownloadStatus();
										dloadStatus.setStatus(status);
										dloadStatus.setLastModifiedTime((String) downloadReqProps.get("lastModifiedTime"));
										dloadStatus.setErrorMessage((String) downloadReqProps.get("errMessage"));
										dloadStatus.setErrMsgKey((String) downloadReqProps.get("errMsgKey"));
										dloadStatus.setErrMsgArgs(downloadReqProps.get("errMsgArgs"));
									}
								} else {
									boolean avPatch = isAVPatch(patchId);
									boolean isWindowConfigured = PatchDownloadUtil.getInstance().isWindowConfigured();
									// Patches for which isAVPatch is true are never deferred to
									// the window. Otherwise this branch matches the RedHat case.
									if (isWindowConfigured && !forceDownload && !avPatch && !isAlreadyDownloaded && !PatchDownloadUtil.getInstance().initiateDownloadBasedonWindow()) {
										storeStatus = STATUS_REQUESTED;
										storeStatusId = 246;
										errorCode = 0;
										downloadErrorKey = "dc.patch.download_window_not_reached";
										downloadErrorArgs = null;
										eventStatusId = 116;
										patchdownloadlogger.log(Level.INFO, "Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
												+ "\tDOWNLOAD_REQUESTED");
										epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus,
												storeStatusId, true, downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);
										dcEventLogUtil.addEventToPatch(taskId, patchId, eventStatusId, downloadErrorKey, downloadErrorArgs, customerId);
										if (listener != null) listener.downloadCompleted(patchId, languageId, storeStatusId, I18N.getMsg(downloadErrorKey, new Object[] { downloadErrorArgs }));
										PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
										return true;
									}

									storeStatus = STATUS_INPROGRESS;
									storeStatusId = 220;
									errorCode = 0;
									downloadErrorKey = "dc.mdm.dep.certificate_download_progress";
									downloadErrorArgs = null;
									epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus, storeStatusId, true,
												downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);

									Long[] patchesList = { patchId };

									dloadStatus = startDownloadOfBinary(downloadReqProps);
								}
								if (dloadStatus != null) {
									// processDloadStatus may change the status: a failed status
									// whose file still matches the DB checksum becomes 0. It also
									// restores or removes the Rename- file. The size is then read
									// from storeDir when the store file exists, and stays 0
									// otherwise.
									Properties downloadedProps = processDloadStatus(dloadStatus, downloadReqProps, true);
									if (storeFile.exists()) {
										fileSize = ApiFactory.getFileAccessAPI().getFileSize(
												storeDir + File.separator + fileName);
									}
									int status = (Integer) downloadedProps.get("status");
									errorKey = (String) downloadedProps.get("errorKey");
									errorArgs = downloadedProps.get("errorArgs");
									downloadErrorKey = (String) downloadedProps.get("downloadErrorKey");
									downloadErrorArgs = downloadedProps.get("downloadErrorArgs");
									lastModifiedTime = (String) downloadedProps.get("lastModifiedTime");
									// Status 10010 is the case logged as not modified. The
									// existing binary is kept and recorded as available with
									// history 221 and event 107, rather than as a new download
									// with 222.
									if (status == 10010) {
										storeStatus = STATUS_AVAILABLE;
										historyStatus = STATUS_AVAILABLE;
										historystatusId = 221;
										storeStatusId = 221;
										errorCode = 0;
										eventStatusId = 107;
										logger.log(Level.INFO, "fileName ::" + fileName + " is Not Modified");
									} else if (status == 0) {
										// Size floor using integer division. Anything up to 11263
										// bytes gives at most 10 KB (11263 / 1024 = 10) and is
										// stored as failed unless the platform type is 3; 11264
										// bytes gives 11 KB and passes. The remark carries the
										// URL's domain.
										Long fileSizeKb = fileSize / 1024;
										String DBCheckSum = (String) downloadReqProps.get("DBCheckSum");
										int platForm = EPMDataProvider.getInstance().getPlatformType(patchId);
										if (fileSizeKb <= 10 && platForm != 3) {
											patchdownloadlogger.log(Level.INFO,
													"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
															+ "\tDLOAD_FAILED_LESS_SIZE");
											String domainStr = getDomainFromDownloadPath(downloadPath);
											errorKey = "desktopcentral.server.patch.patch_dload_success_less_size";
											errorArgs = patchId + "@@@" + domainStr;
											downloadErrorKey = "desktopcentral.server.patchmgmt.patch_dload_success_less_size";
											downloadErrorArgs = domainStr;
											storeStatus = STATUS_DLOAD_FAILED;
											historyStatus = "FAILED";
											historystatusId = 223;
											storeStatusId = 223;
											errorCode = 0;
											eventStatusId = 106;

											overallStatus = false;
										} else {
											Boolean checksumEnabled = (Boolean) downloadReqProps
													.get("checksumEnabled");
											logger.log(Level.INFO, "fileName ::" + fileName + " is Successfully Downloaded");
											String checkSumType = (String) downloadReqProps.get("DBCheckSumType");
											// Outcomes are checked in this order. An empty DB
											// checksum or a matching checksum succeeds. With
											// checksum-enabled set to false, a mismatch still
											// succeeds. With validation required (isValRequired
											// 1), a mismatch fails and requests a retry. Any other
											// mismatch is stored as available with the
											// no-validation key.
											boolean isCheckSumValid = ChecksumProvider.getInstance()
													.ValidateFileCheckSum(storeFilePath, DBCheckSum, checkSumType);
											if (DBCheckSum.equals("") || isCheckSumValid) {
												patchdownloadlogger.log(Level.INFO,
														"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
																+ "\tDLOAD_SUCCESS");
												errorKey = "desktopcentral.server.patch.patch_download_success";
												errorArgs = patchId;
												downloadErrorKey = "desktopcentral.server.patchmgmt.patch_download_success";
												downloadErrorArgs = null;
												storeStatus = STATUS_AVAILABLE;
												historyStatus = "SUCCESS";
												historystatusId = 222;
												storeStatusId = 221;
												errorCode = 0;
												eventStatusId = 105;
												isPatchDownloadSuccess = true;
											} else if (!checksumEnabled) {
												patchdownloadlogger.log(Level.INFO,
														"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
																+ "\tDLOAD_SUCCESS_DISABLED");
												errorKey = "desktopcentral.server.patch.patch_download_success";
												errorArgs = patchId;
												downloadErrorKey = "desktopcentral.server.patchmgmt.patch_download_success";
												downloadErrorArgs = null;
												storeStatus = STATUS_AVAILABLE;
												historyStatus = "SUCCESS";
												historystatusId = 222;
												storeStatusId = 221;
												errorCode = 0;
												eventStatusId = 105;
												isPatchDownloadSuccess = true;
											} else if (isValRequired == 1) {
												patchdownloadlogger.log(Level.INFO,
														"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
																+ "\tCHECKSUM_FAILED");
												// Supported superseded patches get the deploy-latest
												// key instead of the checksum-mismatch key, and
												// their earlier arguments are kept.
												if (isSupportedSupersededPatch) {
													errorKey = "dc.patch.download.deploy_latest_patch_Server";
													downloadErrorKey = "dc.patch.download.deploy_latest_patch_Server";
												} else {
													errorKey = "desktopcentral.server.patch.dload_failed_csum_mismatch";
													errorArgs = patchId;
													downloadErrorKey = "desktopcentral.server.patchmgmt.dload_failed_csum_mismatch";
													downloadErrorArgs = null;
												}
												storeStatusId = 223;
												storeStatus = STATUS_DLOAD_FAILED;
												historyStatus = "FAILED";
												historystatusId = 223;
												errorCode = 0;
												eventStatusId = 106;
												RedownloadRequired = true;
												counter = counter + 1;
												downloadAgain = "true";
												logger.log(Level.INFO, "File ::" + fileName
														+ " check sum failed as dbchecksum is ::" + DBCheckSum
														+ " different from downlaoded checksum");
												overallStatus = false;
											} else {
												patchdownloadlogger.log(Level.INFO,
														"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize
																+ "\tDLOAD_SUCCESS_NOVAL");
												errorKey = "desktopcentral.server.patch.patch_dload_success_no_val";
												errorArgs = patchId;
												downloadErrorKey = "desktopcentral.server.patchmgmt.patch_dload_success_no_val";
												downloadErrorArgs = "";
												storeStatus = STATUS_AVAILABLE;
												historyStatus = "SUCCESS";
												historystatusId = 222;
												storeStatusId = 221;
												errorCode = 0;
												eventStatusId = 105;
											}
											// Deleted-patches entries for this binary are removed
											// because it is in the store again. Patches with
											// PMPatchActions rows are matched by
											// office<separator>patchId and by the pattern
											// patchId-*; other patches by their file name. This
											// runs for every status-0 outcome above the size
											// floor, including a checksum failure.
											if (EPMPatchUtil.getInstance().hasEntryInPMPatchActions(patchId)) {
												String officeFileName = "office" + File.separator + patchId;
												Criteria cri = new Criteria(Column.getColumn("DeletedPatchesFromStore",
														"PATCHNAME"), officeFileName, QueryConstants.EQUAL, false);
												EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cri);
												officeFileName = patchId + "-*";
												Criteria cri1 = EPMCriteriaProvider.getInstance()
														.getDeletedPatchesCleanupCri(officeFileName);
												EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cri1);
												logger.log(Level.INFO,
														"Office Patch entry removed in deleted-patches for patchid : "
																+ patchId);
											} else {
												Criteria cri = EPMCriteriaProvider.getInstance()
														.getDeletedPatchesCleanupCri(fileName);
												EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cri);
											}
										}
									} else {
										storeStatus = STATUS_DLOAD_FAILED;
										historyStatus = "FAILED";
										storeStatusId = 223;
										historystatusId = 223;
										eventStatusId = 106;
										// Only logs whether the domain appears in the cached
										// HTTP_SSL_Domains list; the stored outcome does not
										// change.
										if (checkIfHttpsEnforced(downloadPath)) {
											logger.log(Level.INFO, "HTTPs enforced for this domain : "
													+ getDomainFromDownloadPath(downloadPath));
										}
										// Same status mapping as for dependency files, with one
										// addition: a 404 for a supported superseded patch is
										// stored with the deploy-latest key and error code 0.
										if (status == 403) {
											errorCode = 5008;
											errorKey = "";
											errorArgs = getDomainFromDownloadPath(downloadPath);
											downloadErrorKey = "dc.patch.download.403_error_code";
											downloadErrorArgs = getDomainFromDownloadPath(downloadPath);
										} else if (status == 407) {
											errorCode = 5011;
											errorKey = "";
											errorArgs = getDomainFromDownloadPath(downloadPath);
											downloadErrorKey = "dc.patch.download.407_error_code";
											downloadErrorArgs = getDomainFromDownloadPath(downloadPath);
										} else {
											errorCode = PatchUtil.getInstance()
													.getErrorCodefromerrorMsg(I18N.getMsg(errorKey, new Object[] { errorArgs }));
										}
										if (status == 503) {
											errorKey = "dc.patch.download.503_error_code";
											errorArgs = getDomainFromDownloadPath(downloadPath);
											downloadErrorKey = "dc.patch.download.503_error_code";
											downloadErrorArgs = getDomainFromDownloadPath(downloadPath);
											errorCode = 0;
										}else if(status == 404 && isSupportedSupersededPatch){
											downloadErrorKey = "dc.patch.download.deploy_latest_patch_Server";
											errorKey = "dc.patch.download.deploy_latest_patch_Server";
											errorCode = 0;
										}
										String errorMsg = I18N.getMsg(errorKey, new Object[] { errorArgs });
										// Transient errors are recognised by text in the localised
										// message. They cause a two-minute sleep and a retry with
										// downloadAgain set to "true", so the retry sends no
										// If-Modified-Since.
										if (errorMsg.contains("SocketException") 
												|| errorMsg.contains("SocketTimeoutException")
												|| errorMsg.contains("Premature EOF encountered")
												|| errorMsg.contains("503")
												|| errorMsg.contains("java.io.EOFException")) {
											logger.log(Level.INFO, "File ::{0} caught {1}, 2min sleep time started", new Object[]{fileName, errorMsg});
											Thread.sleep(1000 * 60 * 2);
											logger.log(Level.INFO, "2min sleep time ended ");
											RedownloadRequired = true;
											counter = counter + 1;
											downloadAgain = "true";
                                            logger.log(Level.INFO, "File ::{0} caught {1}", new Object[]{fileName, errorMsg});
                                        }
										patchdownloadlogger.log(Level.INFO, "Patch \t" + fileName + "\t" + downloadPath
												+ "\t" + fileSize + "\tDLOAD_FAILED REMARKS: " + errorMsg);
										logger.log(Level.INFO, "fileName ::" + fileName + " Failed TO Download");
										overallStatus = false;
									}
								} else {
									// No DownloadStatus at all (the fetch threw or returned
									// nothing) is stored as failed with error code 5007.
									storeStatus = STATUS_DLOAD_FAILED;
									storeStatusId = 223;
									eventStatusId = 106;
									errorCode = 5007;
									errorKey = "desktopcentral.server.patch.downloaded_patch_failed";
									errorArgs = patchId;
									downloadErrorKey = "desktopcentral.server.patchmgmt.downloaded_patch_failed";
									patchdownloadlogger.log(Level.INFO,
											"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize + "\t"+STATUS_DLOAD_FAILED);
									logger.log(Level.INFO, "fileName ::" + fileName
											+ " is failed to Downloaded as download status is null");
									overallStatus = false;
								}
							}
						} else {
							isPatchDownloadSuccess = true;
							storeStatus = STATUS_AVAILABLE;
							historyStatus = STATUS_AVAILABLE;
							historystatusId = 221;
							storeStatusId = 221;
							errorCode = 0;
							eventStatusId = 107;
							errorKey = "desktopcentral.server.patch.patch_already_available";
							errorArgs = patchId;
							downloadErrorKey = "desktopcentral.server.patchmgmt.patch_already_available";
							fileSize = ApiFactory.getFileAccessAPI()
									.getFileSize(storeDir + File.separator + fileName);
							logger.log(Level.INFO, "fileName ::" + fileName + " Already Available in store");
							Criteria cri = EPMCriteriaProvider.getInstance().getDeletedPatchesCleanupCri(fileName);
							EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cri);
						}

						// Patches with PMPatchActions rows are finished by
						// predependencyPatchActions, which writes the store row, event, checksum
						// map and history itself. Its boolean replaces isPatchDownloadSuccess, and
						// false forces history 223 for the listener. The action list runs whatever
						// the download outcome above was.
						Boolean depPatch = EPMPatchUtil.getInstance().hasEntryInPMPatchActions(patchId);
						String checkSum = (String) downloadReqProps.get("DBCheckSum");
						String checkSumType = (String) downloadReqProps.get("DBCheckSumType");
						// A missing or empty checksum type falls back to the PatchUtil default
						// before it reaches the checksum map.
						checkSumType = checkSumType != null && !"".equals(checkSumType) ? checkSumType
								: PatchUtil.getInstance().getDefaultCheckSumType();
						if (depPatch && isDownloadRequired) {
							isPatchDownloadSuccess =  predependencyPatchActions(patchId, languageId, taskId, customerId,
									historyId, historyStatus, historystatusId, isFromSW, userId, checkSumType, checkSum);
							if (isPatchDownloadSuccess == Boolean.FALSE) {
								downloadErrorKey = "desktopcentral.server.patchmgmt.downloaded_patch_failed";
								historystatusId = 223;
								overallStatus = false;
							}
						} else {
							// Only ids 221 and 223 clear the in-progress mark here. Other ids,
							// such as the 224 or 246 from the closed-network branch, leave it set.
							if (storeStatusId == 221) {
								logger.log(Level.WARNING, "downloaded successfully" + patchId);
								PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
							} else if (storeStatusId == 223) {
								logger.log(Level.WARNING, "download failed" + patchId);
								PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
							}
							// For a patch with actions, the stored file becomes the ACTIONARG1 of
							// its action of type 9, when that file exists. This replaces path,
							// size and web path; the web path takes the part after the last
							// backslash.
							if (depPatch) {
								try {
									SelectQuery sq = new SelectQueryImpl(Table.getTable("PMPatchActions"));
									Criteria mainCriteria = new Criteria(Column.getColumn("PMPatchActions", "PATCHID"),
											patchId, QueryConstants.EQUAL);
									Join join = new Join("PMPatchActions", "Actions", new String[] { "ACTIONID" },
											new String[] { "ACTIONID" }, Join.INNER_JOIN);
									sq.addJoin(join);
									sq.addSelectColumn(new Column("PMPatchActions", "*"));
									sq.addSelectColumn(new Column("Actions", "*"));
									Criteria actionCriteria = new Criteria(Column.getColumn("Actions", "ACTIONTYPE"),
											Integer.valueOf(9), QueryConstants.EQUAL);
									sq.setCriteria(mainCriteria.and(actionCriteria));
									DataObject dataObject = SyMUtil.getPersistence().get(sq);

									if (!dataObject.isEmpty()) {
										Row row = dataObject.getFirstRow("Actions");

										String file = EPMPatchUtil.getInstance().replacePlaceholder(
												(String) row.get("ACTIONARG1"), patchId, languageId);
										if (ApiFactory.getFileAccessAPI().isFileExists(file)) {
											fileSize = ApiFactoryProvider.getFileAccessAPI().getFileSize(file);
											storeFilePath = file;
											webPathUrl = "/store/" + file.substring(file.lastIndexOf("\\") + 1,
													file.length());
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Final write for patches without actions. The event-log entry is
							// skipped for software-deployment requests. The Last-Modified time is
							// saved only when no validation is required, the same condition under
							// which getDownloadProps sends it back as If-Modified-Since.
							epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus,
									storeStatusId, true, downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);
							if (!isFromSW) {
								dcEventLogUtil.addEventToPatch(taskId, patchId, eventStatusId, errorKey, errorArgs,
										customerId);
							}
							if (lastModifiedTime != null && !lastModifiedTime.equals("") && isValRequired == 0) {
								epmPatchUtil.addOrUpdateBinaryModifiedTime(patchId, languageId, lastModifiedTime);
							}

							// A history row is written only when the task has a history id.
							// REMARKS holds the error key and REMARKS_ARGS its arguments.
							if (historyId != null) {
								Properties historyProp = new Properties();
								historyProp.put("STATUS", historyStatus);
								historyProp.put("STATUS_ID", historystatusId);
								historyProp.put("REMARKS", errorKey);
								if(errorArgs != null) {
									historyProp.put("REMARKS_ARGS",errorArgs);
								}

								historyProp.put("TASK_HISTORY_ID", historyId);
								historyProp.put("PATCH_ID", patchId);
								new PatchConfigUtil().addtoPatchDownloadHistory(historyProp);
							}

							// A successful download is registered in the CSToPatch checksum map
							// under the patch location id. A BinaryChecksumException changes the
							// stored row to failed (223, 5007) with the exception text as key.
							if (isPatchDownloadSuccess) {
								Long pmLocationId = EPMPatchUtil.getInstance().getPatchLocationId(patchId, languageId);
								try {
									BinaryChecksumUtil.getInstance().addOrUpdateBinaryCheckSumMapTable("CSToPatch",
											"PMLOCATIONID", pmLocationId, webPathUrl, storeFilePath, fileSize,
											checkSumType, checkSum);
								} catch (BinaryChecksumException e) {
									epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath,
											STATUS_DLOAD_FAILED, 223, true, e.getMessage(), null, 5007, isFromSW, userId, customerId);
								}
							}

						}

						// The listener hears only the final outcome: when a retry is about to run,
						// the notification is left to the retry. Remarks are localised for the
						// user, with the arguments split on "@@@", so a@@@b becomes the two
						// arguments a and b.
						boolean isEligibleForReDownload = RedownloadRequired && counter <= retry_count;
						if (!isEligibleForReDownload && listener != null) {
							String remarks = null;
							try {
								String[] args = null;
								if (downloadErrorArgs != null) {
									args = downloadErrorArgs.toString().split("@@@");
								}
								remarks = I18NUtil.getMsg(userId, downloadErrorKey, args);
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
							listener.downloadCompleted(patchId, languageId, historystatusId, remarks);
						}
					} else {
						patchdownloadlogger.log(Level.FINE,
								"Download url is not available for patchId ::{0} and languageId ::{1}", new Object[]{patchId, languageId});
						// Without a download URL, the patch's PatchDownloadRequest rows are
						// deleted when present, and the in-progress mark is cleared.
						if (patchId != null) {
							Criteria reqPatchCriteria = new Criteria(
									Column.getColumn("PatchDownloadRequest", "PATCHID"), patchId, QueryConstants.EQUAL);
							DataObject dobj = SyMUtil.getPersistence().get("PatchDownloadRequest", reqPatchCriteria);
							if (dobj != null && !dobj.isEmpty()) {
								logger.log(Level.WARNING, "Download Link is not available for patch {0}. Removing it from PatchDownloadRequest", patchId);
								SyMUtil.getPersistence().delete(reqPatchCriteria);
							}
							PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
						}
					}

					// Retry for this language only, with the raised counter. A failed retry turns
					// the result false; a successful one does not clear an earlier false.
					if (RedownloadRequired && counter <= retry_count) {
						logger.log(Level.INFO, " Retry Count : " + counter);
						reDownloadInititated = true;
						boolean newStatus = startDownloadOfPatches(patchId, new ArrayList<Integer>(Collections.singletonList(languageId)), taskId, customerId, userId, counter, isFromSW);
						if (!newStatus) {
							overallStatus = false;
						}
					}
					if (!isPatchDownloadSuccess
							&& (historystatusId == 222 || historystatusId == 221)) {
						isPatchDownloadSuccess = true;
					}
				}
			}

			return overallStatus;
		} catch (Exception ee) {
			// On an exception, the software-deployment template is marked failed and the
			// in-progress mark is cleared, so the guard in externalDownloadOfPatch lets the patch
			// through again.
			try {
				if (isFromSW) {
					SWTemplateCreationUtil.updateCreationStatus(patchId, 2, 2, "Failed");
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"Exception while updating the package creation and download status to failed.", e);
			}
			ee.printStackTrace();
			PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
		}
		return overallStatus;
	}

	private boolean checkIfHttpsEnforced(String url) {
		try {
			String downloadDomain = getDomainFromDownloadPath(url);
			if (downloadDomain.contains("https"))
				return false;

			String domains = CacheAccess.getStringImpl().OrgCache.key("HTTP_SSL_Domains").get();

			return (domains != null && !domains.isEmpty() && domains.contains(downloadDomain.replace("http://", "")));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred in checkIfHttpsEnforced");
		}
		return false;
	}

	/**
	 * Runs the server actions of a patch: PMPatchActions rows joined with Actions, filtered to
	 * APPLICABLETO values in SERVER_ACTION and sorted by ORDER_OF_EXECUTION. It then stores the
	 * result the way startDownloadOfPatches does. A failed action sets flag to false, after which
	 * only the delete actions (types 6 and 8) still run; an action whose CONTINUEON is 3 sets flag
	 * back to true.
	 */
	public boolean predependencyPatchActions(Long patchId, int languageId, Long taskId, Long customerId, Long historyId,
			String historyStatus, int historystatusId, boolean isFromSW, Long userId, String checkSumType, String checkSum) throws IOException {
		try {
			logger.log(Level.INFO, "Entering EXTRACTION");
			String patchFile = "";
			Long fileSize = (long) 0;
			String storeFilePath = "";
			// Starts as a success (221, event 105) with the patch id as argument. Action type 4
			// fills in the size and type 9 the paths; a failure overrides the state after the
			// loop.
			String storeStatus = STATUS_AVAILABLE;
			int storeStatusId = 221;
			String webPathUrl = "";
			String downloadErrorKey = "";
			Object downloadErrorArgs = patchId;
			int errorCode = 0;
			int eventStatusId = 105;

			SelectQuery sq = new SelectQueryImpl(Table.getTable("PMPatchActions"));
			Criteria mainCriteria = new Criteria(Column.getColumn("PMPatchActions", "PATCHID"), patchId,
					QueryConstants.EQUAL);
			Criteria serverActionCriteria = new Criteria(Column.getColumn("PMPatchActions", "APPLICABLETO"),PatchConstants.SERVER_ACTION,QueryConstants.IN);
			sq.setCriteria(mainCriteria.and(serverActionCriteria));
			Join join = new Join("PMPatchActions", "Actions", new String[] { "ACTIONID" },
					new String[] { "ACTIONID" }, Join.INNER_JOIN);
			sq.addJoin(join);
			sq.addSelectColumn(new Column("PMPatchActions", "*"));
			sq.addSelectColumn(new Column("Actions", "*"));
			SortColumn orderOfExecution = new SortColumn(Column.getColumn("PMPatchActions", "ORDER_OF_EXECUTION"), true);
			sq.addSortColumn(orderOfExecution);
			DataObject dataObject = SyMUtil.getPersistence().get(sq);
			Iterator iterator = dataObject.getRows("Actions");

			boolean flag = true;
			// The date and time of this run build the Office log name, <server>-yyyyMMdd-HHmm.log,
			// which copyAndParseOfficeLog looks for after a failed command.
			DateTimeFormatter time = DateTimeFormatter.ofPattern("HHmm");
			DateTimeFormatter date = DateTimeFormatter.ofPattern("yyyyMMdd");
			LocalDateTime now = LocalDateTime.now();
			String currTime = time.format(now);
			String currDate = date.format(now);
			// Set by action types 5 and 11 when their argument contains Logging/Path=. The Office
			// log is copied into it when a command fails, and it is deleted after a command
			// succeeds.
			String logFilePath = "";
			Properties executionProps = new Properties();

			while (iterator.hasNext()) {

				Row row = (Row) iterator.next();
				// Each Actions row is matched back to its PMPatchActions row by ACTIONID to read
				// CONTINUEON. arg1 and arg2 then get the patch and language placeholders replaced.
				int actionType = (Integer) row.get("ACTIONTYPE");
				int actionId = (Integer) row.get("ACTIONID");
				Row pmPatchActionsRow = dataObject.getRow("PMPatchActions",
						new Criteria(Column.getColumn("PMPatchActions", "ACTIONID"), actionId,
								QueryConstants.EQUAL));
				int continueOn = (Integer) pmPatchActionsRow.get("CONTINUEON");
				String arg1 = (String) row.get("ACTIONARG1");
				String arg2 = (String) row.get("ACTIONARG2");
				// cmdArg keeps the raw ACTIONARG2, so command arguments are split on spaces before
				// placeholders are replaced token by token. A placeholder whose value contains
				// spaces therefore stays one argument.
				String cmdArg = arg2;
				arg1 = EPMPatchUtil.getInstance().replacePlaceholder(arg1, patchId, languageId);
				arg2 = EPMPatchUtil.getInstance().replacePlaceholder(arg2, patchId, languageId);
				// after a failed action only the cleanup (delete) actions are still run
				if (flag == false) {
					switch (actionType) {
					case 6:
					    if (ApiFactory.getFileAccessAPI().isFileExists(arg1)) {
                                boolean success = ApiFactory.getFileAccessAPI().deleteDirectory(arg1);
                                // One retry after a three-second pause. A second failure is only
                                // logged and leaves flag unchanged.
                                if (!success) {
                                    Thread.sleep(3000);
                                    success = ApiFactory.getFileAccessAPI().deleteDirectory(arg1);
                                    if (!success)
                                        logger.log(Level.SEVERE, "Deletion failed {0}", arg1);
                                    }
                                } else {
                                    logger.log(Level.INFO, "Deletion skipped as directory not found: {0}", arg1);
                                }
                        break;
					
						
					case 8:
					    if (ApiFactory.getFileAccessAPI().isFileExists(arg1)) {
                                boolean success = ApiFactory.getFileAccessAPI().deleteFile(arg1);
                                if (!success) {
                                    Thread.sleep(3000);
                                    success = ApiFactory.getFileAccessAPI().deleteFile(arg1);
                                if (!success)
                                    logger.log(Level.SEVERE, "Deletion failed {0}", arg1);
                                }
                            }
                            else {
                                logger.log(Level.INFO, "Deletion skipped as file not found:: {0}", arg1);
                            }
                        break;
					}
					continue;
				}

				switch (actionType) {
				// Type 1 extracts archive arg1 into arg2. A missing source fails the chain without
				// setting a key, so the key already in downloadErrorKey is stored.
				case 1: 
					patchFile = arg1;
					logger.log(Level.INFO, "ENTERING EXTRACTION");
					if(!ApiFactory.getFileAccessAPI().isFileExists(arg1))
					{
						logger.log(Level.INFO,
								"Extraction failed...EXE to be extracted is missing"
										+ arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
						flag = false;
						break;
					}
					flag = extractZipFile(arg1, arg2);
					if(flag==false)
					{
						downloadErrorKey = "dc.server.patchmgmt.extraction_failed";
						errorCode = 5023;
					}
					break;
				
				case 2: 
					
					// Type 2 downloads arg1 into directory arg2, under the URL's last path
					// segment. The download status becomes errorCode (5007 when there is none),
					// and on failure the DownloadStatus message and key are kept.
					DownloadStatus downloadStatus = downloadXML(arg1, arg2);
					errorCode = downloadStatus != null ? downloadStatus.getStatus() : 5007;
					if (downloadStatus != null && errorCode == 0) {
						logger.log(Level.INFO,
								"Download Success: " + arg2.substring(arg2.lastIndexOf("/") + 1, arg2.length()));
					} else {
						if (downloadStatus != null) {
							downloadErrorArgs = downloadStatus.getErrorMessage();
							downloadErrorKey = downloadStatus.getErrorMessageKey();
						}
						logger.log(Level.INFO,
								"Download Failed: " + arg2.substring(arg2.lastIndexOf("/") + 1, arg2.length()));
						flag = false;
					}
					break;
					
				case 3: 
					logger.log(Level.INFO, "Run Command execution in progress");
					if(!ApiFactory.getFileAccessAPI().isFileExists(arg1))
					{
						logger.log(Level.INFO, "Execution failed as exe unavailable: " + arg1);
						downloadErrorKey = "dc.server.patchmgmt.exe_missing";
						flag = false;
						break;
					}
					// Type 3 runs executable arg1 with the arguments from arg2; the executable
					// path is quoted when it contains a space.
					String s1 = arg1;
					if (arg1.contains(" ")) {
						s1 = "\"" + arg1 + "\"";
					}
					List<String> cmdArgArr = new ArrayList<>();
					cmdArgArr.add(s1);
					cmdArgArr.addAll(Arrays.asList(cmdArg.split(" ")));
					
					for (int iterator2 = 0; iterator2 < cmdArgArr.size(); iterator2++) {
						cmdArgArr.set(iterator2, EPMPatchUtil.getInstance()
							.replacePlaceholder(cmdArgArr.get(iterator2), patchId, languageId));
					}
					
					executionProps = executeCmd(cmdArgArr);
					flag = (boolean)executionProps.get("exitValue");
					// A failing command containing /download is retried once through
					// retryDownloadWithSystemUserProxy, but only for proxy types 2 and 4.
					boolean isProxyConfigured = DownloadManager.proxyType == 2 || DownloadManager.proxyType == 4 ;
					if(cmdArgArr.toString().contains("/download") && !flag && isProxyConfigured){
						logger.log(Level.INFO, "Download failed, Retrying download action command with SYSTEM USER proxy..");
						flag = retryDownloadWithSystemUserProxy(patchId,cmdArgArr);
						if(flag){
							logger.log(Level.INFO, "Command execution successful with SYSTEM user proxy");
						} else{
							logger.log(Level.INFO, "Command execution failed with SYSTEM USER proxy");
						}
					}
					if(flag == false)
					{
						logger.log(Level.INFO, "Command execution failed");
							// On failure the Office log is parsed. A result with exactly three
							// "@@@" parts (ErrorCode:x.@@@url@@@domain) selects run_failed; any
							// other count selects run_failed_2; an empty result selects
							// run_failed_old. Error code 5024 is stored in all three cases.
							downloadErrorArgs = copyAndParseOfficeLog(logFilePath, patchId, currDate, currTime);
							if(downloadErrorArgs.toString().split("@@@").length != 3)
							{
								downloadErrorKey = "dc.server.patchmgmt.run_failed_2";
							}
							else
							{
								downloadErrorKey = "dc.server.patchmgmt.run_failed";
							}
							if(downloadErrorArgs.equals(""))
							{
								downloadErrorKey = "dc.server.patchmgmt.run_failed_old";
							}
							errorCode = 5024;  
					}
					else {
						
						logger.log(Level.INFO, "Command execution successful");
						// After a successful run, the Office log folder is removed when one was
						// set; a failed delete is only logged.
						if(!logFilePath.isEmpty() && ApiFactory.getFileAccessAPI().isFileExists(logFilePath)) {
						    boolean success = ApiFactory.getFileAccessAPI().deleteDirectory(logFilePath);
						    if(success) { 
							logger.log(Level.INFO, logFilePath+" Deletion Success");
						    }
						    else {
						   logger.log(Level.INFO, logFilePath+" Deletion Failed");
						    }
						}
					}
					break;
					
				// Type 4 zips folder arg1 into arg2, with entry names relative to arg1, and
				// records the zip's size. The stream is closed in finally, even when zipping
				// throws.
				case 4: 
					logger.log(Level.INFO, "ZIP Action in progress");
					ZipOutputStream out = null;
					if(ApiFactory.getFileAccessAPI().isFileExists(arg1))
					{
						try {
							File dirObj = new File(arg1);
							File parentDirObj = new File(arg1);
							FileOutputStream fos = new FileOutputStream(arg2);
							out = new ZipOutputStream(fos);
							zipWithSubDirectories(dirObj, out, parentDirObj);
							fileSize = ApiFactory.getFileAccessAPI().getFileSize(arg2);
							logger.log(Level.INFO,
									"Folder Zipped successfully: "
											+ arg2.substring(arg2.lastIndexOf("\\") + 1, arg2.length()));
							patchdownloadlogger.log(Level.INFO, "Folder " + arg2.substring(arg2.lastIndexOf("\\") + 1, arg2.length())
							+ " with file size "+fileSize + " ZIPPED_SUCCESSFULLY");
						} catch (Exception ee) {
							ee.printStackTrace();
							flag = false;
						} finally {
							if (out != null) {
								out.close();
							}
						}
					}
					else
					{
						// In types 4, 5 and 11, a missing file stores an already localised message
						// in downloadErrorKey, not a key.
						downloadErrorKey = I18N.getMsg("dc.server.patchmgmt.file_missing",
								new Object[] { arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()) });
						logger.log(Level.INFO,
								"ZIP Action failed as folder is missing: " + arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
						patchdownloadlogger.log(Level.INFO, "ZIP Action failed as folder is missing: "
							+ arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
						flag = false;
						break;
					}
					break;
					
				case 5: 
					logger.log(Level.INFO, "UPDATING XML"
							+ arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
					if(!ApiFactory.getFileAccessAPI().isFileExists(arg1))
					{
						logger.log(Level.INFO, "Updation failed as XML missing: " + arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
						downloadErrorKey = I18N.getMsg("dc.server.patchmgmt.file_missing",
								new Object[] { arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()) });
						flag = false;
						break;
					}
					// Type 5 sets one XML attribute from arg2, which has the form
					// Tag/attribute=value. For Logging/Path= the value is also kept as
					// logFilePath.
					if(arg2.contains("Logging/Path="))
					{
						logFilePath = arg2.split("Logging/Path=")[1];    
					}
					updateXML(arg1, arg2);
					logger.log(Level.INFO,
							arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()) + " Updated");
					break;
					
				// Types 6 and 8 delete a directory or a file. A failed delete fails the chain with
				// the deletion_failed key; a missing target is skipped.
				case 6:
				    if (ApiFactory.getFileAccessAPI().isFileExists(arg1)) {
                            boolean success = ApiFactory.getFileAccessAPI().deleteDirectory(arg1);
                            if (!success) {
                                flag = false;
                                downloadErrorKey = "dc.server.patchmgmt.deletion_failed";
                            }
                    }
                    else {
                            logger.log(Level.INFO, "Deletion skipped as directory not found: " + arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
                        
                    }
                    break;
					
				case 8:
                  if (ApiFactory.getFileAccessAPI().isFileExists(arg1)) {
                        boolean success = ApiFactory.getFileAccessAPI().deleteFile(arg1);
                        if (!success) {
                            flag = false;
                            downloadErrorKey = "dc.server.patchmgmt.deletion_failed";
                        }
                    } else {
                        logger.log(Level.INFO, "Deletion skipped as file not found:: " + arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
                    }
                    break;

				// Type 7 creates directory arg1. When the path contains logs, an existing folder
				// is deleted first so it is created again empty. A failed creation fails the
				// chain.
				case 7: 
				    if(arg1.contains("logs") && ApiFactory.getFileAccessAPI().isFileExists(arg1)) {
        				    boolean success = ApiFactory.getFileAccessAPI().deleteDirectory(arg1);
                	                    if(success) {
                	                        logger.log(Level.INFO, "Log folder already existed \"" + arg1 + "\" deleted successfully");
                	                    }
                	                    else {
                	                	logger.log(Level.INFO, "Log folder already existed \"" + arg1 + "\" delete failed");
                	                    }
        				}
				    if (!ApiFactory.getFileAccessAPI().isFileExists(arg1)) {
						boolean success = ApiFactory.getFileAccessAPI().createDirectory(arg1);
						if (!success) {
							downloadErrorKey = "dc.server.patchmgmt.creation_failed";
							flag = false;
						}	
					} else {
						logger.log(Level.INFO, "Folder is not created as it already exists: "
								+ arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
						
					}
					break;
					
				// Type 9 names the stored binary: arg1 becomes storeFilePath, and the web path is
				// /store/ plus the part after the last backslash, e.g. C:\store\x.zip gives
				// /store/x.zip.
				case 9: 
					storeFilePath = arg1;
					webPathUrl = "/store/" + arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length());
		
					
					break;
				
				// Type 10 compares the value GetSHA256hashFromString returns for arg1 with arg2,
				// ignoring case. A mismatch fails the chain with the download_failed key.
				case 10:
					String check = ChecksumProvider.getInstance().GetSHA256hashFromString(arg1);
					
					if(!check.equalsIgnoreCase(arg2)) {
						flag = false;
						logger.log(Level.INFO, "Download failed");
						downloadErrorKey = "dc.server.patchmgmt.download_failed";
					}
					break;
					
				// Type 12 downloads arg1 to the full file path arg2, unlike type 2, which takes a
				// directory.
				case 12: 
					
					downloadStatus = downloadFile(arg1, arg2);
					errorCode = downloadStatus != null ? downloadStatus.getStatus() : 5007;
					if (downloadStatus != null && errorCode == 0) {
						logger.log(Level.INFO,
								"File Download Success: " + arg2.substring(arg2.lastIndexOf("/") + 1, arg2.length()));
					} else {
						if (downloadStatus != null) {
							downloadErrorArgs = downloadStatus.getErrorMessage();
							downloadErrorKey = downloadStatus.getErrorMessageKey();
						}
						logger.log(Level.INFO,
								"Download Failed: " + arg2.substring(arg2.lastIndexOf("/") + 1, arg2.length()));
						flag = false;
					}
					break;
				
				// Type 11 rewrites the language or proofing-tool list in XML arg1 through
				// updateLangInXML, and captures Logging/Path= the same way type 5 does.
				case 11:
					
					if(!ApiFactory.getFileAccessAPI().isFileExists(arg1))
					{
						logger.log(Level.INFO, "Language updating failed as XML missing: " + arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()));
						downloadErrorKey = I18N.getMsg("dc.server.patchmgmt.file_missing",
								new Object[] { arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()) });
						flag = false;
						break;
					}
					if(arg2.contains("Logging/Path="))
					{
						logFilePath = arg2.split("Logging/Path=")[1];    
					}
					updateLangInXML(arg1, arg2);
					logger.log(Level.INFO,
							arg1.substring(arg1.lastIndexOf("\\") + 1, arg1.length()) + " Language/ProofingTool updated");
					break;
				}
				// CONTINUEON 3 makes the chain go on after this action fails, but the error key
				// and code it set remain in place.
				if (continueOn == 3) {
					flag = true;
				}

			}

			// A failure still set at the end stores 223 and deletes the archive that type 1
			// extracted, when it exists.
			if (flag == false) {
				
				storeStatus = STATUS_DLOAD_FAILED;
				eventStatusId = 106;
				historyStatus = "FAILED";
				storeStatusId = 223;
				historystatusId = 223;
				eventStatusId = 106;
				if(ApiFactory.getFileAccessAPI().isFileExists(patchFile))
				{
					boolean success = ApiFactory.getFileAccessAPI().deleteFile(patchFile);
					if (!success) {
						logger.log(Level.INFO, "Deletion skipped");
					}
				}
				logger.log(Level.WARNING, "download failed" + patchId);
				PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
			}
			// Both success and failure clear the in-progress mark.
			if (storeStatusId == 221) {
				PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
				logger.log(Level.WARNING, "downloaded successfully" + patchId);
			}
			EPMPatchUtil epmPatchUtil = EPMPatchUtil.getInstance();
			epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, storeStatus,
					storeStatusId, true, downloadErrorKey, downloadErrorArgs, errorCode, isFromSW, userId, customerId);

			dcEventLogUtil.addEventToPatch(taskId, patchId, eventStatusId, downloadErrorKey, downloadErrorArgs,
					customerId);

			Long pmLocationId = EPMPatchUtil.getInstance().getPatchLocationId(patchId, languageId);

			// The checksum map gets an empty checksum here, and is updated only when the
			// historystatusId passed in is 222.
			if (historystatusId == 222) {
				try {
					BinaryChecksumUtil.getInstance().addOrUpdateBinaryCheckSumMapTable("CSToPatch", "PMLOCATIONID",
							pmLocationId, webPathUrl, storeFilePath, fileSize, checkSumType, "");
				} catch (BinaryChecksumException e) {
					epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath,
							STATUS_DLOAD_FAILED, 223, true, e.getMessage(), null, 5007, isFromSW, userId, customerId);
				}
			}

			if (historyId != null) {
				Properties historyProp = new Properties();
				historyProp.put("STATUS", historyStatus);
				historyProp.put("STATUS_ID", historystatusId);
				historyProp.put("REMARKS", downloadErrorKey);
				if (downloadErrorArgs != null) {
					historyProp.put("REMARKS_ARGS", downloadErrorArgs);
				}
				historyProp.put("TASK_HISTORY_ID", historyId);
				historyProp.put("PATCH_ID", patchId);
				new PatchConfigUtil().addtoPatchDownloadHistory(historyProp);
			}
			// When all actions succeed, storeStatusId is 221, but the return value and the history
			// row still follow the historyStatus and historystatusId passed in. For example, a
			// caller passing FAILED and 223 gets false.
			if(historystatusId == 222 || historystatusId == 221)
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			return false;
		}
	
	}

	/**
	 * Reruns an action's download command through the WinHTTP proxy. netsh winhttp show proxy runs
	 * first. Only if it succeeds, reports Direct, and the server proxy has both host and port, is
	 * the WinHTTP proxy set to host:port, the command rerun and the proxy reset.
	 * setSystemUserProxyStatus is true during the rerun, and each stage's outcome is saved as a
	 * patch DB parameter. Returns whether the rerun succeeded.
	 */
	public boolean retryDownloadWithSystemUserProxy(Long patchId, List<String> dloadCmdArgs) {
		Properties proxyProps = new Properties();
		Properties resultProps = new Properties();
		boolean flag = false;
		boolean setProxyStatus = false;
		boolean resetStatus = false;
		boolean proxyAlreadySet = false;

		try {

			try {
				// Output containing Direct is read as no WinHTTP proxy being set, which is the
				// only case in which one is set here.
				Properties executionProps = executeCmd(Arrays.asList("netsh", "winhttp", "show", "proxy"));
				String responseMsg = (String) executionProps.get("responseMsg");
				proxyAlreadySet = (boolean) executionProps.get("exitValue");
				if (proxyAlreadySet && responseMsg != null && responseMsg.contains("Direct")) {
					proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
					String proxyHost = (String) proxyProps.get("proxyHost");
					String proxyPort = (String) proxyProps.get("proxyPort");
					if (proxyHost != null && proxyPort != null) {
						List<String> setProxyCmd = Arrays.asList("netsh", "winhttp", "set", "proxy",
								proxyHost + ":" + proxyPort);
						patchdownloadlogger.log(Level.INFO, "Setting SYSTEM_USER proxy...");
						try {
							executionProps = executeCmd(setProxyCmd);
							setProxyStatus = (boolean) executionProps.get("exitValue");
							if (setProxyStatus) {
								try {
									DBCrawlerSyncUtil.updateStaticCrawlerParam("setSystemUserProxyStatus",
											"true");
									executionProps = executeCmd(dloadCmdArgs);
									flag = (boolean) executionProps.get("exitValue");
								} catch (Exception e) {
									flag = false;
									patchdownloadlogger.log(Level.SEVERE,
											"Exception during download After setting SYSTEM_USER proxy command execution: ",
											e);
								}
							} else {
								patchdownloadlogger.log(Level.SEVERE, "Failed to set SYSTEM_USER proxy.");
							}

						} catch (Exception e) {
							flag = false;
							patchdownloadlogger.log(Level.SEVERE, "Exception while setting SYSTEM_USER proxy: ", e);

						}
						patchdownloadlogger.log(Level.INFO, "Resetting SYSTEM_USER proxy...");
						try {
							// The reset runs after every set attempt. resetSystemUserProxy runs
							// netsh winhttp reset proxy only when the set reported success;
							// otherwise it returns empty Properties and resetStatus stays false.
							executionProps = resetSystemUserProxy(String.valueOf(setProxyStatus));
							resetStatus = Boolean.TRUE.equals(executionProps.get("exitValue"));
							if (resetStatus) {
								patchdownloadlogger.log(Level.INFO, "Successfully reset back to the system user proxy");
							} else {
								patchdownloadlogger.log(Level.INFO, "Failed to reset the system user proxy");
							}
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Exception while resetting the SYSTEM user proxy: ", e);
						}
					}
				} else {
					// When a WinHTTP proxy already exists or the show command fails, nothing is
					// changed and the command is not rerun, so the result is false.
					patchdownloadlogger.log(Level.INFO,
							"Proxy already defined, skipped to retrying download action command");
					proxyAlreadySet = true;
				}

			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while checking proxy settings: ", e);
				flag = false;
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while retrying download action with SYSTEM user proxy: ", e);
			flag = false;
		} finally {
			// setSystemUserProxyStatus goes back to false in every case, including exceptions.
			DBCrawlerSyncUtil.updateStaticCrawlerParam("setSystemUserProxyStatus",
					"false");
		}
		// Each stage is stored as a string under DLOAD_STATUS_WITH_SYSTEM_USER_PROXY.
		resultProps.put(PatchConstants.SYSTEM_USER_PROXY_ALREADY_SET, String.valueOf(proxyAlreadySet));
		resultProps.put(PatchConstants.SET_PROXY_STATUS, String.valueOf(setProxyStatus));
		resultProps.put(PatchConstants.DLOAD_CMD_EXECUTION_STATUS, String.valueOf(flag));
		resultProps.put(PatchConstants.RESET_PROXY_STATUS, String.valueOf(resetStatus));
		PatchUtil.getInstance().setPatchDBParam(PatchConstants.DLOAD_STATUS_WITH_SYSTEM_USER_PROXY,
				resultProps.toString());
		return flag;

	}



	/**
	 * Finds the Office log <server>-<date>-<time>.log under %SystemDrive%\Windows\Temp. When both
	 * locations exist it copies the log to logFilePath/<patchId>_office_log, then parses the copy,
	 * or the original if the copy failed. Returns ErrorCode:<code>.@@@<url>@@@<domain> from the
	 * first line containing Attempt, ErrorCode and SourcePath. If no such line is parsed, it
	 * returns the path of the log it looked at.
	 */
	public String copyAndParseOfficeLog(String logFilePath, Long patchId, String currDate, String currTime)
			throws Exception {
		StringBuilder errorCodeAndSourcePath = new StringBuilder();
		String userName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
		String driveLetter = System.getenv("SystemDrive");
		String sourceDrive = driveLetter + File.separator + "Windows" + File.separator + "Temp" + File.separator;
		String logFileName = userName + "-" + currDate + "-" + currTime + ".log";
		// A file name rejected by hasVulnerabilityInFileName gives a fixed support message
		// instead. That message has no @@@ separators, so the caller reports it with run_failed_2.
		if(FileUploadUtil.hasVulnerabilityInFileName(logFileName)) {
			logger.log(Level.WARNING,  " Going to reject file copy : filename has vulnerability");
			return "Please contact support";
		}
		
		String sourcePath = sourceDrive + logFileName;
		String destPath = logFilePath + File.separator + String.valueOf(patchId) + "_" + "office_log";

		File source = new File(sourcePath);
		File dest = new File(destPath);
		boolean copySuccess = false;

		try {
			logger.log(Level.SEVERE, "Started copying the log file from - ", sourcePath);
			if (ApiFactory.getFileAccessAPI().isFileExists(sourcePath)
					&& ApiFactory.getFileAccessAPI().isFileExists(logFilePath)) {
				// Files.copy fails when the destination already exists. The exception is logged
				// and parsing falls back to the file in Temp.
				Files.copy(source.toPath(), dest.toPath());
				if (ApiFactory.getFileAccessAPI().isFileExists(destPath)) {
					copySuccess = true;
					logger.log(Level.SEVERE, logFilePath + "--Log folder copied successfully");
				} else
					logger.log(Level.SEVERE, logFilePath + "--Log folder copy Failed");
			} else
				logger.log(Level.SEVERE, "Source or destination not exist , proceeding to parse the log file");

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred during copying ", e);
			logger.log(Level.SEVERE, "Proceeding to parse the log file.");
		}
		
		
		File file = new File(sourcePath);
		if (copySuccess) {
			file = new File(destPath);
			sourcePath = destPath;
		}
		
		if (ApiFactory.getFileAccessAPI().isFileExists(sourcePath)) {
				// The path must contain no characters that isPathHasVulnerableChars rejects, and
				// the file's canonical path must start with the canonical path returned for
				// sourcePath. Otherwise an exception goes to the caller, whose catch returns
				// false.
				if (FileAccessUtil.isPathHasVulnerableChars(sourcePath) || !file.getCanonicalPath().startsWith(ApiFactoryProvider.getFileAccessAPI().getCanonicalPath(sourcePath))) {
					throw new Exception("Filepath is outside of the target dir: " + sourcePath);
				}
			
			logger.log(Level.SEVERE, "Parsing started for log file " + sourcePath);

			BufferedReader br = null;
			String line = null;
			// The Office log is read as UTF-16 text.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-16"));
			try {

			line = br.readLine();
			String[] splittedLineArray = null;

			while (line != null) {
				splittedLineArray = line.split("\\s");
				if (!line.contains("Attempt") || !line.contains("ErrorCode") || !line.contains("SourcePath")) {
					line = br.readLine();
					continue;
				}

				for (int i = 0; i < splittedLineArray.length; i++) {

					// The error code is the next whitespace-separated token with its last
					// character dropped and a full stop added, so a token code; gives
					// ErrorCode:code.@@@.
					if (splittedLineArray[i].contains("ErrorCode")) {
						String errorCode = "ErrorCode:";
						String value = splittedLineArray[i + 1];
						errorCodeAndSourcePath.append(errorCode).append(value, 0, value.length() - 1).append(".")
								.append("@@@");
					} else if (splittedLineArray[i].contains("SourcePath")) {
						String SourcePath = splittedLineArray[i];
						SourcePath = SourcePath.substring(15, SourcePath.length() - 18);
						int slashCount = 0;
						String url = "";
						String domain = "";
						int flag = 0;
						for (int count = 0; count < SourcePath.length(); count++) {

							if (SourcePath.charAt(SourcePath.length() - 1 - count) == '.' && flag == 0) {
								domain = SourcePath.substring((SourcePath.length() - 1 - count), SourcePath.length());
								flag = 1;
							}
							if (SourcePath.charAt(count) == '/') {
								slashCount++;
								if (slashCount == 3) {
									url = url + SourcePath.substring(0, count);
									break;
								}
							}
						}
						errorCodeAndSourcePath.append(url).append("@@@").append(domain);
					}
				}
				// Only the first matching line is parsed.
				break;
			}
			} finally {
				br.close();
			}
			logger.log(Level.SEVERE, "Parsing Ended for log file " + sourcePath);

		}
		if(errorCodeAndSourcePath.toString().isEmpty()){
			return sourcePath;
		}    
		
		
		return errorCodeAndSourcePath.toString();
	}

	/**
	 * Extracts archive sourceEXE into destEXE with CompressUtil. A source starting with .. is
	 * resolved against the parent of the working directory: ..\bin\a.exe with working directory
	 * C:\srv\bin becomes C:\srv\bin\a.exe. If resolving throws before the path is built, the
	 * source becomes empty.
	 */
	public boolean extractZipFile(String sourceEXE, String destEXE) {
		CompressUtil compressUtil = new CompressUtil();
		if (sourceEXE.startsWith("..")) {
			String path = "";
			try {
				File f = new File(".");
				path = f.getCanonicalPath();
				File f1 = new File(path);
				path = f1.getParent();
				sourceEXE = sourceEXE.replaceFirst("..", "");
				path = path + sourceEXE;
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while finding working directory", e);
			}
			sourceEXE = path;
		}
		boolean unzipStatus = compressUtil.extractFromArchive(sourceEXE, destEXE);

		if (unzipStatus) {
			logger.log(Level.INFO, "File extracted successfully");
			return true;
		} else {
			logger.log(Level.INFO, "File was not extracted successfully");
		}
		return false;
	}

	/**
	 * Saves sourceURL into directory destURL under the URL's last segment, so a URL ending in
	 * /cfg/a.xml is saved as destURL\a.xml. Returns null when the fetch throws.
	 */
	public DownloadStatus downloadXML(String sourceURL, String destURL) {
		String xmlFile = sourceURL.substring(sourceURL.lastIndexOf("/") + 1, sourceURL.length());
		DownloadStatus downloadStatus = null;
		try {
			downloadStatus = new PatchConfigUtil().downloadFile(sourceURL, destURL + File.separator + xmlFile, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return downloadStatus;

	}

	/**
	 * Unlike downloadXML, destURL here is the full target path. Returns null when the fetch
	 * throws.
	 */
	public DownloadStatus downloadFile(String sourceURL, String destURL) {
		PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
		DownloadStatus downloadStatus = null;
		try {
			downloadStatus = patchConfigUtil.downloadFile(sourceURL, destURL, null);

			logger.log(Level.INFO,
					"File downloaded from " + sourceURL + "to " + destURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return downloadStatus;

	}

	/**
	 * change has the form tag/attribute=value and is split at the last = and then at the last /.
	 * Logging/Path=C:\logs sets attribute Path of the first Logging element to C:\logs. The file
	 * is rewritten in place, and errors are only printed.
	 */
	public void updateXML(String xmlPath, String change) {
		try {
			String value = change.substring(change.lastIndexOf("=") + 1, change.length());
			change = change.substring(0, change.lastIndexOf("="));
			String tag = change.substring(0, change.lastIndexOf("/"));
			String attribute = change.substring(change.lastIndexOf("/") + 1, change.length());
			DocumentBuilder docBuilder = XMLUtils.getDocumentBuilderInstance();
			Document doc = docBuilder.parse(xmlPath);
			Node tagNode = doc.getElementsByTagName(tag).item(0);
			NamedNodeMap attr = tagNode.getAttributes();
			Node nodeAttr = attr.getNamedItem(attribute);
			nodeAttr.setTextContent(value);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(xmlPath));
			transformer.transform(source, result);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Replaces the children of a Product element with Language elements, one for each configured
	 * language or proofing tool, each carrying the attribute named in change. Languages come from
	 * the O365 CTR settings, falling back to the network languages when none are set. For the
	 * value ProofingTools, nothing changes when no proofing tools are configured. Otherwise the
	 * second Product element is targeted, and a new Product is appended under the first Add
	 * element when the second has no children.
	 */
	public void updateLangInXML(String xmlPath, String change) throws DataAccessException {
		PatchUtil patchUtil = PatchUtil.getInstance();
		OfficeCTRUtil officeCTRUtil = OfficeCTRUtil.getInstance();
		ArrayList customLangIDArray = officeCTRUtil.getO365CTRLang();
		ArrayList customProofingToolIDArray = officeCTRUtil.getO365CTRProofingTools();
		String proofingTools = "ProofingTools";
		if (customLangIDArray.isEmpty() || customLangIDArray.size() == 0) {
			customLangIDArray = patchUtil.getLanguagesInNetwork();
		}
		try {
			String value = change.substring(change.lastIndexOf("=") + 1, change.length()); 
			change = change.substring(0, change.lastIndexOf("="));
			String tag = change.substring(0, change.lastIndexOf("/"));
			String attribute = change.substring(change.lastIndexOf("/") + 1, change.length());
			DocumentBuilder documentBuilder = XMLUtils.getDocumentBuilderInstance();
			Document doc = documentBuilder.parse(xmlPath);
			Node tagNode = doc.getElementsByTagName(tag).item(0);
			NamedNodeMap attr = tagNode.getAttributes();

			Node nodeAttr = attr.getNamedItem(attribute);

			Node product = doc.getElementsByTagName("Product").item(0);
			String officeAbbrev[] = officeCTRUtil.langIdToO365Lang(customLangIDArray);
			if (value.equals(proofingTools) && (customProofingToolIDArray == null || customProofingToolIDArray.isEmpty())) {
				return;
			} else if (!doc.getElementsByTagName("Product").item(1).hasChildNodes() && value.equals(proofingTools)) {
				Node add = doc.getElementsByTagName("Add").item(0);
				Element proofingToolElement = doc.createElement("Product");
				add.appendChild(proofingToolElement);
				proofingToolElement.setAttribute(attribute, proofingTools);
			}
			if (value.equals(proofingTools)) {
				product = doc.getElementsByTagName("Product").item(1);
				officeAbbrev = officeCTRUtil.proofingToolIdToO365Lang(customProofingToolIDArray);
			}
			if (product.hasChildNodes()) {
				NodeList productList = product.getChildNodes();
				// Children are removed from the live NodeList one at a time by always taking item
				// 0, until the list is empty.
				while (productList.getLength() > 0) {
					Node node = productList.item(0);
					product.removeChild(node);
				}
			}
			for (int iter = 0; iter < officeAbbrev.length; iter++) {
				Element langElement = doc.createElement("Language");
				product.appendChild(langElement);
				langElement.setAttribute(attribute, officeAbbrev[iter]);
			}

			// save changes 
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Written as UTF-8 with indentation, overwriting the original file.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(xmlPath));
			transformer.transform(source, result);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING,
					"Error while updating languages/proofing tools in download xml with this exception: " + ex);
		}
	}

	/**
	 * Runs the command with commons-exec, captures its output, and returns exitValue (true only
	 * for exit code 0) and responseMsg. DefaultExecutor throws ExecuteException for a non-zero
	 * exit, so exitValue stays -1 and the result is false. Commands containing /extract get a
	 * five-minute watchdog; other commands run without a time limit.
	 */
	public Properties executeCmd(List<String> cmdArgArr) {
		String[] cmd = new String[cmdArgArr.size()];
		cmd = cmdArgArr.toArray(cmd);
		logger.log(Level.INFO, "executeCmd(): cmd: {0}", cmd);

		int exitValue = -1; 
		CommandLine commandLine = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
		ExecuteWatchdog watchdog = new ExecuteWatchdog(5*60*1000);
		Properties executionProps = new Properties();
		try {
			DefaultExecutor defaultExecutor = new DefaultExecutor();
			commandLine = new CommandLine(cmd[0]);
			for (int cmdArrIdx = 1; cmdArrIdx < cmd.length; cmdArrIdx++) {
				commandLine.addArgument(cmd[cmdArrIdx]);
			}
			if (commandLine.toString().contains("/extract")) {
				defaultExecutor.setWatchdog(watchdog);
			}
			PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
			defaultExecutor.setStreamHandler(streamHandler);
			logger.log(Level.INFO, "Command to be executed is " + commandLine);
			exitValue = defaultExecutor.execute(commandLine);
			if (exitValue != 0) {
				patchdownloadlogger.log(Level.INFO, "Execute Command failed with exitValue : {0}, Command : {1}",
						new Object[] { exitValue, commandLine });
			}
		} catch( ExecuteException e ) {
			if (watchdog.killedProcess()) {
			    logger.log(Level.SEVERE, "Command execution failed: Timeout occurred. Process was terminated.");
			} else {
			    logger.log(Level.SEVERE, "Command execution failed: ", e);
			}
		} catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while executing ping request", e);
        } finally {
			logger.log(Level.INFO, "Exit Value for the Command {0} is {1} :: Execution Response :- {2}", new Object[] { commandLine, exitValue, outputStream.toString() });
			// Value 0 is execute success, else will be failed
			executionProps.put("exitValue", exitValue == 0);
			executionProps.put("responseMsg", outputStream.toString());
		}
		return executionProps;
	}

	/**
	 * Adds every file below dirObj to out recursively. Each entry is named by its absolute path
	 * with the parentDir path and a backslash removed, so C:\a\sub\f.txt under parent C:\a becomes
	 * sub\f.txt. Each call flushes and closes the current entry in finally, and a file that fails
	 * is printed and skipped.
	 */
	public void zipWithSubDirectories(File dirObj, ZipOutputStream out, File parentDir) throws IOException {
		byte[] data = new byte[2048];
		File[] files = dirObj.listFiles();
		try {
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						zipWithSubDirectories(file, out, parentDir);
					} else {
						FileInputStream fi = null;
						BufferedInputStream origin = null;
						try {
							fi = new FileInputStream(file);
							String name = file.getAbsolutePath().replace(parentDir.getAbsolutePath() + "\\", "");
							ZipEntry entry = new ZipEntry(name);
							out.putNextEntry(entry);
							origin = new BufferedInputStream(fi, 2048);
							int count;
							while ((count = origin.read(data, 0, 2048)) != -1) {
								out.write(data, 0, count);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (origin != null)
								origin.close();
							if (fi != null)
								fi.close();
						}
					}
				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			out.flush();
			out.closeEntry();
		}
	}

	/**
	 * Collects the download inputs for one patch language: the URL, fileName as patchId-patchName
	 * under storeDir, checksum data, the validation flag and optionally lastModifiedTime. Returns
	 * empty Properties when no URL is found or an error occurs, and startDownloadOfPatches treats
	 * that as no link.
	 */
	private Properties getDownloadProps(Long patchId, Integer languageId) {
		Properties downloadProps = new Properties();
		try {
			// proxy configuration param directly fetched from download mgr.
			int proxyType = DownloadManager.getInstance().proxyType;

			// Patches with a linked how-to URL or uploaded patches skip the If-Modified-Since check
			boolean isHowToURLLinked = false;
			boolean isUploadedPatch = false;

			Long pmLocationID = EPMPatchUtil.getInstance().getPatchLocationId(patchId, languageId);
			String howToURLLinked = PatchUploadUtil.isHowToURLLinkedForPatch(pmLocationID);
			if (howToURLLinked != null) {
				isHowToURLLinked = true;
			}

			isUploadedPatch = PatchUploadUtil.isUploadedPatch(patchId, languageId);

			String downloadPath = epmPatchUtil.getDownloadFileUrl(patchId, languageId, true);

			if (downloadPath != null) {
				String patchName = epmPatchUtil.getDownloadPatchName(patchId, languageId);
				String fileName = patchId + "-" + patchName;
				String storeFilePath = null;

				Criteria cri = EPMCriteriaProvider.getInstance().getPatchStoreCriteria(patchId, languageId);
				String location = EPMPatchUtil.getInstance().getPatchStoreLocation(cri);
				storeFilePath = storeDir + File.separator + fileName;

				// Delete if old patch is in store
				if (location != null) {
					File file = new File(location);
					String oldFileName = file.getName();
					String oldFilePath = storeDir + File.separator + oldFileName;
					// An older binary of the same patch stored under a different name is deleted
					// and recorded as a deleted patch. A file with the same name is not touched
					// here.
					if (!oldFilePath.equals(storeFilePath)) {
						ApiFactory.getFileAccessAPI().deleteFile(oldFilePath);
						EPMPatchUtil.getInstance().addOrUpdateDeletedPatches(oldFileName);
					}
				}

				// IntegrityCheck
				String serverCheckSum = SyMUtil.getSyMParameter("checksum-enabled");
				boolean checksumEnabled = true;
				// Checksums are enforced unless the checksum-enabled parameter is exactly false,
				// ignoring case.
				if (serverCheckSum != null && serverCheckSum.equalsIgnoreCase("false")) {
					checksumEnabled = false;
				}
				downloadProps.put("checksumEnabled", checksumEnabled);
				int isValRequired = epmPatchUtil.isValidationRequiredForPatch(patchId, languageId);
				downloadProps.put("isValRequired", isValRequired);
				String DBCheckSum = "";
				String checkSumType = "";
				// The expected checksum is read only when validation is required and the proxy
				// type is not 3. Otherwise both values stay empty, and startDownloadOfPatches
				// treats an empty checksum as a success.
				if (isValRequired == 1 && proxyType != 3) {
					HashMap<String, String> checksum = epmPatchUtil.getCheckSumAndTypeFromPMPatchLocationExtn(patchId,
							languageId);
					if (checksum.containsKey("CHECKSUM") && checksum.get("CHECKSUM") != null) {
						DBCheckSum = checksum.get("CHECKSUM");
					}
					if (checksum.containsKey("CHECKSUM_TYPE") && checksum.get("CHECKSUM_TYPE") != null) {
						checkSumType = checksum.get("CHECKSUM_TYPE");
					}
				}
				downloadProps.put("DBCheckSum", DBCheckSum);
				downloadProps.put("DBCheckSumType", checkSumType);
				// lastModifiedTime, which is later sent as If-Modified-Since, is set only when all
				// of these hold: no forced re-download, no validation, proxy type not 3, no linked
				// how-to URL, and not an uploaded patch.
				if (!"true".equalsIgnoreCase(downloadAgain) && isValRequired == 0 && proxyType != 3
						&& !isHowToURLLinked && !isUploadedPatch) {
					String lastModifiedTime = epmPatchUtil.getLastModifiedTime(patchId, languageId);
					if (lastModifiedTime != null) {
						logger.log(Level.INFO, "File ::" + fileName + "download with lastModifiedTime is ::"
								+ lastModifiedTime);
						downloadProps.put("lastModifiedTime", lastModifiedTime);
					}
				}

				downloadProps.put("patchId", patchId);
				downloadProps.put("languageId", languageId);
				downloadProps.put("fileName", fileName);
				downloadProps.put("downloadPath", downloadPath);
				downloadProps.put("storeFilePath", storeFilePath);
				downloadProps.put("patchName", patchName);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return downloadProps;
	}

	/**
	 * Fetches downloadPath to storeFilePath through PatchConfigUtil, adding If-Modified-Since when
	 * a lastModifiedTime is given. Returns null if anything throws.
	 */
	private DownloadStatus startDownloadOfBinary(Properties dloadProps) {
		DownloadStatus downloadStatus = null;
		try {

			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

			String downloadPath = (String) dloadProps.get("downloadPath");
			String storeFilePath = (String) dloadProps.get("storeFilePath");
			Properties headers = new Properties();
			String lastModifiedTime = (String) dloadProps.get("lastModifiedTime");
			if (lastModifiedTime != null && !lastModifiedTime.equals("")) {
				headers.put("If-Modified-Since", lastModifiedTime);
				logger.log(Level.INFO, "Setting If-Modified-Since While downloading for ::" + storeFilePath);
			}
			// Each whitespace character becomes %20, so a b.exe becomes a%20b.exe.
			if (downloadPath.contains(" ")) {
				downloadPath = downloadPath.replaceAll("\\s", "%20"); 
			}
			downloadStatus = patchConfigUtil.downloadFile(downloadPath,storeFilePath, headers);			

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return downloadStatus;
	}

	/**
	 * Turns a DownloadStatus into Properties with the status, error keys and arguments, plus
	 * lastModifiedTime when present. It also handles the Rename-<fileName> file in storeDir: on
	 * 10010 it is deleted if the store file exists and renamed to the store path otherwise; on a
	 * failure without validation it replaces the store file; at the end it is deleted.
	 */
	public Properties processDloadStatus(DownloadStatus dloadStatus, Properties downloadReqProps, boolean isPatch) {
		Properties downloadedStatus = new Properties();
		Long patchId = null;
		try {
			if (isPatch) {
				patchId = (Long) downloadReqProps.get("patchId");
			}
			Integer languageId = (Integer) downloadReqProps.get("languageId");
			String fileName = (String) downloadReqProps.get("fileName");
			String storeFilePath = (String) downloadReqProps.get("storeFilePath");
			String renamedFilePath = storeDir + File.separator + "Rename-" + fileName;
			File storeFile = new File(storeFilePath);
			File renamedFile = new File(renamedFilePath);

			int status = dloadStatus.getStatus();
			String lastModifiedTime = dloadStatus.getLastModifiedTime();
			if (lastModifiedTime != null) {
				downloadedStatus.put("lastModifiedTime", lastModifiedTime);
			}
			try {
				// The file name must pass the vulnerability check and the store file's canonical
				// path must start with storeDir's. Otherwise only lastModifiedTime is returned,
				// with no status.
				if (FileUploadUtil.hasVulnerabilityInFileName(fileName) || !storeFile.getCanonicalPath().startsWith(
								(new File(storeDir)).getCanonicalPath())) {
					logger.log(Level.INFO,  "FileName and storeFile verification failed "+fileName+" , "+storeFile);
					return downloadedStatus;
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Exception while verifying filename  "+ex);
			}		
			
			String errorKey = dloadStatus.getErrorMessageKey();
			Object errorArgs = dloadStatus.getErrorMessageArgs();
			String downloadErrorKey = dloadStatus.getErrorMessageKey();
			Object downloadErrorArgs = dloadStatus.getErrorMessageArgs();

			// 10010 and 0 differ only in how the Rename- file is handled. For patches both carry
			// the already-available keys, which startDownloadOfPatches replaces with its own.
			if (status == 10010) {
				if (renamedFile.exists()) {
					if (storeFile.exists()) {
						renamedFile.delete();
						logger.log(Level.INFO, "Deleted Renamed File " + renamedFile);
					} else {
						renamedFile.renameTo(storeFile);
						logger.log(Level.INFO, "Renamed " + renamedFile + " to actula file" + storeFile);
					}
				}
				if (isPatch) {
					errorKey = "desktopcentral.server.patch.patch_already_available";
					errorArgs = patchId;
					downloadErrorKey = "desktopcentral.server.patchmgmt.patch_already_available";
					downloadErrorArgs = null;
				}
			} else if (status == 0) {
				if (isPatch) {
					errorKey = "desktopcentral.server.patch.patch_already_available";
					errorArgs = patchId;
					downloadErrorKey = "desktopcentral.server.patchmgmt.patch_already_available";
					downloadErrorArgs = null;
				}
			} else {
				Integer isValRequired = (Integer) downloadReqProps.get("isValRequired");
				// With no validation required and a Rename- file present, the failed store file is
				// deleted and the Rename- file is moved to the store path.
				if (isValRequired == 0 && renamedFile.exists()) {
					logger.log(Level.INFO, "Download failed for :: " + fileName);
					if (storeFile.exists()) {
						ApiFactory.getFileAccessAPI().deleteFile(storeFilePath);
						logger.log(Level.INFO, "File ::" + fileName + " got deleted from store as exception occured");
					}
					renamedFile.renameTo(storeFile);
					logger.log(Level.INFO, "Renamed renamed file to original file");
				} else {
					// Reached when validation is required or no Rename- file exists; the stored
					// file's checksum decides the outcome.
					String DBCheckSum = (String) downloadReqProps.get("DBCheckSum");
					String checkSumType = (String) downloadReqProps.get("DBCheckSumType");
					boolean isCheckSumValid = false;
					try {
						if (storeFile.exists()) {
							isCheckSumValid = ChecksumProvider.getInstance().ValidateFileCheckSum(storeFilePath,
									DBCheckSum, checkSumType);
						}
					} catch (Exception ex) {
						logger.log(Level.INFO, ex.getMessage());
					}
					// a failed status with a file matching the DB checksum still counts as a successful download
					if (isCheckSumValid) {
						status = 0;
						logger.log(Level.INFO, "file's checksum is matched with DB checksum, so changing the download status as SUCCESS");
					} else {
						logger.log(Level.INFO,
								"Deleting file :: " + fileName + " from patch store as exception occured during download");
						// A file that does not match is deleted and, for patches, its stored
						// modified time is removed as well.
						ApiFactory.getFileAccessAPI().deleteFile(storeFilePath);
						logger.log(Level.INFO,
								"Deleted file :: " + fileName + " from patch store as exception occured during download");
						if (isPatch) {
							epmPatchUtil.deleteBinaryModifiedTime(patchId, languageId);
						}
					}
				}
			}
			if (errorKey != null)
				downloadedStatus.put("errorKey", errorKey);
			if (errorArgs != null)
				downloadedStatus.put("errorArgs", errorArgs);
			if (downloadErrorKey != null)
				downloadedStatus.put("downloadErrorKey", downloadErrorKey);
			if (downloadErrorArgs != null)
				downloadedStatus.put("downloadErrorArgs", downloadErrorArgs);
			downloadedStatus.put("status", status);

			// The Rename- file is removed at the end, whatever the status.
			if (renamedFile.exists()) {
				renamedFile.delete();
				logger.log(Level.INFO, "Deleted Renamed File " + renamedFile + " as download is success");
			}

			return downloadedStatus;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return downloadedStatus;
	}

	public String getDomainFromDownloadPath(String downloadPath) {
		String domain = downloadPath;
		try {
			int nthIndex = 0;
			for (int i = 0; i < 3; ++i) {
				nthIndex = downloadPath.indexOf("/", nthIndex + 1);
				if (nthIndex == -1) {
					break;
				}
			}
			domain = downloadPath.substring(0, nthIndex);
			return domain;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return domain;
	}
	
	/**
	 * Checks the cached AV_PATCHES_LIST of patch-id strings. Only when that cache entry is absent
	 * does it query PMPatchType for a row with TYPE 4. A cached list that lacks the id gives false
	 * without a database lookup.
	 */
	private boolean isAVPatch(Long patchId) {
		boolean isAVPatch = false;
		try {
			List<String> avPatchesList = (List<String>) CacheAccess.getListImpl().StaticCache
					.key("AV_PATCHES_LIST").get();
			if (avPatchesList != null) {
				ArrayList<String> avPatches = (ArrayList<String>) avPatchesList;
				String patchIdStr = String.valueOf(patchId);
				if (avPatches.contains(patchIdStr)) {
					isAVPatch = true;
				}
			} else {
				Criteria criteria = new Criteria(Column.getColumn("PMPatchType", "PATCHID"),
						patchId, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("PMPatchType", "TYPE"),
						Integer.valueOf(4), QueryConstants.EQUAL));
				DataObject resultDO = DataAccess.get("PMPatchType", criteria);
				if (!resultDO.isEmpty()) {
					isAVPatch = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAVPatch;
	}

	/**
	 * Runs netsh winhttp reset proxy only when setProxyStatus is "true", ignoring case. Otherwise
	 * it returns empty Properties, which callers read as a failed reset.
	 */
	public Properties resetSystemUserProxy(String setProxyStatus) {
		Properties executionProps = new Properties();
		boolean resetStatus = false;
		try {
			List<String> resetProxyCmd = Arrays.asList("netsh", "winhttp", "reset", "proxy");
			if (setProxyStatus != null && setProxyStatus.equalsIgnoreCase("true")) {
				executionProps = executeCmd(resetProxyCmd);
				resetStatus = (boolean) executionProps.get("exitValue");
				if (resetStatus) {
					patchdownloadlogger.log(Level.INFO, "Successfully reset back to the system user proxy");
				} else {
					patchdownloadlogger.log(Level.INFO, "Failed to reset the system user proxy");
				}

			}
		}catch (Exception e){
			logger.log(Level.INFO,"Error while performing reset system user proxy",e);
		}

		return executionProps;
	}

}
