/*
 * Fetches a named key group from the cloud's secret-keys service and stores it in the
 * AndroidAgentSecrets row keyed by that name. The row is inserted the first time and updated
 * afterwards only when the fetched JSON differs from the stored text. Both public methods go
 * through updateKeysInDB; the ELM one drops its result, while the Play Integrity one returns
 * whether the stored value changed.
 */
package com.me.mdm.onpremise.server.android.agent;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.util.CloudAPIDataPost;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Keys the Android agent needs that the vendor's cloud hands out (the ELM licence keys of Samsung
 * devices, the Play Integrity verdict keys): fetched from the cloud's secret-keys service (setting
 * mdm.secretkeys.url, ?keys=NAME) and kept in AndroidAgentSecrets, a row a key group.
 */
public class AndroidAgentSecretsHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static final String ELM_KEYS = "ELM_KEYS";
    private static final String PLAY_INTEGRITY_KEYS = "PLAY_INTEGRITY_KEYS";

    public void updateElmKeysInDB() throws Exception {
        updateKeysInDB(ELM_KEYS);
    }

    /** True when keys other than the stored ones were fetched and stored. */
    public boolean updatePlayIntegrityKeysinDB() throws Exception {
        return updateKeysInDB(PLAY_INTEGRITY_KEYS);
    }

    private boolean updateKeysInDB(String keyName) throws Exception {
        // The key group name is URL-encoded into the query string, so ELM_KEYS is requested as
        // ?keys=ELM_KEYS on the configured or default URL.
        String url = SyMUtil.getProductSettingsProperty("mdm.secretkeys.url", "http://127.0.0.1:8028/api/v1/mdm/secretkeys")
                + "?keys=" + URLEncoder.encode(keyName, StandardCharsets.UTF_8.name());
        CloudAPIDataPost keysFromCloud = new CloudAPIDataPost();
        keysFromCloud.getDataFromCloud(url);
        // A missing status, any status but 200, or a body that is not JSON leaves the stored row
        // as it was and reports no change.
        if (keysFromCloud.status == null || keysFromCloud.status != 200 || !SyMUtil.isValidJSON(keysFromCloud.response)) {
            LOGGER.log(Level.INFO, "[AndroidAgentSecrets] {0} not obtained from cloud, status {1}", new Object[]{keyName, keysFromCloud.status});
            return false;
        }
        // Parsing and re-serializing the body gives the text that is both stored and compared with
        // SECRET_VALUE, so stored and fetched values are compared in the same JSONObject form.
        String keys = new JSONObject(keysFromCloud.response).toString();
        // The lookup is by primary key, the key group name; an empty data object means the group
        // was never stored, which leads to the insert branch below.
        DataObject secretsDO = MDMUtil.getPersistence().get("AndroidAgentSecrets", keyName);
        Row row = secretsDO.getRow("AndroidAgentSecrets");
        if (row != null && keys.equals(row.get("SECRET_VALUE"))) {
            LOGGER.log(Level.INFO, "[AndroidAgentSecrets] {0} unchanged", keyName);
            return false;
        }
        if (row == null) {
            row = new Row("AndroidAgentSecrets");
            row.set("SECRET_NAME", keyName);
            row.set("SECRET_VALUE", keys);
            row.set("UPDATED_TIME", System.currentTimeMillis());
            secretsDO.addRow(row);
            MDMUtil.getPersistence().add(secretsDO);
        } else {
            row.set("SECRET_VALUE", keys);
            row.set("UPDATED_TIME", System.currentTimeMillis());
            secretsDO.updateRow(row);
            MDMUtil.getPersistence().update(secretsDO);
        }
        LOGGER.log(Level.INFO, "[AndroidAgentSecrets] {0} updated from cloud", keyName);
        return true;
    }
}
