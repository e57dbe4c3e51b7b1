/*
 * Builds the self-service portal usage charts and tables from getInstallations. That method reads
 * the install rows matching the package and launch-time filters. It keeps those on the customer's
 * computers that the login manages, and tags each with its remote office. Each public method then
 * counts that list in memory by month, office, user or package, counting either rows or distinct
 * users. getPage ranks and pages the counts, and names are looked up one row at a time. No state
 * is kept between calls, so every call reads the tables again.
 */
package com.me.dc.softwaredeployment.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.softwaredeployment.core.SSPUsageReportUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The self-service portal usage report: the installs through the portal (SSPUsageReport rows of
 * ACTION_TYPE install) on the customer's computers that the technician manages, narrowed to the
 * given remote offices (ids) and duration (start and end time in milliseconds), counted by month,
 * remote office, user and package.
 */
public class SSPUsageReportService {
    private static Logger logger = Logger.getLogger("SSPUsageReportLogger");

    /**
     * getInstallations returns rows oldest first and the map keeps insertion order, so the months
     * come out in time order. A month without installs is absent rather than zero. For example,
     * three rows in one month and one in the next give two keys holding 3 and 1.
     */
    public LinkedHashMap<String, Long> packageMonthlyInstallationTrend(Long customerID, Long loginID, List<String> roFilterList, List<String> durationFilterList) {
        LinkedHashMap<String, Long> trend = new LinkedHashMap<>();
        for (Map<String, Object> row : getInstallations(customerID, loginID, roFilterList, durationFilterList, null)) {
            trend.merge(getMonthKey(row), 1L, Long::sum);
        }
        return trend;
    }

    /** Users who installed in each month; packageId null counts every package. */
    public LinkedHashMap<String, Long> usersMonthlyInstallationTrend(Long customerID, Long loginID, List<String> roFilterList, List<String> durationFilterList, Long packageId) {
        // Sets of user ids per month, so a user installing several times in a month counts once
        // there, but again in every other month they installed.
        LinkedHashMap<String, Set<Object>> users = new LinkedHashMap<>();
        for (Map<String, Object> row : getInstallations(customerID, loginID, roFilterList, durationFilterList, packageId)) {
            users.computeIfAbsent(getMonthKey(row), key -> new HashSet<>()).add(row.get("USER_RESOURCE_ID"));
        }
        LinkedHashMap<String, Long> trend = new LinkedHashMap<>();
        users.forEach((month, userSet) -> trend.put(month, (long) userSet.size()));
        return trend;
    }

    /** Users who installed, by remote office. */
    public List<Hashtable> userCountInRemoteOffice(Long customerID, Long loginID, int pageNumber, int limit, List<String> roFilterList, List<String> durationFilterList, Boolean isAscending) {
        // allUsers holds the distinct users overall and is the percentage base. A user who
        // installed in two offices counts in both, so the office shares can add up to more than
        // 100.
        Map<Object, Set<Object>> users = new HashMap<>();
        Set<Object> allUsers = new HashSet<>();
        for (Map<String, Object> row : getInstallations(customerID, loginID, roFilterList, durationFilterList, null)) {
            users.computeIfAbsent(row.get("BRANCH_OFFICE_ID"), key -> new HashSet<>()).add(row.get("USER_RESOURCE_ID"));
            allUsers.add(row.get("USER_RESOURCE_ID"));
        }
        Map<Object, Long> counts = new HashMap<>();
        users.forEach((office, userSet) -> counts.put(office, (long) userSet.size()));
        return getRemoteOfficeRows(counts, allUsers.size(), pageNumber, limit, isAscending);
    }

    /** Packages installed, by remote office. */
    public List<Hashtable> packageCountInRemoteOffice(Long customerID, Long loginID, int pageNumber, int limit, List<String> roFilterList, List<String> durationFilterList, Boolean isAscending) {
        // Here the base is the number of installs, so the shares add up to 100; for example, 4 of
        // 10 installs in one office gives 40.0.
        List<Map<String, Object>> installations = getInstallations(customerID, loginID, roFilterList, durationFilterList, null);
        Map<Object, Long> counts = new HashMap<>();
        for (Map<String, Object> row : installations) {
            counts.merge(row.get("BRANCH_OFFICE_ID"), 1L, Long::sum);
        }
        return getRemoteOfficeRows(counts, installations.size(), pageNumber, limit, isAscending);
    }

