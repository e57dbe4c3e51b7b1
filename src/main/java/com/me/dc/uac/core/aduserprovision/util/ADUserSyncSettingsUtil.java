/*
 * Reads and writes the single row of settings for the directory user sync. The addition and
 * deletion actions come from this row, together with the current and last run status, the run
 * times and a message. The reader maps the row into ADUserSyncSettings and leaves null columns
 * unset. The writer inserts a row when the settings carry no id and otherwise updates the row with
 * that id.
 */
package com.me.dc.uac.core.aduserprovision.util;

import com.adventnet.db.api.RelationalAPI;
import com.me.ems.framework.uac.aduserprovision.ADUserProvisionFWConstant.SyncSettings.SyncStatus;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSyncSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Optional;

/**
 * The settings of the user sync from Active Directory and the state of its runs (ADUserSyncSettings, one row).
 */
public class ADUserSyncSettingsUtil {

    /**
     * Only the row with the lowest SYNC_SETTINGS_ID is read; with no rows the result is empty.
     */
    public static Optional<ADUserSyncSettings> getAdUserSyncSettings() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM ADUserSyncSettings ORDER BY SYNC_SETTINGS_ID");
             ResultSet resultSet = statement.executeQuery()) {
            if (!resultSet.next()) {
                return Optional.empty();
            }
            ADUserSyncSettings settings = new ADUserSyncSettings(resultSet.getLong("SYNC_SETTINGS_ID"), resultSet.getInt("USER_ADDITION_ACTION"), resultSet.getInt("USER_DELETION_ACTION"))
                    .setMessage(resultSet.getString("MESSAGE"));
            // Statuses are stored as enum names. A null column leaves the status unset, and a name
            // that matches no constant makes valueOf throw IllegalArgumentException.
            if (resultSet.getString("CURRENT_SYNC_STATUS") != null) {
                settings.setCurrentSyncStatus(SyncStatus.valueOf(resultSet.getString("CURRENT_SYNC_STATUS")));
            }
            if (resultSet.getString("LAST_SYNC_STATUS") != null) {
                settings.setLastSyncStatus(SyncStatus.valueOf(resultSet.getString("LAST_SYNC_STATUS")));
            }
            // getLong returns 0 for SQL NULL, so the column is checked with getObject first to
            // keep a missing time unset rather than 0.
            if (resultSet.getObject("LAST_SYNC_TIME") != null) {
                settings.setLastSyncTime(resultSet.getLong("LAST_SYNC_TIME"));
            }
            if (resultSet.getObject("LAST_SUCCESSFUL_SYNC_TIME") != null) {
                settings.setLastSuccessfullySyncTime(resultSet.getLong("LAST_SUCCESSFUL_SYNC_TIME"));
            }
            return Optional.of(settings);
        }
    }

    /** Stores the settings in their row (a new row when they have none). */
    public static void addOrUpdateAdUserSyncSettings(ADUserSyncSettings settings) throws Exception {
        // A null id picks the INSERT form. Otherwise the UPDATE form is used, and only it has the
        // eighth parameter.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(settings.getSyncSettingsID() == null
                     ? "INSERT INTO ADUserSyncSettings (USER_ADDITION_ACTION, USER_DELETION_ACTION, CURRENT_SYNC_STATUS, LAST_SYNC_STATUS, LAST_SYNC_TIME, LAST_SUCCESSFUL_SYNC_TIME, MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?)"
                     : "UPDATE ADUserSyncSettings SET USER_ADDITION_ACTION = ?, USER_DELETION_ACTION = ?, CURRENT_SYNC_STATUS = ?, LAST_SYNC_STATUS = ?, LAST_SYNC_TIME = ?, LAST_SUCCESSFUL_SYNC_TIME = ?, MESSAGE = ? WHERE SYNC_SETTINGS_ID = ?")) {
            statement.setInt(1, settings.getUserAdditionAction());
            statement.setInt(2, settings.getUserDeletionAction());
            // Statuses are written as their enum names, which is the form the reader's valueOf
            // expects.
            statement.setString(3, settings.getCurrentSyncStatus() == null ? null : settings.getCurrentSyncStatus().name());
            statement.setString(4, settings.getLastSyncStatus() == null ? null : settings.getLastSyncStatus().name());
            statement.setObject(5, settings.getLastSyncTime());
            statement.setObject(6, settings.getLastSuccessfullySyncTime());
            statement.setString(7, settings.getMessage());
            // The id is bound only for UPDATE, where it selects the row in the WHERE clause.
            if (settings.getSyncSettingsID() != null) {
                statement.setLong(8, settings.getSyncSettingsID());
            }
            statement.executeUpdate();
        }
    }
}
