package com.me.dconpremise.start.util;

import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

/**
 * The web container settings of the on-premise server.
 */
public class DCWebServerUtil extends WebServerUtil {
}
