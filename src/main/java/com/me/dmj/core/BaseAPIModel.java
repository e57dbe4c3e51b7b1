package com.me.dmj.core;

/**
 * What every REST request model carries besides its body: the customer it is for and the user
 * who makes it.
 */
public class BaseAPIModel {

    private Long customerId;
    private String userName;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
