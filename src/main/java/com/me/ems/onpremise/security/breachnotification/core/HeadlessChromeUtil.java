/*
 * Locates the headless Chrome tool files and the chart output folder, and reports whether the tool
 * can be used. The exe and lib checks build their paths from SyMUtil.getInstallationDir. The
 * staged "new" zip paths are relative to the working directory through "..".
 * isHeadlessChromeAvailable combines these checks. getChartOutLocation creates the output folder
 * that the chart generator writes its PNG into.
 */
package com.me.ems.onpremise.security.breachnotification.core;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeadlessChromeUtil {

    private static final Logger LOGGER = Logger.getLogger("REPORTENGINELOGGER");

    /**
     * These relative paths resolve against the process working directory, unlike the
     * installation-dir paths built in the methods below.
     */
    private static final String TOOL_DIR = ".." + File.separator + "lib" + File.separator + "headless";
    private static final String TOOL_NEW_ZIP_FILE = TOOL_DIR + File.separator + "new" + File.separator + "HeadlessChrome.zip";
    private static final String DOWNLOAD_TOOL_DIR = ".." + File.separator + "lib" + File.separator + "downloadTool";
    private static final String CHROME_NEW_ZIP_FILE = DOWNLOAD_TOOL_DIR + File.separator + "new" + File.separator + "chrome-package.zip";

    public static boolean isHeadlessChromeExePresent() throws Exception {
        String headlessChromePath = getHeadlessChromeExeLocation();
        boolean isPresent = ApiFactoryProvider.getFileAccessAPI().isFileExists(headlessChromePath);
        return isPresent;
    }

    private static String getHeadlessChromeExeLocation() throws Exception {
        return SyMUtil.getInstallationDir() + File.separator + "lib" + File.separator + "downloadTool" + File.separator + "UEM-chrome.exe";
    }

    public static boolean isHeadlessChromeLibPresent() throws Exception{
        String headlessChromeLibPath = getHeadlessChromeLibLocation();
        boolean isPresent = ApiFactoryProvider.getFileAccessAPI().isFileExists(headlessChromeLibPath);
        return isPresent;
    }
    private static boolean isNewHeadlessZipAvailable() {
        boolean isPresent = ApiFactoryProvider.getFileAccessAPI().isFileExists(TOOL_NEW_ZIP_FILE);
        return isPresent;
    }

    private static String getHeadlessChromeLibLocation() throws Exception {
        return SyMUtil.getInstallationDir() + File.separator + "lib" + File.separator + "headless";
    }
    public static String getCustomChartPropertyLocation() throws Exception {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "customExport.properties";
    }

    public static String getChartOutLocation() throws Exception {
    	String sourceMethod = "getChartOutLocation";
        // The trailing separator lets callers append a file name directly.
        String outputPath = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "server-data" + File.separator +  "Chart" + File.separator + "ChartOut" + File.separator;
		
		// createDirectory is called on every request; a false result is only logged, and the path
		// is returned either way, so callers get it even if creation failed.
		if(ApiFactoryProvider.getFileAccessAPI().createDirectory(outputPath)) {
			SyMLogger.info(LOGGER, HeadlessChromeUtil.class.getName(), sourceMethod, "Created directory: " + outputPath);
		}else {
			SyMLogger.info(LOGGER, HeadlessChromeUtil.class.getName(), sourceMethod, "Directory already present or error in creating directory" + outputPath);
		}
        return outputPath;
    }
    public static boolean isHeadlessChromeAvailable(){
        try{
            // Needs both a Chrome binary (the installed exe or a staged chrome-package.zip) and
            // the headless library (a staged HeadlessChrome.zip or the installed lib folder); for
            // example, an installed exe with neither the zip nor the lib folder returns false.
            if((isHeadlessChromeExePresent() || ApiFactoryProvider.getFileAccessAPI().isFileExists(CHROME_NEW_ZIP_FILE)) && (isNewHeadlessZipAvailable() || isHeadlessChromeLibPresent())){
                return true;
            }
        }catch (Exception ex){
            // An exception from any check is logged, and the method then falls through to the
            // not-available result.
            LOGGER.log(Level.SEVERE, "Exception while ensuring Headless chrome availability...",ex);

        }
        LOGGER.log(Level.SEVERE, "Headless chrome Not available.... Hint: Configure Proxy & Initiate Patch Sync. Then try");
        return false;
    }

}
