/*
 * Boots the whole server in one fixed order and shuts it down in reverse. startServer merges the
 * settings into system properties, puts default config files into the server home and opens the
 * database. It then starts the scheduler, queues, listeners, the licence start and the configured
 * services, all before the web container, and runs ServerStartupTopic.publishServerStarted on a
 * background thread. SERVICES is the list that stopServer walks backwards, and webServer is the
 * running container that main joins and stopServer stops. startServer and stopServer are both
 * synchronized on the class, so a stop can't interleave with a start.
 */
package com.me.dconpremise.start;

import com.adventnet.authentication.BasicAuthenticationFilter;
import com.adventnet.persistence.PersistenceInitializer;
import com.me.dc.server.license.DCELicenseHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.DispatcherType;
import javax.servlet.Servlet;

/**
 * Starts the server: settings (conf/server.properties, each overridden by a system property of
 * the same name), the database with its schema and starting rows, the scheduler and the queues,
 * the listeners of conf/listeners.properties, the licence service handler's StartUp
 * (DCELicenseHandler), the services named in the setting "services"
 * (created and started in that order, stopped in the reverse order at shutdown), and the web
 * container on localhost:http.port. It serves the JAX-RS resources of each provider of
 * JerseyControllerLoader under /provider-name in lower case (providers of the setting
 * "jersey.providers" and of conf/jersey-suppliers.properties) and the servlets of
 * conf/servlets.properties (path=class). The resources and the servlets of the setting
 * "signin.servlet.paths" need a user signed in by HTTP Basic (BasicAuthenticationFilter).
 */
public class DCStarter {

    private static final Logger LOGGER = Logger.getLogger(DCStarter.class.getName());
    private static final String SERVLETS_FILE = "conf/servlets.properties";
    private static final String SUPPLIERS_FILE = "conf/jersey-suppliers.properties";
    private static final String LISTENERS_FILE = "conf/listeners.properties";
    /**
     * Filled by startServices in creation order and emptied by stopServer. A service that failed
     * to create is never added, so it is neither started nor stopped.
     */
    private static final List<AbstractServiceImpl> SERVICES = new ArrayList<>();
    /**
     * Set only after the container has started, so null here means there is nothing to stop.
     */
    private static Server webServer = null;

    public static void main(String[] args) throws Exception {
        startServer();
        // The hook is added only after a successful start; an exception from startServer ends main
        // before any hook exists.
        Runtime.getRuntime().addShutdownHook(new Thread(DCStarter::stopServer, "DCStarterShutdown"));
        // Blocks the main thread until the web container stops, which keeps the process alive
        // after startup.
        webServer.join();
    }

