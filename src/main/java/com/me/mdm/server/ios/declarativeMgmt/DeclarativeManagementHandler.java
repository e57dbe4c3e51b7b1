package com.me.mdm.server.ios.declarativeMgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * Apple declarative device management: the declarations and status items the server supports
 * (DDMSupportedPayloads).
 */
public class DeclarativeManagementHandler {

    /** The supported payloads matching the criteria; all of them for null. */
    public DataObject getDDMSupportedPayloadsDO(Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DDMSupportedPayloads"));
        query.addSelectColumn(Column.getColumn("DDMSupportedPayloads", "*"));
        query.setCriteria(criteria);
        return MDMUtil.getPersistence().get(query);
    }
}
