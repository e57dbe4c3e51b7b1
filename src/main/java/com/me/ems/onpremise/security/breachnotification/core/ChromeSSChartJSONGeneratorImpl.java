/*
 * Renders the security score as a dial chart PNG by driving a headless Chrome export tool.
 * generateChartFromChrome puts the score from the security settings service into a fixed chart
 * JSON and wraps it in a drawChart script. It reads the port settings from headless_settings.conf
 * and the HTTPS port from the web server settings, then passes all of it as Properties to an
 * export method called through the security summary API. The port string the tool returns is
 * written back to the same conf file for the next export.
 */
package com.me.ems.onpremise.security.breachnotification.core;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ServiceFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.ems.framework.securitysettings.api.core.SecuritySettingsService;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChromeSSChartJSONGeneratorImpl {

    private static final Logger logger = Logger.getLogger("REPORTENGINELOGGER");
    private static ChromeSSChartJSONGeneratorImpl chromeSSChartJSONGenerator = null;
    /**
     * Both paths are fixed once, at class load, from the server.home system property, so that
     * property must already be set when this class is first touched.
     */
    private static final String headlessSettingsConf = System.getProperty("server.home") + File.separator + "conf" + File.separator + "headless_settings.conf";
    private static final String chromeToolPath = System.getProperty("server.home") + File.separator + "lib" + File.separator + "downloadTool";


    /**
     * Lazily creates the shared instance on first call; the instance holds no fields of its own.
     */
    public static ChromeSSChartJSONGeneratorImpl getInstance() {
        if (chromeSSChartJSONGenerator == null) {
            chromeSSChartJSONGenerator = new ChromeSSChartJSONGeneratorImpl();
        }
        return chromeSSChartJSONGenerator;
    }

    private String getChartJS() {
        // {SCORE} is a placeholder that generateChartFromChrome replaces with the score, and the
        // label template prints that value with a percent sign.
        return "{ \"canvas\": { \"subtitle\": { \"show\": false }, \"title\": { \"text\": \"\" } }, "
         +"\"chart\": { \"axes\": { \"yaxis\": [ { \"show\": false, \"maxRange\": 100 } ] }, "
                +"\"plot\": { \"plotoptions\": { \"dial\": { \"fillOpacity\": 0, \"outerPadding\": 50, "
                +"\"datalabels\": { \"fontWeight\":\"bold\", \"fontColor\":\"red\", \"fontSize\":\"20\", \"showAs\": \"Security Score {{val(1)}}%\" }, \"minmaxlabels\": { \"show\": false }, \"levelMarker\": { \"values\": [ 25, 50, 75, 100 ], \"color\": [ \"#ba1d26\", \"#d77021\", \"#e3b909\", \"#40ccc7\" ] } } } } }, "
                +"\"seriesdata\": { \"chartdata\": [ { \"type\": \"dial\", \"data\": [ [ [ \"i10\", {SCORE} ] ] ] } ] }, "
                +"\"metadata\": { \"axes\": { \"x\": [ 0 ], \"y\": [ [ 1 ] ], \"tooltip\": [ 0, 1 ] }, \"columns\": [ { \"dataindex\": 0, \"columnname\": \"Score\", \"datatype\": \"ordinal\" }, { \"dataindex\": 1, \"columnname\": \"Score\", \"datatype\": \"numeric\" } ] } }";
    }
    
	/**
	 * Returns 0 when any step throws, including a securePercentage value that is not a Long,
	 * because the exception is caught and only logged.
	 */
	private Long getSecureScore() {
		Long securePercentage = 0L;
		try {
		SecuritySettingsService securitySettingsService = ServiceFactoryProvider.SecuritySettings.getSecuritySettingsService();
		Long custId = CustomerInfoUtil.getInstance().getCustomerId();
		// Falls back to customer id 1 when no current customer id is set.
		if (custId == null) {
			custId = 1L;
		}
		Map securitySettingsDetail = securitySettingsService.getSecuritySettingsDetails(custId);
		securePercentage = (Long) securitySettingsDetail.get("securePercentage");
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE,"Exception while getting Security Score... ",ex);
		}
		return securePercentage;
	}

    public String generateChartFromChrome() throws Exception {
        String chartOutPath = null;
        String chartName = "SecuritySummary_";
        try {
            logger.log(Level.INFO, "Export Property Location : " + HeadlessChromeUtil.getCustomChartPropertyLocation());
            logger.log(Level.INFO, "Output file Location : " + HeadlessChromeUtil.getChartOutLocation());
            long currentTime = System.currentTimeMillis();
            // Appending the current milliseconds keeps each export's file name distinct, as in
            // ChartOut/SecuritySummary_<millis>.png; the output location already ends with a
            // separator.
            chartOutPath = HeadlessChromeUtil.getChartOutLocation() + chartName + currentTime + ".png";
            double canvasWidth = 900;
            double canvasHeight = 500;
            boolean plotOnly = false;
            String chartData = getChartJS();
            // With a score of 82, the series data becomes [ [ [ "i10", 82 ] ] ].
            chartData = chartData.replace("{SCORE}", String.valueOf(getSecureScore()));
            // The doubles print as 900.0 and 500.0, so the call reads drawChart(data, 900.0,
            // 500.0, false); the script ends with a Promise that resolves true after 1000 ms, so
            // anything waiting on the script's result waits at least that long after drawing
            // starts.
            String function = " var data =" + chartData + "; drawChart(data, " + canvasWidth + ", " + canvasHeight+ ", " + plotOnly + ");"
                    + "new Promise((resolve, reject) => {"
                    + "  setTimeout(() => {"
                    + "    resolve(true);"
                    + "  }, 1000);"
                    + "});";
            Properties props = FileAccessUtil.readProperties(headlessSettingsConf);
            Integer port = Integer.parseInt(props.getProperty("chromeheadless.backstage.serverPort"));
            // The range must be written as two numbers joined by a hyphen; without a hyphen, index
            // 1 throws and the export fails through the catch below.
            String[] portrangeStr = props.getProperty("chromeheadless.backstage.serverPortRange").split("-");
            Integer.valueOf(Integer.parseInt(portrangeStr[0]));
            Integer.valueOf(Integer.parseInt(portrangeStr[1]));
            String host = props.getProperty("server.host");
            Properties webServerProps = WebServerUtil.getWebServerSettings();
            // The page the tool loads is the local server's HTTPS root, built from server.host in
            // the conf file and https.port from the web server settings.
            String url = "https://"+ host+ ":" + webServerProps.get("https.port")  + "/";
            Properties ce = new Properties();
            ce.setProperty("chartOutPath", chartOutPath);
            ce.setProperty("function", function);
            ce.setProperty("url", url);
            ce.setProperty("port", String.valueOf(port));
            ce.setProperty("startPort", portrangeStr[0]);
            ce.setProperty("endPort", portrangeStr[1]);
            ce.setProperty("chromeToolPath", chromeToolPath);
            ce.setProperty("host", host);
            logger.log(Level.INFO,"----------------------------------Accessing ExternalDLLUtil for latest chrome package---------------------------------------");
			// Runs before the export so the tool uses the latest Chrome package the security
			// summary API can install.
			ApiFactoryProvider.getSecuritySummaryAPI().checkAndInstallLatestChromePackage();
            logger.log(Level.INFO,"----------------------------------Accessing HeadlessChrome export util---------------------------------------");
            // Calls exportChartAsImage on the named class, passing these properties; its non-null
            // result is read as the port the tool ended up using.
            String returnedValue = (String) ApiFactoryProvider.getSecuritySummaryAPI().invokeMethod("com.adventnet.headlesschrometool.ChromeExportUtil", "exportChartAsImage", ce);
            if (returnedValue != null) {
                String returnedPort = String.valueOf(returnedValue);
                logger.log(Level.INFO,"----------------------------------Chart Rendering Successful---------------------------------------");
                // Example: the conf holds port 5000 and the tool returns "5003", so the conf entry
                // becomes 5003 and the next export starts from it.
                if (port != Integer.parseInt(returnedPort)) {
                    props.setProperty("chromeheadless.backstage.serverPort", returnedPort);
                }
                // The properties are written back whenever a value was returned, even when the
                // port did not change.
                FileAccessUtil.storeProperties(props, headlessSettingsConf, false);
            }
        } catch (java.lang.Exception e) {
            logger.log(Level.SEVERE, "Exception in Chart Export", e);
            // Any failure, including a missing conf property or a non-numeric port, is logged and
            // rethrown wrapped, so callers never receive a path from a failed run.
            throw new Exception("Exception in Chart Export",e);
        }
        return chartOutPath;
    }
}
