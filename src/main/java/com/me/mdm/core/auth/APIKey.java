package com.me.mdm.core.auth;

/**
 * The versions of the API key that a managed device sends with its requests.
 */
public class APIKey {
    public static final String VERSION_2_0 = "2.0";
}
