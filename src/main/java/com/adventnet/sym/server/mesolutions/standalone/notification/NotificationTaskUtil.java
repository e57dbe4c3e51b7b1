/*
 * Checks whether the help desk answers on a standalone server. It appends the status servlet path,
 * taken from the shared NotificationTaskUtil constant, to the given base URL and opens an HTTP
 * connection with 10 s connect and read timeouts. It returns true only for a 200 reply.
 * Unreachable hosts or timeouts propagate as exceptions to the caller.
 */
package com.adventnet.sym.server.mesolutions.standalone.notification;

import com.adventnet.sym.server.mesolutions.factory.NotificationTaskUtilInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The standalone server's notification util: the help desk counts as running when its build-info
 * address answers 200.
 */
public class NotificationTaskUtil implements NotificationTaskUtilInterface {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");

    @Override
    public boolean isSDPServerRunning(String urlStr) throws Exception {
        // The path is concatenated directly, so urlStr must be a bare base URL such as one built
        // by getBaseURL.
        URL url = new URL(urlStr + com.adventnet.sym.server.mesolutions.notification.NotificationTaskUtil.SDP_SERVER_STATUS_SERVLET);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int responseCode = connection.getResponseCode();
            logger.log(Level.INFO, "NotificationTaskUtil | SDP server status response : " + responseCode);
            return responseCode == HttpURLConnection.HTTP_OK;
        } finally {
            // Disconnecting in finally releases the connection whether the code was read or an
            // exception was thrown.
            connection.disconnect();
        }
    }
}