    /**
     * Always ranks highest count first, with no order flag, and shows "--" for a user whose
     * Resource row or column is missing.
     */
    public List<Hashtable> mostInstalledUsers(Long customerID, Long loginID, List<String> roFilterList, List<String> durationFilterList, int pageNumber, int limit) {
        Map<Object, Long> counts = new HashMap<>();
        for (Map<String, Object> row : getInstallations(customerID, loginID, roFilterList, durationFilterList, null)) {
            counts.merge(row.get("USER_RESOURCE_ID"), 1L, Long::sum);
        }
        List<Hashtable> result = new ArrayList<>();
        for (Map.Entry<Object, Long> entry : getPage(counts, pageNumber, limit, false)) {
            Hashtable data = new Hashtable();
            Row user = getRow("Resource", "RESOURCE_ID", entry.getKey());
            data.put("userName", getText(user, "NAME"));
            data.put("domainNetbiosName", getText(user, "DOMAIN_NETBIOS_NAME"));
            // The count goes out as a String here, while the package and office rows carry a Long.
            data.put("count", String.valueOf(entry.getValue()));
            result.add(data);
        }
        return result;
    }

    public List<Hashtable> mostInstalledPackages(Long customerID, Long loginID, List<String> roFilterList, List<String> durationFilterList, int pageNumber, int limit) {
        List<Map<String, Object>> installations = getInstallations(customerID, loginID, roFilterList, durationFilterList, null);
        Map<Object, Long> counts = new HashMap<>();
        for (Map<String, Object> row : installations) {
            counts.merge(row.get("PACKAGE_ID"), 1L, Long::sum);
        }
        List<Hashtable> result = new ArrayList<>();
        for (Map.Entry<Object, Long> entry : getPage(counts, pageNumber, limit, false)) {
            Hashtable data = new Hashtable();
            data.put("packageName", getText(getRow("SWPackage", "PACKAGE_ID", entry.getKey()), "PACKAGE_NAME"));
            data.put("count", entry.getValue());
            // An empty install list yields no entries, so this division never runs with a zero
            // base; for example, 25 of 200 installs gives 12.5.
            data.put("usageInPercentage", entry.getValue() * 100.0 / installations.size());
            result.add(data);
        }
        return result;
    }

