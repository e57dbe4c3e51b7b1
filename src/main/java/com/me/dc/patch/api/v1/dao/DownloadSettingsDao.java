/*
 * Contract for loading and saving the patch download settings as one DownloadSettings object; both
 * methods may throw any Exception.
 */
package com.me.dc.patch.api.v1.dao;

import com.me.dc.patch.api.v1.model.settings.cleanupSettings.DownloadSettings;

/**
 * Storage of the patch download settings.
 */
public interface DownloadSettingsDao {

    DownloadSettings getDownloadSettings() throws Exception;

    void updateDownloadSettings(DownloadSettings downloadSettings) throws Exception;
}
