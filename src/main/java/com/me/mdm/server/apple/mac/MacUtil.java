/*
 * Offers a lazily created MacUtil instance and a check of whether a managed Mac runs on Apple
 * silicon. The check is judged by the processor type stored in the MdDeviceInfo row for the
 * device's resource ID.
 */
package com.me.mdm.server.apple.mac;

import com.adventnet.sym.server.mdm.inv.ProcessorType;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Arrays;
import java.util.logging.Level;

public class MacUtil extends MDMUtil {
    private static MacUtil macUtil = null;

    public static MacUtil getInstance() {
        if (macUtil == null) {
            macUtil = new MacUtil();
        }
        return macUtil;
    }

    /**
     * Processor aliases counted as Apple silicon; only the M1 alias is listed, so any other stored
     * type makes isAppleSilicon return false.
     */
    private static final String[] APPLE_SILICON_PROCESSOR_TYPES = new String[]{ProcessorType.SILICON_M1_MAC.alias};

    public static Boolean isAppleSilicon(Long resourceID) {
        Boolean isAppleSilicon = Boolean.FALSE;
        try {
            String processorType = (String) MDMDBUtil.getFirstRow("MdDeviceInfo", new Object[][]{{"RESOURCE_ID", resourceID}}).get("PROCESSOR_TYPE");
            // A stored type that matches no listed alias leaves the result at FALSE.
            if (Arrays.asList(APPLE_SILICON_PROCESSOR_TYPES).contains(processorType)) {
                isAppleSilicon = Boolean.TRUE;
            }
        } catch (Exception e) {
            // Any exception during the lookup is logged and swallowed, so callers get FALSE
            // instead of an error.
            logger.log(Level.SEVERE, "Failed to fetch the processor type of the mac device", e);
        }
        return isAppleSilicon;
    }
}
