package com.zoho.security.api.wrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the platform security library's URL wrapper (com.zoho.security.api.wrapper.URLWrapper):
 * collects the settings of an outgoing HTTP request and opens the connection with them, writing the
 * post data if any. The second constructor argument asks for the URL to be checked when it is made.
 */
public class URLWrapper {

    private final String url;
    private String requestMethod = "GET";
    private String postData;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();
    private Boolean useCaches;
    private Boolean doInput;
    private Boolean doOutput;
    private Boolean followRedirects;
    private int connectTimeout = -1;
    private int readTimeout = -1;

    public URLWrapper(String url) {
        this.url = url;
    }

    public URLWrapper(String url, boolean validate) {
        this(url);
        if (validate) {
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Invalid URL: " + url, e);
            }
        }
    }

    public String getURL() {
        return url;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setRequestProperty(String key, String value) {
        requestProperties.put(key, value);
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public void setInstanceFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpURLConnection openURLConnection() throws IOException {
        return openURLConnection(null);
    }

    public HttpURLConnection openURLConnection(Proxy proxy) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
        connection.setRequestMethod(requestMethod);
        if (useCaches != null) {
            connection.setUseCaches(useCaches);
        }
        if (doInput != null) {
            connection.setDoInput(doInput);
        }
        if (followRedirects != null) {
            connection.setInstanceFollowRedirects(followRedirects);
        }
        if (connectTimeout >= 0) {
            connection.setConnectTimeout(connectTimeout);
        }
        if (readTimeout >= 0) {
            connection.setReadTimeout(readTimeout);
        }
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        if (postData != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData.getBytes(StandardCharsets.UTF_8));
            }
        } else if (doOutput != null) {
            connection.setDoOutput(doOutput);
        }
        return connection;
    }
}
