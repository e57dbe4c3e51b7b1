/*
 * Handles agent POST requests, choosing the work by the actionToCall parameter and passing it to
 * RedHatPatchUtil or RedhatSettingsUtil. Every request needs a numeric resource ID, and every
 * action except the two in the exclusion set also requires that resource to be a nominated Red Hat
 * agent. The XML actions parse the posted zoho-inputstream element into a DataObject, which three
 * of them flatten into Properties of AgentParams name/value pairs. The file-upload action maps a
 * repository name to a directory under the offline-meta folder and streams the body there. It then
 * verifies the checksum, records the file, regenerates the offline meta XML and mirrors the files
 * into the updatedb tree.
 */
package com.me.uems.patch_mgmt.redhat_settings.onpremise.servlet;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.LinuxPatchUtils;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.dc.patch.util.Utils;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.utils.LinuxOfflineMetaUtil;
import com.me.uems.patch_mgmt.redhat_settings.onpremise.util.RedHatPatchUtil;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RedhatStatusServlet extends HttpServlet{

	private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");
	/**
	 * These paths are built once when the class loads, from the server home and the client-data
	 * directory, and each ends with a separator.
	 */
	private static final String UPDATE_DB_RH_PATH    = ApiFactoryProvider.getUtilAccessAPI().getServerHome()
			+ File.separator + "updatedb" + File.separator + "linux" + File.separator + "redhat" + File.separator;

	private static final String CLIENT_DATA_PATCH_RES = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"patch-resources"+File.separator;
	private static final String UPDATE_DB_RH_OFFLINE_DIR = UPDATE_DB_RH_PATH + "offline-meta";
	private static final String REDHAT_OFFLINE_DIR = CLIENT_DATA_PATCH_RES + "linux" + File.separator + "redhat" +File.separator+"offline-meta"+File.separator;
	/**
	 * The web path uses forward slashes on every platform because it is stored as the PATH column
	 * of the offline meta record.
	 */
	private static final String REDHAT_OFFLINE_WEBPATH="client-data/patch-resources/linux/redhat/offline-meta/";
	/**
	 * The set is static and shared by all instances; init fills it, and because it is a set,
	 * repeated init calls add no duplicates.
	 */
	private static final Set<String> validationExcludedActions = new HashSet<>();

	@Override
	public void init() throws ServletException {
		super.init();
		// These two actions skip the nominated-agent check below, so any numeric resource ID may
		// call them.
		validationExcludedActions.add("validateStatusUpdate");
		validationExcludedActions.add("versionAddition");
	}
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			String actionToCall = request.getParameter("actionToCall");
			PM_LOGGER.log(Level.INFO, "RedhatStatusServlet : actionToCall : "+actionToCall);
			SecurityRequestWrapper secureRequest = SecurityRequestWrapper.getInstance(request);
			Element element = secureRequest.getXMLParameter("zoho-inputstream");
			Utils Uutils=new Utils();
			Long resId;
			String resourceIdStr = request.getParameter("ResourceID");
			// The parameter name ResourceID takes precedence; resourceID is read only when the
			// first is missing or empty.
			if(resourceIdStr == null || resourceIdStr.isEmpty()){
				resourceIdStr = request.getParameter("resourceID");
			}
			try {
				// Long.parseLong throws NumberFormatException for null as well as for non-numeric
				// text, so a missing ID also ends in status 400.
				resId = Long.parseLong(resourceIdStr);
			} catch (NumberFormatException ex) {
				PM_LOGGER.log(Level.SEVERE, "invalid resource id - {0}", resourceIdStr);
				response.setStatus(400);
				return;
			}

			if(!validationExcludedActions.contains(actionToCall)){
				boolean isNominatedAgent = RedHatPatchUtil.getInstance().isNominatedRHAgent(resId);
				if(!isNominatedAgent){
					PM_LOGGER.log(Level.SEVERE, "resource id - {0} is not a nominated agent.", resId);
					response.setStatus(403);
					return;
				}
			}
			
			if(actionToCall.equals("versionAddition")){
				String strXml = Uutils.XMLElementToXMLString(element);
				// If the XML string is null or empty, the action is skipped and no error status is
				// set.
				if (strXml != null && !strXml.equals("")) {
					// versionAddition hands over the whole DataObject, while the next three
					// actions reduce it to AgentParams properties first.
					DataObject versionDO = SyMUtil.convertXMLToDO(strXml.getBytes());
					PM_LOGGER.log(Level.INFO, "versionAddition props : "+versionDO);
					RedHatPatchUtil.getInstance().addRedhatVersion(versionDO);
				}
			}
			else if(actionToCall.equals("validateStatusUpdate")){
				String strXml = Uutils.XMLElementToXMLString(element);
				if (strXml != null && !strXml.equals("")) {
					DataObject versionDO = SyMUtil.convertXMLToDO(strXml.getBytes());
					Properties validationProps = convertDOToProps(versionDO);
					PM_LOGGER.log(Level.INFO, "validateStatusUpdate props : "+validationProps.toString());
					RedHatPatchUtil.getInstance().updateRedhatValidationStatus(resId,validationProps);
				}
			}
			else if(actionToCall.equals("removeNomination")){
				String strXml = Uutils.XMLElementToXMLString(element);
				if (strXml != null && !strXml.equals("")) {
					DataObject versionDO = SyMUtil.convertXMLToDO(strXml.getBytes());
					Properties props = convertDOToProps(versionDO);
					PM_LOGGER.log(Level.INFO, "removeNomination props : "+props.toString());
					RedhatSettingsUtil.getInstance().removeRedhatNomination(resId, props);
				}
			}
			else if (actionToCall.equals("pluginStatusUpdate")){
				String strXml = Uutils.XMLElementToXMLString(element);
				if (strXml != null && !strXml.equals("")) {
					DataObject versionDO = SyMUtil.convertXMLToDO(strXml.getBytes());
					Properties statusProps = convertDOToProps(versionDO);
					PM_LOGGER.log(Level.INFO, "pluginStatusUpdate props : "+statusProps.toString());
					RedhatSettingsUtil.getInstance().updateRedhatPluginStatus(resId,statusProps);
				}
			}
			else if (actionToCall.equals("pluginFileUpload")){
				String filename = request.getParameter("filename");
				String repoName = request.getParameter("repoName");
				// A missing or non-numeric version or productId throws here; the outer catch turns
				// this into a 403 before any file is touched.
				Long timeStamp = Long.parseLong(request.getParameter("version"));
				Integer productId = Integer.parseInt(request.getParameter("productId"));

				PM_LOGGER.log(Level.INFO, "pluginFileUpload props | filename : "+filename+" | repoName : "+repoName+" | version : "+timeStamp+" : productId "+productId);

				// Both names are checked before anything is written to disk, and either failure
				// returns 403.
				if (filename != null && FileUploadUtil.hasVulnerabilityInFileName(filename, "bz2|xml|gz|sqlite")) {
					PM_LOGGER.log(Level.WARNING, "RedhatStatusServlet : Going to reject pluginFileUpload : filename has vulnerability");
					response.sendError(403, "Request Refused");
					return;
				}
				if (repoName != null && (repoName.contains("..") || FileUploadUtil.hasVulnerabilityInFileName(repoName))) {
					PM_LOGGER.log(Level.WARNING, "RedhatStatusServlet : Going to reject pluginFileUpload : reponame has vulnerability");
					response.sendError(403, "Request Refused");
					return;
				}
				// The directory is relative to REDHAT_OFFLINE_DIR and is null for a malformed
				// repository name, in which case nothing is written and no error status is sent.
				String directory = getRHOfflinePath(repoName);
				if(directory!=null) {

					// filepath stays relative because it is also stored as the NAME of the
					// metadata record.
					String filepath  = directory + filename;
					String absfilepath = REDHAT_OFFLINE_DIR+filepath;
					if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(REDHAT_OFFLINE_DIR+directory)) {
						ApiFactoryProvider.getFileAccessAPI().createDirectory(REDHAT_OFFLINE_DIR + directory);
					}
					String checkSumType = request.getParameter("checksumType");
					// downloadFile returns Success only when the written file's checksum equals
					// the checksum parameter; otherwise it has already deleted the file.
					String status = downloadFile(request,absfilepath, checkSumType);
					if(status.equals("Success")) {

						RedhatSettingsUtil redhatSettingsUtil = RedhatSettingsUtil.getInstance();
						// The result of each copy only decides whether a log line is written; a
						// failed copy does not stop the database update.
						if(redhatSettingsUtil.copyToInternetServerUpdateDBFolder(REDHAT_OFFLINE_DIR, UPDATE_DB_RH_OFFLINE_DIR, false)) {
							PM_LOGGER.log(java.util.logging.Level.INFO, "CN_SUPPORT_SERVER - Copied linux redhat offline meta files to updateDB folder");
						}
						PM_LOGGER.log(Level.INFO, "File received in server"+absfilepath);
						// The checksum is recomputed from the stored file, so the record matches
						// what is actually on disk.
						String checksum = PatchUtil.getInstance().getCheckSumByType(absfilepath, checkSumType);
						//calling api to add details to database 
						Properties metaDetailspro = new Properties();
						// Backslashes are turned into forward slashes so that a Windows path such
						// as rhel\rhelServer\7\os\repodata\a.xml is stored as
						// rhel/rhelServer/7/os/repodata/a.xml.
						metaDetailspro.put("NAME", filepath.replaceAll("\\\\","/"));
						// The same flavor value 32 is passed to genernateLinuxOfflineMeta below,
						// and the two must stay equal.
						metaDetailspro.put("FLAVORID",32);
						metaDetailspro.put("PRODUCTID",productId);
						metaDetailspro.put("PATH",REDHAT_OFFLINE_WEBPATH);
						metaDetailspro.put("LAST_MODIFIED_TIME",timeStamp);
						// The download time is stored in seconds since the epoch, not in
						// milliseconds.
						metaDetailspro.put("DOWNLOADED_TIME",System.currentTimeMillis()/1000L);
						metaDetailspro.put("CHECKSUM",checksum);
						metaDetailspro.put("CHECKSUM_TYPE",checkSumType);
						LinuxOfflineMetaUtil.getInstance().addOrUpdateOfflineMetaDetails(metaDetailspro);
						// The XML is regenerated after the record is added so that it includes the
						// new file, and only then copied to the updatedb folder.
						LinuxPatchUtils.getInstance().genernateLinuxOfflineMeta(32, true);
						if(redhatSettingsUtil.copyToInternetServerUpdateDBFolder(CLIENT_DATA_PATCH_RES + "redhat-offline-meta.xml", UPDATE_DB_RH_PATH + "redhat-offline-meta.xml", true)) {
							PM_LOGGER.log(java.util.logging.Level.INFO, "CN_SUPPORT_SERVER - Copied redhat-offline-meta.xml file to updateDB redhat folder");
						}
					}else {
						response.sendError(403, "Request Refused");
					}
				}


			}
		} catch (Exception ex) {
			// Any exception, including a parse failure or a null actionToCall, ends in a 403
			// response.
			PM_LOGGER.log(Level.SEVERE, "Exception in RedhatStatusServlet.doPost ", ex);
			try {
				response.sendError(403, "Request Refused");
			} catch (IOException exx) {
				PM_LOGGER.log(Level.SEVERE, "Exception while sending error status ", exx);
			}
		}
	}

	/**
	 * Streams the request body to the destination path, then compares a checksum of the stored
	 * file, computed with checkSumType, against the checksum parameter; it returns Success or
	 * Failed.
	 */
	private String downloadFile(HttpServletRequest request, String destnAbsoluteFileName, String checkSumType) {
		String status="Success";
		Long.valueOf(request.getContentLength());
		String checkSumValue = request.getParameter("checksum");
		try {
			InputStream appIn = request.getInputStream();
			ApiFactoryProvider.getFileAccessAPI().writeFile(destnAbsoluteFileName, appIn);
			long receivedFileSize = ApiFactoryProvider.getFileAccessAPI().getFileSize(destnAbsoluteFileName);
			PM_LOGGER.log(Level.INFO, "Redhat Plugin Upload STARTS");
			String checkSum = PatchUtil.getInstance().getCheckSumByType(destnAbsoluteFileName, checkSumType);
			// A missing checksum parameter never equals the computed value, so the upload counts
			// as Failed.
			if(!checkSum.equals(checkSumValue)) {
				PM_LOGGER.log(Level.INFO, "error in receiving redhat sync file : Received File Size - "+receivedFileSize+" | server generated checksum - "+ checkSum + " | checksum from agent - "+checkSumValue);
				status = "Failed";
			}
			PM_LOGGER.log(Level.INFO, "Redhat Plugin Upload ENDS");
		}catch(Exception e) {
			PM_LOGGER.log(Level.WARNING, "Exception occured : "+e);
			status = "Failed";
		}finally {
			try {
				// Deleting on failure keeps an invalid or partly written file out of the
				// offline-meta folder, which is later copied to updatedb.
				if(status.equalsIgnoreCase("Failed")) {
					// if downloading fails we delete the file from folder since it is invalid
					boolean delStatus = ApiFactoryProvider.getFileAccessAPI().deleteFile(destnAbsoluteFileName);
					PM_LOGGER.log(Level.INFO, "deleting invalid file " + destnAbsoluteFileName + " | delete status - " + delStatus);
				}
			}catch(Exception ex) {
				PM_LOGGER.log(Level.WARNING, "Exception occured in finally : "+ex);
			}
		}
		return status;
	}

	/**
	 * Builds Properties from every AgentParams row, mapping PARAM_NAME to PARAM_VALUE. A duplicate
	 * name keeps the last row's value, and a DataAccessException returns the rows read so far.
	 * Properties rejects a null name or value with NullPointerException, which reaches doPost's
	 * catch.
	 */
	private Properties convertDOToProps(DataObject dataObject){
		String sourceMethod = "convertDOToProps";
		Properties props = new Properties();
		try{
			Iterator iter = dataObject.getRows("AgentParams");
			while (iter.hasNext()){
				Row paramsRow = (Row)iter.next();
				String value = (String)(paramsRow.get("PARAM_VALUE"));
				String key = (String)(paramsRow.get("PARAM_NAME"));
				props.put(key,value);
			}
		}catch(DataAccessException ex){
			PM_LOGGER.log(Level.WARNING, "Exception while converting agent-params-data to props", ex);
		}
		return props;
	}
	
	/**
	 * Builds a relative repodata directory from a dash-separated repository name. For example,
	 * x-rhel-server-7-rpms-a-b splits into seven parts and gives rhel/rhelServer/7/os/repodata/.
	 */
	private String getRHOfflinePath(String repoName) {
		String[] repo = repoName.split("-");
		// Only names with exactly seven or eight dash-separated parts are accepted; any other
		// count returns null.
		if(repo.length==7||repo.length==8) {

			String key = repo[4];

			String path="";
			// A fifth segment outside these cases leaves path empty, so the directory contains an
			// empty segment before repodata.
			switch(key){
			case "rpms":
				path = "os";
				break;
			case "extras":
				path = "extras"+File.separator+"os";
				break;
			case "optional":
				path = "optional"+File.separator+"os";
				break;
			case "baseos":
				path = "baseos"+File.separator+"os";
				break;
			case "appstream":
				path = "appstream"+File.separator+"os";
				break;
			}

			// The second segment is used twice, first alone and then joined with the third
			// segment, whose first letter is capitalised.
			String directory = repo[1]+File.separator+repo[1]+repo[2].substring(0, 1).toUpperCase()+repo[2].substring(1)+File.separator+repo[3]+File.separator+path+File.separator+"repodata"+File.separator;

			return directory;
		}else {
			PM_LOGGER.log(Level.SEVERE, "pluginFileUpload : repoName is invalid");
			return null;
		}
	}
}
