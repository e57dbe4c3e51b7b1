package com.me.ems.framework.common.factory;

import com.me.ems.framework.common.api.utils.APIException;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * How long the alert history is kept (in days).
 */
public interface AlertsInterface {
    Hashtable getAlertHistoryDuration() throws APIException;

    Hashtable updateAlertHistoryDuration(String historyDuration, HttpServletRequest request) throws APIException;
}
