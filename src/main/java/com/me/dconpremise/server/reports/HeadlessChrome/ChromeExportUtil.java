/*
 * Renders a chart to a PNG file by building a script that calls drawChart with the chart data and
 * canvas size, then handing that script to an externally loaded headless browser tool through
 * HeadlessChromeUtil. The connection settings come from headless_settings.conf under server.home,
 * and the page URL is built from the configured host and the web server's https port. Before the
 * tool is invoked, the extracted package files are checked and the latest package is installed if
 * the check fails. When the tool returns a value, that value is taken as the port it used, and the
 * settings file is rewritten so the next export starts from that port.
 */
package com.me.dconpremise.server.reports.HeadlessChrome;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.patch.externalDownloadDLLUtil.ExternalDLLUtil;
import com.me.dconpremise.server.reports.phantomjs.PhantomException;
import com.me.dconpremise.server.reports.phantomjs.PhantomUtils;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.start.util.WebServerUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class ChromeExportUtil {
    private static final String sourceClass = ChromeExportUtil.class.getName();
    private static final Logger logger = Logger.getLogger("ReportEngineLogger");
    /**
     * Created lazily by getInstance with no locking.
     */
    private static ChromeExportUtil exportUtil = null;
    private static final String headlessSettingsConf = System.getProperty("server.home") + File.separator + "conf" + File.separator + "headless_settings.conf";
    private static final String chromeToolPath = System.getProperty("server.home") + File.separator + "lib" + File.separator + "downloadTool";

    private ChromeExportUtil() {
    }

    public static ChromeExportUtil getInstance() throws Exception {
        if (exportUtil == null) {
            exportUtil = new ChromeExportUtil();
        }
        return exportUtil;
    }

    /**
     * Uses the default 900 x 500 canvas.
     */
    public String exportChartAsImage(String chartName, String moduleName, HashMap chartData) throws PhantomException {
        double canvasWidth = 900.0;
        double canvasHeight = 500.0;
        return this.exportChartAsImage(chartName, moduleName, chartData, canvasWidth, canvasHeight);
    }

    public String exportChartAsImage(String chartName, String moduleName, HashMap chartData, double canvasWidth, double canvasHeight) throws PhantomException {
        String chartOutPath = null;
        String sourceMethod = "exportChartAsImage";

        try {

            SyMLogger.info(logger, sourceClass, sourceMethod,"Export Property Location : " + PhantomUtils.getCustomChartPropertyLocation());
            SyMLogger.info(logger, sourceClass, sourceMethod,"Output file Location : " + PhantomUtils.getChartOutLocation());

            long currentTime = System.currentTimeMillis();
            // The chart name and timestamp are appended straight onto the output location with no
            // separator, e.g. "cpu" at 1700000000000 gives <location>cpu1700000000000.png. The
            // path is returned even when the tool returns null.
            chartOutPath = PhantomUtils.getChartOutLocation() + chartName + currentTime + ".png";
            boolean plotOnly = false;
            // chartData is inlined through HashMap's toString. The appended promise resolves to
            // true after 1000 ms, so the script's last value settles one second after drawChart
            // runs.
            String function = " var data =" + chartData + "; drawChart(data, " + canvasWidth + ", " + canvasHeight + ", " + plotOnly + ");";
            function += "new Promise((resolve, reject) => {" +
                    "  setTimeout(() => {" +
                    "    resolve(true);" +
                    "  }, 1000);" +
                    "});";

            Properties props = FileAccessUtil.readProperties(headlessSettingsConf);
            Integer port = Integer.parseInt(props.getProperty("chromeheadless.backstage.serverPort"));
            // The range must look like "9300-9400". A missing property or a missing dash throws,
            // and the catch below wraps that error.
            String[] portrangeStr = (props.getProperty("chromeheadless.backstage.serverPortRange")).split("-");
            Integer startPort = Integer.valueOf(Integer.parseInt(portrangeStr[0]));
            Integer endPort = Integer.valueOf(Integer.parseInt(portrangeStr[1]));

            String host = props.getProperty("server.host");

            Properties webServerProps = WebServerUtil.getWebServerSettings();
            // The https.port value is taken from the web server settings, not from
            // headless_settings.conf.
            String url = "https://" + host + ":" + webServerProps.get("https.port") + "/";
            Properties ce = new Properties();
            ce.setProperty("chartOutPath",chartOutPath);
            ce.setProperty("function",function);
            ce.setProperty("url",url);
            ce.setProperty("port",String.valueOf(port));
            ce.setProperty("startPort",portrangeStr[0]);
            ce.setProperty("endPort",portrangeStr[1]);
            ce.setProperty("chromeToolPath",chromeToolPath);
            ce.setProperty("host",host);

            // The package is checked on every export, before the tool is loaded.
            if(!ExternalDLLUtil.validateExtractedChormePackageFiles()){
                SyMLogger.info(logger, sourceClass, sourceMethod, "----------------------------------Accessing ExternalDLLUtil for latest chrome package---------------------------------------");
                ExternalDLLUtil.checkAndInstallLatestChromePackage();
            }

            SyMLogger.info(logger, sourceClass, sourceMethod, "----------------------------------Accessing HeadlessChrome export util---------------------------------------");

            // The call goes through reflection into the loaded tool's own ChromeExportUtil, with
            // all settings passed in the single Properties argument.
            String returnedValue = (String) HeadlessChromeUtil.invokeMethod("com.adventnet.headlesschrometool.ChromeExportUtil", "exportChartAsImage", ce);
            if(returnedValue != null) {
                String returnedPort = String.valueOf(returnedValue);
                SyMLogger.info(logger, sourceClass, sourceMethod, "----------------------------------Chart Rendering Successful---------------------------------------");

                // If the tool ended up on a different port inside the range, that port is saved
                // for the next run.
                if(port != Integer.parseInt(returnedPort)){
                    props.setProperty("chromeheadless.backstage.serverPort", returnedPort);
                }
                // The file is rewritten after every successful render, even when the port is
                // unchanged.
                FileAccessUtil.storeProperties(props, headlessSettingsConf, false);
            }
        } catch (Exception e) {
            // Every failure, including a bad config or a failed install, reaches the caller as a
            // PhantomException.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in Chart Export", e);
            throw new PhantomException("Exception in Chart Export", e);
        }
        return chartOutPath;
    }
}
