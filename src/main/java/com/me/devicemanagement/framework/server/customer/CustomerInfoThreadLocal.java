package com.me.devicemanagement.framework.server.customer;

/**
 * Per-thread customer context: the customer the current request or task works for, whether the
 * customer filter is skipped on queries, and whether the call comes from the web client.
 */
public class CustomerInfoThreadLocal {
    private static final ThreadLocal<String> CUSTOMER_ID = new ThreadLocal<String>();
    private static final ThreadLocal<String> SKIP_CUSTOMER_FILTER = new ThreadLocal<String>();
    private static final ThreadLocal<String> IS_CLIENT_CALL = new ThreadLocal<String>();

    public static String getCustomerId() {
        return CUSTOMER_ID.get();
    }

    public static void setCustomerId(String customerId) {
        CUSTOMER_ID.set(customerId);
    }

    public static String getSkipCustomerFilter() {
        return SKIP_CUSTOMER_FILTER.get();
    }

    public static void setSkipCustomerFilter(String skipCustomerFilter) {
        SKIP_CUSTOMER_FILTER.set(skipCustomerFilter);
    }

    public static String getIsClientCall() {
        return IS_CLIENT_CALL.get();
    }

    public static void setIsClientCall(String isClientCall) {
        IS_CLIENT_CALL.set(isClientCall);
    }
}
