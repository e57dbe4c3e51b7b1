/*
 * Opens connections to the help desk server. Data-post connections come from SDPNotificationUtil.
 * The plain /api/v3 call sends the decoded technician key when the help desk settings have one,
 * and returns the reply body as one string, or null on any failure.
 */
package com.adventnet.sym.server.sdpconnection;

import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SDPConnInterface;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connections to the help desk: the /api/v3 calls carry the technician key of the help desk
 * settings (AUTHENDICATION_KEY, stored encoded) in the authtoken header and return the reply text.
 */
public class SdpConnectionHandler implements SDPConnInterface {
    private static Logger sdpLogger = Logger.getLogger("SDPLogger");

    @Override
    public URLConnection createSDPURLConnection(URL url, String contentType, boolean doInput, boolean doOutput, boolean isItForDataPost, boolean isMSP) throws IOException {
        return SDPNotificationUtil.getInstance().createSDPURLConnection(url, contentType, doInput, doOutput, isItForDataPost);
    }

    @Override
    public String createSDPUrlConnection(String url, String method) {
        StringBuilder response = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Connect and read each wait at most 60000 ms (60 s), so a stalled server ends in an
            // exception and a null result.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Accept", "application/vnd.manageengine.sdp.v3+json");
            Properties settings = SolutionUtil.getInstance().getServerSettings("HelpDesk");
            // Without help desk settings or a stored key, the request is still sent, only without
            // the authtoken header.
            if (settings != null && settings.getProperty("AUTHENDICATION_KEY") != null) {
                conn.setRequestProperty("authtoken", Encoder.convertFromBase(settings.getProperty("AUTHENDICATION_KEY")));
            }
            int responseCode = conn.getResponseCode();
            // For codes of 400 and up the error stream is read, because
            // HttpURLConnection.getInputStream throws there; the help desk's error body is
            // returned as text.
            InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream can return null, in which case the result is an empty string and not
            // null.
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which keeps a JSON body intact.
                        response.append(line);
                    }
                }
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING, "SDPUrlConnection Error ----------", e);
            // null signals a failure, while "" means the server answered with an empty body.
            return null;
        }
        return response.toString();
    }
}
