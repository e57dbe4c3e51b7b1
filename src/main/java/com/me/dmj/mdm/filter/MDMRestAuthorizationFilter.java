package com.me.dmj.mdm.filter;

/**
 * The MDM API's authorization filter, registered by MDMControllerSupplier in place of the REST framework's
 * one. It is named in that registry only; nothing here shows what it checks (sign-in
 * here is the server's HTTP Basic filter).
 */
public class MDMRestAuthorizationFilter {
}
