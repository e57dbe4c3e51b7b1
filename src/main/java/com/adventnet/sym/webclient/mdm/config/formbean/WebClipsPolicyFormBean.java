package com.adventnet.sym.webclient.mdm.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;

/** The web clips (WebClipPolicies, a customer's) that a configuration uses (WebClipToConfigRel). */
public class WebClipsPolicyFormBean {

    /**
     * Gives the clone's customer a copy of each web clip the cloned configuration uses and points
     * the clone's WebClipToConfigRel rows at the copies; returns each parent web clip id with its
     * copy's id.
     */
    public HashMap<Long, Object> cloneWebClipsPolicies(Integer configId, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        HashMap<Long, Object> parentChildMap = new HashMap<Long, Object>();
        CloneGlobalConfigHandler cloneHandler = CloneGlobalConfigHandler.getInstance();
        Long childCustomerId = cloneHandler.getCustomerId(cloneConfigDO);
        Object configDataItem = cloneHandler.getConfigDataItemId(configId, cloneConfigDO);
        Iterator<Row> webClipRels = cloneConfigDO.getRows("WebClipToConfigRel", new Criteria(Column.getColumn("WebClipToConfigRel", "CONFIG_DATA_ITEM_ID"), configDataItem, QueryConstants.EQUAL));
        while (webClipRels.hasNext()) {
            Row webClipRel = webClipRels.next();
            Long parentWebClipId = (Long) webClipRel.get("WEBCLIP_POLICY_ID");
            Object childWebClipId = parentChildMap.get(parentWebClipId);
            if (childWebClipId == null) {
                Row childWebClip = CloneGlobalConfigHandler.copyRow(DataAccess.get("WebClipPolicies", (Object) parentWebClipId).getFirstRow("WebClipPolicies"));
                childWebClip.set("CUSTOMER_ID", childCustomerId);
                cloneConfigDO.addRow(childWebClip);
                childWebClipId = childWebClip.get("WEBCLIP_POLICY_ID");
                parentChildMap.put(parentWebClipId, childWebClipId);
            }
            webClipRel.set("WEBCLIP_POLICY_ID", childWebClipId);
            cloneConfigDO.updateRow(webClipRel);
        }
        return parentChildMap;
    }
}
