/*
 * Listens for the dbsync-details download. preFileDownload sends tracking form data plus an
 * If-Modified-Since header built from the stored force-sync time. On status 0, postDownloadEvent
 * queues the DBSyncForceStopUpdate task on the patch pool, but only if the JSON file exists in the
 * server's conf folder. This class reads the stored time but never writes it.
 */
package com.adventnet.sym.server.patch.listener;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.dms.DefaultDMSDownloadListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBSyncStopListener extends DefaultDMSDownloadListener {
	static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Key of the force-sync parameter whose value is sent as If-Modified-Since.
     */
    public static final String LAST_DBSYNC_DOWNLOAD_TIME = "DBSyncForce_Modified_Time";
	@Override
	public DMSDownloadEvent preFileDownload(final DMSDownloadEvent event) {
		final Properties formData = (DCApiFactoryProvider.getDCUtilAccessAPI()).getTrackingProps();
        Properties headers = null;
        PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
        // Read through the patch DB sync API, not the crawler parameters the other listeners use,
        // with "0" as the second argument.
        final String lastModifiedTime = patchDBSyncApi.getForceSyncParams(LAST_DBSYNC_DOWNLOAD_TIME,"0");
        if (lastModifiedTime != null) {
            headers = new Properties();
            headers.setProperty("If-Modified-Since", lastModifiedTime);
        }
        event.setFormData(formData);
        event.setHeaders(headers);
        return event;
	}

	@Override
	public DMSDownloadEvent postDownloadEvent(DMSDownloadEvent event) {
		final int statusCode = event.getStatusCode();
		if (0 == statusCode) {
			logger.log(Level.INFO, "File change detected. Going to see whether force stop/sync operation is required.");
			// Resolves to <server home>/conf/dbsync-details.json using the platform separator. A
			// status of 0 alone does not start the task; the file must also be present.
			String detailsJsonPath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "dbsync-details.json";
			
			if(ApiFactoryProvider.getFileAccessAPI().isFileExists(detailsJsonPath)){
				final HashMap<String, Object> taskMapInfo = new HashMap<String, Object>();
	            taskMapInfo.put("taskName", "DBSyncForceStopUpdate");
	            taskMapInfo.put("poolName", "patchPool");
	            taskMapInfo.put("schedulerTime", System.currentTimeMillis());
	            final Properties taskProperties = new Properties();
	            // The task gets only a string flag, not the download event.
	            taskProperties.put("fileDownloadStatus", "true");
	            logger.log(Level.INFO, "Task dbsync stop update initiated on successful download of dbsync-details file.");
	            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.DBSyncForceStopUpdateTask", taskMapInfo, taskProperties, "patchPool");
	            
			}
			else{
				logger.log(Level.INFO, "File not present in server. Please recheck.");
			}
			
		} else if (statusCode == 10110) {
			logger.log(Level.INFO, "No Version Change Detected. Skipping dbsync-details file download and operations.");
		} else {
			logger.log(Level.INFO, "Download Failed for  File : {0} with ErrorCode: {1}",
					new Object[] { event.getCrsFilePath(), statusCode });
		}
		return event;
	}

}
