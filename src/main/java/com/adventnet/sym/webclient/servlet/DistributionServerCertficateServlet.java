/*
 * Returns a distribution server's leaf certificate and key, plus the client root CA when present,
 * each encrypted and joined by commas into one text body. The customerID and remoteOfficeID
 * parameters are screened by FileUploadUtil, then parsed as longs to build the certificate and key
 * paths. Both files must exist; otherwise the client gets a 404. Both handlers are synchronized,
 * so a servlet instance serves one request at a time.
 */
package com.adventnet.sym.webclient.servlet;

import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.certificate.CertificateConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DistributionServerCertficateServlet extends HttpServlet{
	
    private Logger logger = Logger.getLogger("DistributionServerCertficateServlet");
    
    @Override
    public synchronized void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doPost(req, res);
    }

    @Override
    public synchronized void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
    	String servletClassName = "Class DistributionServerCertficateServlet : ";
    	String remoteOfficeID = req.getParameter("remoteOfficeID");
    	String customerID =req.getParameter("customerID");

    	FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
		// The paths start empty; if parsing or path lookup throws, they stay empty and the request
		// still proceeds to the existence check.
		String serverCrtPath = "";
		String serverKeyPath ="";
        try 
	       {
		       // If FileUploadUtil flags either parameter, the request is answered with 400 before
		       // any parsing.
		       if(FileUploadUtil.hasVulnerabilityInFileName(remoteOfficeID) || FileUploadUtil.hasVulnerabilityInFileName(customerID))
		       {
		    	   logger.log(Level.WARNING , servletClassName + " Parameter values have vulnerability...!");
		    	   logger.log(Level.WARNING , servletClassName + " Parameter customerID = " + customerID);
		    	   logger.log(Level.WARNING , servletClassName + " Parameter remoteOfficeID = " + remoteOfficeID);
			       response.sendError(HttpServletResponse.SC_BAD_REQUEST,"Parameter values have vulnerability");
		    	   return;
		    	   }
        	// Long.parseLong throws for a null or non-numeric value; the catch below only logs it.
        	serverCrtPath = CertificateConstants.getDSLeafCertServerDataPath(Long.parseLong(customerID),Long.parseLong(remoteOfficeID),false);
        	serverKeyPath = CertificateConstants.getDSLeafKeyServerDataPath(Long.parseLong(customerID),Long.parseLong(remoteOfficeID),false);
        	} catch (Exception e) 
	        {
	            logger.log(Level.WARNING, servletClassName + " Exception occurred while getting serverHome "+e);
	        }
	       
        // The same encryption type is applied to every part of the body.
        int encType = SoMUtil.getInstance().getEncType();
        Path clientRootCAPath = DCApiFactoryProvider.getWinAccessAPI().getClientRootCACertificatePath();
        logger.log(Level.INFO, servletClassName+" Before File exits");
        // The certificate and key are both required; the root CA is optional.
        if(fileAccessAPI.isFileExists(serverCrtPath) && fileAccessAPI.isFileExists(serverKeyPath)){
     	   try {
     		    logger.log(Level.INFO,servletClassName+" Cert and Key encryption in progress ");
     		   
     		   String serverCertificateContent = ApiFactoryProvider.getCryptoAPI().encrypt(fileAccessAPI.readFileIntoString(serverCrtPath),encType);
				String serverKeyContent =ApiFactoryProvider.getCryptoAPI().encrypt(fileAccessAPI.readFileIntoString(serverKeyPath),encType);
     		   PrintWriter writer = response.getWriter();
         	 // The root CA is appended only when its path is non-null, non-empty and the file
         	 // exists.
         	 if (clientRootCAPath != null && !clientRootCAPath.toString().equalsIgnoreCase("") && fileAccessAPI.isFileExists(clientRootCAPath.toString())) {
         		 logger.log(Level.INFO, servletClassName + " clientRootCAPath " + clientRootCAPath);
        			 String clientRootCAContent = ApiFactoryProvider.getCryptoAPI().encrypt(new String(Files.readAllBytes(clientRootCAPath)),encType);
        			 logger.log(Level.INFO, servletClassName + " serverCertificateContent length = " + serverCertificateContent.length() + "\tserverKeyContent length = " + serverKeyContent.length() + "\t clientRootCAContent :  " + clientRootCAContent.length());
        			 // Length is the three string lengths plus two separators; for example 100, 50
        			 // and 80 give 232.
        			 response.setContentLength(serverCertificateContent.length() + serverKeyContent.length() + clientRootCAContent.length() + 2);
         		 writer.print(serverCertificateContent + "," + serverKeyContent + "," + clientRootCAContent);
         	 } else {
				logger.log(Level.INFO,servletClassName + " serverCertificateContent length = " + serverCertificateContent.length()+"\tserverKeyContent length = " + serverKeyContent.length());
				// Two parts need one separator; for example 100 and 50 give 151.
				response.setContentLength(serverCertificateContent.length() + serverKeyContent.length() + 1);
				writer.print(serverCertificateContent + "," + serverKeyContent);
     		 }
     		 writer.flush();
     		 writer.close();
     	   } catch (Exception e) {
				logger.log(Level.WARNING,servletClassName + " Exception occurred while reading certificate file " + e);
				// sendError is used only while the response is uncommitted, since a partly written
				// body cannot become an error page.
				if (!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error reading certificate file");
				}
			}
     	   
        }else{
           logger.log(Level.WARNING,servletClassName + " File Not Found");        	   
        	   // Sent when either the certificate or the key file is missing.
        	   response.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
           }
        }
}
