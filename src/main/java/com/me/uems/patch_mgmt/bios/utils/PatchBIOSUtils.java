package com.me.uems.patch_mgmt.bios.utils;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BIOS credential mapping of the managed computers (ResourceCredentialRel), for the console
 * message that asks to map the computers still without a BIOS credential.
 */
public class PatchBIOSUtils {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");

    /** The managed computers the login sees that no BIOS credential is mapped to. */
    public int fetchUnmappedSystemCount(Long userID) {
        int count = 0;
        try {
            Set mapped = new HashSet();
            Iterator rels = DataAccess.get("ResourceCredentialRel", (com.adventnet.ds.query.Criteria) null).getRows("ResourceCredentialRel");
            while (rels.hasNext()) {
                mapped.add(((Row) rels.next()).get("RESOURCE_ID"));
            }
            List devices = PatchUtil.getInstance().getDeviceList(null, userID);
            for (Object device : devices) {
                if (!mapped.contains(device)) {
                    count++;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while counting the computers without a BIOS credential", e);
        }
        return count;
    }
}
