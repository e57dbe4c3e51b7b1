package com.me.mdm.server.location.lostmode;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * The lost mode of the devices (LostModeTrackInfo.TRACKING_STATUS; 1 being enabled, 2 enabled).
 */
public class LostModeDataHandler {

    /** The device's lost mode tracking status, -1 when it never had one. */
    public int getLostModeStatus(Long resourceId) throws Exception {
        DataObject lostModeDO = MDMUtil.getPersistence().get("LostModeTrackInfo", new com.adventnet.ds.query.Criteria(
                com.adventnet.ds.query.Column.getColumn("LostModeTrackInfo", "RESOURCE_ID"), resourceId, com.adventnet.ds.query.QueryConstants.EQUAL));
        Object status = lostModeDO.isEmpty() ? null : lostModeDO.getFirstValue("LostModeTrackInfo", "TRACKING_STATUS");
        return status == null ? -1 : (Integer) status;
    }
}
