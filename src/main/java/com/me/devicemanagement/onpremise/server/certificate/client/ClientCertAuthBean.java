package com.me.devicemanagement.onpremise.server.certificate.client;

import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client certificate authentication of the agents, from the web settings: whether it is on
 * (enable.client.cert.auth), whether it is forced off (client.cert.auth.force.disabled), and the
 * port the agents must use (agent.tomcat.port; any port when not set).
 */
public class ClientCertAuthBean {

    private static Logger logger = Logger.getLogger("AgentServerAuthLogger");
    private static ClientCertAuthBean clientCertAuthBean = null;

    public static synchronized ClientCertAuthBean getInstance() {
        if (clientCertAuthBean == null) {
            clientCertAuthBean = new ClientCertAuthBean();
        }
        return clientCertAuthBean;
    }

    private String setting(String key) {
        try {
            return WebServerUtil.getWebServerSettings().getProperty(key);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the web settings", ex);
            return null;
        }
    }

    public boolean getIsClientCertificateAuthenticationEnabled() {
        return ClientCertificateUtil.getInstance().isClientCertAuthEnabledFromWebSettings();
    }

    public boolean isClientCertAuthForceDisabled() {
        return Boolean.parseBoolean(setting("client.cert.auth.force.disabled"));
    }

    /** The agents' port; null when the agents use the server's port. */
    public Integer getAgentTomcatPort() {
        String port = setting("agent.tomcat.port");
        return port == null || port.trim().isEmpty() ? null : Integer.valueOf(port.trim());
    }

    public boolean isValidPort(Integer port) {
        Integer agentPort = getAgentTomcatPort();
        return agentPort == null || agentPort.equals(port);
    }
}
