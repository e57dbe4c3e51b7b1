package com.me.dc.msp.core;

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
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

/**
 * A customer's details: its CustomerInfo row, its managed and allotted mobile devices
 * (DeviceLimitToCustomerMapping), its rebranded web console logo and agent icon.
 */
public class CustomerUtil {

    /** The customer's CustomerInfo row; empty when there is no such customer. */
    public DataObject getCustomerDetails(Long customerID) throws com.adventnet.persistence.DataAccessException {
        return DataAccess.get("CustomerInfo", new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
    }

    /** Managed mobile devices (ManagedDevice.MANAGED_STATUS 2) per customer. */
    public Map<Long, Integer> getManagedDeviceCount() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), ManagedDeviceHandler.DEVICE_MANAGED, QueryConstants.EQUAL));
        Map<Long, Integer> counts = new HashMap<>();
        for (Iterator rows = DataAccess.get(query).getRows("Resource"); rows.hasNext();) {
            counts.merge((Long) ((Row) rows.next()).get("CUSTOMER_ID"), 1, Integer::sum);
        }
        return counts;
    }

    /** The mobile devices allotted to each customer, or to the given one. */
    public Map<Long, Integer> getAllottedDeviceCount(Optional<Long> customerID) throws Exception {
        Criteria criteria = customerID.isPresent() ? new Criteria(Column.getColumn("DeviceLimitToCustomerMapping", "CUSTOMER_ID"), customerID.get(), QueryConstants.EQUAL) : null;
        Map<Long, Integer> counts = new HashMap<>();
        for (Iterator rows = DataAccess.get("DeviceLimitToCustomerMapping", criteria).getRows("DeviceLimitToCustomerMapping"); rows.hasNext();) {
            Row row = (Row) rows.next();
            counts.put((Long) row.get("CUSTOMER_ID"), (Integer) row.get("NO_OF_DEVICES"));
        }
        return counts;
    }

    /** The customer's web console logo, below the client data parent folder; null when not rebranded. */
    public String getCustomerLogoPath(Long customerID) throws Exception {
        DataObject logoDO = DataAccess.get("WebconsoleRebranding", new Criteria(Column.getColumn("WebconsoleRebranding", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        return logoDO.isEmpty() ? null : (String) logoDO.getFirstRow("WebconsoleRebranding").get("LOGO_PATH");
    }

    /** The customer's agent icon ("rebrandedAgentLogo", below the client data parent folder) and whether it is rebranded ("isAgentLogoRebranded"). */
    public Map getAgentLogoDetails(Long customerID) throws Exception {
        Map logoDetails = new HashMap();
        DataObject agentDO = DataAccess.get("AgentRebranding", new Criteria(Column.getColumn("AgentRebranding", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        Row row = agentDO.isEmpty() ? null : agentDO.getFirstRow("AgentRebranding");
        logoDetails.put("rebrandedAgentLogo", row == null ? null : row.get("ICON_PATH"));
        logoDetails.put("isAgentLogoRebranded", row != null && row.get("ICON_PATH") != null);
        return logoDetails;
    }

    /** The managed computers (ManagedComputer, MANAGED_STATUS 61) of all customers. */
    public int getAllManagedComputerCount() throws java.sql.SQLException {
        try {
            return DBUtil.getRecordActualCount("ManagedComputer", "RESOURCE_ID", new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
        } catch (Exception e) {
            throw new java.sql.SQLException(e);
        }
    }

    /** An administrator reaches every customer, another user the customers mapped to it (LoginUserCustomerMapping). */
    public static boolean isCustomerAccessibleByUser(Long customerID, boolean isAdmin, Long userID) throws Exception {
        if (isAdmin) {
            return true;
        }
        return !DataAccess.get("LoginUserCustomerMapping", new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL))).isEmpty();
    }
}
