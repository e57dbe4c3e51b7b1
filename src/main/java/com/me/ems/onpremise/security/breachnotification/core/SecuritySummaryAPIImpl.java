package com.me.ems.onpremise.security.breachnotification.core;

import com.adventnet.sym.server.patch.externalDownloadDLLUtil.ExternalDLLUtil;

import java.util.Properties;

/**
 * The browser package and the tool's jars, as the reports get them (ExternalDLLUtil and the
 * reports' HeadlessChromeUtil).
 */
public class SecuritySummaryAPIImpl implements SecuritySummaryAPI {

    @Override
    public boolean checkAndInstallLatestChromePackage() {
        return ExternalDLLUtil.checkAndInstallLatestChromePackage();
    }

    @Override
    public Object invokeMethod(String className, String methodName, Properties props) throws Exception {
        return com.me.dconpremise.server.reports.HeadlessChrome.HeadlessChromeUtil.invokeMethod(className, methodName, props);
    }
}
