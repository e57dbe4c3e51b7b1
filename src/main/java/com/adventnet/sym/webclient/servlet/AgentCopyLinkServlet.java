/*
 * Delivers agent installers through a copy link that carries an encoded key. doGet turns the key
 * into a purpose token. When customer-space validation passes, it either streams the agent for the
 * requested os through downloadAgent, or, with no os, checks the token user's role and forwards to
 * the download page. That page receives the technician name and the re-encoded key. Every other
 * outcome ends on an error page, or on a bare 404 when the User-Agent mentions curl. downloadAgent
 * maps the os name to flags, builds the attachment name and writes the bytes from
 * AgentSettingsService.
 */
package com.adventnet.sym.webclient.servlet;

import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.authentication.DCPurposeTokenUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.som.core.AgentSettingsDAOUtil;
import com.me.dc.som.core.RemoteOfficeDAOUtil;
import com.me.dc.som.factory.AgentSettingsService;
import com.me.dc.som.factory.SoMServiceFactoryProvider;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentCopyLinkServlet extends HttpServlet
{
	Logger logger = Logger.getLogger("AgentServerAuthLogger");
    /**
     * These os names are compared case-insensitively against the "os" request parameter.
     */
    private static String windows = "Windows";
    private static String mac       = "macOS";
    private static String linux   = "Linux";
    private static String linuxArm = "LinuxARM";
    /**
     * Obtained once per servlet instance and shared by all requests.
     */
    AgentSettingsService agentSettingsService = SoMServiceFactoryProvider.getAgentSettingsService();
	public void doPost(HttpServletRequest request,HttpServletResponse response)
    {
        this.doGet(request,response);
    }
	
	public void doGet(HttpServletRequest request,HttpServletResponse response)
	{
	     
		 this.logger.log(Level.INFO, "Download agent using copy link from IP {0}", new Object[] { request.getRemoteAddr() });
	     String copyLinkJSP = "/jsp/admin/copyLinkDownload.jsp";
	     String copyLinkJSPError = "/jsp/admin/copyLinkDownloadError.jsp";
		 // Starts true and is cleared only on the permitted-user path, so failed validation, an
		 // unknown os or a failed download all end in an error response.
		 boolean error = true;
	     String encapiKey = request.getParameter("encapiKey");
         String os = request.getParameter("os");
	     try {
	     	// The purpose token is taken from the encapiKey parameter and is used for both branch
	     	// and user lookups.
	     	String purposeToken = DCApiFactoryProvider.getAuthTokenAPI().getTokenFromRequest(encapiKey);
			
			if(DCApiFactoryProvider.getAuthTokenAPI().validateCustomerSpace())
			{
				Long branchOfficeId = DCPurposeTokenUtil.getBranchOfficeIdForPurposeToken(purposeToken);
                if (os != null && !os.isEmpty()) {
                    // On success the response already holds the file, so doGet returns; on false
                    // it falls through to the error handling below.
                    boolean downloadStatus = downloadAgent(request, response, branchOfficeId, os); 
                    if(downloadStatus){
                        return;
                    }
                } else {
                    Long userId = DCPurposeTokenUtil.getUserIDForPurposeToken(purposeToken);
                    String userName = SYMClientUtil.getUserNameforUserID(userId);
                    // Only a user in the role reaches the download page; otherwise error stays
                    // true, yet the extra request properties are still added.
                    boolean isUserPermitted = DCPurposeTokenUtil.isUserInRole(userId);

                    if (isUserPermitted) {
                        error = false;
                        if(userName != null){
                            request.setAttribute("technicianName", userName);
                        }
                        else
                        {
                            request.setAttribute("technicianName", "--");
                        }
                        // The key is URL-encoded as UTF-8 before being placed on the request for
                        // the JSP.
                        request.setAttribute("encapiKey",java.net.URLEncoder.encode(encapiKey,"UTF-8"));
                    }
                    DCApiFactoryProvider.getDCSoMApi().addAdditionalDownloadRequestProps(request);
                }
		    }
            String userAgent = request.getHeader("User-Agent");
            // Requests whose User-Agent contains "curl" get a status-only 404 instead of the error
            // page.
            if(error && userAgent != null && userAgent.contains("curl")) {
                response.setStatus(404);
            }
            else if(error)
	        {
	            request.getRequestDispatcher(copyLinkJSPError).forward(request, response);
	        }
	        else
	        {
	            request.getRequestDispatcher(copyLinkJSP).forward(request, response);
	        }
	      }
			catch (Exception e) 
			{
				this.logger.log(Level.WARNING, "Exception while fetching copy link", e);
				// setStatus is applied only while nothing has been sent, since a committed
				// response can no longer change status.
				if (!response.isCommitted())
				{
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				
			}				
	}

    /**
     * Returns true only after the bytes are written and the stream is closed; returns false for an
     * unrecognized os or any exception, which is logged rather than rethrown.
     */
    public boolean  downloadAgent(HttpServletRequest request,HttpServletResponse response,Long branchOfficeId, String os) throws Exception{
        boolean downloadStatus = false;
        try{
            boolean isMac = false;
            boolean isLinux = false;
            boolean isAgentExe = false;
            // "-1" remains the domain name when the customer has no Linux agent settings.
            String domainName = "-1";
            Long customerID = new RemoteOfficeDAOUtil().getBranchCustomerID(branchOfficeId);
            Map linuxAgentSettings = new AgentSettingsDAOUtil().linuxAgentSettings(customerID);
            if(linuxAgentSettings!=null)
            {
                domainName = (String)linuxAgentSettings.get("linuxDomainName");
            }
            // LinuxARM counts as Linux here, and only Windows sets isAgentExe; any other os
            // returns false before a header is written.
            if(os.equalsIgnoreCase(mac)){
                isMac = true;
            }else if(os.equalsIgnoreCase(linux) || os.equalsIgnoreCase(linuxArm)){
                isLinux = true;
            }else if(os.equalsIgnoreCase(windows)){
                isAgentExe = true;
            }else{
                return downloadStatus;
            }
            String agentZipName = null;
            // X86 is the default; ARM is chosen only for LinuxARM.
            String processor = "X86";
            if(os.equalsIgnoreCase(linuxArm)){
                processor = "ARM";
            }
            if(branchOfficeId != null){
                agentZipName = agentSettingsService.validateDownloadAgent(branchOfficeId, customerID, isMac, isLinux, false, domainName, processor);//No I18N
                // Every character outside A-Z, a-z and 0-9 is removed; for example "Branch-01 NY"
                // becomes "Branch01NY", and for Windows the name becomes "Branch01NY_Agent.exe".
                agentZipName = agentZipName.replaceAll("[^A-Za-z0-9]","");
                if(os.equalsIgnoreCase(mac)){
                    agentZipName = agentZipName + "_" + AgentConstants.MACAGENTZIP;//No I18N
                }else if(os.equalsIgnoreCase(linux)){
                    agentZipName = agentZipName + "_" + AgentConstants.LINUXAGENTZIP;//No I18N
                }else if(os.equalsIgnoreCase(windows)){
                    agentZipName = agentZipName + "_Agent.exe";//No I18N
                }else if(os.equalsIgnoreCase(linuxArm)){
                    agentZipName = agentZipName + "_" + AgentConstants.LINUXARMAGENTZIP;//No I18N
                }
            }else{
                // Without a branch office a fixed launcher name is used, matched by
                // getAgentInstallerExe below.
                agentZipName = "AgentLauncher.exe";//No I18N
            } 
            OutputStream out = response.getOutputStream();
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
            response.setHeader("Expires","0");              
            // setHeader replaces the earlier Cache-Control value, so the response carries
            // "public".
            response.setHeader("Cache-Control", "public");              
            response.setHeader("Content-Description", "File Transfer");        
            response.setHeader("Content-Transfer-Encoding", "binary");//No I18N
            response.setHeader("Content-Disposition", "attachment; filename="+agentZipName);//No I18N
            response.setHeader("X-FileName",agentZipName);//No I18N      
            // Source of the bytes: no branch gives the installer exe, Windows gives the agent exe,
            // and macOS or Linux gives the agent zip.
            if(branchOfficeId == null){
                out.write(agentSettingsService.getAgentInstallerExe(customerID));
            }else if(isAgentExe){
                out.write(agentSettingsService.getAgentExe(branchOfficeId, customerID, isMac, isLinux, isAgentExe, false, domainName, processor));
            }else{
                out.write(agentSettingsService.getAgentZip(branchOfficeId, customerID, isMac, isLinux, domainName, processor, false));
            }
            out.flush();
            out.close();
            downloadStatus = true;
        }catch(Exception e){
            this.logger.log(Level.WARNING, "Exception while downloading agent ", e);
        }
        return downloadStatus;
    }
}
