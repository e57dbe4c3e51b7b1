package com.me.ems.report;

import java.io.File;

/**
 * Folders the reports read from and write to.
 */
public class ReportUtils {

    /** The server's installation folder (setting server.home), absolute. */
    public static String getAbsoluteHomeDir() throws ReportException {
        try {
            return new File(System.getProperty("server.home", ".")).getCanonicalPath();
        } catch (Exception e) {
            throw new ReportException("Unable to find the server home", e);
        }
    }

    /** The server's data folder, webapps/DesktopCentral/server-data under the installation folder. */
    public static String getServerDataPath() throws ReportException {
        return getAbsoluteHomeDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "server-data";
    }
}
