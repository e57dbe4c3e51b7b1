/*
 * Base for API operations: a subclass is built with an operation name, receives the technician ID
 * and request URL through setters, and implements performOperation over the request, the parsed
 * input and the URL path tokens. It also offers subclasses two helpers, one that checks the token
 * count and one that parses a multipart upload.
 */
package com.adventnet.sym.server.dcapi.executor;

import com.adventnet.sym.server.dcapi.util.DCAPIException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public abstract class DCAPIModuleExecutor {
	protected String operationName = null;
	protected Long technicianID;
	protected String requestURL = null;

	private static final Logger LOGGER = Logger.getLogger("DCAPILogger");

	public DCAPIModuleExecutor(String operationName) {
		this.operationName = operationName;
	}

	public abstract Object performOperation(HttpServletRequest request, Object inputData, ArrayList<String> urlTokenList) throws DCAPIException, Exception;

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public void setTechnicianID(Long technicianID) {
		this.technicianID = technicianID;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	protected boolean isURLTokenCountValid(ArrayList<String> urlTokenList, int tokenCount) throws DCAPIException {
		try {
			// This never returns false. A count mismatch, e.g. 3 tokens when 2 are expected,
			// throws code 3010. Because that throw is inside the try, it is caught, logged and
			// rethrown with its message prefixed by "Error when validating URL - ". A null list
			// ends the same way.
			if ((urlTokenList.size()) != tokenCount) {
				throw new DCAPIException("Invalid URL for the requested operation.", 3010);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error when validating URL", ex);
			throw new DCAPIException("Error when validating URL - "+ex.getMessage(), 3010);
		}
		return true;
	}

	 public List addAttachment(HttpServletRequest request)throws DCAPIException{
		 List<FileItem> fileItemList=null;
		 try{
			 // DiskFileItemFactory with defaults keeps small parts in memory and writes larger
			 // ones to temporary files. Only FileUploadException is wrapped; other exceptions pass
			 // through unchanged.
			 FileItemFactory factory = new DiskFileItemFactory();
			 ServletFileUpload upload = new ServletFileUpload(factory);
			 fileItemList=upload.parseRequest(request);
		 }catch(FileUploadException e){
			 LOGGER.log(Level.SEVERE,"Error when adding attachment",e);
			 throw new DCAPIException("Error when adding attachment"+e.getMessage());
		 }
		 return fileItemList;

	 }
}
