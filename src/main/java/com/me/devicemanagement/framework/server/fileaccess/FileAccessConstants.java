/*
 * Holds fixed string values for file access settings such as file name, path, output stream,
 * keystore, export password and file ID.
 */
package com.me.devicemanagement.framework.server.fileaccess;

public class FileAccessConstants
{
    public static final String DFSCLINET = "dfscleint";
    public static final String OUTPUTSTREAM = "outputstream";
    public static final String FILENAME = "filename";
    /**
     * The text here is the short "path", not the constant's name, so anything matching on the text
     * must use this value.
     */
    public static final String FILE_PATH = "path";
    public static final String KEYSTORE = "KeyStore";
    public static final String EXPORT_PASSWORD = "exportPassword";
    public static final String IS_AUTHTOKEN = "IS_AUTHTOKEN";
    public static final String IS_SERVER = "IS_SERVER";
    public static final String FILE_ID = "FILE_ID";
}
