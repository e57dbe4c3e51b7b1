/*
 * Fetches a URL into a local file over HTTP or HTTPS through the configured proxy, and returns a
 * DownloadStatus that records the outcome instead of throwing. The singleton is created on the
 * first getInstance call, which loads the proxy file once. setProxyConfiguration can replace that
 * setting later, and it also updates the static proxyType that isClosedNetwork reads. downloadFile
 * checks the enforce-https and validation domain lists, then calls fetch, which opens the
 * connection through openConnection, sends headers and form data, and writes the body to a .part
 * file before moving it onto the destination.
 */
package com.me.devicemanagement.framework.server.downloadmgr;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Downloads files over HTTP(S) for the server, through the proxy the admin configured.
 * proxyType: 0 not configured, 1 direct connection, 2 proxy server, 3 closed network (no
 * internet access), 4 proxy script. The setting is read from Conf/User-Conf/proxy-details.props
 * of the installation folder when the instance is created, and replaced by setProxyConfiguration.
 * Status of a download: 0 success, 10010 not modified since the If-Modified-Since header, 10008
 * failure.
 */
public class DownloadManager {
    private static final Logger LOGGER = Logger.getLogger(DownloadManager.class.getName());
    /**
     * These are the status codes written into DownloadStatus; a DownloadStatus starts at 10008, so
     * a path that never sets the status reads as failed.
     */
    private static final int SUCCESS = 0;
    private static final int FAILED = 10008;
    private static final int NOT_MODIFIED = 10010;
    private static DownloadManager downloadManager = null;
    /**
     * Static, so one value serves the whole server. It stays 0 until a configuration with a
     * parsable proxyType arrives, and it is left unchanged when that key is absent or not a
     * number.
     */
    public static int proxyType = 0;
    /**
     * setProxyConfiguration replaces this object as a whole rather than editing it, and
     * openConnection reads it afresh for each download.
     */
    private Properties proxyConfiguration = new Properties();
    /**
     * Concurrent key sets, so domains can be added while downloads read them. Entries are stored
     * trimmed and lowercased to match the lowercased host that isListed compares against.
     */
    private final Set<String> defaultSSLValidationDomains = ConcurrentHashMap.newKeySet();
    private final Set<String> enforceHttpsDomains = ConcurrentHashMap.newKeySet();

    private DownloadManager() {
    }

