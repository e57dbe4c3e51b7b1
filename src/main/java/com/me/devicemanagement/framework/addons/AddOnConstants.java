package com.me.devicemanagement.framework.addons;

/**
 * Names shared by the add-on handling.
 */
public class AddOnConstants {

    /** The add-on meta file in each customer's client data folder (written by AddOnHandler.generateAddonsMeta). */
    public static final String meta_FILE = "addons-meta.json";
}
