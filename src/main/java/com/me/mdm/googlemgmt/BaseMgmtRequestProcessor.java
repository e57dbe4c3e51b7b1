package com.me.mdm.googlemgmt;

import com.me.mdm.googlemgmt.Interface.GoogleMgmtInterface;

/**
 * Base of the request processors of the Google management services (Android Management).
 */
public abstract class BaseMgmtRequestProcessor implements GoogleMgmtInterface {
}
