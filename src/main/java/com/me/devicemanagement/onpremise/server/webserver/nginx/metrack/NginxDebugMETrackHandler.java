/*
 * Saves and loads the nginx debug usage bean by converting it through Jackson into an org.json
 * object kept under the key NginxDebug. Reading the bean and storing it log their failures instead
 * of throwing.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx.metrack;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Keeps the nginx debug usage data in the scalability tracking file under the key NginxDebug.
 */
public class NginxDebugMETrackHandler {
    private static final Logger LOGGER = Logger.getLogger("NginxDebugLogger");
    private static final String METRACK_KEY = "NginxDebug";
    /**
     * Unknown properties are ignored, so stored JSON that has fields the bean lacks still loads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The stored data, or empty data when none is stored yet. */
    public static NginxDebugMETrackData getNginxDebugMETrackData() {
        try {
            // An empty stored object reads as a bean with every field at its default value.
            return MAPPER.readValue(getNginxDebugMETrackJSON().toString(), NginxDebugMETrackData.class);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read nginx debug tracking data", ex);
            return new NginxDebugMETrackData();
        }
    }

    public static void buildMETrackData(NginxDebugMETrackData meTrackData) {
        try {
            // The bean goes through a Jackson string into a JSONObject, the form the store takes.
            // A failure is only logged, so the caller cannot tell that nothing was saved.
            ScalabilityOnPremiseUtil.storeMETrackData(METRACK_KEY, new JSONObject(MAPPER.writeValueAsString(meTrackData)));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to store nginx debug tracking data", ex);
        }
    }

    public static JSONObject getNginxDebugMETrackJSON() {
        JSONObject stored = ScalabilityOnPremiseUtil.getMETrackData(METRACK_KEY);
        // Missing data comes back as an empty object rather than null.
        return stored != null ? stored : new JSONObject();
    }
}
