package com.me.devicemanagement.onpremise.server.silentupdate.ondemand;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silent updates: the quick fixes (QPPM) that the server downloaded and has not applied yet
 * (SilentUpdateDetails, IS_APPLIED false).
 */
public class SilentUpdateHandler {
    private static Logger logger = Logger.getLogger("SilentUpdateLogger");

    /**
     * The unapplied quick fixes of which the administrator is told once automatic updates (EMM)
     * are turned on, or null when there are none or EMM stays off.
     */
    public JSONObject getAlertMsgRequiredQPPMDetailForEMMDisabledCx(boolean isEMMEnabled) {
        if (!isEMMEnabled) {
            return null;
        }
        try {
            DataObject fixesDO = SyMUtil.getPersistence().get("SilentUpdateDetails", new Criteria(Column.getColumn("SilentUpdateDetails", "IS_APPLIED"), Boolean.FALSE, QueryConstants.EQUAL));
            if (fixesDO.isEmpty()) {
                return null;
            }
            JSONArray fixes = new JSONArray();
            for (Iterator it = fixesDO.getRows("SilentUpdateDetails"); it.hasNext();) {
                fixes.put(((Row) it.next()).get("QPPM_NAME"));
            }
            return new JSONObject().put("unappliedFixes", fixes);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the unapplied quick fixes", ex);
            return null;
        }
    }
}
