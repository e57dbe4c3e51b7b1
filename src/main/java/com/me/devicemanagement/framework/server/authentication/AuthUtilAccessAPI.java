package com.me.devicemanagement.framework.server.authentication;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The user signed in on the current request.
 */
public interface AuthUtilAccessAPI {
    Long getLoginID();

    Long getUserID();

    Long getAccountID();

    String getLoginName();

    List<String> getRoles();

    Locale getUserLocale();

    TimeZone getUserTimeZone();
}
