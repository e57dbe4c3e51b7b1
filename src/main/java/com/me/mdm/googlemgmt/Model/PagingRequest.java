package com.me.mdm.googlemgmt.Model;

/**
 * Paging and field selection of a list or get call: page size (0 keeps the service's default),
 * the token of the page to fetch and the fields to return.
 */
public class PagingRequest {
    public static final int DEFAULT_PAGE_SIZE = 100;
    private int pageSize;
    private String pageToken;
    private String fields;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
