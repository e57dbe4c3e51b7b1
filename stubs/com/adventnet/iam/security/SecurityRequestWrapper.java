package com.adventnet.iam.security;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;

/*
 * Stand-in for the platform web security layer's request wrapper (com.adventnet.iam.security): gives
 * the checked view of a request: the client's address and agent, the URL rule, and an XML body parsed
 * safely. The parameter name "zoho-inputstream" stands for the request body.
 */
public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    public static final String INPUT_STREAM_PARAM = "zoho-inputstream";

    private Element xmlBody;

    private SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
        if (request instanceof SecurityRequestWrapper) {
            return (SecurityRequestWrapper) request;
        }
        return new SecurityRequestWrapper(request);
    }

    public String getRemoteUserIPAddr() {
        return getRemoteAddr();
    }

    public String getUserAgent() {
        return getHeader("User-Agent");
    }

    public ActionRule getURLActionRule() {
        return new ActionRule(getRequestURI(), null);
    }

    public Element getXMLParameter(String name) throws IOException {
        if (!INPUT_STREAM_PARAM.equals(name)) {
            String value = getParameter(name);
            if (value == null) {
                return null;
            }
            return parse(new java.io.ByteArrayInputStream(value.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        // a file upload (application/octet-stream) is no XML: its body is left for the servlet to read
        if (xmlBody == null && getContentType() != null && getContentType().startsWith("application/octet-stream")) {
            return null;
        }
        if (xmlBody == null) {
            xmlBody = parse(getInputStream());
        }
        return xmlBody;
    }

    private Element parse(InputStream in) throws IOException {
        try {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            return builder.parse(in).getDocumentElement();
        } catch (org.xml.sax.SAXException e) {
            throw new IAMSecurityException("INVALID_XML");
        }
    }
}
