package com.me.dconpremise.server.patch.utils;

import com.adventnet.sym.server.patch.externalDownloadDLLUtil.ExternalDLLTool;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper Class to Invoke WinIsoDownload DLLs
 * 
 *
 */
public class WindowsIsoDownloadHelper {
	
	private static Logger downloadToolLogger = Logger.getLogger("ExternalDownloadToolLogger");
	
	private static WindowsIsoDownloadHelper winIsoDownloadHelper = null;
	
	/**
	 * The single instance is created lazily on the first call and reused after that.
	 */
	public static WindowsIsoDownloadHelper getInstance()
	{
		if(winIsoDownloadHelper==null)
		{
			winIsoDownloadHelper = new WindowsIsoDownloadHelper();
		}
		return winIsoDownloadHelper;
	}

	/**
	 * 
	 * @param dloadProps properties holding the patchName
	 * @return the given properties with the downloadPath key, or the error details when no link was obtained
	 */
	public Properties getDownloadPathOfWinIsoBinary( Properties dloadProps)
	{
		try 
		{
			//Invoke DLL Utils and do the necessary
			downloadToolLogger.log(Level.INFO,"Inside the getDownloadPathOfWinIsoBinary function .....");
			// Only patchName is copied into the tool's input, so no other key of dloadProps
			// reaches the external tool.
			Properties downloadProps =new Properties();
			downloadProps.put("patchName",dloadProps.get("patchName"));
			Properties dloadStatusProps = null ;
			downloadToolLogger.log(Level.INFO,"Calling External Download tool for getting a Windows 10 Iso link .....");
			ExternalDLLTool extDLL = new ExternalDLLTool();
			dloadStatusProps = extDLL.getWinISOPackageDloadLink(downloadProps);
			// An old downloadPath is removed before the lookup, so a failed lookup never returns a
			// path left over from an earlier call.
			dloadProps.remove("downloadPath");
			// The tool's value "--" counts as no link, the same as a missing downloadPath key.
			if(dloadStatusProps!=null && dloadStatusProps.containsKey("downloadPath") && !(dloadStatusProps.get("downloadPath").toString().equalsIgnoreCase("--"))){
				dloadProps.put("downloadPath",dloadStatusProps.get("downloadPath"));
			}
			else{
				if(dloadStatusProps == null){
					dloadStatusProps = new Properties();
				}
				// errMessage and errMsgKey each fall back to Remarks, and then to an empty string;
				// status falls back to 10008.
				String message = (String) dloadStatusProps.getOrDefault("Remarks","");
				dloadProps.put("errMessage",dloadStatusProps.getOrDefault("errMessage",message));
				dloadProps.put("errMsgKey",dloadStatusProps.getOrDefault("errMsgKey",message));
				dloadProps.put("status",dloadStatusProps.getOrDefault("status",10008));
			}		
			downloadToolLogger.log(Level.INFO,"windows Iso link is successfully constructed");

		} catch (Exception e) {
			// Exceptions are logged, not rethrown. The caller gets dloadProps without a
			// downloadPath and with the error details, status 10008.
			downloadToolLogger.log(Level.INFO,"Exception occured while getting windows Iso link ",e);
			if(dloadProps != null){
				String message = e.getMessage() != null ? e.getMessage() : "";
				dloadProps.remove("downloadPath");
				dloadProps.put("errMessage",message);
				dloadProps.put("errMsgKey",message);
				dloadProps.put("status",10008);
			}
		}
		return dloadProps;
	}
}
