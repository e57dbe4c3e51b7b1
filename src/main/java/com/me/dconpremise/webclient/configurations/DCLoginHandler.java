/*
 * Prepares the login page and decides whether it may be shown at all. productSpecificHandling
 * first calls validateHttps, which can redirect a plain HTTP request to HTTPS or forward it to a
 * certificate error page; in those cases it returns false and the other steps are skipped.
 * Otherwise it fills request attributes for SAML/ADFS login, care numbers and flash news with its
 * CSRF key. It then stores a fresh login CSRF salt in both session and request, and sets the page
 * title on the servlet context. LimitedSizeArrayList caps the session-held list of flash-message
 * keys by dropping the oldest entries.
 */
package com.me.dconpremise.webclient.configurations;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.i18n.I18N;
import com.me.dc.saml.core.SamlUtil;
import com.me.dc.server.general.DynamicSettingsProvider;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.security.DMCookieUtil;
import com.me.devicemanagement.framework.webclient.cache.SessionAPI;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;
import com.me.devicemanagement.onpremise.webclient.admin.DBQueryExecutorHandler;
import com.me.devicemanagement.onpremise.webclient.admin.UserController;
import com.me.devicemanagement.onpremise.webclient.configurations.LoginHandler;
import com.me.ems.onpremise.server.util.NotifyUpdatesUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;

public class DCLoginHandler implements LoginHandler {

