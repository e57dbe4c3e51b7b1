/*
 * Records what agents report about their computers across several tables. On registration it
 * writes the Resource, Computer, branch membership and managed-computer rows; it also keeps
 * AgentContact details, PatchComputerInfo parameters and UserComputerMapping rows.
 * updateResourceAndManagedComputer checks the licence count before writing anything, then creates
 * only the rows that are missing, and passes the managed-computer record to SoMHandler. The two
 * user-mapping methods work as a pair: one adds mappings for the listed users, the other deletes
 * mappings of users outside the list. Some methods throw to the caller, while others log and
 * return false or nothing.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the records of agents up to date: the computer when its agent first registers, the
 * agent's last contact, its patch details and the users logged on to it.
 */
public class AgentStatusUpdator {
    private static Logger logger = Logger.getLogger(AgentStatusUpdator.class.getName());
    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static AgentStatusUpdator agentStatusUpdator = null;

    public static synchronized AgentStatusUpdator getInstance() {
        if (agentStatusUpdator == null) {
            agentStatusUpdator = new AgentStatusUpdator();
        }
        return agentStatusUpdator;
    }

    /**
     * Adds the registering computer (NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID, UNIQUE_VALUE,
     * OS_PLATFORM, branchId, INSTALLATION_STATUS, REMARKS) as a managed computer and returns its
     * resource id; null when the licence allows no more computers.
     */
    public Long updateResourceAndManagedComputer(Long resourceId, Properties props, String userName) throws Exception {
        // The count is taken before any write, so a computer refused by the licence leaves no rows
        // behind.
        int managedCount = SoMUtil.getInstance().getManagedComputersCount(DCLicenseHandler.getInstance().isServerPropertyPresent());
        if (DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedCount)) {
            logger.log(Level.INFO, "Licence limit reached, computer {0} not added", props.get("NAME"));
            return null;
        }
        // CUSTOMER_ID must be present; it may be a Long or a numeric string, since it is parsed
        // from its toString.
        Long customerId = Long.valueOf(props.get("CUSTOMER_ID").toString());
        // A caller passing an existing resourceId skips the Resource row; otherwise the returned
        // row supplies the new id.
        if (resourceId == null) {
            Row resourceRow = ResourceDataPopulator.addOrUpdateResourceRow((String) props.get("NAME"), (String) props.get("DOMAIN_NETBIOS_NAME"), 1, customerId, (String) props.get("UNIQUE_VALUE"));
            resourceId = (Long) resourceRow.get("RESOURCE_ID");
        }
        // The Computer row is added only when OS_PLATFORM is given and none exists yet, so
        // re-registering never changes a stored platform.
        if (props.get("OS_PLATFORM") != null && DataAccess.get("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).isEmpty()) {
            addRow("Computer", new String[]{"RESOURCE_ID", "OS_PLATFORM"}, new Object[]{resourceId, Integer.valueOf(props.get("OS_PLATFORM").toString())});
        }
        // The branch is set only for a computer without one; a later, different branchId leaves
        // the existing membership unchanged.
        if (props.get("branchId") != null && DataAccess.get("BranchMemberResourceRel", new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).isEmpty()) {
            addRow("BranchMemberResourceRel", new String[]{"RESOURCE_ID", "BRANCH_OFFICE_ID"}, new Object[]{resourceId, Long.valueOf(props.get("branchId").toString())});
        }
        Properties mcProps = new Properties();
        mcProps.put("RESOURCE_ID", resourceId);
        mcProps.put("CUSTOMER_ID", customerId);
        mcProps.put("FULL_NAME", props.get("NAME"));
        mcProps.put("MANAGED_STATUS", 61);
        // INSTALLATION_STATUS and REMARKS fall back to "21" and "--" when not supplied.
        mcProps.put("INSTALLATION_STATUS", props.get("INSTALLATION_STATUS") != null ? props.get("INSTALLATION_STATUS") : "21");
        mcProps.put("REMARKS", props.get("REMARKS") != null ? props.get("REMARKS") : "--");
        // SoMHandler decides whether this inserts or updates the managed-computer record.
        SoMHandler.getInstance().addOrUpdateManagedComputer(mcProps);
        logger.log(Level.INFO, "Computer {0} added by {1} with resource id {2}", new Object[]{props.get("NAME"), userName, resourceId});
        return resourceId;
    }

