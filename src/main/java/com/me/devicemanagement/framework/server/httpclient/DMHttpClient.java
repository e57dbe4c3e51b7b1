/*
 * Turns a DMHttpRequest into an HttpURLConnection: it appends URL-encoded parameters to the query,
 * picks direct or proxied routing, writes the body, and collects the status, headers and body text
 * into a DMHttpResponse. The proxy is used only when this client and the request both allow it,
 * DownloadManager's proxy type is 2 and a proxy host is set.
 */
package com.me.devicemanagement.framework.server.httpclient;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Sends a DMHttpRequest: its parameters as the query string, its headers, and its data as the
 * body (headers come back named as Retry-After, a header of digits as a Long); through the proxy
 * server the admin configured (DownloadManager) when the request may use it.
 */
public class DMHttpClient {

    /**
     * False by default, and while false every request goes direct, whatever the proxy settings
     * say.
     */
    private boolean useProxyIfConfigured;

    public void setUseProxyIfConfigured(boolean useProxyIfConfigured) {
        this.useProxyIfConfigured = useProxyIfConfigured;
    }

    public DMHttpResponse execute(DMHttpRequest request) throws Exception {
        StringBuilder url = new StringBuilder(request.url);
        if (request.parameters != null && request.parameters.length() > 0) {
            // Keeps a query that is already in the URL: /x?a=1 plus parameter b=2 becomes
            // /x?a=1&b=2.
            String separator = request.url.contains("?") ? "&" : "?";
            for (String name : request.parameters.keySet()) {
                url.append(separator).append(URLEncoder.encode(name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(request.parameters.get(name)), "UTF-8"));
                separator = "&";
            }
        }
        Properties proxyConfiguration = DownloadManager.getInstance().getProxyConfiguration();
        String proxyHost = proxyConfiguration.getProperty("proxyHost", "");
        // proxyPort is parsed only on the proxy branch, so a missing or non-numeric port fails the
        // call only when the proxy would be used.
        Proxy proxy = useProxyIfConfigured && request.useProxy && DownloadManager.proxyType == 2 && !proxyHost.isEmpty()
                ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyConfiguration.getProperty("proxyPort"))))
                : Proxy.NO_PROXY;
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection(proxy);
        // Connect timeout 30 s and read timeout 60 s; a slow server raises SocketTimeoutException
        // out of execute.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod(request.method);
        if (request.headers != null) {
            for (String name : request.headers.keySet()) {
                connection.setRequestProperty(name, String.valueOf(request.headers.get(name)));
            }
        }
        if (request.data != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.data);
            }
        }
        DMHttpResponse response = new DMHttpResponse();
        response.status = connection.getResponseCode();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection reports the status line under a null key, which is skipped here.
            if (header.getKey() != null) {
                String value = String.join(",", header.getValue());
                // Repeated headers are joined with commas. A value of 1 to 18 digits always fits a
                // long, so Content-Length 512 is stored as 512L.
                response.responseHeaders.put(canonicalName(header.getKey()), value.matches("\\d{1,18}") ? (Object) Long.valueOf(value) : value);
            }
        }
        // Statuses of 400 and above read the error stream, which may be null and then gives a null
        // body.
        try (InputStream body = response.status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            response.responseBodyAsString = body == null ? null : new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
        return response;
    }

    /**
     * Title-cases each dash-separated word, so content-LENGTH becomes Content-Length; empty words
     * from doubled dashes are kept.
     */
    private static String canonicalName(String name) {
        StringBuilder canonical = new StringBuilder();
        for (String word : name.toLowerCase().split("-", -1)) {
            canonical.append(canonical.length() > 0 ? "-" : "").append(word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return canonical.toString();
    }
}
