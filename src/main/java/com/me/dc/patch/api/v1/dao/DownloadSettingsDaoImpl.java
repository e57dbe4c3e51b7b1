/*
 * Maps the DownloadSettings table's row to and from the DownloadSettings model: the reader fills
 * the model from the first row and adds the failure notice interval from PatchDownloadUtil, and
 * the writer inserts a row when the table is empty or updates the first row otherwise.
 */
package com.me.dc.patch.api.v1.dao;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.patch.api.v1.model.settings.cleanupSettings.DownloadSettings;

/**
 * The download settings as the one row of DownloadSettings. The time to notify a download failure
 * is kept by the failure alert schedule (NOTIFY_TASK_ID), not here; it is read back from there.
 */
public class DownloadSettingsDaoImpl implements DownloadSettingsDao {

    @Override
    public DownloadSettings getDownloadSettings() throws Exception {
        // When the table has no rows, this object is returned with none of its setters called.
        DownloadSettings downloadSettings = new DownloadSettings();
        DataObject dataObject = DataAccess.get("DownloadSettings", (Criteria) null);
        if (!dataObject.isEmpty()) {
            // Only the first row is read; any further rows are ignored.
            Row row = dataObject.getFirstRow("DownloadSettings");
            downloadSettings.setDownloadAllMissingPatches((Boolean) row.get("DOWNLOAD_ALL_MISSING_PATCHES"));
            downloadSettings.setDownloadApprovedMissingPatches((Boolean) row.get("DOWNLOAD_APPROVED_MISSING_PATCHES"));
            downloadSettings.setNotifyDownloadFailure((Boolean) row.get("NOTIFY_ENABLE"));
            downloadSettings.setEmail((String) row.get("EMAIL_ADDR"));
            downloadSettings.setNotifyTaskId((Long) row.get("NOTIFY_TASK_ID"));
            // the hours between failure mails, as the failure alert schedule keeps them
            int hours = com.adventnet.sym.server.patch.util.PatchDownloadUtil.getInstance().getNotifyDownloadFailureScheduleValue();
            // A negative value from the schedule becomes null, so a caller sees no interval
            // instead of a negative one; a value of 6, for example, stays 6.
            downloadSettings.setTimeToNotifyDownloadFailure(hours < 0 ? null : hours);
        }
        return downloadSettings;
    }

    @Override
    public void updateDownloadSettings(DownloadSettings downloadSettings) throws Exception {
        DataObject dataObject = DataAccess.get("DownloadSettings", (Criteria) null);
        // Decides between insert and update below; the interval read in getDownloadSettings is not
        // written back by this method.
        boolean isNew = dataObject.isEmpty();
        Row row = isNew ? new Row("DownloadSettings") : dataObject.getFirstRow("DownloadSettings");
        row.set("DOWNLOAD_ALL_MISSING_PATCHES", downloadSettings.getDownloadAllMissingPatches());
        row.set("DOWNLOAD_APPROVED_MISSING_PATCHES", downloadSettings.getDownloadApprovedMissingPatches());
        row.set("NOTIFY_ENABLE", downloadSettings.getNotifyDownloadFailure());
        row.set("EMAIL_ADDR", downloadSettings.getEmail());
        row.set("NOTIFY_TASK_ID", downloadSettings.getNotifyTaskId());
        if (isNew) {
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }
}
