/*
 * Reads and writes software packages, builds the paged list query of a customer's packages and the
 * maps that list shows, and keeps the software event log and deployment settings.
 * getPackagesListQuery only builds the query, and getPackageNames runs it, so a caller may change
 * the query between the two calls. Mode codes are the positions in PACKAGE_MODES, which are stored
 * in PACKAGE_MODE and used in the list filter. migrateSWDataDuringPPM first gives packages made
 * from patches the patch's name as SOFTWARE_NAME, then relates packages to inventory software by
 * that name, and records a flag so the pair runs only once. Apart from isEmailNotificationEnabled,
 * methods catch and log their exceptions and return null, empty or nothing.
 */
package com.adventnet.sym.server.swpackage.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.util.PatchUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.simple.JSONObject;

/**
 * Software packages (SWPackage: name, type, license type, mode, size, customers by
 * SWPkgToCustomerRel), their relation to inventory software (SWPackageToSoftwareRel), the
 * packages made from downloaded patches, and the event log and settings of software deployment.
 */
public class SWPackageUtil {
    /**
     * Same logger name as SWPublishPkgHandler.
     */
    private static Logger logger = Logger.getLogger("SoftwareDeploymentLogger");
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SWPackageUtil swPackageUtil = null;
    /**
     * The index of each mode is the code stored in PACKAGE_MODE, so reordering this array changes
     * the meaning of codes already saved.
     */
    private static final String[] PACKAGE_MODES = {"INSTALL", "UNINSTALL", "UPDATE"};

    public static SWPackageUtil getInstance() {
        if (swPackageUtil == null) {
            swPackageUtil = new SWPackageUtil();
        }
        return swPackageUtil;
    }

    /**
     * Returns null both when no package has this id and when the query fails. Only the first
     * matching row is returned.
     */
    public Row getPackageRow(Long packageId) {
        try {
            DataObject packageDO = DataAccess.get("SWPackage", new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL));
            if (!packageDO.isEmpty()) {
                return packageDO.getFirstRow("SWPackage");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting package " + packageId, e);
        }
        return null;
    }

    public String getPackageName(Long packageId) {
        Row row = getPackageRow(packageId);
        // Null when the package is missing. The cast relies on the column holding a String.
        return row == null ? null : (String) row.get("PACKAGE_NAME");
    }

    public Integer getPackageType(Long packageId) {
        Row row = getPackageRow(packageId);
        return row == null ? null : (Integer) row.get("PACKAGE_TYPE");
    }

