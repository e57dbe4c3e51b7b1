/*
 * Holds one event log entry as a plain bean: six fields, each read and written through its own
 * getter and setter with no checks, defaults or conversions, so any field stays null until it is
 * set. The event time is kept as a string, so its format is whatever the caller puts in.
 */
package com.me.ems.framework.common.api.v1.eventlog.model;

/**
 * One entry of the recent event log list: its module and sub-module, event id, remarks in words,
 * user and time.
 */
public class EventLogAPIModel {

    private String module;
    private String subModule;
    /**
     * Boxed Integer, so an unset event id reads back as null rather than 0.
     */
    private Integer eventId;
    private String remarks;
    private String userName;
    private String eventTime;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getSubModule() {
        return subModule;
    }

    public void setSubModule(String subModule) {
        this.subModule = subModule;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
