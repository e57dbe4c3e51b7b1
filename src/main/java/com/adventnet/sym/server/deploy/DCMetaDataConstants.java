package com.adventnet.sym.server.deploy;

/**
 * Folders of the meta data that the agents download.
 */
public class DCMetaDataConstants {
    /** Folder (under the client data) of the inventory's WMI class list, wmi-classes.xml. */
    public static final String INV_WMI_CLASSES_PATH = "client-data" + java.io.File.separator + "inventory";
}
