package com.me.mdm.server.factory;

import org.json.JSONObject;

/**
 * The secrets the MDM server keeps for the outside services it uses.
 */
public interface SecureKeyProviderAPI {

    /**
     * The service account of the FCM project that the app (UEMS app code) receives its push
     * messages through: project_id, project_sender_id, private_key_id, private_key, client_email,
     * client_id; empty when none is stored.
     */
    JSONObject getFCMProjectDetails(int appCode) throws Exception;
}