    /** Starts everything and gives the port the web container listens on. */
    public static synchronized int startServer() throws Exception {
        Properties settings = SyMUtil.getServerSettings();
        for (String key : settings.stringPropertyNames()) {
            // A system property that is already set wins, so a -D option on the command line
            // overrides the file's value for the same key.
            if (System.getProperty(key) == null) {
                System.setProperty(key, settings.getProperty(key));
            }
        }
        // Without server.home, the working directory is used. The absolute path is written back so
        // that later readers of the system property get a full path.
        File serverHome = new File(settings.getProperty("server.home", ".")).getAbsoluteFile();
        serverHome.mkdirs();
        System.setProperty("server.home", serverHome.getPath());
        LOGGER.log(Level.INFO, "Starting the server in {0}", serverHome);
        // the minimum system requirements (SystemRequirementsReader) and the headless Chrome tool's
        // settings (ChromeSSChartJSONGeneratorImpl, ChromeExportUtil), read from the server home
        for (String confFile : new String[]{"conf/SystemRequirements.json", "conf/headless_settings.conf"}) {
            File serverHomeCopy = new File(serverHome, confFile);
            serverHomeCopy.getParentFile().mkdirs();
            // A copy already in the server home is left as is, so edits made there survive
            // restarts; only a missing file is taken from the classpath.
            if (!serverHomeCopy.exists()) {
                try (InputStream in = DCStarter.class.getClassLoader().getResourceAsStream(confFile)) {
                    java.nio.file.Files.copy(in, serverHomeCopy.toPath());
                }
            }
        }

        // The database comes up before the parameter lookup below and before anything else that
        // reads or writes server parameters.
        PersistenceInitializer.initialize(null);
        // the patch store folder of a server without one: the default store that the patch
        // download classes name, made and set before they load and read it
        if (SyMUtil.getSyMParameter("storedir") == null) {
            File store = new File(DCMetaDataUtil.getInstance().getClientDataParentDir(), "store");
            store.mkdirs();
            SyMUtil.updateSyMParameter("storedir", store.getPath());
        }
        SchedulerProviderImpl.getInstance().start();
        DCQueueHandler.startQueues();
        registerListeners();
        // A failure of the licence start, even an Error, is logged, and the rest of the start
        // continues.
        try {
            // the licence service handler's start, which the platform runs at every server start
            new DCELicenseHandler().StartUp();
        } catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Cannot run the licence handler's start", ex);
        }
        // Services start before the web container, so every synchronous start has finished before
        // the port opens; the asynchronous starts may still be running.
        startServices(settings.getProperty("services", ""));
        int port = startWebServer(settings);
        // Runs on a daemon thread, so startServer returns the port without waiting and the thread
        // won't keep the JVM alive.
        Thread postStartup = new Thread(com.adventnet.mfw.message.ServerStartupTopic::publishServerStarted, "PostStartup");
        postStartup.setDaemon(true);
        postStartup.start();
        return port;
    }

    /**
     * Adds each listener of conf/listeners.properties (listener class=handler class.add method)
     * to its handler; a class taken from its static getInstance() where it has one.
     */
    private static void registerListeners() throws Exception {
        Properties listeners = readResource(LISTENERS_FILE);
        for (String listenerClass : listeners.stringPropertyNames()) {
            // The value names the handler class and its add method, split at the last dot; for
            // example, com.x.Handler.addListener gives the class com.x.Handler and the method
            // addListener.
            String adder = listeners.getProperty(listenerClass).trim();
            try {
                Object listener = getInstance(Class.forName(listenerClass));
                int dot = adder.lastIndexOf('.');
                Class<?> handlerClass = Class.forName(adder.substring(0, dot));
                // Without a static getInstance the handler is null, so the add method then works
                // only when it is static. Invoking an instance method on null throws, and that
                // failure is logged below.
                Object handler = hasGetInstance(handlerClass) ? handlerClass.getMethod("getInstance").invoke(null) : null;
                for (Method method : handlerClass.getMethods()) {
                    // The first public method with the right name and one parameter that accepts
                    // the listener is used; other methods of the same name are not tried.
                    if (method.getName().equals(adder.substring(dot + 1)) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(listener)) {
                        method.invoke(handler, listener);
                        break;
                    }
                }
            } catch (Throwable ex) {
                // A listener that fails is logged and skipped, so the others are still registered.
                LOGGER.log(Level.WARNING, "Cannot register the listener {0}: {1}", new Object[]{listenerClass, ex});
            }
        }
    }

    private static boolean hasGetInstance(Class<?> implClass) {
        return Arrays.stream(implClass.getMethods()).anyMatch(m -> m.getName().equals("getInstance") && m.getParameterCount() == 0);
    }

    private static Object getInstance(Class<?> implClass) throws Exception {
        // A class with a public no-argument getInstance is taken from it; otherwise its
        // no-argument constructor is called.
        return hasGetInstance(implClass) ? implClass.getMethod("getInstance").invoke(null) : implClass.getDeclaredConstructor().newInstance();
    }

    private static void startServices(String serviceClasses) {
        // Names are comma-separated and trimmed. Blank entries, such as the one an empty setting
        // splits into, are skipped.
        for (String className : serviceClasses.split(",")) {
            if (className.trim().isEmpty()) {
                continue;
            }
            try {
                AbstractServiceImpl service = (AbstractServiceImpl) getInstance(Class.forName(className.trim()));
                service.synchronousCreate(null);
                SERVICES.add(service);
            } catch (ClassNotFoundException | NoClassDefFoundError ex) {
                LOGGER.log(Level.WARNING, "The service {0} is not in the build: {1}", new Object[]{className, ex});
            } catch (Throwable ex) {
                LOGGER.log(Level.SEVERE, "Cannot create the service " + className, ex);
            }
        }
        // All creates finish before any synchronous start, and the starts run in the same order as
        // the names in the setting.
        for (AbstractServiceImpl service : SERVICES) {
            try {
                service.synchronousStart();
            } catch (Throwable ex) {
                LOGGER.log(Level.SEVERE, "Cannot start the service " + service.getClass().getName(), ex);
            }
        }
        // The background thread works on a copy, so stopServer clearing SERVICES doesn't disturb
        // its loop.
        List<AbstractServiceImpl> started = new ArrayList<>(SERVICES);
        Thread asynchronousStart = new Thread(() -> {
            for (AbstractServiceImpl service : started) {
                try {
                    service.asynchronousStart();
                } catch (Throwable ex) {
                    LOGGER.log(Level.SEVERE, "Cannot start the service " + service.getClass().getName(), ex);
                }
            }
        }, "ServiceAsynchronousStart");
        asynchronousStart.setDaemon(true);
        asynchronousStart.start();
    }

    private static int startWebServer(Properties settings) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // Defaults to 8020. A port of 0 lets the system choose one, which getLocalPort reports
        // after the start and which is then written back to http.port.
        connector.setPort(Integer.parseInt(settings.getProperty("http.port", "8020")));
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        // One filter instance is both registered with each Jersey application and mapped onto the
        // sign-in servlet paths.
        BasicAuthenticationFilter signIn = new BasicAuthenticationFilter();
        // Keeps the order of the setting and drops duplicate names; names from the suppliers file
        // are appended after them.
        Set<String> providers = new LinkedHashSet<>(Arrays.asList(settings.getProperty("jersey.providers", "").split(",")));
        Properties suppliers = readResource(SUPPLIERS_FILE);
        for (String supplier : suppliers.stringPropertyNames()) {
            for (String provider : suppliers.getProperty(supplier).split(",")) {
                String name = provider.trim();
                try {
                    // A key that loads as a class is served as a single resource class. Otherwise
                    // it is read as Class.method, a static method that invokeSupplier calls to
                    // give the set of resource classes.
                    Class<?> resource = loadClass(supplier);
                    if (resource != null) {
                        JerseyControllerLoader.getInstance().addControllerClasses(() -> name, () -> Collections.singleton(resource));
                    } else {
                        int dot = supplier.lastIndexOf('.');
                        Method method = Class.forName(supplier.substring(0, dot)).getMethod(supplier.substring(dot + 1));
                        JerseyControllerLoader.getInstance().addControllerClasses(() -> name, () -> invokeSupplier(method));
                    }
                    // Added only when registration succeeds, so a failed supplier gives that
                    // provider no path unless the setting also names it.
                    providers.add(name);
                } catch (Throwable ex) {
                    LOGGER.log(Level.WARNING, "Cannot add the resources of {0}: {1}", new Object[]{supplier, ex});
                }
            }
        }
        for (String provider : providers) {
            String name = provider.trim();
            if (name.isEmpty()) {
                continue;
            }
            Set<Class<?>> controllers = JerseyControllerLoader.getInstance().getAllControllersForProvider(() -> name);
            if (controllers.isEmpty()) {
                continue;
            }
            ResourceConfig resourceConfig = new ResourceConfig(controllers).register(signIn).register(RolesAllowedDynamicFeature.class);
            context.addServlet(new ServletHolder(name, new ServletContainer(resourceConfig)), "/" + name.toLowerCase() + "/*");
            LOGGER.log(Level.INFO, "{0} resources served under /{1}", new Object[]{controllers.size(), name.toLowerCase()});
        }
        for (String path : settings.getProperty("signin.servlet.paths", "").split(",")) {
            if (!path.trim().isEmpty()) {
                // The filter runs on direct requests only, not on forwards or includes.
                context.addFilter(new FilterHolder(signIn), path.trim(), EnumSet.of(DispatcherType.REQUEST));
            }
        }
        Properties servlets = readResource(SERVLETS_FILE);
        for (String path : servlets.stringPropertyNames()) {
            try {
                // Each servlet is made with its no-argument constructor; one that fails is logged,
                // and the rest are still served.
                Servlet servlet = (Servlet) Class.forName(servlets.getProperty(path).trim()).getDeclaredConstructor().newInstance();
                context.addServlet(new ServletHolder(servlet), path);
            } catch (Throwable ex) {
                LOGGER.log(Level.WARNING, "Cannot serve {0} under {1}: {2}", new Object[]{servlets.getProperty(path), path, ex});
            }
        }
        server.setHandler(context);
        server.start();
        webServer = server;
        int port = connector.getLocalPort();
        // The real port replaces the setting, so later readers of http.port see the port in use.
        System.setProperty("http.port", String.valueOf(port));
        LOGGER.log(Level.INFO, "Server started on http://localhost:{0}", String.valueOf(port));
        return port;
    }

    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class is not an error here; null tells the caller to treat the name as
            // Class.method.
            return null;
        }
    }

    private static Set<Class<?>> invokeSupplier(Method method) {
        try {
            return (Set<Class<?>>) method.invoke(null);
        } catch (Exception ex) {
            // Wraps the reflective failure in an unchecked exception, since the supplier lambda
            // can't throw checked ones.
            throw new IllegalStateException("Cannot get the resources of " + method, ex);
        }
    }

    private static Properties readResource(String name) throws Exception {
        Properties props = new Properties();
        try (InputStream in = DCStarter.class.getClassLoader().getResourceAsStream(name)) {
            // A resource missing from the classpath gives empty properties, so the step that reads
            // it does nothing.
            if (in != null) {
                props.load(in);
            }
        }
        return props;
    }

    /** Stops the services in the reverse order, the scheduler, the queues and the web container. */
    public static synchronized void stopServer() {
        List<AbstractServiceImpl> services = new ArrayList<>(SERVICES);
        Collections.reverse(services);
        for (AbstractServiceImpl service : services) {
            try {
                // Stop and destroy share one try, so a service whose stop throws isn't destroyed;
                // the remaining services are still stopped.
                service.synchronousStop();
                service.synchronousDestroy();
            } catch (Throwable ex) {
                LOGGER.log(Level.WARNING, "Exception while stopping the service " + service.getClass().getName(), ex);
            }
        }
        // Clearing the list means a second stopServer call stops no service twice.
        SERVICES.clear();
        SchedulerProviderImpl.getInstance().stop();
        DCQueueHandler.stopQueues();
        try {
            if (webServer != null) {
                webServer.stop();
                webServer = null;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while stopping the web server", ex);
        }
    }
}
