/*
 * Builds the XML text an agent reads as a request: a root AgentRequest element whose TYPE
 * attribute is the request number, holding one Param element for each property with its name and
 * value escaped for an attribute.
 */
package com.adventnet.sym.server.agent.request;

import java.util.Properties;

/**
 * Builds the request buffer an agent reads: the request type and its properties as XML.
 */
public class AgentRequestBufferConstructor {

    public String accessGetAgentRequestBuffer(int requestTypeID, Properties reqProp) throws Exception {
        StringBuilder buffer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AgentRequest TYPE=\"").append(requestTypeID).append("\">\n");
        if (reqProp != null) {
            // stringPropertyNames also covers default properties and skips non-string entries, and
            // its order is not fixed.
            for (String name : reqProp.stringPropertyNames()) {
                buffer.append("  <Param NAME=\"").append(escape(name)).append("\" VALUE=\"").append(escape(reqProp.getProperty(name))).append("\"/>\n");
            }
        }
        return buffer.append("</AgentRequest>\n").toString();
    }

    /**
     * The ampersand is replaced first; otherwise the & of each entity added later would be escaped
     * again, so a<b would end as a&amp;lt;b instead of a&lt;b.
     */
    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