	/**
	 * Request attribute that carries the flash-message CSRF value to the page.
	 */
	public static final String CSRF_PREVENTION_SALT_FOR_FLASH_MESSAGE = "csrfPreventionSaltForFlashMessage";
	/**
	 * Session attribute that holds the list of issued flash-message keys across requests.
	 */
	public static final String CSRF_KEY_LIST_FOR_FLASH_MESSAGE = "csrfKeyListForFlashMessage";
    Logger logger = Logger.getLogger(DCLoginHandler.class.getName());
    String isSpicePlugin = "isSpicePlugin";
    /**
     * Read once per handler instance. The value "-1" turns off the HTTPS redirect logic in
     * validateHttps.
     */
    String sslPort = String.valueOf(SyMUtil.getSSLPort());
    /**
     * Cookie that marks that the user chose to ignore browser certificate errors.
     * createIgnoreErrorCookie gives it a ten-minute lifetime.
     */
    String ignoreErrorCookieName = "ignoreCheck";
    /**
     * Returns false once validateHttps has already redirected or forwarded the response, so the
     * caller must not render the login page. Returns true after every attribute is set. The CSRF
     * step has no catch of its own, so its exceptions reach the caller.
     */
    public boolean productSpecificHandling(HttpServletRequest request, HttpServletResponse response,ServletConfig servletConfig) {

    	logger.log(Level.INFO,"Inside DCLoginHandler ");
        boolean validateHttps = validateHttps(request,response,servletConfig);
        if(!validateHttps){
            return Boolean.FALSE;
        }
        handleSAMLForLogin(request);
        handleCareNumbers(request);
		setFlashNewsShowStatusInRequest(request);
		setCSRFTokenInRequest(request);
        request.getServletContext().setAttribute("title", ProductUrlLoader.getInstance().getValue("title") );
        logger.log(Level.INFO,"Execution of DCLoginHandler complete ");
        return Boolean.TRUE;

    }
    /**
     * Acts only on plain http requests when an SSL port is set, ENABLE_HTTPS is true, demo mode is
     * off and the request did not come in on the NIO web server port. Spice plugin logins go to
     * /integrations. Users who ignore errors go to /configurations. Everyone else is checked
     * against the certificate.
     */
    private boolean validateHttps(HttpServletRequest request, HttpServletResponse response,ServletConfig servletConfig) {
        String hostName = request.getServerName();
        String isSpiceLogin =  request.getParameter(isSpicePlugin);
        boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
        boolean isNioWebServerPort = request.getServerPort() == SyMUtil.getNioWebServerPort();
        boolean isSpicePluginLogin = isSpiceLogin != null && !isSpiceLogin.isEmpty() && isSpiceLogin.equalsIgnoreCase("true");
        try {
            String httpsEnabled = WebServerUtil.getServerInfoProps().getProperty("ENABLE_HTTPS");
		    if (!sslPort.equals("-1") && request.getScheme().equals("http") && !isDemoMode
				    && (httpsEnabled != null) && httpsEnabled.equalsIgnoreCase("true") && !isNioWebServerPort) {
			    logger.log(Level.INFO, "Https is enabled!");
                // When the parameter is present, the cookie is set and the errors count as ignored
                // for this same request. Later requests are recognised through the cookie instead.
                Boolean isErrorsIgnored =
						request.getParameter("ignoreBrowserErrorCheck") != null ? createIgnoreErrorCookie( request, response,  ignoreErrorCookieName) : Boolean.FALSE;
                isErrorsIgnored = isErrorsIgnored || AuthUtil.getCookieValue(request, ignoreErrorCookieName) != null;
                // The Spice plugin check comes first, so it wins over the ignore-errors flag.
                if(isSpicePluginLogin) {
                    QuickLoadUtil.redirectURL(this.constructURL(request, "https", hostName, sslPort, "/integrations", Boolean.TRUE), request, response);
                    return Boolean.FALSE;
                } else if (isErrorsIgnored) {
                    QuickLoadUtil.redirectURL(this.constructURL(request, "https", hostName, sslPort, "/configurations", Boolean.FALSE), request, response);
                    return Boolean.FALSE;
                }
				SSLCertificateUtil crtUtilInstance = SSLCertificateUtil.getInstance();
                boolean isThirdPartySSLInstalled = crtUtilInstance.isThirdPartySSLInstalled();
                Boolean isHostNameValid = crtUtilInstance.checkHostNameValidWithSSL(hostName);
                String httpsErrorPage = "/jsp/common/httpsErrorPage.jsp";
				// A self-signed certificate gets an error page instead of a redirect. The message
				// key differs for OSD products.
				if (!isThirdPartySSLInstalled) {
					logger.log(Level.SEVERE, "Self signed certificate is used");
					request.setAttribute("messageTitle", I18N.getMsg("dc.security_self_signed_error_title"));
					request.setAttribute("message", I18N.getMsg(CustomerInfoUtil.isOSDProduct()?"osd.settings.security.SELF_SIGNED_ERROR_MESSAGE":"dc.security_self_signed_error_msg"));
                    RequestDispatcher view = request.getRequestDispatcher(httpsErrorPage);
                    view.forward(request, response);
					return Boolean.FALSE;
				}
				else if (!isHostNameValid) {
					String validHostName = crtUtilInstance.getSSLCertificateHostName();
					logger.log(Level.SEVERE, "Host name is not valid");
					request.setAttribute("messageTitle", I18N.getMsg("dc.security_host_mismatch_error_title"));
					request.setAttribute("message", I18N.getMsg("dc.security_host_mismatch_error_msg",
							new Object[] { request.getServerName(), validHostName }));
					request.setAttribute("accessMessage", this.constructURL(request, "https", validHostName, sslPort, "/configurations", Boolean.FALSE));
					RequestDispatcher view = request.getRequestDispatcher(httpsErrorPage);
					view.forward(request, response);
					return Boolean.FALSE;
				}
				else {
					QuickLoadUtil.redirectURL(this.constructURL(request, "https", hostName, sslPort, "/configurations", Boolean.FALSE), request, response);
					return Boolean.FALSE;
				}
			}
            else if(isNioWebServerPort){
                TreeMap<String, String> domainList = UserController.getADDomainNamesForLoginPage();
                if (domainList != null) {
                    request.setAttribute("loginDomainList", domainList);
                }
            }
		}
		catch (ServletException servletEx) {
			this.logger.log(Level.WARNING, "ServletException in DCStartUpHandler :", servletEx);
		}
		catch (Exception exp) {
			this.logger.log(Level.WARNING, "Exception in DCStartUpHandler :", exp);
		}
		return Boolean.TRUE;
	}
	/**
	 * The cookie value is the raw ignoreBrowserErrorCheck parameter, and its max age is 600
	 * seconds. The method always returns TRUE, so the caller uses its result directly as the
	 * ignored flag.
	 */
	private Boolean createIgnoreErrorCookie(HttpServletRequest request, HttpServletResponse response,String cookieName) {
        Cookie cookie = DMCookieUtil.generateDMCookies(request, cookieName, request.getParameter("ignoreBrowserErrorCheck"));
        cookie.setMaxAge(60 * 10);
        response.addCookie(cookie);
        return Boolean.TRUE;
	}

