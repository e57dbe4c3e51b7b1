package com.me.dc.patch.api.v1.dao;

import com.me.dc.patch.api.v1.model.settings.cleanupSettings.DownloadWindow;

import java.util.List;

/**
 * Storage of the patch download windows (times of day when patches may be downloaded).
 */
public interface DownloadWindowDao {

    List<DownloadWindow> getDownloadWindows() throws Exception;

    int getDownloadWindowCount() throws Exception;

    void updateDownload(DownloadWindow downloadWindow) throws Exception;

    void addDownloadWindows(List<DownloadWindow> downloadWindows) throws Exception;

    void truncateDownloadWindow() throws Exception;
}
