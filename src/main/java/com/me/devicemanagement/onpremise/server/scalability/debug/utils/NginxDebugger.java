/*
 * Turns nginx debug mode on or off according to the request options and reports the outcome. It
 * reads two optional keys, "enable" and "debugDays", hands the work to NginxDebugUtil, and returns
 * that call's message. The returned day count is read back from the stored "NGINX_DEBUG_DAYS"
 * parameter, not taken from the request.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug.utils;

import com.me.devicemanagement.onpremise.server.scalability.debug.Debugger;
import com.me.devicemanagement.onpremise.server.scalability.debug.DebuggerTask;
import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.DebugResult;
import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.NginxDebugResult;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.webserver.nginx.NginxDebugEnableMode;
import com.me.devicemanagement.onpremise.server.webserver.nginx.NginxDebugUtil;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.Map;

public class NginxDebugger implements Debugger {

    private static NginxDebugger instance = null;

    public static Debugger getInstance() {
        if (instance == null) {
            instance = new NginxDebugger();
        }
        return instance;
    }


    @Override
    public DebugResult execute(Map<String, Object> options) throws APIException {
        NginxDebugResult nginxDebugResult = new NginxDebugResult();
        // A missing "enable" means enable. Any value whose string form is not "true", ignoring
        // case, such as "yes" or "1", disables debug mode.
        String enableStr = String.valueOf(options.getOrDefault("enable", "true"));
        String debugDaysStr = String.valueOf(options.getOrDefault("debugDays", NginxDebugUtil.DEFAULT_DEBUG_DAYS));
        boolean nginxDebug = Boolean.parseBoolean(enableStr);
        // Non-numeric input makes parseInt throw NumberFormatException, which is unchecked and is
        // not wrapped in an APIException here.
        int debugDays = Integer.parseInt(debugDaysStr);
        if (nginxDebug) {
            nginxDebugResult.message = NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.API, debugDays).getMessage();
        } else {
            nginxDebugResult.message = NginxDebugUtil.disableNginxDebugMode().getMessage();
        }
        // This runs after either branch, so the response shows whatever the stored parameter holds
        // once enable or disable has finished.
        nginxDebugResult.debugDays = SyMUtil.getSyMParameter("NGINX_DEBUG_DAYS");
        return nginxDebugResult;
    }

    @Override
    public String getDebuggerName() {
        return DebuggerTask.NGINX_DEBUG.getTaskName(); //No I18N
    }
}
