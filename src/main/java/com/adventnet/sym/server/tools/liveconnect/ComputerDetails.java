/*
 * Loads a computer's details once, in the constructor, and exposes them through getters that do no
 * further database access. One query joins Resource with Computer, AgentContact and
 * InvComputerOSRel, and a second collects the IP addresses of its network adapters through
 * InvHWComponent. Any field the data lacks stays null. An exception at any point is only logged,
 * so the fields not yet filled also stay null.
 */
package com.adventnet.sym.server.tools.liveconnect;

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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the tools show of one managed computer: its name and domain (Resource), operating system
 * (Computer, InvComputerOSRel), logged-on users (AgentContact) and IP addresses (InvNetworkAdapter).
 */
public class ComputerDetails {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    /**
     * All fields start null, and the constructor fills only the ones the queries find, so any
     * getter may return null.
     */
    private String computerName = null;
    private String domainName = null;
    private String osName = null;
    private Integer osPlatform = null;
    private String servicePack = null;
    private String loggedOnUsers = null;
    private String ipAddress = null;

    public ComputerDetails(Long resourceId) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // Left joins keep the Resource row even when the computer has no Computer,
            // AgentContact or OS relation row; the first row of such a table is then null, which
            // the checks below handle.
            query.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            // This join matches InvComputerOSRel on COMPUTER_ID, not RESOURCE_ID.
            query.addJoin(new Join("Resource", "InvComputerOSRel", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
            query.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AgentContact", "LOGGED_ON_USERS"));
            query.addSelectColumn(Column.getColumn("InvComputerOSRel", "COMPUTER_ID"));
            query.addSelectColumn(Column.getColumn("InvComputerOSRel", "SERVICE_PACK"));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(query);
            // With no Resource row the id is unknown: names, OS and users stay null, but the IP
            // query below still runs.
            if (!dataObject.isEmpty()) {
                Row resourceRow = dataObject.getFirstRow("Resource");
                computerName = (String) resourceRow.get("NAME");
                domainName = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
                Row computerRow = dataObject.getFirstRow("Computer");
                if (computerRow != null) {
                    osName = (String) computerRow.get("OS_NAME");
                    osPlatform = (Integer) computerRow.get("OS_PLATFORM");
                }
                Row contactRow = dataObject.getFirstRow("AgentContact");
                if (contactRow != null) {
                    loggedOnUsers = (String) contactRow.get("LOGGED_ON_USERS");
                }
                Row osRow = dataObject.getFirstRow("InvComputerOSRel");
                if (osRow != null) {
                    servicePack = (String) osRow.get("SERVICE_PACK");
                }
            }
            // The inner join keeps only the hardware components of this computer that have a
            // network adapter row.
            SelectQuery ipQuery = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            ipQuery.addJoin(new Join("InvHWComponent", "InvNetworkAdapter", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            ipQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "COMPONENT_ID"));
            ipQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_ADDR"));
            ipQuery.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL));
            Iterator adapters = DataAccess.get(ipQuery).getRows("InvNetworkAdapter");
            List<String> ipAddresses = new ArrayList<String>();
            while (adapters.hasNext()) {
                String ip = (String) ((Row) adapters.next()).get("IP_ADDR");
                if (ip != null && !ip.isEmpty()) {
                    ipAddresses.add(ip);
                }
            }
            // With no usable address the field is null rather than an empty string.
            ipAddress = ipAddresses.isEmpty() ? null : String.join(",", ipAddresses);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting details of computer " + resourceId, e);
        }
    }

    public String getComputerName() {
        return computerName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public String getLoggedOnUsers() {
        return loggedOnUsers;
    }

    public String getOSName() {
        return osName;
    }

    /**
     * The platform is boxed so that null can mean it is unknown.
     */
    public Integer getOsPlatform() {
        return osPlatform;
    }

    public String getServicePack() {
        return servicePack;
    }
}
