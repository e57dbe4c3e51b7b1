package com.me.devicemanagement.framework.webclient.customer;

/**
 * The customer summary view; CustomerListViewRetrieverAction logs under its name.
 */
public class CustomerSummarySqlViewController {
}
