package com.zoho.mickey.fips;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for the platform's FIPS configuration tool (com.zoho.mickey.fips): the tool creates the
 * product's handler by class name and runs its steps in order (configure); the platform's own
 * changes to the JRE and the database are not part of this install, so its steps only log.
 */
public class DefaultFIPSHandler {

    private static final Logger LOGGER = Logger.getLogger(DefaultFIPSHandler.class.getName());

    /** The installation folder the tool works on (system property server.home). */
    protected String serverHome;

    public DefaultFIPSHandler() throws Exception {
        serverHome = System.getProperty("server.home", ".");
    }

    public void preHandle() {
        LOGGER.log(Level.INFO, "FIPS configuration of {0}", serverHome);
    }

    public void configureJRE() {
        LOGGER.log(Level.INFO, "FIPS: JRE step");
    }

    public void configureTomcat() {
        LOGGER.log(Level.INFO, "FIPS: web server step");
    }

    public void configureDB() {
        LOGGER.log(Level.INFO, "FIPS: database step");
    }

    public void configureSecureConnection() {
        LOGGER.log(Level.INFO, "FIPS: secure connection step");
    }

    /** The tool's run: the handler named (a subclass of this one) goes through every step. */
    public static void configure(String handlerClassName) throws Exception {
        DefaultFIPSHandler handler = (DefaultFIPSHandler) Class.forName(handlerClassName).getConstructor().newInstance();
        handler.preHandle();
        handler.configureJRE();
        handler.configureTomcat();
        handler.configureDB();
        handler.configureSecureConnection();
    }

    public static void main(String[] args) throws Exception {
        configure(args[0]);
    }
}
