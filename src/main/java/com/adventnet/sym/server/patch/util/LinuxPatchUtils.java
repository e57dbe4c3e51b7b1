/*
 * Gathers Linux patch helpers behind one lazily created shared instance. Some methods build status
 * JSON and HTML snippets for the UI from I18N messages and server parameters. Others query the
 * Computer and PackageInfo tables, send an on-demand sync request to an agent and record its
 * outcome, or write a flavor's offline meta XML and register it as global meta data. Several
 * methods log exceptions instead of throwing them, returning an empty string, false or null where
 * they return a value.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class LinuxPatchUtils {

	private static LinuxPatchUtils instance;

	private LinuxPatchUtils() {

	}

	/**
	 * The method is synchronized so two first callers can't each create an instance. With the
	 * constructor private, this is the only way to obtain one.
	 */
	public static synchronized LinuxPatchUtils getInstance() {
		if (instance == null) {
			instance = new LinuxPatchUtils();
		}
		return instance;
	}

	private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");


	/**
	 * Returns an HTML link with a leading space. It returns an empty string when errorCode is null
	 * or 0, or when building the link fails.
	 */
	public String getSyncErrorKB(Integer errorCode) {
		String readKB = "";
		try {
			if (errorCode != null && !errorCode.equals(0)) {
				String url = EPMPatchUtil.getInstance().getKBURL(errorCode);
				readKB = " <a href='" + url + "' target='_blank'>" + I18N.getMsg("dc.common.READ_KB", new Object[0]) + "</a>";
			}
		} catch (Exception ex) {
			PM_LOGGER.log(Level.SEVERE, "Exception in getSyncErrorKB ", ex);
		}
		return readKB;
	}

	/**
	 * Success needs proxy_defined equal to true, ignoring case, and a DownloadManager proxyType
	 * other than 3. Every other case, including a missing parameter, falls through to the warning
	 * with a link to the proxy settings page.
	 */
	public JSONObject getProxyConfigStatus() throws Exception {
		JSONObject statusJSON = new JSONObject();
		String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
		if (proxyDefined != null && proxyDefined.equalsIgnoreCase("true")) {
			if (DownloadManager.getInstance().proxyType != 3) {
				statusJSON.put("status", "success");
				statusJSON.put("text", I18N.getMsg("dc.patch.redhat.proxy_access_redhat", new Object[0]));
				return statusJSON;
			}
		}
		statusJSON.put("status", "warning");
		statusJSON.put("text", I18N.getMsg("dc.patch.redhat.proxy_access_redhat", new Object[0]) + " <a href=\"/webclient#/uems/admin/proxy-settings\" target=\"_blank\" class=\"bluetxt\">"+I18N.getMsg("dc.patch.redhat.config_now", new Object[0])+"</a>");
		return statusJSON;
	}

	public JSONObject getDownloadAccessStatus() throws Exception {
		JSONObject statusJSON = new JSONObject();
		statusJSON.put("status", "info");
		statusJSON.put("text", I18N.getMsg("dc.patch.redhat.proxy_download_rpm", new Object[0]));
		return statusJSON;
	}

	/**
	 * Returns true only when a Computer row matches the resource ID, OS_PLATFORM 3 and an
	 * architecture in LINUX_ARM. A null or non-numeric resourceId makes Long.valueOf throw, which
	 * is caught and gives false.
	 */
	public boolean isARMResource(String resourceId) {
		try{
			Criteria linuxCri = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(3), QueryConstants.EQUAL);
			Criteria resCrit  = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), Long.valueOf(resourceId), QueryConstants.EQUAL);
			Criteria archCrit = new Criteria(Column.getColumn("Computer", "PROCESSOR_ARCHITECTURE"), ConfigConstants.LINUX_ARM, QueryConstants.IN);
			DataObject dataObject = DataAccess.get("Computer",resCrit.and(linuxCri.and(archCrit)));
			if(dataObject.isEmpty()){
				return false;
			}
			return true;
		}catch(Exception e){
			PM_LOGGER.log(Level.SEVERE, "Exception While validation resource ", e);
			return false;
		}

	}

	public void initiateOndemandSync(long resource_id) throws Exception{
		Properties statusProps = new Properties();
		statusProps.put("RESOURCE_ID", String.valueOf(resource_id));
		try {
			Properties commandProps = new Properties();
			AgentRequestHandler.getInstance().sendRequest(Long.valueOf(resource_id), 23, commandProps);
			statusProps.put("STATUS", String.valueOf(3));
			statusProps.put("REMARKS", "-");
		} catch (SyMException ex) {
			// After a SyMException, STATUS becomes 7. Only error codes 70001 and 70002 also set
			// ERROR_CODE and REMARKS, so any other code leaves REMARKS unset.
			statusProps.put("STATUS", 7);
			if (ex.getErrorCode() == 70001) {
				statusProps.put("ERROR_CODE", String.valueOf(70001));
				statusProps.put("REMARKS", "[i18n]dc.common.AGENT_NOT_REACHABLE[/i18n]");
			} else if (ex.getErrorCode() == 70002) {
				statusProps.put("ERROR_CODE", String.valueOf(70002));
				statusProps.put("REMARKS", "[i18n]dc.common.AGENT_VER_INCOMPATIBLE[/i18n]");
			}
			PM_LOGGER.log(Level.SEVERE, "Exception in initiateOndemandSync ", ex);
		}
		// This runs after success or after a SyMException. Any other exception from sendRequest
		// propagates before it, so no status is recorded.
		RedhatSettingsUtil.getInstance().updateRedhatPluginStatus(resource_id, statusProps);
	}

	public void genernateLinuxOfflineMeta(int flavour_id, boolean generateGlobalMeta)
	{
		String flvrName = null; 
		String xmlFilePath = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"patch-resources"+File.separator;

		// An unknown flavour_id has no entry in PatchConstants.FLAVOR_NAMES, so it logs a warning
		// and writes nothing.
		flvrName = PatchConstants.FLAVOR_NAMES.get(flavour_id);
		if(flvrName == null){

			PM_LOGGER.log(Level.WARNING, "genernateLinuxOfflineMeta failed due to flavorname is null for flavour_id : "+flavour_id);
			return;
		}
		// For a flavor name ubuntu, this gives ubuntu-offline-meta.xml and the data key
		// ubuntuofflinedetail, and both go into the global meta data entry.
		String filename =  flvrName+ "-offline-meta.xml";
		xmlFilePath = xmlFilePath + File.separator + filename;
		String dataKey = flvrName+"offlinedetail";//No I18N
		try{

			DataObject metaDataDO = SyMUtil.getPersistence().get("LocalOfflineMeta",new Criteria(Column.getColumn("LocalOfflineMeta", "FLAVORID"), Integer.valueOf(flavour_id), QueryConstants.EQUAL));
			// LAST_MODIFIED_TIME is turned into seconds before the XML is written. The checksum is
			// then taken over the written file, so it matches the file's final content.
			metaDataDO = updateOfflineModifiedTimeToSeconds(metaDataDO);
			DCMetaDataUtil.getInstance().generateXMLFile(metaDataDO, xmlFilePath, "linux-offline-meta");
			String checksumType = "SHA256";
			String checksum = PatchUtil.getInstance().getCheckSumByType(xmlFilePath,checksumType);

			PM_LOGGER.log(Level.INFO, "genernateLinuxOfflineMeta File generated : "+xmlFilePath);

			Properties metaDataProps = new Properties();
			metaDataProps.put("DATA_KEY", dataKey);
			metaDataProps.put("DATA_FILE_NAME", filename);
			metaDataProps.put("ORDER_OF_REPLICATION", 1);
			metaDataProps.put("DATA_STATUS", 0);
			metaDataProps.put("DATA_FILE_PATH", "client-data/patch-resources");
			metaDataProps.put("PLATFORM", 3);
			metaDataProps.put("CHECKSUM_TYPE", checksumType);
			metaDataProps.put("CHECKSUM", checksum);

			DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData(metaDataProps);
			// When generateGlobalMeta is false, only this file's entry is added or updated, and
			// the global meta data is not regenerated.
			if(generateGlobalMeta) {
				DCMetaDataUtil.getInstance().generateGlobalMetaData();
			}
		}
		catch(Exception ex){
			PM_LOGGER.log(Level.SEVERE, "Exception in genernateLinuxOfflineMeta ", ex);
		}

	}

	/**
	 * Divides LAST_MODIFIED_TIME of every LocalOfflineMeta row by 1000 in place and returns the
	 * same DataObject; for example, 1700000000999 becomes 1700000000, dropping the remainder. A
	 * row with a null time throws on unboxing, which is caught and printed, leaving that row and
	 * those after it unconverted. Calling this twice on one DataObject divides twice.
	 */
	private static DataObject updateOfflineModifiedTimeToSeconds(DataObject actualDO)
	{
		try {
			for (Iterator rowIterator = actualDO.getRows("LocalOfflineMeta"); rowIterator.hasNext(); ) {

				Row row = (Row)rowIterator.next();
				Long time = (Long)row.get("LAST_MODIFIED_TIME");

				row.set("LAST_MODIFIED_TIME",time/(long)1000);

				actualDO.updateRow(row);
			}
		}
		catch(Exception ee) {
			ee.printStackTrace();
		}

		return actualDO;
	}

	/**
	 * Returns the FLAVOR_ID of the first PackageInfo row for packageID, or null when no row
	 * matches or the query fails.
	 */
	public Integer getFlavorId(Long packageID) {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageInfo"));
			selectQuery.addSelectColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PackageInfo", "FLAVOR_ID"));
			Criteria criteria = new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageID,
					QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery); 
			if (dataObject.isEmpty())
				return null;

			Row row = dataObject.getFirstRow("PackageInfo");
			return (Integer)row.get("FLAVOR_ID");
		} catch (Exception ex) {
			PM_LOGGER.log(Level.WARNING, "Caught exception getFlavorId method : ", ex);
		}
		return null;
	}


	/**
	 * Joins PatchConstants.LINUX_FLAVORS, in its iteration order, with commas into an SQL IN
	 * fragment that ends in a space. With alias p.FLAVOR_ID and flavors 1 and 2, it gives
	 * p.FLAVOR_ID IN (1,2). An empty set leaves flavorIDs null, which gives IN (null).
	 */
	public String getFlavorCriteria(String columnAlias)
	{
		String flavorIDs = null;
		for (Integer entry : PatchConstants.LINUX_FLAVORS) {
			if (flavorIDs == null) {
				flavorIDs = Integer.toString(entry);
			} else {
				flavorIDs = flavorIDs + "," + entry; 
			}
		}
		String criteria = columnAlias+" IN ("+flavorIDs+") ";
		return criteria;
	}
}
