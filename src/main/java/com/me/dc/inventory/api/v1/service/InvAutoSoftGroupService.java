/*
 * Finds software rows with no group and a known vendor, and sorts them by vendor and name. For
 * each vendor and name it looks up, or creates, the software group of that name and sets it on
 * every row. All row changes are written in one update at the end.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.inventory.InvDBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Groups software automatically: the versions of one software of one vendor that are in no group
 * yet go into the software group of that name (InvSWGroup), added when missing.
 */
public class InvAutoSoftGroupService {

    private static Logger logger = Logger.getLogger("SoftwareGroupLogger");

    /** Groups the software of the customer, or of every customer for 0. */
    public void executeAutoSoftGroup(Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("InvSW", "GROUP_ID"), null, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvSW", "MANUFACTURER_ID"), null, QueryConstants.NOT_EQUAL));
        // A null id groups across all customers, as 0 does.
        if (customerId != null && customerId != 0L) {
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        }
        DataObject softwareDO = DataAccess.get("InvSW", criteria);
        Map<String, List<Row>> versions = new LinkedHashMap<String, List<Row>>();
        for (Iterator rows = softwareDO.getRows("InvSW"); rows.hasNext(); ) {
            Row software = (Row) rows.next();
            // The key joins vendor id and name, e.g. "12|Editor", so the same name from two
            // vendors forms two lists; the LinkedHashMap keeps the order in which rows were read.
            versions.computeIfAbsent(software.get("MANUFACTURER_ID") + "|" + software.get("SOFTWARE_NAME"), key -> new ArrayList<Row>()).add(software);
        }
        for (List<Row> rows : versions.values()) {
            String name = (String) rows.get(0).get("SOFTWARE_NAME");
            // The group is looked up by name alone, not by vendor.
            Long groupId = InvDBUtil.getInstance().getSoftwareGroupID(name);
            if (groupId == null) {
                WritableDataObject groupDO = new WritableDataObject();
                Row group = new Row("InvSWGroup");
                group.set("GROUP_NAME", name);
                groupDO.addRow(group);
                DataAccess.add(groupDO);
                // GROUP_ID is read back from the row after the add, which fills the generated key.
                groupId = (Long) group.get("GROUP_ID");
            }
            for (Row software : rows) {
                software.set("GROUP_ID", groupId);
                softwareDO.updateRow(software);
            }
        }
        // The rows changed by updateRow above are all written here in one call.
        DataAccess.update(softwareDO);
        // The count is of vendor-and-name lists, not of software rows.
        logger.log(Level.INFO, "{0} software grouped automatically", versions.size());
    }
}
