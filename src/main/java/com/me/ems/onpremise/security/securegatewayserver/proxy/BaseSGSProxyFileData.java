package com.me.ems.onpremise.security.securegatewayserver.proxy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A block read from its template file (filePath); the add-on blocks' templates lie in
 * dynamicModuleBasePath, under the server home.
 */
public abstract class BaseSGSProxyFileData implements SGSProxyFileData {

    protected static Logger logger = Logger.getLogger("SecureGatewayServerLogger");
    protected static final String PROXY_TEMPLATE_PATH = System.getProperty("server.home", ".") + File.separator + "conf" + File.separator + "sgs" + File.separator;
    protected String dynamicModuleBasePath = PROXY_TEMPLATE_PATH + "dynamicmodules" + File.separator;
    protected String filePath = null;

    /** The template's text; empty when it can't be read. */
    public String getProxyData() {
        try {
            return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read the proxy template " + filePath, e);
            return "";
        }
    }
}