    /** Records the agent's last contact time, and the details that are given. */
    public void updateAgentLastContact(Long resourceId, Long lastContactTime, String agentVersion, String ipAddress, String remarks, long agentUpTime, String macAddress) {
        try {
            DataObject dataObject = DataAccess.get("AgentContact", new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            // The existing row is reused, so the column writes below update it; a new row is
            // created only on first contact.
            Row row = dataObject.isEmpty() ? new Row("AgentContact") : dataObject.getFirstRow("AgentContact");
            row.set("RESOURCE_ID", resourceId);
            row.set("LAST_CONTACT_TIME", lastContactTime);
            String[] columns = {"AGENT_VERSION", "IP_ADDRESS", "REMARKS", "MAC_ADDRESS"};
            String[] values = {agentVersion, ipAddress, remarks, macAddress};
            // Null values leave the stored columns as they were, so a contact reporting only its
            // time keeps the earlier version, IP, remarks and MAC.
            for (int i = 0; i < columns.length; i++) {
                if (values[i] != null) {
                    row.set(columns[i], values[i]);
                }
            }
            // An uptime of zero or less is treated as not reported.
            if (agentUpTime > 0) {
                row.set("AGENT_UP_TIME", agentUpTime);
            }
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating last contact of " + resourceId, ex);
        }
    }

    /** Stores the patch details that the agent sent, one parameter a row. */
    public void addOrUpdatePatchComputerInfo(Long resourceId, Properties patchCompInfo) throws Exception {
        // Delete then add replaces the whole set, so a parameter missing from the new Properties
        // disappears from the stored rows.
        DataAccess.delete(new Criteria(Column.getColumn("PatchComputerInfo", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        WritableDataObject dataObject = new WritableDataObject();
        // stringPropertyNames includes defaults of the Properties and only keys and values that
        // are both Strings.
        for (String name : patchCompInfo.stringPropertyNames()) {
            Row row = new Row("PatchComputerInfo");
            row.set("RESOURCE_ID", resourceId);
            row.set("PARAM_NAME", name);
            row.set("PARAM_VALUE", patchCompInfo.getProperty(name));
            dataObject.addRow(row);
        }
        DataAccess.add(dataObject);
    }

    /** Maps the users (USER_NAME, DOMAIN_NAME maps or plain names) logged on to the computer. */
    public boolean accessAddOrUpdateUserComputerMappingInfo(List userInfoList, Long resourceId) {
        try {
            for (Object userInfo : userInfoList) {
                // A Map element supplies USER_NAME; any other element is used through
                // String.valueOf; a Map without USER_NAME gives "null".
                String userName = userInfo instanceof Map ? String.valueOf(((Map) userInfo).get("USER_NAME")) : String.valueOf(userInfo);
                // The domain is "--" for plain names and for maps without DOMAIN_NAME.
                String domainName = userInfo instanceof Map && ((Map) userInfo).get("DOMAIN_NAME") != null ? String.valueOf(((Map) userInfo).get("DOMAIN_NAME")) : "--";
                // The match is on computer and user name only, so an existing mapping is kept
                // unchanged even when the domain now differs.
                Criteria criteria = new Criteria(Column.getColumn("UserComputerMapping", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("UserComputerMapping", "USER_NAME"), userName, QueryConstants.EQUAL, false));
                if (DataAccess.get("UserComputerMapping", criteria).isEmpty()) {
                    addRow("UserComputerMapping", new String[]{"RESOURCE_ID", "USER_NAME", "DOMAIN_NAME", "ADDED_TIME"}, new Object[]{resourceId, userName, domainName, System.currentTimeMillis()});
                }
            }
            // An exception stops the loop; mappings already added stay, and false is returned.
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while mapping users of computer " + resourceId, ex);
            return false;
        }
    }

    /** Removes the computer's user mappings of users no longer in the list. */
    public boolean accessCleanUpUserResId(List userInfoList, Long resourceId) {
        try {
            List userNames = new ArrayList();
            for (Object userInfo : userInfoList) {
                // Names are derived exactly as in accessAddOrUpdateUserComputerMappingInfo, so
                // both methods compare the same values.
                userNames.add(userInfo instanceof Map ? String.valueOf(((Map) userInfo).get("USER_NAME")) : String.valueOf(userInfo));
            }
            Criteria criteria = new Criteria(Column.getColumn("UserComputerMapping", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            // An empty list adds no NOT_IN, so every mapping of the computer is deleted.
            if (!userNames.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("UserComputerMapping", "USER_NAME"), userNames.toArray(), QueryConstants.NOT_IN));
            }
            DataAccess.delete(criteria);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while cleaning user mappings of computer " + resourceId, ex);
            return false;
        }
    }

    /**
     * Stores as VALID_AGENT_INST_DIFF_TIME the longest time, over the managed computers, between
     * adding a computer and its agent being installed.
     */
    public void accesscalculateValidAgentInstDiffTime() {
        try {
            // Only managed computers within SoMUtil's scope criteria are considered.
            DataObject dataObject = DataAccess.get("ManagedComputer", SoMUtil.getInstance().getScopeCriteria());
            // Starting at 0 means the stored value is "0" when no computer has both timestamps,
            // and a negative difference never lowers it.
            long longest = 0;
            for (Iterator it = dataObject.getRows("ManagedComputer"); it.hasNext();) {
                Row row = (Row) it.next();
                if (row.get("AGENT_INSTALLED_ON") != null && row.get("ADDED_TIME") != null) {
                    // ADDED_TIME 1000 and AGENT_INSTALLED_ON 61000 give 60000; the largest
                    // difference over all rows wins.
                    longest = Math.max(longest, (Long) row.get("AGENT_INSTALLED_ON") - (Long) row.get("ADDED_TIME"));
                }
            }
            SyMUtil.updateSyMParameter("VALID_AGENT_INST_DIFF_TIME", String.valueOf(longest));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while calculating agent installation time", ex);
        }
    }

    private static void addRow(String table, String[] columns, Object[] values) throws Exception {
        // Exceptions from DBUtil.addRow propagate to the callers above.
        com.adventnet.sym.server.util.DBUtil.addRow(table, columns, values);
    }
}
