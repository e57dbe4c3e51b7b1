package com.me.mdm.googlemgmt.Utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android Management policies of the devices: each device has its own policy, AMDPC_<udid>,
 * and the time it was last changed (AndroidMgmtDevicePolicy).
 */
public class DBUtil {

    /** The policy id of each of the customer's devices among the resources. */
    public Map<Long, String> fetchPolicyIdsForDeviceList(List<Long> resourceList, Long customerId) {
        Map<Long, String> resourceToPolicy = new HashMap<>();
        ManagedDeviceHandler.getInstance().getResourceIdToUdidMap(resourceList, customerId)
                .forEach((resourceId, udid) -> resourceToPolicy.put(resourceId, "AMDPC_" + udid));
        return resourceToPolicy;
    }

    public void updatePolicyModifiedTime(List<Long> resourceList) throws Exception {
        long now = System.currentTimeMillis();
        for (Long resourceId : resourceList) {
            DataObject policyDO = DataAccess.get("AndroidMgmtDevicePolicy", new Criteria(Column.getColumn("AndroidMgmtDevicePolicy", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            Row row = policyDO.isEmpty() ? new Row("AndroidMgmtDevicePolicy") : policyDO.getRow("AndroidMgmtDevicePolicy");
            row.set("RESOURCE_ID", resourceId);
            row.set("POLICY_MODIFIED_TIME", now);
            com.adventnet.sym.server.util.DBUtil.addOrUpdateRow(policyDO, row);
        }
    }
}
