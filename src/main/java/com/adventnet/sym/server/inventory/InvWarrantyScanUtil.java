/*
 * Makes one HTTP request per computer to the warranty service, sending its service tag. The JSON
 * answer's expiryDate is written to InvComputerExtn. The fetch finishes before the database is
 * touched, so any failure in the request or in parsing throws before anything is stored.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Warranty scans: the manufacturer's warranty service (warranty.url, reached through the
 * configured proxy) gives the expiry of a computer's service tag, kept as the computer's
 * InvComputerExtn.WARRANTY_EXPIRY_DATE.
 */
public class InvWarrantyScanUtil {

    private static Logger logger = Logger.getLogger("InventoryLog");

    public static void startWarrantyScan(Long resourceID, String serviceTag, DataObject warrantyDO, Properties proxyProps, boolean isScheduled) throws Exception {
        // The service tag is URL-encoded as UTF-8, so "AB C" is sent as "AB+C".
        URL url = new URL(SyMUtil.getProductSettingsProperty("warranty.url", null) + "?serviceTag=" + URLEncoder.encode(serviceTag, StandardCharsets.UTF_8.name()));
        Proxy proxy = Proxy.NO_PROXY;
        // A proxy is used only when both host and port are set; a port that is not a number throws
        // NumberFormatException.
        if (proxyProps != null && proxyProps.getProperty("proxyHost") != null && proxyProps.getProperty("proxyPort") != null) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyProps.getProperty("proxyHost"), Integer.parseInt(proxyProps.getProperty("proxyPort"))));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
        // Connecting and reading may each take up to 30 seconds before a timeout exception.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        JSONObject warranty;
        // HttpURLConnection.getInputStream throws IOException for error statuses of 400 and above,
        // so an error answer stores nothing. The connection is always disconnected.
        try (InputStream in = connection.getInputStream()) {
            warranty = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
        try (Connection dbConnection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = dbConnection.prepareStatement("MERGE INTO InvComputerExtn (COMPUTER_ID, WARRANTY_EXPIRY_DATE) KEY (COMPUTER_ID) VALUES (?, ?)")) {
            statement.setLong(1, resourceID);
            statement.setLong(2, warranty.getLong("expiryDate"));
            statement.executeUpdate();
        }
        logger.log(Level.INFO, "Warranty of {0} ({1}) scanned", new Object[]{resourceID, serviceTag});
    }
}