    /**
     * Synchronized so that only the call that creates the instance reads the proxy file; later
     * calls return the same object without rereading it.
     */
    public static synchronized DownloadManager getInstance() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
            downloadManager.setProxyConfiguration(readProxyDetails());
        }
        return downloadManager;
    }

    private static Properties readProxyDetails() {
        Properties props = new Properties();
        // The installation folder comes from SyMUtil. A missing file leaves the properties empty,
        // which means direct connections.
        File proxyFile = new File(SyMUtil.getInstallationDir(), "Conf" + File.separator + "User-Conf" + File.separator + "proxy-details.props");
        if (proxyFile.exists()) {
            try (InputStream in = new FileInputStream(proxyFile)) {
                props.load(in);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Unable to read proxy details from " + proxyFile, ex);
            }
        }
        return props;
    }

    /**
     * Takes proxyHost, proxyPort, proxyUser, proxyPass for the downloads that follow; an empty set
     * makes them go direct. A proxyType in the set becomes the server's proxy type.
     */
    public void setProxyConfiguration(Properties proxyProps) {
        // Copies the entries into a fresh Properties, so later changes to the caller's object do
        // not reach downloads; null gives an empty set and therefore direct connections.
        Properties props = new Properties();
        if (proxyProps != null) {
            props.putAll(proxyProps);
        }
        Object type = props.get("proxyType");
        if (type != null && !type.toString().trim().isEmpty()) {
            // For example, a proxyType of " 2 " is trimmed and stored as 2, while "abc" is logged
            // and the previous value stays.
            try {
                proxyType = Integer.parseInt(type.toString().trim());
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.WARNING, "Invalid proxyType {0} ignored", type);
            }
        }
        this.proxyConfiguration = props;
        LOGGER.log(Level.INFO, "Proxy configuration set, proxyType {0}, proxy host {1}", new Object[]{proxyType, props.getProperty("proxyHost")});
    }

    /**
     * Returns the live object, so entries put into it change the proxy used by the next download.
     */
    public Properties getProxyConfiguration() {
        return proxyConfiguration;
    }

    public boolean isClosedNetwork() {
        return proxyType == 3;
    }

    /** Domains whose certificate must validate for a download to succeed. */
    public void addDefaultSSLValidationDomainList(String[] domains) {
        addDomains(defaultSSLValidationDomains, domains);
    }

    /** Domains that are only fetched over https. */
    public void addEnforceHttpsDomainList(String[] domains) {
        addDomains(enforceHttpsDomains, domains);
    }

    /**
     * A null array is ignored, null or blank entries are skipped, and duplicates collapse in the
     * set; for example, " Example.COM " is stored as example.com.
     */
    private void addDomains(Set<String> target, String[] domains) {
        if (domains != null) {
            for (String domain : domains) {
                if (domain != null && !domain.trim().isEmpty()) {
                    target.add(domain.trim().toLowerCase());
                }
            }
        }
    }

    public DownloadStatus downloadFile(String sourceURL, String destFile, Properties formData) {
        return downloadFile(sourceURL, destFile, formData, null, new SSLValidationType[0]);
    }

    public DownloadStatus downloadFile(String sourceURL, String destFile, Properties formData, Properties headers) {
        return downloadFile(sourceURL, destFile, formData, headers, new SSLValidationType[0]);
    }

    /**
     * Fetches sourceURL into destFile: a POST of formData when it has entries, else a GET, with the
     * given request headers. A certificate that fails validation fails the download; when the call
     * asks for neither DEFAULT_SSL_VALIDATION nor a host in the validation list, the status records
     * the failed validation and the fetch is tried once more, validating again.
     */
    public DownloadStatus downloadFile(String sourceURL, String destFile, Properties formData, Properties headers, SSLValidationType[] sslValidationTypes) {
        DownloadStatus downloadStatus = new DownloadStatus();
        // A null or empty array means neither option is requested, so only the domain lists
        // decide.
        List<SSLValidationType> types = sslValidationTypes == null ? List.of() : Arrays.asList(sslValidationTypes);
        try {
            // A malformed URL throws here, and the outer catch turns it into a failed status.
            URL url = new URL(sourceURL);
            String host = url.getHost().toLowerCase();
            boolean isHttps = "https".equalsIgnoreCase(url.getProtocol());
            // A plain http URL is refused before any connection is opened when ENFORCE_HTTPS is
            // passed or the host is on the enforce list.
            if (!isHttps && (types.contains(SSLValidationType.ENFORCE_HTTPS) || isListed(enforceHttpsDomains, host))) {
                return failed(downloadStatus, sourceURL, "HTTPS is enforced for " + host + ", refused " + sourceURL);
            }
            // Computed before the first fetch, but only consulted when that fetch throws
            // SSLException.
            boolean validationRequired = types.contains(SSLValidationType.DEFAULT_SSL_VALIDATION) || isListed(defaultSSLValidationDomains, host);
            try {
                return fetch(url, destFile, formData, headers, false, downloadStatus);
            } catch (SSLException ex) {
                // Over http, or when validation is required, the SSL error goes to the outer catch
                // and fails the download.
                if (!isHttps || validationRequired) {
                    throw ex;
                }
                LOGGER.log(Level.WARNING, "Certificate validation failed for {0}, trying once more: {1}", new Object[]{host, ex.toString()});
                // The second fetch also validates. If it throws again, the outer catch marks the
                // status failed while sslValidationStatus stays 1.
                downloadStatus.setSslValidationStatus(1);
                return fetch(url, destFile, formData, headers, false, downloadStatus);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Download of " + sourceURL + " failed", ex);
            return failed(downloadStatus, sourceURL, ex.toString());
        }
    }

    /**
     * Matches the host itself or any subdomain: with example.com listed, a.example.com matches but
     * badexample.com does not, because the suffix must start with a dot.
     */
    private boolean isListed(Set<String> domains, String host) {
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    private DownloadStatus fetch(URL url, String destFile, Properties formData, Properties headers, boolean skipValidation, DownloadStatus downloadStatus) throws Exception {
        HttpURLConnection connection = openConnection(url);
        try {
            if (skipValidation && connection instanceof HttpsURLConnection) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new AcceptingTrustManager()}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier((hostName, session) -> true);
            }
            // The connect timeout is 60 seconds and the read timeout is 5 minutes per read. A
            // timeout throws, and downloadFile reports failure.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(300000);
            // Caller headers are set first, so when form data is posted, the Content-Type set
            // below replaces any Content-Type the caller passed.
            if (headers != null) {
                for (String name : headers.stringPropertyNames()) {
                    connection.setRequestProperty(name, headers.getProperty(name));
                }
            }
            // Null or empty form data leaves the default GET. Otherwise each key and value is
            // UTF-8 URL-encoded and joined as k=v pairs with '&'; for example, a=1 and b=x y give
            // a=1&b=x+y, in keySet order.
            if (formData != null && !formData.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Object key : formData.keySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(String.valueOf(key), StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(String.valueOf(formData.get(key)), StandardCharsets.UTF_8));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // This call sends the request. Last-Modified is recorded for every response, including
            // 304 and error codes, and is null when the header is absent.
            int responseCode = connection.getResponseCode();
            downloadStatus.setLastModifiedTime(connection.getHeaderField("Last-Modified"));
            // A 304 answers a conditional request, such as an If-Modified-Since header passed by
            // the caller; the destination file is left untouched.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                downloadStatus.setStatus(NOT_MODIFIED);
                return downloadStatus;
            }
            // Any code outside 200-299, such as 404 or a redirect the connection did not follow,
            // fails with the code and message as the error text.
            if (responseCode < 200 || responseCode >= 300) {
                return failed(downloadStatus, url.toString(), "HTTP " + responseCode + " " + connection.getResponseMessage());
            }
            File dest = new File(destFile);
            // Creates any missing parent folders. The result of mkdirs is not checked here; if it
            // fails, the error appears when the .part file is written.
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            // The body goes to destFile plus ".part" first, so a broken transfer never leaves a
            // half-written destination; the partial file is deleted and the error rethrown.
            File temp = new File(destFile + ".part");
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ex) {
                temp.delete();
                throw ex;
            }
            // Only a complete copy reaches the destination, replacing any earlier file there.
            Files.move(temp.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            downloadStatus.setStatus(SUCCESS);
            LOGGER.log(Level.INFO, "Downloaded {0} to {1}", new Object[]{url, destFile});
            return downloadStatus;
        } finally {
            // Runs on every path, including the 304 and error returns.
            connection.disconnect();
        }
    }

    /**
     * A proxy is used only when both proxyHost and proxyPort are non-blank. Otherwise
     * Proxy.NO_PROXY connects directly and bypasses the JVM's own proxy selector.
     */
    private HttpURLConnection openConnection(URL url) throws Exception {
        String proxyHost = proxyConfiguration.getProperty("proxyHost");
        String proxyPort = proxyConfiguration.getProperty("proxyPort");
        if (proxyHost == null || proxyHost.trim().isEmpty() || proxyPort == null || proxyPort.trim().isEmpty()) {
            return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        }
        // A non-numeric proxyPort throws NumberFormatException here, which ends as a failed
        // download.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.trim(), Integer.parseInt(proxyPort.trim())));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
        String proxyUser = proxyConfiguration.getProperty("proxyUser");
        String proxyPass = proxyConfiguration.getProperty("proxyPass");
        if (proxyUser != null && !proxyUser.isEmpty()) {
            // Sends Basic proxy credentials: user u with no proxyPass is sent as the Base64 of
            // "u:". With no proxyUser, no header is added.
            String credentials = proxyUser + ":" + (proxyPass == null ? "" : proxyPass);
            connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return connection;
    }

    /**
     * Sets status 10008 with the raw error text for the logs, plus a message key with the URL as
     * its argument for display.
     */
    private DownloadStatus failed(DownloadStatus downloadStatus, String sourceURL, String errorMessage) {
        downloadStatus.setStatus(FAILED);
        downloadStatus.setErrorMessage(errorMessage);
        downloadStatus.setErrMsgKey("dc.common.download.failed");
        downloadStatus.setErrMsgArgs(sourceURL);
        return downloadStatus;
    }

    /** Reached by no download: each one validates the certificate and host name. */
    private static class AcceptingTrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
