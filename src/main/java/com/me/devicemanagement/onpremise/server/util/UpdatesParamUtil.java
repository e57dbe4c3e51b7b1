package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.api.CommonUpdatesAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parameters that come with the product updates (table UpdatesParams): switches such as
 * STOP_FLASH_MESSAGE and values such as the virtual machines' names (virtualMachines). The
 * registry's CommonUpdatesAPI reads them by name.
 */
public class UpdatesParamUtil implements CommonUpdatesAPI {

    private static final Logger LOGGER = Logger.getLogger(UpdatesParamUtil.class.getName());
    private static UpdatesParamUtil updatesParamUtil = null;

    public static synchronized UpdatesParamUtil getInstance() {
        if (updatesParamUtil == null) {
            updatesParamUtil = new UpdatesParamUtil();
        }
        return updatesParamUtil;
    }

    /** The parameter's value; null when it is not set or cannot be read. */
    public static String getUpdParameter(String paramName) {
        try {
            DataObject dobj = SyMUtil.getPersistence().get("UpdatesParams",
                    new Criteria(Column.getColumn("UpdatesParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (!dobj.isEmpty()) {
                return (String) dobj.getFirstRow("UpdatesParams").get("PARAM_VALUE");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading the updates parameter " + paramName, ex);
        }
        return null;
    }

    @Override
    public String getValue(String name) {
        return getUpdParameter(name);
    }
}
