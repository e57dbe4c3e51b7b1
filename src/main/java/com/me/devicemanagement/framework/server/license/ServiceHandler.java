package com.me.devicemanagement.framework.server.license;

import org.json.JSONObject;

/**
 * A product's hooks into licence changes: migrate when the product or its modules are taken on,
 * reset when they are given up (the licence diff with the old and new licence), StartUp at the
 * server's start.
 */
public interface ServiceHandler {

    void migrate(JSONObject licenseDiffChecker, License oldLicenseObject, License newLicenseObject);

    void reset(JSONObject licenseDiffChecker, License oldLicenseObject, License newLicenseObject);

    void StartUp();
}
