/*
 * Central reads and writes for the scope of management: SoMParams name-value settings, lookups of
 * Resource, ManagedComputer and ManagedDomain rows, and counts of managed computers. It also
 * writes each computer's agent request buffer settings and imports MAC addresses from a CSV file.
 * getScopeCriteria is the shared filter that isManagedComputer, countManagedComputers and
 * getSoMComputerResourceIDs build on. Most methods catch exceptions, log a warning and return a
 * neutral value such as null, false, 0, an empty collection or the input name.
 * getSoMComputerResourceIDs instead lets the exception reach the caller.
 */
package com.adventnet.sym.server.admin;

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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scope of management (SoM): managed computers and domains, and the SoM parameters.
 */
public class SoMUtil {
    private static Logger logger = Logger.getLogger(SoMUtil.class.getName());
    private static SoMUtil somUtil = null;

    public static synchronized SoMUtil getInstance() {
        if (somUtil == null) {
            somUtil = new SoMUtil();
        }
        return somUtil;
    }

    public static String getSoMParameter(String paramName) {
        try {
            // Returns the value of the first matching row; a missing parameter and a failed lookup
            // both give null.
            DataObject dataObject = DataAccess.get("SoMParams", new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false));
            if (!dataObject.isEmpty()) {
                return (String) dataObject.getFirstValue("SoMParams", "PARAM_VALUE");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting SoM parameter " + paramName, ex);
        }
        return null;
    }

