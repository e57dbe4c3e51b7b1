/*
 * Starts and stops an SSL-protected JMX connector that exposes the platform MBean server through
 * an RMI registry on the configured port. generateKey creates a random password and key and writes
 * both through RadarFileUtils, and CustomJMXAuthenticator later decrypts and compares that
 * password. establishConnection builds a TLS context from the server keystore and the JRE trust
 * store, creates the registry and starts the connector with that authenticator. disable stops the
 * connector and unexports the registry. The registry, the connector and the running flag are
 * static, so every instance shares and controls the same server.
 */
package com.me.devicemanagement.onpremise.radar.jmx;

import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.radar.utilities.EncryptionUtil;
import com.me.devicemanagement.onpremise.radar.utilities.RadarFileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

import org.apache.commons.lang.RandomStringUtils;

public class JMXConnector
{
    /**
     * Set only after the connector starts, and cleared by disable even when stopping fails.
     */
    private static boolean processRunning = false;
    /**
     * Placeholders in the URL template, not host names.
     */
    private static final String HOST = "HOST";
    private static final String PORT = "PORT";
    private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();
    private static final Logger SCALABILITY_ERROR_TRACKER = ScalabilityUtil.getScalabilityErrorTracker();
    private static Registry registry;
    private static JMXConnectorServer connectorServer;

    /**
     * Each call replaces both stored values, so a previously issued password stops matching. The
     * plain password is neither returned nor logged, so it can be recovered only by decrypting the
     * stored file with the stored key.
     */
    public void generateKey() throws Exception {
        // 16 characters drawn from letters and digits, using a SecureRandom source.
        String password = RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom());
        String symmetricKey = RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom());
        RadarFileUtils.storeSymmetricKey(symmetricKey);
        String encryptedPassword = EncryptionUtil.encrypt(password, symmetricKey);
        RadarFileUtils.storePassword(encryptedPassword);
    }

    public void establishConnection() throws Exception {
        String connectionURL = "service:jmx:rmi:///jndi/rmi://HOST:PORT/jmxrmi";
        String host = RadarFileUtils.getHost();
        int port = RadarFileUtils.getPort();
        String keyStorePath = RadarFileUtils.getKeyStorePath();
        String keyStorePassword = RadarFileUtils.getKeyStorePassword();
        String trustStorePath = RadarFileUtils.getTrustStorePath();
        String trustStorePassword = RadarFileUtils.getTrustStorePassword();
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The keystore password also unlocks the private keys, so both must be the same.
        keyManagerFactory.init(loadKeyStore(keyStorePath, keyStorePassword), keyStorePassword.toCharArray());
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The JRE cacerts file decides which client certificates are accepted.
        trustManagerFactory.init(loadKeyStore(trustStorePath, trustStorePassword));
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        // Creates a registry inside this JVM with default sockets. A port already in use makes
        // this throw, and disable unexports the registry so the port can be reused.
        registry = LocateRegistry.createRegistry(port);
        CustomJMXAuthenticator authenticator = new CustomJMXAuthenticator();
        connectionURL = connectionURL.replace(HOST, host);
        connectionURL = connectionURL.replace(PORT, String.valueOf(port));
        SCALABILITY_LOGGER.log(Level.INFO, "CURRENT CONNECTION URL: {0}", connectionURL);

        JMXServiceURL url = new JMXServiceURL(connectionURL);
        Map<String, Object> environment = new HashMap<>();
        environment.put("jmx.remote.authenticator", authenticator);
        // The client factory travels to clients with the stub so their calls use SSL. The server
        // factory uses the context above, default cipher suites and protocols, and true to require
        // a client certificate.
        environment.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, new SslRMIClientSocketFactory());
        environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, new SslRMIServerSocketFactory(sslContext, null, null, true));
        // Rebinding replaces a stub already bound under jmxrmi instead of failing.
        environment.put("jmx.remote.jndi.rebind", true);

        // start binds the stub and opens the SSL listener, and the running flag is set only after
        // start succeeds.
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, environment, ManagementFactory.getPlatformMBeanServer());
        connectorServer.start();
        processRunning = true;
        SCALABILITY_LOGGER.log(Level.INFO, "JMX CONNECTION ESTABLISHED");
    }

    private static KeyStore loadKeyStore(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // try-with-resources closes the file even when the password is wrong and load throws.
        try (InputStream inputStream = new FileInputStream(path)) {
            keyStore.load(inputStream, password.toCharArray());
        }
        return keyStore;
    }

    public boolean isProcessRunning() {
        return processRunning;
    }

    public void disable() {
        try {
            // Nothing was started, so there is nothing to stop, but the finally block still clears
            // the flag.
            if (connectorServer == null) {
                return;
            }
            connectorServer.stop();
            SCALABILITY_LOGGER.log(Level.INFO, "JMX CONNECTION CLOSED");
            if( null != registry) {
                // A forced unexport drops the registry even while calls are in progress, which
                // frees the port.
                UnicastRemoteObject.unexportObject(registry, true);
            }
        }catch (IOException e) {
            SCALABILITY_ERROR_TRACKER.log(Level.SEVERE, "JMX Connection is not closed", e);
        }finally {
            processRunning = false;
        }
    }
}
