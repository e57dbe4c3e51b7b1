/*
 * Keeps parameters and attributes in its own maps and passes every other request call to a proxy
 * that returns false, 0, 0L or null; setParameter keeps one value per name, replacing any earlier
 * one.
 */
package com.adventnet.client.view.web;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/*
 * Stand-in for the platform web client's request wrapper (com.adventnet.client.view.web): a request
 * made up in code, with a context path and the parameters and attributes set on it, to render a view
 * outside a browser request (exports, REST view APIs).
 */
public class HttpReqWrapper extends HttpServletRequestWrapper {

    private final String contextPath;
    private final Map<String, String[]> parameters = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();

    public HttpReqWrapper(String contextPath) {
        super((HttpServletRequest) Proxy.newProxyInstance(HttpReqWrapper.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == int.class ? (Object) 0
                        : method.getReturnType() == long.class ? (Object) 0L : null));
        this.contextPath = contextPath;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, new String[]{value});
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        return values == null ? null : values[0];
    }

    @Override
    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }
}
