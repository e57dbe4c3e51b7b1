package com.me.dmj.core.filter;

/**
 * The REST framework's own authorization filter, one of the classes DmjUtilApi.getDmjJerseyControllers()
 * lists; MDMControllerSupplier takes it out of the MDM set. Nothing here shows what
 * it checks (sign-in here is the server's HTTP Basic filter).
 */
public class DmjRestAuthorizationFilter {
}
