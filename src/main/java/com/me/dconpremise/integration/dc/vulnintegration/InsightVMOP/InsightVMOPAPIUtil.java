package com.me.dconpremise.integration.dc.vulnintegration.InsightVMOP;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Calls to an InsightVM console's API v3 (HTTP Basic sign-in, and the two-factor token in the
 * Token header when one is given); the console's address is the integration parameter
 * insightVMBaseUrl once the credentials are validated.
 */
public class InsightVMOPAPIUtil {
    private static Logger logger = Logger.getLogger("VulnerabilityIntegrationLogger");
    private static InsightVMOPAPIUtil insightVMOPAPIUtil = null;
    public static final String BASE_URL_PARAM = "insightVMBaseUrl";

    public static synchronized InsightVMOPAPIUtil getInstance() {
        if (insightVMOPAPIUtil == null) {
            insightVMOPAPIUtil = new InsightVMOPAPIUtil();
        }
        return insightVMOPAPIUtil;
    }

    /**
     * 200 when the console accepts the user and password (its address is then kept), 401 when it
     * refuses them, 408 when it can't be reached or answers otherwise.
     */
    public int validateInsightVMOPCredentials(String userName, String password, String baseUrl) {
        try {
            String userPass = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
            HttpURLConnection connection = openConnection(baseUrl + "/api/3/administration/info", userPass, null);
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == 200) {
                SolutionUtil.getInstance().updateIntegrationParameter(BASE_URL_PARAM, baseUrl);
                return 200;
            }
            return code == 401 || code == 403 ? 401 : 408;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while validating the InsightVM credentials", ex);
            return 408;
        }
    }

    /** GET of a path of the console's API as JSON; userPass is Base64 of user:password. */
    public JSONObject getJSON(String path, String userPass, String tfaKey) throws Exception {
        HttpURLConnection connection = openConnection(SolutionUtil.getInstance().getIntegrationParamsValue(BASE_URL_PARAM) + path, userPass, tfaKey);
        int code = connection.getResponseCode();
        if (code != 200) {
            connection.disconnect();
            throw new Exception("InsightVM answered " + code + " for " + path);
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection openConnection(String requestUrl, String userPass, String tfaKey) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Authorization", "Basic " + userPass);
        connection.setRequestProperty("Accept", "application/json");
        if (tfaKey != null && !tfaKey.isEmpty()) {
            connection.setRequestProperty("Token", tfaKey);
        }
        return connection;
    }
}
