/*
 * Builds the file system paths that chart export uses, all under the product home or the server
 * data directory: the phantomjs executable, the export script folder, the chart script libraries,
 * a custom export properties file and an output folder. getJsLoc is the shared base for the script
 * and library paths, and getChartProperties bundles the script and executable paths into one
 * Properties object. Only getChartOutLocation has a side effect, creating its directory before it
 * returns. Every path method can throw ReportException from ReportUtils.
 */
package com.me.dconpremise.server.reports.phantomjs;

import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.report.ReportException;
import com.me.ems.report.ReportUtils;

import java.io.File;
import java.util.Properties;
import java.util.logging.Logger;

public class PhantomUtils {

    private static Logger logger = Logger.getLogger("ReportEngineLogger");
    private static String sourceClass = PhantomUtils.class.getName();
    private static final String MODULE_NAME = "SVGPlot";
	
	public static  String getCustomChartPropertyLocation() throws ReportException{
		return ReportUtils.getAbsoluteHomeDir() + File.separator +"conf" + File.separator  + "customExport.properties";
	}
	public static  String getScriptLocation() throws ReportException{
		// The trailing separator lets callers append a script file name directly.
		return getJsLoc() + "zcustom-export"+ File.separator +"script" + File.separator;
	}
	
	public static String getModuleName(){
	    return MODULE_NAME;
	}
	
	public static  String getPhantomJSLocation() throws ReportException{
		return ReportUtils.getAbsoluteHomeDir() + File.separator +"bin" + File.separator + "phantomjs"+ File.separator +"phantomjs";
	}

	public static  String getChartOutLocation() throws ReportException{

        String sourceMethod = "getChartOutLocation";
        String outputPath = ReportUtils.getServerDataPath() + File.separator + "Chart" + File.separator + "ChartOut" + File.separator;
        // A false result is only logged, because it covers both an existing directory and a failed
        // creation; the path is returned in either case.
        if(ApiFactoryProvider.getFileAccessAPI().createDirectory(outputPath)){
            SyMLogger.info(logger, sourceClass, sourceMethod, "Created directory: "+outputPath);
        }else{
            SyMLogger.info(logger, sourceClass, sourceMethod, "Directory already present or error in creating directory"+outputPath);
        }
		return outputPath;
	}
	
	public static Properties getChartProperties() throws ReportException{
		Properties chartProps = new Properties();
		// The SCRIPTLOCATION and COMMANDLOCATION keys are the only two entries a caller gets from
		// this object.
		chartProps.setProperty("SCRIPTLOCATION", getScriptLocation());
		chartProps.setProperty("COMMANDLOCATION", getPhantomJSLocation());
		return chartProps;
	}

	
	/**
	 * The trailing separator is what the getScriptLocation, getD3Loc and getZcLoc methods rely on
	 * when they append sub-paths.
	 */
	public static  String getJsLoc() throws ReportException{
		return ReportUtils.getAbsoluteHomeDir() + File.separator +"webapps" + File.separator + "DesktopCentral" + File.separator + "js" + File.separator;
	}

	public static  String getD3Loc() throws ReportException{
		return getJsLoc() + "zohoCharts"+ File.separator +"d3.min.js";
	}
	public static  String getZcLoc() throws ReportException{
		return getJsLoc() + "zohoCharts" + File.separator +"zc.min.js";
	}
}
