/*
 * Holds the patch database sync schedule and the notification targets that come with it. The
 * controller builds it from the same PUT payload as the platform settings, ignoring keys this
 * class does not declare. Fields for daily, weekly and monthly schedules sit side by side, and
 * each stays null unless the payload sets it.
 */
package com.me.uems.patch_mgmt.patch_database_settings.api.v1.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.dc.patch.api.v1.model.settings.PushNotificationSettings;

import java.util.List;

/**
 * Null fields are left out when the object is written as JSON, so only the values that were set
 * appear.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PatchDatabaseSchedulerDetails {

    /**
     * A single schedule type plus separate time fields per schedule kind; this class does not
     * check that the matching time field is filled in.
     */
    private String scheduleType;
    private String dailyTime;
    private String dailyIntervalType;
    private String weeklyTime ;
    /**
     * Integer lists that this class stores as given, without checking their range or removing
     * duplicates.
     */
    private List<Integer> daysOfWeek;
    private String monthlyTime;
    private List<Integer> monthsList;
    private String monthlyPerform;
    private Integer monthlyWeekDay;
    private List<Integer> monthlyWeekNum;
    private String monthlyDay;
    /**
     * Boxed flags, so null (not sent) differs from false.
     */
    private Boolean schedulerDisabled;
    private Boolean forceSyncEnabled;
    /**
     * Email addresses are stored as given, with no format check here.
     */
    private List<String> email;
    /**
     * A nested object, so Jackson converts a nested map in the payload into this type.
     */
    private PushNotificationSettings pushNotificationSettings;

    /**
     * A time zone name kept as plain text, with no parsing in this class.
     */
    private String taskTimeZone;

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(String dailyTime) {
        this.dailyTime = dailyTime;
    }

    public String getDailyIntervalType() {
        return dailyIntervalType;
    }

    public void setDailyIntervalType(String dailyIntervalType) {
        this.dailyIntervalType = dailyIntervalType;
    }

    public String getWeeklyTime() {
        return weeklyTime;
    }

    public void setWeeklyTime(String weeklyTime) {
        this.weeklyTime = weeklyTime;
    }

    public String getMonthlyTime() {
        return monthlyTime;
    }

    public void setMonthlyTime(String monthlyTime) {
        this.monthlyTime = monthlyTime;
    }

    public String getMonthlyPerform() {
        return monthlyPerform;
    }

    public void setMonthlyPerform(String monthlyPerform) {
        this.monthlyPerform = monthlyPerform;
    }

    public String getMonthlyDay() {
        return monthlyDay;
    }

    public void setMonthlyDay(String monthlyDay) {
        this.monthlyDay = monthlyDay;
    }

    public List<Integer> getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(List<Integer> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public Integer getMonthlyWeekDay() {
        return monthlyWeekDay;
    }

    public void setMonthlyWeekDay(Integer monthlyWeekDay) {
        this.monthlyWeekDay = monthlyWeekDay;
    }

    public List<Integer> getMonthlyWeekNum() {
        return monthlyWeekNum;
    }

    public void setMonthlyWeekNum(List<Integer> monthlyWeekNum) {
        this.monthlyWeekNum = monthlyWeekNum;
    }

    public List<String> getEmail() {
        return email;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }

    public List<Integer> getMonthsList() {
        return monthsList;
    }

    /**
     * Although the parameter is named monthlyList, the setter name makes the JSON key
     * "monthsList".
     */
    public void setMonthsList(List<Integer> monthlyList) {
        this.monthsList = monthlyList;
    }

    public Boolean getSchedulerDisabled() {
        return schedulerDisabled;
    }

    public void setSchedulerDisabled(Boolean schedulerDisabled) {
        this.schedulerDisabled = schedulerDisabled;
    }

    public PushNotificationSettings getPushNotificationSettings() {
        return pushNotificationSettings;
    }

    public void setPushNotificationSettings(PushNotificationSettings pushNotificationSettings) {
        this.pushNotificationSettings = pushNotificationSettings;
    }

    public String getTaskTimeZone() {
        return taskTimeZone;
    }

    public void setTaskTimeZone(String taskTimeZone) {
        this.taskTimeZone = taskTimeZone;
    }

    public Boolean getForceSyncEnabled() {
        return forceSyncEnabled;
    }

    public void setForceSyncEnabled(Boolean forceSyncEnabled) {
        this.forceSyncEnabled = forceSyncEnabled;
    }
}
