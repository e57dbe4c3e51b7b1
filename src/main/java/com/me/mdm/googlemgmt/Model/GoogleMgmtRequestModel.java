package com.me.mdm.googlemgmt.Model;

/**
 * One request to a Google management service: the customer, the service type (1 Android
 * Management), the request's own payload and the paging of list calls.
 */
public class GoogleMgmtRequestModel {
    private Long customerID;
    private int googleMgmtType;
    private Object requestModel;
    private PagingRequest pagingRequest;

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public int getGoogleMgmtType() {
        return googleMgmtType;
    }

    public void setGoogleMgmtType(int googleMgmtType) {
        this.googleMgmtType = googleMgmtType;
    }

    public Object getRequestModel() {
        return requestModel;
    }

    public void setRequestModel(Object requestModel) {
        this.requestModel = requestModel;
    }

    public PagingRequest getPagingRequest() {
        return pagingRequest;
    }

    public void setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
    }
}
