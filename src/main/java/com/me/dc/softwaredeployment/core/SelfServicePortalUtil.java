/*
 * Returns the resource ids of the custom groups a scoped user may see. It asks CustomGroupCoreUtil
 * for a data object filtered by search text, publish type, login id and user id. It then collects
 * RESOURCE_ID from each Resource row into a raw list. A null or empty result gives an empty list.
 * An exception is logged at warning level, and the ids gathered up to that point are returned, so
 * callers never get null.
 */
package com.me.dc.softwaredeployment.core;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.customgroup.core.CustomGroupCoreUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SelfServicePortalUtil {
    
    private static Logger logger = Logger.getLogger("SWDistributionLogger");


    public static ArrayList getCustomGroupListForScopedUser(String searchVal, int publishType, Long loginID, Long userID)  {
        ArrayList cgList = new ArrayList();
        try {
            CustomGroupCoreUtil.getInstance();
            DataObject dataObject = CustomGroupCoreUtil.getCustomGroupListDOWithinTechScopeForScopedUser(searchVal, publishType, loginID, userID);
            if (dataObject!=null && !dataObject.isEmpty()) {
                // Only the Resource table's rows are read. Any other tables in the returned data
                // object are ignored.
                Iterator iterator = dataObject.getRows("Resource");
                while(iterator.hasNext()) {
                    Row resourceRow = (Row)iterator.next();
                    Long resID = (Long) resourceRow.get("RESOURCE_ID");
                    cgList.add(resID);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getCustomGroupListForScopedUser", ex);
        }
        return cgList;
    }
}