    public static void deleteSoMParameter(String paramName) {
        try {
            // Removes every SoMParams row matching the name; an unknown name deletes nothing and
            // is not reported.
            DataAccess.delete(new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while deleting SoM parameter " + paramName, ex);
        }
    }

    /** Managed computers only: the criteria every scope-limited query starts from. */
    public Criteria getScopeCriteria() {
        return new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
    }

    public Criteria getInstallationStatusCriteria(int installationStatus) {
        return new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), installationStatus, QueryConstants.EQUAL);
    }

    public boolean isManagedComputer(Long resourceId) {
        try {
            // Requires both the row and the managed status, unlike isAvailableInMgdComputer, which
            // accepts any status.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL).and(getScopeCriteria());
            return !DataAccess.get("ManagedComputer", criteria).isEmpty();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking managed computer " + resourceId, ex);
        }
        return false;
    }

    /** True when the resource has a ManagedComputer row, whatever its status. */
    public boolean isAvailableInMgdComputer(Long resourceId) {
        try {
            return !DataAccess.get("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).isEmpty();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking computer " + resourceId, ex);
        }
        return false;
    }

    public String getComputerName(Long resourceId) {
        // getResourceHashMap never returns null, so a missing resource or a failed lookup gives a
        // null name instead of an exception.
        HashMap resource = getResourceHashMap(resourceId);
        return (String) resource.get("NAME");
    }

    /** The Resource row of the id as column name to value; empty when there is none. */
    public HashMap getResourceHashMap(Long resourceId) {
        HashMap resource = new HashMap();
        try {
            DataObject dataObject = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("Resource");
                for (Object column : row.getColumns()) {
                    // Null columns are skipped, so a caller sees a missing key rather than a null
                    // value.
                    if (row.get((String) column) != null) {
                        resource.put(column, row.get((String) column));
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting resource " + resourceId, ex);
        }
        return resource;
    }

    /**
     * Returns the first Resource row matching NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID and
     * RESOURCE_TYPE; null when none matches or the lookup fails.
     */
    public static Long getResourceID(String name, String domainName, Long customerId, int resourceType, String uniqueValue) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false))
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL));
            // UNIQUE_VALUE narrows the match only when given; with null, a row with any unique
            // value can be returned.
            if (uniqueValue != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "UNIQUE_VALUE"), uniqueValue, QueryConstants.EQUAL, false));
            }
            DataObject dataObject = DataAccess.get("Resource", criteria);
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstValue("Resource", "RESOURCE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting resource id of " + name, ex);
        }
        return null;
    }

    public String getRemoteOfficeName(Long resourceId) {
        // Null when WANHandler finds no branch for the computer; otherwise BranchOfficeUtil
        // supplies the name.
        Long branchId = WANHandler.getInstance().getBranchID(resourceId);
        return branchId == null ? null : com.adventnet.sym.server.util.BranchOfficeUtil.getBranchNameFromBranchId(branchId);
    }

    /** Managed computers; with onlyWorkstations TRUE the server operating systems are left out. */
    public int getManagedComputersCount(Boolean onlyWorkstations) {
        // TRUE becomes serverOS FALSE and counts workstations only; FALSE or null applies no OS
        // filter and counts all managed computers.
        return countManagedComputers(Boolean.TRUE.equals(onlyWorkstations) ? Boolean.FALSE : null);
    }

    /**
     * Always counts server operating systems only; the argument is not read.
     */
    public int getManagedServersCount(Boolean unused) {
        return countManagedComputers(Boolean.TRUE);
    }

    /**
     * With serverOS null, every managed computer is counted without touching Computer. TRUE or
     * FALSE joins Computer and filters on IS_SERVER_OS, and the inner join leaves out managed
     * computers that have no Computer row. So servers plus workstations can add up to less than
     * the unfiltered count.
     */
    private int countManagedComputers(Boolean serverOS) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            Criteria criteria = getScopeCriteria();
            if (serverOS != null) {
                query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("Computer", "IS_SERVER_OS"), serverOS, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            // The count comes from fetching the matching rows and counting them in memory.
            return DataAccess.get(query).size("ManagedComputer");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while counting managed computers", ex);
        }
        return 0;
    }

    /** The DNS name of an Active Directory domain given by its NetBIOS name (itself when unknown). */
    public String getADDomainName(String netbiosName) {
        // Reads the first matching domain only; the name is matched across all customers.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedDomain", "*"));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "NAME"), netbiosName, QueryConstants.EQUAL, false));
            DataObject dataObject = DataAccess.get(query);
            if (!dataObject.isEmpty() && dataObject.getFirstValue("ManagedDomain", "AD_DOMAIN_NAME") != null) {
                return (String) dataObject.getFirstValue("ManagedDomain", "AD_DOMAIN_NAME");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting AD domain name of " + netbiosName, ex);
        }
        // Falls back to the NetBIOS name itself when the domain is unknown, has no AD_DOMAIN_NAME
        // or the lookup fails.
        return netbiosName;
    }

    /** The managed domains of a customer, each as its NAME, AD_DOMAIN_NAME, IS_AD_DOMAIN and RESOURCE_ID. */
    public List getAllManagedDomainProp(Long customerId) {
        List domains = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedDomain", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(query);
            for (Iterator it = dataObject.getRows("ManagedDomain"); it.hasNext();) {
                Row domainRow = (Row) it.next();
                // The Resource row is picked out of the joined result by RESOURCE_ID; the inner
                // join means each returned domain row has one.
                Row resourceRow = dataObject.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), domainRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
                Properties domain = new Properties();
                domain.put("RESOURCE_ID", domainRow.get("RESOURCE_ID"));
                domain.put("NAME", resourceRow.get("NAME"));
                // The Resource NAME is stored under both NAME and DOMAIN_NETBIOS_NAME.
                domain.put("DOMAIN_NETBIOS_NAME", resourceRow.get("NAME"));
                domain.put("IS_AD_DOMAIN", domainRow.get("IS_AD_DOMAIN"));
                // Put only when set, because Properties rejects null values.
                if (domainRow.get("AD_DOMAIN_NAME") != null) {
                    domain.put("AD_DOMAIN_NAME", domainRow.get("AD_DOMAIN_NAME"));
                }
                domains.add(domain);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting managed domains of customer " + customerId, ex);
        }
        return domains;
    }

    /** Encryption of the distribution server certificate and key: the ENC_TYPE parameter, 1 when unset. */
    public int getEncType() {
        String encType = getSoMParameter("ENC_TYPE");
        // For example an unset parameter gives 1 and a stored "2" gives 2; a non-numeric value
        // throws NumberFormatException to the caller.
        return encType == null ? 1 : Integer.parseInt(encType);
    }

    public void addorUpdateUseJsonForRequestBuffer(boolean useJson, boolean useEncData, Long resourceId) {
        try {
            DataObject dataObject = DataAccess.get("AgentRequestBufferSettings", new Criteria(Column.getColumn("AgentRequestBufferSettings", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            // One settings row per computer: an existing row is reused and both flags are
            // overwritten.
            Row row = dataObject.isEmpty() ? new Row("AgentRequestBufferSettings") : dataObject.getFirstRow("AgentRequestBufferSettings");
            row.set("RESOURCE_ID", resourceId);
            row.set("USE_JSON", useJson);
            row.set("USE_ENC_DATA", useEncData);
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating request buffer settings of " + resourceId, ex);
        }
    }

    /** Imports "computer name,MAC address" lines of the CSV file; without append the old list goes. */
    public void uploadMacAddressCSV(String fileName, Boolean append) {
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            // With append null or FALSE, every earlier row with a non-null COMPUTER_NAME is
            // deleted before the file is read, so if reading fails afterwards the old list is
            // already gone.
            if (!Boolean.TRUE.equals(append)) {
                DataAccess.delete(new Criteria(Column.getColumn("MacAddressImport", "COMPUTER_NAME"), null, QueryConstants.NOT_EQUAL));
            }
            WritableDataObject dataObject = new WritableDataObject();
            String line;
            while ((line = reader.readLine()) != null) {
                // Split on commas only, with no quote handling: lines with fewer than two fields
                // or an empty name are skipped, later fields are ignored, and " PC1 , 0A1B " gives
                // "PC1" and "0A1B".
                String[] values = line.split(",");
                if (values.length < 2 || values[0].trim().isEmpty()) {
                    continue;
                }
                Row row = new Row("MacAddressImport");
                row.set("COMPUTER_NAME", values[0].trim());
                row.set("MAC_ADDRESS", values[1].trim());
                dataObject.addRow(row);
            }
            // All rows are added in one call at the end, so an exception while reading adds
            // nothing from the file.
            DataAccess.add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while importing MAC addresses from " + fileName, ex);
        }
    }

    /** The managed domains that meet the criteria. */
    public List getAllManagedDomains(Criteria criteria) {
        return SoMADUtil.getInstance().getAllManagedDomains(criteria);
    }

    /** Resource ids of the managed computers that also meet the criteria. */
    public List getSoMComputerResourceIDs(Criteria criteria) throws Exception {
        // A null criteria means every managed computer; otherwise it is ANDed onto the
        // managed-status filter.
        Criteria scope = criteria == null ? getScopeCriteria() : getScopeCriteria().and(criteria);
        List resourceIds = new ArrayList();
        for (Iterator it = DataAccess.get("ManagedComputer", scope).getRows("ManagedComputer"); it.hasNext();) {
            resourceIds.add(((Row) it.next()).get("RESOURCE_ID"));
        }
        return resourceIds;
    }

    /** Computers running a server operating system: flagged as such, or named "Server". */
    public Criteria isServerCriteria(Column osNameColumn, Column isServerOsColumn) {
        // A computer qualifies when IS_SERVER_OS is TRUE or the OS name column matches the pattern
        // "*Server*"; the caller passes both columns, so the criterion works on whichever tables
        // the caller's query joins.
        return new Criteria(isServerOsColumn, Boolean.TRUE, QueryConstants.EQUAL).or(new Criteria(osNameColumn, "*Server*", 2, false));
    }
}
