/*
 * Holds one record of the Active Directory user-sync settings and the state of its runs, and turns
 * it into a name-to-value map for display. The id and both actions are fixed at construction. The
 * statuses, times and message start as null and are filled through setters that return this
 * object, so the calls can be chained. getMap puts the values under their field names, and formats
 * the two times through time.
 */
package com.me.ems.framework.uac.aduserprovision.model;

import com.me.ems.framework.uac.aduserprovision.ADUserProvisionFWConstant.SyncSettings.SyncStatus;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The settings of the user sync from Active Directory with the state of its runs (ADUserSyncSettings).
 * The actions are 0 when users are not added (removed); the setters return the settings.
 */
public class ADUserSyncSettings {
    private Long syncSettingsID;
    private int userAdditionAction;
    private int userDeletionAction;
    private SyncStatus currentSyncStatus;
    private SyncStatus lastSyncStatus;
    /**
     * Both times are epoch milliseconds and stay null until set. Their setters take a primitive
     * long, so a set time can never go back to null.
     */
    private Long lastSyncTime;
    private Long lastSuccessfullySyncTime;
    private String message;

    public ADUserSyncSettings(Long syncSettingsID, int userAdditionAction, int userDeletionAction) {
        this.syncSettingsID = syncSettingsID;
        this.userAdditionAction = userAdditionAction;
        this.userDeletionAction = userDeletionAction;
    }

    public Long getSyncSettingsID() {
        return syncSettingsID;
    }

    public int getUserAdditionAction() {
        return userAdditionAction;
    }

    public int getUserDeletionAction() {
        return userDeletionAction;
    }

    public SyncStatus getCurrentSyncStatus() {
        return currentSyncStatus;
    }

    /**
     * A chain such as
     * setCurrentSyncStatus(SyncStatus.COMPLETED).setLastSyncStatus(SyncStatus.COMPLETED) updates
     * the same instance and returns it.
     */
    public ADUserSyncSettings setCurrentSyncStatus(SyncStatus currentSyncStatus) {
        this.currentSyncStatus = currentSyncStatus;
        return this;
    }

    public SyncStatus getLastSyncStatus() {
        return lastSyncStatus;
    }

    public ADUserSyncSettings setLastSyncStatus(SyncStatus lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
        return this;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public ADUserSyncSettings setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
    }

    public Long getLastSuccessfullySyncTime() {
        return lastSuccessfullySyncTime;
    }

    public ADUserSyncSettings setLastSuccessfullySyncTime(long lastSuccessfullySyncTime) {
        this.lastSuccessfullySyncTime = lastSuccessfullySyncTime;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ADUserSyncSettings setMessage(String message) {
        this.message = message;
        return this;
    }

    /** The settings by name; the times as the user's date and time when a locale and zone are given, else in milliseconds. */
    public Map<String, Object> getMap(Locale locale, TimeZone timeZone) {
        // The map always has seven keys, with null values for anything unset; syncSettingsID is
        // not among them.
        Map<String, Object> map = new HashMap<>();
        map.put("userAdditionAction", userAdditionAction);
        map.put("userDeletionAction", userDeletionAction);
        map.put("currentSyncStatus", currentSyncStatus);
        map.put("lastSyncStatus", lastSyncStatus);
        map.put("lastSyncTime", time(lastSyncTime, locale, timeZone));
        map.put("lastSuccessfullySyncTime", time(lastSuccessfullySyncTime, locale, timeZone));
        map.put("message", message);
        return map;
    }

    /**
     * Returns the boxed milliseconds unchanged when the time is unset or when the locale or zone
     * is missing. Otherwise it formats the time as a medium date and time in the given zone, so
     * the same instant shows a different clock time for each zone.
     */
    private static Object time(Long millis, Locale locale, TimeZone timeZone) {
        if (millis == null || locale == null || timeZone == null) {
            return millis;
        }
        // A new DateFormat is built on each call because DateFormat instances keep mutable state
        // and must not be shared between threads.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }
}
