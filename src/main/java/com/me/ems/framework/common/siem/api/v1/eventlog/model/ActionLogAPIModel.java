/*
 * Carries one response of the action log API as a plain bean. The controller sets status,
 * messagetype and messageversion on every path, then either the entries and metadata or the error
 * code and message. Nothing here keeps the two groups apart, so the status field tells a reader
 * which one to use.
 */
package com.me.ems.framework.common.siem.api.v1.eventlog.model;

import java.util.HashMap;
import java.util.List;

/**
 * Response of the action (event) log API: the log entries with paging metadata, or the error.
 */
public class ActionLogAPIModel {
    private String status;
    private String messageversion;
    private String messagetype;
    private List<HashMap<String, Object>> messageResponse;
    /**
     * Typed as Object so any metadata shape fits; the controller stores a map of count and
     * pageLimit.
     */
    private Object metadata;
    private String errormsg;
    /**
     * Short code such as NO_CONTENT or INTERNAL_ERROR, set only on failure.
     */
    private String errorcode;
    private String url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessageversion() {
        return messageversion;
    }

    public void setMessageversion(String messageversion) {
        this.messageversion = messageversion;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public List<HashMap<String, Object>> getMessageResponse() {
        return messageResponse;
    }

    public void setMessageResponse(List<HashMap<String, Object>> messageResponse) {
        this.messageResponse = messageResponse;
    }

    public Object getMetadata() {
        return metadata;
    }

    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints the number of entries rather than their content, so a logged model stays short; a
        // null list counts as 0.
        return "ActionLogAPIModel{status=" + status + ", messagetype=" + messagetype + ", entries="
                + (messageResponse == null ? 0 : messageResponse.size()) + ", errorcode=" + errorcode + ", errormsg=" + errormsg + "}";
    }
}
