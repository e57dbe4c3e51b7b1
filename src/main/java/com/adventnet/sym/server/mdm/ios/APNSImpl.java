package com.adventnet.sym.server.mdm.ios;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Wakes an Apple device through Apple's push service (the setting apns.url): an MDM push that
 * carries the device's push magic on the topic of its MDM profile, so that the device contacts
 * the server for its commands.
 */
public class APNSImpl {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static APNSImpl apnsImpl;

    public static APNSImpl getInstance() {
        if (apnsImpl == null) {
            apnsImpl = new APNSImpl();
        }
        return apnsImpl;
    }

    /** True when the push service took the push; additionalParams (ENROLLMENT_REQUEST_ID, RESOURCE_ID) name the device in the log. */
    public boolean wakeUpDeviceWithERID(String deviceToken, String pushMagic, String topic, HashMap additionalParams) {
        try {
            String url = SyMUtil.getProductSettingsProperty("apns.url", "http://127.0.0.1:8025") + "/3/device/" + deviceToken;
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("apns-topic", topic)
                    .header("apns-push-type", "mdm")
                    .POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("mdm", pushMagic).toString()))
                    .build();
            HttpResponse<String> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
                    .send(request, HttpResponse.BodyHandlers.ofString());
            LOGGER.log(Level.INFO, "APNs wake up for {0}: status {1} {2}", new Object[]{additionalParams, response.statusCode(), response.body()});
            return response.statusCode() == 200;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while waking up the device " + additionalParams, ex);
            return false;
        }
    }
}
