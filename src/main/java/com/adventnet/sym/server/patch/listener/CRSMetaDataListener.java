/*
 * Acts as the download listener for the CRS metadata file. Before a download it attaches tracking
 * form data and, when a previous time is stored, an If-Modified-Since header. After a download
 * with status 0 it stores the new last-modified time and may queue the Quick Updates task on the
 * patch pool. The two methods share the crawler parameter LAST_CRS_DOWNLOAD_TIME:
 * postDownloadEvent writes it and the next preFileDownload reads it.
 */
package com.adventnet.sym.server.patch.listener;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.dms.DefaultDMSDownloadListener;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CRSMetaDataListener extends DefaultDMSDownloadListener{
	
	static Logger logger= Logger.getLogger("PatchManagementLogger");
	
	@Override
	public DMSDownloadEvent preFileDownload(DMSDownloadEvent event) {
		Properties formData = (DCApiFactoryProvider.getDCUtilAccessAPI()).getTrackingProps();
        // Stays null when no time is stored, so the first download is sent without a condition and
        // fetches the whole file.
        Properties headers = null;
        String lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME");
        if (lastModifiedTime!=null) {
            headers = new Properties();
            headers.setProperty("If-Modified-Since", lastModifiedTime);
        }
        event.setFormData(formData);
        event.setHeaders(headers);
        return event;
	}

	@Override
	public DMSDownloadEvent postDownloadEvent(DMSDownloadEvent event) {
		// Status 10110 differs from other non-zero codes only in its log message; neither path
		// updates the stored time or schedules work.
		int statusCode = event.getStatusCode();
        if(statusCode==0) {
            HashMap<String, Object> taskMapInfo = new HashMap<String, Object>();
            taskMapInfo.put("taskName", "QuickUpdatesTask");
            taskMapInfo.put("poolName", "patchPool");
            taskMapInfo.put("schedulerTime", System.currentTimeMillis());
            Properties taskProperties = new Properties();
            // The task receives the whole event through this property, not just the file path.
            taskProperties.put("downloadEvent", event);
            logger.log(Level.INFO, "Initiated Quick Updates Task on crs-meta-data.xml download.");
            DownloadStatus downloadStatus = event.getDownloadStatus();
            if(downloadStatus != null) {
                String lastModifiedTimeStr = downloadStatus.getLastModifiedTime();
                // Stored before the scheduling check, so the time advances even when the task is
                // skipped below.
                DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME", lastModifiedTimeStr);
            }
           
           PatchDBHandler patchDBHandler = new PatchDBHandler();
           // The task is scheduled only when ID 4 is among the IDs returned for 1 and the edition
           // is not Professional. For Professional edition, that reason is logged ahead of the
           // settings check.
           boolean patchDBSettingsAVSelected = patchDBHandler.getSelectedUpdateIds(1).contains(4);
           boolean isProfEdition = LicenseProvider.getInstance().isProfessionalEdition();
           if(patchDBSettingsAVSelected && !isProfEdition){            
        	   ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.QuickUpdatesTask", taskMapInfo, taskProperties, "patchPool");
        	}else if(isProfEdition){
            	logger.log(Level.INFO, "Quick Updates Task is skipped for Professional edition");
            }
            else{
            	logger.log(Level.INFO, "Quick Updates Task is skipped due to Patch DB AV Settings disabled.");
            }
        }
        else if(statusCode == 10110) {
            logger.log(Level.INFO, "No Version Change Detected. Skipping crs-meta-data file download and operations.");
        }
        else {
            logger.log(Level.INFO, "Download Failed for  File : {0} with ErrorCode: {1}", new Object[]{event.getCrsFilePath(), statusCode});
        }
        return event;
	}
}