    /**
     * The installs in scope, oldest first, each with the remote office of its computer
     * (BRANCH_OFFICE_ID, -1 when the computer is in none).
     */
    private List<Map<String, Object>> getInstallations(Long customerID, Long loginID, List<String> roFilterList, List<String> durationFilterList, Long packageId) {
        List<Map<String, Object>> installations = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("SSPUsageReport", "ACTION_TYPE"), SSPUsageReportUtils.installAction, QueryConstants.EQUAL);
            if (packageId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("SSPUsageReport", "PACKAGE_ID"), packageId, QueryConstants.EQUAL));
            }
            // The list holds epoch milliseconds as strings: element 0 is the inclusive start and
            // element 1, if present, the inclusive end. An empty first element drops both bounds,
            // and non-numeric text throws, which the catch below turns into a RuntimeException.
            if (durationFilterList != null && !durationFilterList.isEmpty() && !durationFilterList.get(0).isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("SSPUsageReport", "ACTION_LAUNCH_TIME"), new Timestamp(Long.parseLong(durationFilterList.get(0).trim())), QueryConstants.GREATER_EQUAL));
                if (durationFilterList.size() > 1) {
                    criteria = criteria.and(new Criteria(Column.getColumn("SSPUsageReport", "ACTION_LAUNCH_TIME"), new Timestamp(Long.parseLong(durationFilterList.get(1).trim())), QueryConstants.LESS_EQUAL));
                }
            }
            // Each matching row costs separate reads of its computer and its office membership, so
            // the work grows with the rows the criteria match.
            Iterator rows = DataAccess.get("SSPUsageReport", criteria).getRows("SSPUsageReport");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Object computerId = row.get("COMPUTER_RESOURCE_ID");
                Row computer = getRow("Resource", "RESOURCE_ID", computerId);
                // A row is dropped when its computer has no Resource row or the read fails, when
                // it belongs to another customer, or when loginID doesn't manage it. customerID
                // must not be null, since equals is called on it.
                if (computer == null || !customerID.equals(computer.get("CUSTOMER_ID")) || !SoMUserHandler.isUserManagingComputer(loginID, (Long) computerId)) {
                    continue;
                }
                Row member = getRow("BranchMemberResourceRel", "RESOURCE_ID", computerId);
                Long officeId = member == null ? -1L : (Long) member.get("BRANCH_OFFICE_ID");
                // The filter compares strings, so "-1" keeps computers in no office; a null or
                // empty list keeps every office.
                if (roFilterList != null && !roFilterList.isEmpty() && !roFilterList.contains(String.valueOf(officeId))) {
                    continue;
                }
                Map<String, Object> installation = new HashMap<>();
                for (String column : new String[]{"PACKAGE_ID", "USER_RESOURCE_ID", "ACTION_LAUNCH_TIME"}) {
                    installation.put(column, row.get(column));
                }
                installation.put("BRANCH_OFFICE_ID", officeId);
                installations.add(installation);
            }
            installations.sort(Comparator.comparing(row -> ((Date) row.get("ACTION_LAUNCH_TIME")).getTime()));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the self-service portal installs of customer " + customerID, ex);
            // Any failure, a bad duration included, ends the report with an unchecked exception
            // rather than an empty result.
            throw new RuntimeException("Unable to read the self-service portal installs of customer " + customerID, ex);
        }
        return installations;
    }

    /**
     * A null isAscending means descending, and the caller chooses total as the percentage base.
     */
    private List<Hashtable> getRemoteOfficeRows(Map<Object, Long> counts, int total, int pageNumber, int limit, Boolean isAscending) {
        List<Hashtable> result = new ArrayList<>();
        for (Map.Entry<Object, Long> entry : getPage(counts, pageNumber, limit, Boolean.TRUE.equals(isAscending))) {
            Hashtable remoteOffice = new Hashtable();
            remoteOffice.put("branchOfficeID", entry.getKey());
            // Office -1 also goes through the name lookup; a null name shows as "--".
            String name = BranchOfficeUtil.getBranchNameFromBranchId((Long) entry.getKey());
            remoteOffice.put("branchOfficeName", name == null ? "--" : name);
            remoteOffice.put("count", entry.getValue());
            remoteOffice.put("usageInPercentage", entry.getValue() * 100.0 / total);
            result.add(remoteOffice);
        }
        return result;
    }

    /** The counts sorted by value, page pageNumber (from 1) of limit entries. */
    private static List<Map.Entry<Object, Long>> getPage(Map<Object, Long> counts, int pageNumber, int limit, boolean isAscending) {
        List<Map.Entry<Object, Long>> entries = new ArrayList<>(counts.entrySet());
        Comparator<Map.Entry<Object, Long>> byCount = Map.Entry.comparingByValue();
        // List.sort is stable, so equal counts keep the HashMap's iteration order, which is not
        // specified.
        entries.sort(isAscending ? byCount : byCount.reversed());
        // pageNumber counts from 1, and zero or a negative page gives the first page. For example,
        // with 7 entries and limit 3, page 2 covers indexes 3 to 5, page 3 only index 6, and page
        // 4 is empty. A negative limit makes subList throw.
        int from = Math.min(entries.size(), Math.max(0, (pageNumber - 1) * limit));
        return entries.subList(from, Math.min(entries.size(), from + limit));
    }

    private static String getMonthKey(Map<String, Object> row) {
        // A new formatter each call, with the default locale and time zone, so both the key text
        // and where months split follow the server settings.
        return new SimpleDateFormat("MMM yyyy").format((Date) row.get("ACTION_LAUNCH_TIME"));
    }

    /**
     * Keeps only the first matching row; errors are logged and returned as null, so callers treat
     * them like a missing row.
     */
    private static Row getRow(String table, String column, Object value) {
        try {
            DataObject dataObject = DataAccess.get(table, new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL));
            return dataObject.isEmpty() ? null : dataObject.getFirstRow(table);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading " + table + " " + value, ex);
            return null;
        }
    }

    private static String getText(Row row, String column) {
        // "--" stands in for a missing row or value, so no null value reaches a Hashtable.
        return row == null || row.get(column) == null ? "--" : String.valueOf(row.get(column));
    }
}
