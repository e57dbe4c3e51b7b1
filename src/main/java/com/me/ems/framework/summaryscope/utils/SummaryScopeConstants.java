package com.me.ems.framework.summaryscope.utils;

/**
 * Types of a summary scope (SummaryScopeDefn.SCOPE_TYPE): the whole customer, a technician's
 * computers, a remote office, a custom group.
 */
public class SummaryScopeConstants {
    public static final Integer CUSTOMER_OR_ALL_MANAGED_COMP = 1;
    public static final Integer TECHNICIAN = 2;
    public static final Integer REMOTE_OFFICE = 3;
    public static final Integer CUSTOM_GROUP = 4;
}
