package com.me.mdm.agent.Model;

import org.json.JSONObject;

/**
 * The details a device reports about itself, as the JSON the inventory stores; subclasses add
 * their own.
 */
public class DeviceInfoModel {

    public JSONObject toJSON() {
        return new JSONObject();
    }
}
