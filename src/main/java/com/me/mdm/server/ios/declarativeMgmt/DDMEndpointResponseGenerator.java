package com.me.mdm.server.ios.declarativeMgmt;

import java.util.HashMap;

/**
 * Answers a request a device sends to one endpoint of declarative management.
 */
public interface DDMEndpointResponseGenerator {

    String getDDMResponseData(String endpoint, String strUDID, Long resourceId, HashMap hashPlist) throws Exception;
}
