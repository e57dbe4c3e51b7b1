package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Target helpers of TargetsUpdator.
 */
public class TargetsUpdateUtil {

    /**
     * The computers of the list whose OS platform (Computer.OS_PLATFORM) is the given one; a
     * platform of 0 or less keeps the list as it is. The configuration id is not used to narrow.
     */
    public static List getTargetResourceListForPlatForm(List resourceIdList, int platFormID, int configId) throws Exception {
        if (resourceIdList == null || resourceIdList.isEmpty() || platFormID <= 0) {
            return resourceIdList;
        }
        Criteria criteria = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceIdList.toArray(), 8)
                .and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platFormID, 0));
        List platformResources = new ArrayList();
        for (Iterator it = DataAccess.get("Computer", criteria).getRows("Computer"); it.hasNext();) {
            platformResources.add(((Row) it.next()).get("RESOURCE_ID"));
        }
        List result = new ArrayList();
        for (Object resourceId : resourceIdList) {
            if (platformResources.contains(resourceId)) {
                result.add(resourceId);
            }
        }
        return result;
    }
}
