/*
 * Serves a published scheduled report as a file download, or forwards to a not-found page when the
 * file is absent. init resolves the server home once as a canonical path. doGet looks up the
 * stored path for the reportID and retries it relative to that home when it does not exist as
 * given. It then chooses a content type from the extension and copies the file to the response in
 * 1 KB chunks. POST requests are handled exactly like GET.
 */
package com.adventnet.sym.webclient.reports.schedulereport;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.webclient.schedulereport.PublishedReportHandler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportRedirect extends HttpServlet
{
	private static Logger logger = Logger.getLogger("QueryExecutorLogger");
	/**
	 * Canonical server home, or null when init could not resolve it; doGet then fills it lazily
	 * from the installation directory.
	 */
	String server_home;
        FileAccessAPI fileAccessAPI ;
        
        @Override
   	public void init() throws ServletException
	{
		try
		{
			// getCanonicalPath resolves relative segments and can throw IOException, which is why
			// the lookup sits in a try block.
			this.server_home= new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome()).getCanonicalPath();
		}
		catch(Exception ex)
		{
			this.server_home = null;
		}
                this.fileAccessAPI= ApiFactoryProvider.getFileAccessAPI();
	}
        
        @Override
	public void doPost(HttpServletRequest servReq,HttpServletResponse servResp)
	{
		doGet(servReq,servResp);
	}
        
        @Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		OutputStream outStream = null;				// Output Stream to the Client System
		InputStream inStream = null;				// Input Stream obtained from the source
		RequestDispatcher rd = null;
		String file = null;
		String urlStr = null;
		try
		{
			logger.log(Level.INFO, "Schedule Report :Entered into ReportRedirect.exportReport()");
			// String.valueOf turns a missing parameter into the text "null" instead of a null
			// reference, so getReportPath always receives a string.
			String reportID = String.valueOf(request.getParameter("reportID"));
			String fileName = null;
			urlStr = PublishedReportHandler.getReportPath(reportID);		// Getting URL
			if(this.server_home==null)
			{
				this.server_home=SyMUtil.getInstallationDir();
			}
			if(urlStr!=null){
				// A stored path that does not exist as given is treated as relative to the server
				// home; for example "reports/a b.pdf" becomes server_home + separator + "reports/a
				// b.pdf".
				if(! this.fileAccessAPI.isFileExists(urlStr)){
					urlStr = this.server_home + File.separator+urlStr;	// Generating valid URL
				}
				File reportFile = new File(urlStr);
				fileName = reportFile.getName();
				// The bare name is used both for extension detection and as the attachment name,
				// with spaces replaced, so "Weekly Report.pdf" becomes "Weekly_Report.pdf".
				file = fileName.replaceAll(" ","_");
			}else{
				// Replaces a null lookup result with an empty path so the existence check below
				// still receives a string.
				urlStr = "";
			}

			if (this.fileAccessAPI.isFileExists(urlStr))
			{
				outStream = response.getOutputStream();
				int size = 0;
				// With no dot, lastIndexOf gives -1 and substring(0) returns the whole name, which
				// then falls through to the Excel content type.
				int startIndex = file.lastIndexOf(".");					// Getting Format of the file
 				String format = file.substring(startIndex+1,file.length());
				logger.log(Level.INFO, "The url for file to be download is {0}", urlStr);
				if(format.equals("pdf"))
				{
                                    // Only the PDF branch resets the response, which clears any
                                    // buffered data and headers before the type is set.
                                    response.reset();
                                    response.setContentType("application/pdf");
				}
				else if(format.equals("csv"))
				{
					response.setContentType("application/text");
				}
				else
				{
					response.setContentType("application/vnd.ms-excel");
				}
				response.setContentLength((int)this.fileAccessAPI.getFileSize(urlStr));
				
				String reportName = new String(file);
				response.setHeader("Content-Disposition", "attachment; filename="+reportName);
				byte[]  buf = new byte[1024];

				inStream = this.fileAccessAPI.getInputStream(urlStr);
				// read returns -1 at end of stream, so the loop stops there; each pass writes at
				// most 1024 bytes.
				while ((size=inStream.read(buf))> 0)
				{
					outStream.write(buf,0,size);
				}
			
			}
			else
			{
			    // Localized message is handed to the JSP as a request attribute.
			    String msgFromServer= I18N.getMsg("dc.rep.reportDetails.filenotfound");	
        		        request.setAttribute("MSGFROMSERVER", msgFromServer);
				rd = request.getRequestDispatcher("/jsp/common/fileNotFound.jsp");		// Requesting JSP
				rd.forward(request,response);
			}
		}
		catch (Exception e)
		{
			// Errors are only logged; the client keeps whatever was already written.
			logger.log(Level.WARNING,"Exception while exporting Report", e);
		}
		finally
		{
			// Input is closed before output; a failure in either close is logged.
			try
			{
                            if (inStream != null)
                            {
                                    inStream.close();												// Closing Input Stream
                            }
                            if (outStream != null)
                            {
                                    outStream.close();												// Closing Output Stream
                            }
			}
			catch (Exception ee)
			{
				logger.log(Level.WARNING,"Exception while exporting Report", ee);
			}

		}
	}
}
