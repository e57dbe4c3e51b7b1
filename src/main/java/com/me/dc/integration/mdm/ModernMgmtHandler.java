package com.me.dc.integration.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.integration.mdm.mdmactions.ComputerAction;
import com.me.dc.server.factory.DCApiFactoryProvider;

import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Managed computers of one platform that can enroll in modern management, and what becomes of
 * them (the event the handler is made for, e.g. RESOURCE_MANAGED), told to the modern management
 * side through its computer listener.
 */
public abstract class ModernMgmtHandler {
    public static final int RESOURCE_MANAGED = 1;
    protected static Logger logger = Logger.getLogger("MDMModernMgmtLogger");
    protected final int event;

    protected ModernMgmtHandler(int event) {
        this.event = event;
    }

    /** The computers' OS_PLATFORM of this handler. */
    protected abstract int getOsPlatform();

    /**
     * The managed computers (ManagedComputer, MANAGED_STATUS 61) of the handler's platform among
     * those of the criteria, keyed by resource id: RESOURCE_ID, CUSTOMER_ID, NAME,
     * DOMAIN_NETBIOS_NAME, uemPlatformType.
     */
    public JSONObject getModernMgmtCompatibleResources(Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria compatible = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), getOsPlatform(), QueryConstants.EQUAL));
        query.setCriteria(criteria == null ? compatible : criteria.and(compatible));
        DataObject dataObject = DataAccess.get(query);
        JSONObject resources = new JSONObject();
        Iterator rows = dataObject.getRows("Resource");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            JSONObject details = new JSONObject();
            details.put("RESOURCE_ID", row.get("RESOURCE_ID"));
            details.put("CUSTOMER_ID", row.get("CUSTOMER_ID"));
            details.put("NAME", row.get("NAME"));
            details.put("DOMAIN_NETBIOS_NAME", row.get("DOMAIN_NETBIOS_NAME"));
            details.put("uemPlatformType", getOsPlatform());
            resources.put(String.valueOf(row.get("RESOURCE_ID")), details);
        }
        return resources;
    }

    /** Tells the modern management side of the compatible computers now managed; its answer has isSuccessfull and customer_id. */
    public JSONObject modernMgmtCapableResourceManaged(JSONObject resources) {
        return DCApiFactoryProvider.getDCModernMgmtAPI().computerListener(ComputerAction.MODERN_MGMT_CAPABLE_RESOURCE_MANAGED, resources);
    }
}
