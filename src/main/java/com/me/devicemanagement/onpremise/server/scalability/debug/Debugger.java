package com.me.devicemanagement.onpremise.server.scalability.debug;

import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.DebugResult;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.Map;

/**
 * A debugging aid an administrator runs on the server (heap dump, thread dump ...), with its
 * options.
 */
public interface Debugger {
    DebugResult execute(Map<String, Object> options) throws APIException;

    String getDebuggerName();
}