    /**
     * The mode's code: INSTALL 0, UNINSTALL 1, UPDATE 2 (any case); -1 for other text.
     */
    public int getPackageModeIntegerValue(String mode) {
        // For example, "uninstall" matches index 1 and returns 1. A null mode matches nothing and
        // gives -1.
        for (int i = 0; i < PACKAGE_MODES.length; i++) {
            if (PACKAGE_MODES[i].equalsIgnoreCase(mode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The customer's packages of the given types, filtered by name, license type (0 any) and mode
     * (-1 any) when given, one page of them ordered by id.
     */
    public SelectQuery getPackagesListQuery(Long customerId, ArrayList packageTypes, Integer startIndex, Integer limit, String searchName, int licenseType, int mode) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackage"));
        query.addJoin(new Join("SWPackage", "SWPkgToCustomerRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("SWPackage", "*"));
        Criteria criteria = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        // A null or empty type list applies no type filter.
        if (packageTypes != null && !packageTypes.isEmpty()) {
            criteria = criteria.and(new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), packageTypes.toArray(), QueryConstants.IN));
        }
        if (searchName != null && !searchName.isEmpty()) {
            // The name matches when it contains the search text anywhere, e.g. "zip" becomes the
            // pattern "*zip*".
            criteria = criteria.and(new Criteria(Column.getColumn("SWPackage", "PACKAGE_NAME"), "*" + searchName + "*", QueryConstants.LIKE, false));
        }
        // Any license type of 0 or below applies no license filter.
        if (licenseType > 0) {
            criteria = criteria.and(new Criteria(Column.getColumn("SWPackage", "LICENSE_TYPE"), licenseType, QueryConstants.EQUAL));
        }
        // -1 means any mode. Because getPackageModeIntegerValue returns -1 for unknown text,
        // unknown mode text lists packages of all modes.
        if (mode != -1) {
            criteria = criteria.and(new Criteria(Column.getColumn("SWPackage", "PACKAGE_MODE"), mode, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        // Paging applies only when both values are given. If either is null, every matching row is
        // selected.
        if (startIndex != null && limit != null) {
            query.setRange(new Range(startIndex, limit));
        }
        return query;
    }

    /**
     * The packages the query selects, each as a map of its id, name, type, license type and mode
     * with the configuration type they are listed for.
     */
    public List getPackageNames(SelectQuery query, int configType) {
        List packages = new ArrayList();
        try {
            // On an exception, the maps built so far are returned.
            Iterator rows = DataAccess.get(query).getRows("SWPackage");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                HashMap details = new HashMap();
                // Each map uses the column names as keys, and a null column value is stored as
                // null.
                for (String column : new String[]{"PACKAGE_ID", "PACKAGE_NAME", "PACKAGE_TYPE", "LICENSE_TYPE", "PACKAGE_MODE"}) {
                    details.put(column, row.get(column));
                }
                details.put("CONFIG_TYPE", configType);
                packages.add(details);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while listing packages", e);
        }
        return packages;
    }

    /**
     * Settings of the new-template notification mail (EMailAddr of LatestSWTemplateNotifyTask:
     * ENABLED_STATUS, SW_EMAIL_ADDR); empty when not set.
     */
    public Properties isEmailNotificationEnabled() throws Exception {
        // Unlike the other methods here, failures propagate to the caller.
        Properties props = new Properties();
        DataObject emailDO = com.adventnet.sym.server.util.SyMUtil.getEmailAddDO("LatestSWTemplateNotifyTask");
        if (!emailDO.isEmpty()) {
            Row row = emailDO.getFirstRow("EMailAddr");
            // String.valueOf turns a null SEND_MAIL into the text "null".
            props.put("ENABLED_STATUS", String.valueOf(row.get("SEND_MAIL")));
            // A null address is stored as "" because Properties, being a Hashtable, throws on null
            // values.
            props.put("SW_EMAIL_ADDR", row.get("EMAIL_ADDR") == null ? "" : row.get("EMAIL_ADDR"));
        }
        return props;
    }

    public void addSWEventEntry(String remarksKey, Object[] remarksArgs, int eventId, Properties props) {
        try {
            DataObject eventDO = new WritableDataObject();
            Row row = new Row("SWEventLog");
            row.set("EVENT_ID", eventId);
            row.set("REMARKS", remarksKey);
            // Arguments are joined with "@@@", e.g. {"Setup", 5} becomes "Setup@@@5", and a null
            // element becomes "null". A null array leaves the column null.
            row.set("REMARKS_ARGS", remarksArgs != null ? String.join("@@@", java.util.Arrays.stream(remarksArgs).map(String::valueOf).toArray(String[]::new)) : null);
            // A null props object throws a NullPointerException here. The catch logs it and no
            // event is written.
            row.set("LOGIN_NAME", props.get("LOGIN_NAME"));
            row.set("CUSTOMER_ID", props.get("CUSTOMER_ID"));
            row.set("EVENT_TIME", System.currentTimeMillis());
            eventDO.addRow(row);
            DataAccess.add(eventDO);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding software event " + remarksKey, e);
        }
    }

    /**
     * The one-line log entry of a package action: the action and the request's values.
     */
    public void setSDOneLineLoggerProps(String action, JSONObject logData, Map inputMap) {
        logData.put("ACTION", action);
        if (inputMap != null) {
            for (Object key : inputMap.keySet()) {
                // Every value is stored as text, with null becoming "null". A map key "ACTION"
                // overwrites the action set above.
                logData.put(String.valueOf(key), String.valueOf(inputMap.get(key)));
            }
        }
    }

    /**
     * Keeps the package count of the installation for the usage statistics.
     */
    public void updatePackageTracker() {
        try {
            // Counts by loading every SWPackage row. The count is stored as text in the patch DB
            // parameters.
            int count = DataAccess.get("SWPackage", (Criteria) null).size("SWPackage");
            PatchUtil.getInstance().setPatchDBParam("SW_PACKAGE_COUNT", String.valueOf(count));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while tracking packages", e);
        }
    }

    /**
     * A downloaded patch made available as a software package of the customer.
     */
    public void addOrUpdateSWPacakgeDetails(Long patchId, Long userId, String packageName, Long customerId) {
        try {
            // A patch has at most one package this method looks at: the first row with its
            // PATCH_ID is reused, so calling again updates that row instead of adding another.
            Criteria criteria = new Criteria(Column.getColumn("SWPackage", "PATCH_ID"), patchId, QueryConstants.EQUAL);
            DataObject packageDO = DataAccess.get("SWPackage", criteria);
            Row row = packageDO.isEmpty() ? new Row("SWPackage") : packageDO.getFirstRow("SWPackage");
            row.set("PATCH_ID", patchId);
            // A null name gives "Patch-" plus the id, e.g. 42 becomes "Patch-42". On an update
            // this replaces the stored name as well.
            row.set("PACKAGE_NAME", packageName != null ? packageName : "Patch-" + patchId);
            if (packageDO.isEmpty()) {
                // CREATED_BY is set only when the package is first created and is kept on later
                // updates.
                row.set("CREATED_BY", userId);
            }
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            if (packageDO.isEmpty()) {
                packageDO.addRow(row);
                // The returned object is kept because the new PACKAGE_ID is read from it for the
                // customer relation.
                packageDO = DataAccess.add(packageDO);
                Row relRow = new Row("SWPkgToCustomerRel");
                relRow.set("PACKAGE_ID", packageDO.getFirstValue("SWPackage", "PACKAGE_ID"));
                relRow.set("CUSTOMER_ID", customerId);
                DataObject relDO = new WritableDataObject();
                relDO.addRow(relRow);
                DataAccess.add(relDO);
            } else {
                packageDO.updateRow(row);
                DataAccess.update(packageDO);
                Criteria relCriteria = new Criteria(Column.getColumn("SWPkgToCustomerRel", "PACKAGE_ID"), row.get("PACKAGE_ID"), QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                // Adds the relation only when it is missing, so a second customer downloading the
                // same patch gets its own relation and a repeat call adds no duplicate.
                if (DataAccess.get("SWPkgToCustomerRel", relCriteria).isEmpty()) {
                    Row relRow = new Row("SWPkgToCustomerRel");
                    relRow.set("PACKAGE_ID", row.get("PACKAGE_ID"));
                    relRow.set("CUSTOMER_ID", customerId);
                    DataObject relDO = new WritableDataObject();
                    relDO.addRow(relRow);
                    DataAccess.add(relDO);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding package of patch " + patchId, e);
        }
    }

    /**
     * After a sync, each package made from a product is related to the inventory software of
     * that product (SWPackageToSoftwareRel, by name).
     */
    public void populatePackagetoSoftwarerel() {
        try {
            Iterator packages = DataAccess.get("SWPackage", (Criteria) null).getRows("SWPackage");
            while (packages.hasNext()) {
                Row packageRow = (Row) packages.next();
                Object name = packageRow.get("SOFTWARE_NAME");
                // Packages without a SOFTWARE_NAME are skipped, which is why migration names them
                // from their patches first.
                if (name == null) {
                    continue;
                }
                // Names must be equal. Software whose name differs in any way is not related.
                Iterator softwares = DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), name, QueryConstants.EQUAL)).getRows("InvSW");
                while (softwares.hasNext()) {
                    Object softwareId = ((Row) softwares.next()).get("SOFTWARE_ID");
                    Criteria relCriteria = new Criteria(Column.getColumn("SWPackageToSoftwareRel", "PACKAGE_ID"), packageRow.get("PACKAGE_ID"), QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("SWPackageToSoftwareRel", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
                    // Checking each pair first keeps repeated runs from adding a relation twice.
                    // This costs one query per package and software pair.
                    if (DataAccess.get("SWPackageToSoftwareRel", relCriteria).isEmpty()) {
                        DataObject relDO = new WritableDataObject();
                        Row relRow = new Row("SWPackageToSoftwareRel");
                        relRow.set("PACKAGE_ID", packageRow.get("PACKAGE_ID"));
                        relRow.set("SOFTWARE_ID", softwareId);
                        relDO.addRow(relRow);
                        DataAccess.add(relDO);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while relating packages to software", e);
        }
    }

    /**
     * Packages take the software name of the patch they were made from (PatchDetails).
     */
    public void populateSoftwareToPackageName() {
        try {
            // Only packages that have a patch id are read.
            DataObject packageDO = DataAccess.get("SWPackage", new Criteria(Column.getColumn("SWPackage", "PATCH_ID"), null, QueryConstants.NOT_EQUAL));
            Iterator rows = packageDO.getRows("SWPackage");
            ArrayList<Row> updated = new ArrayList<Row>();
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                DataObject patchDO = DataAccess.get("PatchDetails", new Criteria(Column.getColumn("PatchDetails", "PATCHID"), row.get("PATCH_ID"), QueryConstants.EQUAL));
                // A package changes only when its patch exists and has a non-null name. Other
                // packages keep their current SOFTWARE_NAME.
                if (!patchDO.isEmpty() && patchDO.getFirstValue("PatchDetails", "PATCHNAME") != null) {
                    row.set("SOFTWARE_NAME", patchDO.getFirstValue("PatchDetails", "PATCHNAME"));
                    updated.add(row);
                }
            }
            for (Row row : updated) {
                packageDO.updateRow(row);
            }
            // All changed rows are written in one update, which is skipped when nothing changed.
            if (!updated.isEmpty()) {
                DataAccess.update(packageDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while naming packages", e);
        }
    }

    /**
     * Data of packages created before an upgrade gets the relations of the current release.
     */
    public void migrateSWDataDuringPPM() {
        // Both steps catch their own exceptions, so the flag is set even when a step failed, and
        // the steps are not run again.
        if (!"true".equals(PatchUtil.getInstance().getPatchDBParameter("SW_DATA_MIGRATED"))) {
            populateSoftwareToPackageName();
            populatePackagetoSoftwarerel();
            PatchUtil.getInstance().setPatchDBParam("SW_DATA_MIGRATED", "true");
        }
    }
}
