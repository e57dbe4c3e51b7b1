/*
 * Extends the shared error codes with one patch-specific code.
 */
package com.me.dc.patch.api.response;

public class DCAPIErrorCodes extends com.me.dc.common.api.response.DCAPIErrorCodes {

    public static final long TG_CREATION_ERROR = 120008L;
}
