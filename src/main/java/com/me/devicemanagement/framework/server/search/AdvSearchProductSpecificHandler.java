package com.me.devicemanagement.framework.server.search;

/**
 * The product's part of the advanced search (ApiFactoryProvider.getSearchProductSpecificHandler()).
 */
public interface AdvSearchProductSpecificHandler {

    /** Updates the main search index for the product (isDC: the product is now DC), with the reason. */
    void updateMainIndexFile(Boolean isDC, String reason);
}
