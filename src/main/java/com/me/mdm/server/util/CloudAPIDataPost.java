package com.me.mdm.server.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * A request to a cloud service; status and response hold the HTTP status and body of the last
 * request (status null when the service could not be reached).
 */
public class CloudAPIDataPost {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    public Integer status;
    public String response;

    public void getDataFromCloud(String url) {
        status = null;
        response = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            status = connection.getResponseCode();
            try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                response = body == null ? null : IOUtils.toString(body, StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting data from " + url, ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
