package com.adventnet.iam.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Stand-in for the platform web security layer's authentication filter
 * (com.adventnet.iam.security.ZSecAuthenticationProviderImpl): each request, in its checked wrapper,
 * goes on only when isAuthenticated accepts it; otherwise it is answered 401, and 403 when the
 * security checks refuse it.
 */
public class ZSecAuthenticationProviderImpl implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    /** The session cookie of the request. */
    public String GET_IAM_COOKIE(HttpServletRequest request) {
        return SecurityUtil.getCookie(request, "JSESSIONID");
    }

    public boolean isAuthenticated(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        return false;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        SecurityRequestWrapper wrapped = SecurityRequestWrapper.getInstance((HttpServletRequest) request);
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        try {
            if (isAuthenticated(wrapped, httpResponse)) {
                chain.doFilter(wrapped, response);
            } else if (!httpResponse.isCommitted()) {
                httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (IAMSecurityException e) {
            if (!httpResponse.isCommitted()) {
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, e.getErrorCode());
            }
        }
    }

    @Override
    public void destroy() {
    }
}