	private void handleSAMLForLogin ( HttpServletRequest request ) {

        try {
            String samlAuthIdPName = UserMgmtUtil.getUserMgmtParameter("idpName");
            if ( samlAuthIdPName != null && !samlAuthIdPName.isEmpty() && SamlUtil.isSamlEnabled()) {
                request.setAttribute("samlAuthIdPName", samlAuthIdPName);
                if ( samlAuthIdPName.equalsIgnoreCase("ADFS")) {
                    String protocol = "https://";
                    String IDPDomainName = SamlUtil.getInstance().getIdPDomainName();
                    String endoint = "/adfs/ls/IdpInitiatedSignOn.aspx";
                    String actualADFSUrl = protocol+IDPDomainName+endoint;

                    request.setAttribute("adfsLoginURL", actualADFSUrl);

                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occured while reading IDP Name ",e);
        }
    }

    private void handleCareNumbers(HttpServletRequest request) {
        try {
            request.setAttribute("careNumbersJson", DynamicSettingsProvider.getCareNumbersUIListJson());
        } catch (Exception e) {
           logger.log(Level.WARNING,"Exception while updating care numbers json to request : ",e);
        }
    }

	private void setFlashNewsShowStatusInRequest(HttpServletRequest request) {
		try {
			// Flash news is shown only when neither update parameter disables it, notification is
			// enabled and flashMsg.html exists under the web app's flashmsg images folder.
			boolean stopFlashMessage = Boolean.parseBoolean(UpdatesParamUtil.getUpdParameter("STOP_FLASH_MESSAGE"));
			boolean flashNewsDisable = Boolean.parseBoolean(UpdatesParamUtil.getUpdParameter("FLASH_NEWS_DISABLE"));
			boolean flashMsgNotification = NotifyUpdatesUtil.getFlashMsgNotificationSettings();
			String outFileName = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator
					+ "DesktopCentral" + File.separator + "images" + File.separator + "flashmsg" + File.separator
					+ "flashMsg.html";
			File flashFile = new File(outFileName);
			if (!flashNewsDisable && flashFile.exists() && !stopFlashMessage && flashMsgNotification) {
				SessionAPI sessionAPI = WebclientAPIFactoryProvider.getSessionAPI();
				request.setAttribute("flashShowStatus", Boolean.TRUE);
				// Reuses the session's key list or starts a new one capped at 1000 entries. The
				// list goes to getNewCsrfValue and is then stored back, so a newly created list is
				// saved on first use.
				List<String> csrfKeyList = (List<String>) sessionAPI.getSessionAttribute(request, CSRF_KEY_LIST_FOR_FLASH_MESSAGE);
				csrfKeyList = csrfKeyList == null?new LimitedSizeArrayList<>(1000):csrfKeyList;
				String csrfKeyValue = DBQueryExecutorHandler.getNewCsrfValue(csrfKeyList);
				request.setAttribute(CSRF_PREVENTION_SALT_FOR_FLASH_MESSAGE, csrfKeyValue);
				sessionAPI.addToSession(request, CSRF_KEY_LIST_FOR_FLASH_MESSAGE, csrfKeyList);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in setFlashNewsInRequest : ", ex);
		}
	}

	private void setCSRFTokenInRequest(HttpServletRequest request) {
		SessionAPI sessionAPI = WebclientAPIFactoryProvider.getSessionAPI();
		// Builds 20 letters or digits drawn with SecureRandom; start and end of 0 mean the whole
		// character range, filtered to alphanumerics. The same value goes into session and
		// request, so the page and the session hold matching copies.
		String salt = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
		sessionAPI.addToSession(request, "loginPageCsrfPreventionSalt", salt);
		request.setAttribute("loginPageCsrfPreventionSalt", salt);
	}

	/**
	 * An ArrayList that trims from the front after add, keeping only the newest maxSize entries.
	 * For example, with maxSize 1000 the 1001st add removes index 0. Only the single-argument add
	 * trims; addAll and indexed add do not.
	 */
	public static class LimitedSizeArrayList<K> extends ArrayList<K> {
		private final int maxSize;
		public LimitedSizeArrayList(int size) {
			this.maxSize = size;
		}

		public boolean add(K k) {
			boolean isAdded = super.add(k);
			if (size() > maxSize) {
				removeRange(0, size() - maxSize);
			}
			return isAdded;
		}

		/**
		 * Both accessors throw IndexOutOfBoundsException on an empty list.
		 */
		public K getYoungestElement() {
			return get(size()-1);
		}

		public K getOldestElement() {
			return get(0);
		}
	}
}
