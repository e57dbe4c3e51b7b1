package com.me.ems.onpremise.security.breachnotification.core;

import java.util.Properties;

/**
 * The headless Chrome tool that renders the security summary chart
 * (ApiFactoryProvider.getSecuritySummaryAPI()).
 */
public interface SecuritySummaryAPI {

    boolean checkAndInstallLatestChromePackage();

    Object invokeMethod(String className, String methodName, Properties props) throws Exception;
}
