/*
 * Both the JAX-RS request filter and the servlet doFilter call authenticate. It decodes the Basic
 * header, looks up an active login and its AaaPassword row, and compares the salted digest of the
 * given password with the stored one. On success the DCUser becomes the request principal and the
 * thread's current user. The JAX-RS response filter, or the servlet's finally block, sets that
 * current user back to null. The constructor first gives admin a password and mail address from
 * the settings, each only when admin has none, and logs rather than throws on failure.
 */
package com.adventnet.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.api.v1.service.DCCoreUserService;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Priority;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/*
 * Stand-in for the host platform's sign-in: checks HTTP Basic credentials against the logins
 * (AaaLogin of an active AaaUser) and their passwords (AaaPassword: digest of salt + password,
 * see AuthUtil), makes the login's DCUser (its user role and fine-grained roles) the request's
 * user principal and the current user of AuthUtilAccessAPIImpl for the request's thread.
 * No or wrong credentials answer 401. Serves as JAX-RS filter for the REST resources and as
 * servlet filter for the servlets that read the signed-in user. At its start it sets the
 * password of "admin" from the setting admin.password, and its mail address from admin.mail,
 * when that login has none yet.
 */
@Priority(Priorities.AUTHENTICATION)
public class BasicAuthenticationFilter implements ContainerRequestFilter, ContainerResponseFilter, Filter {

    private static final Logger LOGGER = Logger.getLogger(BasicAuthenticationFilter.class.getName());
    private static final String ALGORITHM = "SHA-512";
    private static final String CHALLENGE = "Basic realm=\"server\"";

    public BasicAuthenticationFilter() {
        setAdminPassword();
        setAdminMail();
    }

    private static void setAdminMail() {
        try {
            String mail = SyMUtil.getProductSettingsProperty("admin.mail", "");
            Long loginId = DMUserHandler.getLoginIdForUser("admin", null);
            if (mail.isEmpty() || loginId == null) {
                return;
            }
            Long userId = DMUserHandler.getUserIdForLoginId(loginId);
            if (DMUserHandler.getUserEmailID(userId) != null) {
                return;
            }
            Row contact = new Row("AaaContactInfo");
            contact.set("EMAILID", mail);
            Row userContact = new Row("AaaUserContactInfo");
            userContact.set("USER_ID", userId);
            userContact.set("CONTACTINFO_ID", contact.get("CONTACTINFO_ID"));
            DataObject contactDO = new WritableDataObject();
            contactDO.addRow(contact);
            contactDO.addRow(userContact);
            SyMUtil.getPersistence().add(contactDO);
            LOGGER.log(Level.INFO, "The mail address of admin is set from the setting admin.mail");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while setting the mail address of admin", ex);
        }
    }

    private static void setAdminPassword() {
        try {
            String password = SyMUtil.getProductSettingsProperty("admin.password", "");
            DataObject accountDO = AuthDBUtil.getAccountDO("admin", null);
            if (accountDO.isEmpty() || accountDO.getRow("AaaPassword") != null) {
                return;
            }
            if (password.isEmpty()) {
                LOGGER.log(Level.WARNING, "The setting admin.password is empty: admin cannot sign in");
                return;
            }
            byte[] saltBytes = new byte[16];
            new SecureRandom().nextBytes(saltBytes);
            String salt = Base64.getEncoder().encodeToString(saltBytes);
            Row row = new Row("AaaPassword");
            row.set("ACCOUNT_ID", accountDO.getFirstRow("AaaAccount").get("ACCOUNT_ID"));
            row.set("PASSWORD", AuthUtil.getEncryptedPassword(password, salt, ALGORITHM));
            row.set("SALT", salt);
            row.set("ALGORITHM", ALGORITHM);
            DataObject passwordDO = new WritableDataObject();
            passwordDO.addRow(row);
            SyMUtil.getPersistence().add(passwordDO);
            LOGGER.log(Level.INFO, "The password of admin is set from the setting admin.password");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while setting the password of admin", ex);
        }
    }

    /** The signed-in user of the Authorization header, or null when it names no login with that password. */
    private static DCUser authenticate(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            if (colon < 0) {
                return null;
            }
            String loginName = credentials.substring(0, colon);
            Long loginId = DMUserHandler.getLoginIdForUserIfActive(loginName, null);
            Row passRow = loginId == null ? null : AuthDBUtil.getAccountDO(loginName, null).getRow("AaaPassword");
            if (passRow == null) {
                return null;
            }
            String given = AuthUtil.getEncryptedPassword(credentials.substring(colon + 1), (String) passRow.get("SALT"), (String) passRow.get("ALGORITHM"));
            if (!MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), ((String) passRow.get("PASSWORD")).getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
            return DCCoreUserService.getInstance().getLoginDataForUser(loginId);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the credentials", ex);
            return null;
        }
    }

    @Override
    public void filter(ContainerRequestContext requestContext) {
        DCUser user = authenticate(requestContext.getHeaderString("Authorization"));
        if (user == null) {
            requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).header("WWW-Authenticate", CHALLENGE).build());
            return;
        }
        boolean secure = requestContext.getSecurityContext().isSecure();
        requestContext.setSecurityContext(new SecurityContext() {
            @Override
            public Principal getUserPrincipal() {
                return user;
            }

            @Override
            public boolean isUserInRole(String role) {
                return user.isUserInRole(role);
            }

            @Override
            public boolean isSecure() {
                return secure;
            }

            @Override
            public String getAuthenticationScheme() {
                return SecurityContext.BASIC_AUTH;
            }
        });
        AuthUtilAccessAPIImpl.setCurrentUser(user);
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
        AuthUtilAccessAPIImpl.setCurrentUser(null);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        DCUser user = authenticate(httpRequest.getHeader("Authorization"));
        if (user == null) {
            ((HttpServletResponse) response).setHeader("WWW-Authenticate", CHALLENGE);
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        AuthUtilAccessAPIImpl.setCurrentUser(user);
        try {
            chain.doFilter(new HttpServletRequestWrapper(httpRequest) {
                @Override
                public Principal getUserPrincipal() {
                    return user;
                }

                @Override
                public String getRemoteUser() {
                    return user.getName();
                }

                @Override
                public boolean isUserInRole(String role) {
                    return user.isUserInRole(role);
                }

                @Override
                public String getAuthType() {
                    return HttpServletRequest.BASIC_AUTH;
                }
            }, response);
        } finally {
            AuthUtilAccessAPIImpl.setCurrentUser(null);
        }
    }
}
