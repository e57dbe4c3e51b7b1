package com.me.devicemanagement.onpremise.webclient.admin;

import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Forms of the web client posted back to the server: each carries a token issued for it, kept in
 * the session's list until used.
 */
public class DBQueryExecutorHandler {

    /** A new random token (20 letters and digits), added to the list. */
    public static String getNewCsrfValue(List<String> csrfKeyList) {
        String value = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
        csrfKeyList.add(value);
        return value;
    }
}
