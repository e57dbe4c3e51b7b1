package com.me.dmj.mdm.filter;

/**
 * The MDM API's authentication filter, registered by MDMControllerSupplier in place of the REST framework's
 * one. The first commit names it in that registry only and shows nothing of what it checks (sign-in
 * here is the server's HTTP Basic filter).
 */
public class MDMRestAuthenticationFilter {
}
