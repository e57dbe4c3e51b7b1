package com.me.mdm.server.config.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.webclient.mdm.config.formbean.CloneGlobalConfigHandler;

import java.util.logging.Logger;

/** The work space security configuration's form bean (its apps: MDConfigToApps). */
public class WorkSpaceSecurityFormBean {

    protected Logger logger = Logger.getLogger("MDMConfigLogger");

    /** Copies the configuration's rows into the clone under new ids. */
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        CloneGlobalConfigHandler.getInstance().cloneConfigRows(configID, configDOFromDB, cloneConfigDO);
    }
}
