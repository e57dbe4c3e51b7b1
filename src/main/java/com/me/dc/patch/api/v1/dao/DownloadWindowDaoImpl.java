/*
 * Reads and writes download windows in DownloadWindowDetails, one row per window, with setValues
 * as the one column mapping shared by the update and insert paths. No method here deletes a single
 * row, so replacing the stored set means truncateDownloadWindow followed by addDownloadWindows.
 */
package com.me.dc.patch.api.v1.dao;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.patch.api.v1.model.settings.cleanupSettings.DownloadWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The download windows as rows of DownloadWindowDetails.
 */
public class DownloadWindowDaoImpl implements DownloadWindowDao {

    @Override
    public List<DownloadWindow> getDownloadWindows() throws Exception {
        List<DownloadWindow> downloadWindows = new ArrayList<>();
        // A null criteria fetches every row; windows come back in the order the persistence layer
        // returns them.
        Iterator rows = DataAccess.get("DownloadWindowDetails", (Criteria) null).getRows("DownloadWindowDetails");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            DownloadWindow downloadWindow = new DownloadWindow();
            downloadWindow.setDayOfWeek((String) row.get("WINDOW_DAY_OF_WEEK"));
            downloadWindow.setStartTime((String) row.get("WINDOW_START_TIME"));
            downloadWindow.setEndTime((String) row.get("WINDOW_END_TIME"));
            downloadWindows.add(downloadWindow);
        }
        return downloadWindows;
    }

    @Override
    public int getDownloadWindowCount() throws Exception {
        // Loads all rows just to count them.
        return DataAccess.get("DownloadWindowDetails", (Criteria) null).size("DownloadWindowDetails");
    }

    @Override
    public void updateDownload(DownloadWindow downloadWindow) throws Exception {
        DataObject dataObject = DataAccess.get("DownloadWindowDetails", (Criteria) null);
        // Only the first row is changed, whatever the number of stored windows.
        Row row = dataObject.getFirstRow("DownloadWindowDetails");
        setValues(row, downloadWindow);
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
    }

    @Override
    public void addDownloadWindows(List<DownloadWindow> downloadWindows) throws Exception {
        // All new rows go into one WritableDataObject so a single DataAccess.add inserts the whole
        // list.
        DataObject dataObject = new WritableDataObject();
        for (DownloadWindow downloadWindow : downloadWindows) {
            Row row = new Row("DownloadWindowDetails");
            setValues(row, downloadWindow);
            dataObject.addRow(row);
        }
        DataAccess.add(dataObject);
    }

    @Override
    public void truncateDownloadWindow() throws Exception {
        // Removes every row, since the criteria is null.
        DataAccess.delete("DownloadWindowDetails", (Criteria) null);
    }

    /**
     * Keeping the three column names here means update and add always write the same columns.
     */
    private void setValues(Row row, DownloadWindow downloadWindow) {
        row.set("WINDOW_DAY_OF_WEEK", downloadWindow.getDayOfWeek());
        row.set("WINDOW_START_TIME", downloadWindow.getStartTime());
        row.set("WINDOW_END_TIME", downloadWindow.getEndTime());
    }
}
