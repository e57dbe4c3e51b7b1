/*
 * Single servlet that fills request attributes for the Ember main layout page and then forwards to
 * it, for both GET and POST. It sets demo mode, customer segmentation and the MSP customer cookie.
 * It also sets the product title and iframe flags, plus unified-UI and redirect settings from the
 * bundle integration API.
 */
package com.adventnet.sym.webclient.common;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.zohoone.DCCloudZohoOneAPI;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebClientServlet extends HttpServlet {	
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException,
	java.io.IOException {
		// GET is handled exactly like POST.
		doPost(req,resp);
		
	}
		
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
	    request.setAttribute("isDemoMode",isDemoMode);
		String allCustomerParam = request.getParameter("setAllCustomer");
		// setAllCustomer=true turns customer segmentation off and any other value turns it on; if
		// the parameter is absent, the attribute is not set.
		if(allCustomerParam != null)
		{
			if(allCustomerParam.equalsIgnoreCase("true")){
				request.setAttribute("customersegmentation", "false");
			}
			else {
				request.setAttribute("customersegmentation", "true");
			}
		}
	    String customerIDParam = request.getParameter("customerID");
	    // Only in MSP setups is a requested customer ID stored in the summary cookie.
	    if(CustomerInfoUtil.getInstance().isMSP() && customerIDParam != null){
				MSPWebClientUtil.setCustomerIDSummaryInCookie(request,response,customerIDParam);
	    }
	    // The title is stored on the servlet context, so it is shared by all requests rather than
	    // set per request.
	    request.getServletContext().setAttribute("title", ProductUrlLoader.getInstance().getValue("title"));
		String isMdmUemIframe = request.getParameter("isMdmUemIframe");
		// Defaults are set before the check so the JSP always sees a boolean; iframe mode also
		// sets hideTabComp.
		request.setAttribute("isMdmUemIframe", false);
                if(isMdmUemIframe!=null && isMdmUemIframe.equalsIgnoreCase("true")){
                    request.setAttribute("hideTabComp",true);
                     request.setAttribute("isMdmUemIframe", true);
                }
        request.setAttribute("isUnifiedURL",false);
        request.setAttribute("isMSPCentralRedirectionNeeded", false);
        DCCloudZohoOneAPI dcCloudZohoOneAPI = ApiFactoryProvider.getDCCloudZohoOneAPI();
        // The API may be absent, and the unified URL and redirect attributes change only when it
        // reports bundle integration; an empty redirect URL is treated as none.
        if(dcCloudZohoOneAPI != null && dcCloudZohoOneAPI.isIntegratedWithBundle()) {
            String libraryUrl=dcCloudZohoOneAPI.getUnifiedUIUrl();
            if(libraryUrl!=null){
                request.setAttribute("isUnifiedURL", true);
                request.setAttribute("libraryURL", libraryUrl);
            }
            String redirectURL = dcCloudZohoOneAPI.getZohoOneRedirectURL();
            if (redirectURL != null && !redirectURL.isEmpty()) {
                request.setAttribute("isMSPCentralRedirectionNeeded", true);
                request.setAttribute("mspCentralRedirectURL", redirectURL);
            }
        }
        String emberJSP = "/jsp/common/emberMainLayout.jsp";
        RequestDispatcher requDis = request.getRequestDispatcher(emberJSP);
        // Forwarding renders the layout JSP under the original request URL with every attribute
        // set above.
        requDis.forward(request, response);
	    
	}

}
