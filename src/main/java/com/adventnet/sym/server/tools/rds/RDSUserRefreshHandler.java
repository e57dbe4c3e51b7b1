/*
 * Parses the XML an agent posts into a DataObject, turns its AgentParams rows into name-to-value
 * Properties, and stores them in the shared cache under the RESOURCE_ID parameter.
 */
package com.adventnet.sym.server.tools.rds;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Users logged on to a Remote Desktop Services computer, as its agent posts them (AgentParams
 * rows): kept in the cache map RDS_USER_LOGIN_CACHE by the computer's RESOURCE_ID.
 */
public class RDSUserRefreshHandler {
    private static Logger logger = Logger.getLogger("StatusUpdateQueueLogger");
    private static RDSUserRefreshHandler rdsUserRefreshHandler = null;

    public static synchronized RDSUserRefreshHandler getInstance() {
        if (rdsUserRefreshHandler == null) {
            rdsUserRefreshHandler = new RDSUserRefreshHandler();
        }
        return rdsUserRefreshHandler;
    }

    /**
     * Rows with a null PARAM_VALUE are dropped because Properties rejects null values. The cache
     * key is itself one of the posted parameters, so a post without RESOURCE_ID is parsed but not
     * cached.
     */
    public void addOrUpdateRDSUserLoginCache(String strXml) {
        try {
            // The XML is turned into UTF-8 bytes before parsing; a null string fails here, and the
            // failure is only logged.
            DataObject dataObject = SyMUtil.convertXMLToDO(strXml.getBytes("UTF-8"));
            Properties userLogins = new Properties();
            Iterator rows = dataObject.getRows("AgentParams");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Object paramValue = row.get("PARAM_VALUE");
                if (paramValue != null) {
                    userLogins.put(row.get("PARAM_NAME"), paramValue);
                }
            }
            Object resourceId = userLogins.get("RESOURCE_ID");
            if (resourceId != null) {
                ApiFactoryProvider.getCacheAccessAPI().putIntoHashMap("RDS_USER_LOGIN_CACHE", resourceId, userLogins, 2);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating RDS user login cache", e);
        }
    }
}
