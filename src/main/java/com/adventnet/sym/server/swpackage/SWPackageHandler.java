/*
 * Reads and deletes software package data. Package column values come from the SWPackage row. Appx
 * or msix detection looks at the package path and the names of uploaded files. Collections and
 * templates deploying a package can be narrowed to the current customer, and the customer's share
 * settings and the creator's role are also read. Deletion removes the relation rows before the
 * package row. Apart from the shared singleton, the methods keep no state between calls.
 */
package com.adventnet.sym.server.swpackage;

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
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.uac.api.v1.model.DCUser;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Software packages: their rows (SWPackage), install files, the configurations, templates and
 * trashed configurations that deploy them (SWPackageToCollection), the customer's package share
 * (SWShareSettings), and deleting packages.
 */
public class SWPackageHandler {
    private static Logger logger = Logger.getLogger("SoftwareDeploymentLogger");
    private static SWPackageHandler handler = null;
    /**
     * Compared against a lowercased name, so an upper-case file name still matches.
     */
    private static final String[] APPX_EXTENSIONS = {".appx", ".appxbundle", ".msix", ".msixbundle"};
    /**
     * These relation rows reference the package, so deletePackage clears them before it deletes
     * the SWPackage row itself.
     */
    private static final String[] PACKAGE_TABLES = {"SWPkgToCustomerRel", "SWPackageToSoftwareRel", "SWPackagePublishDetails", "SWPackageToFiles"};

    public static synchronized SWPackageHandler getInstance() {
        if (handler == null) {
            handler = new SWPackageHandler();
        }
        return handler;
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    public DataObject createSWData(Criteria criteria) throws Exception {
        return DataAccess.get("SWPackage", criteria);
    }

    private Row packageRow(Long packageId) throws Exception {
        DataObject packageDO = createSWData(eq("SWPackage", "PACKAGE_ID", packageId));
        // null when no package has this id; the helpers that use this row handle that case.
        return packageDO.isEmpty() ? null : packageDO.getFirstRow("SWPackage");
    }

    /**
     * Returns only the columns with non-null values, and an empty Properties when the package is
     * missing. For example, a package with PACKAGE_PATH set but ROOT_PATH null gives just
     * PACKAGE_PATH.
     */
    private Properties packageColumns(Long packageId, String... columns) throws Exception {
        Properties props = new Properties();
        Row row = packageRow(packageId);
        for (String column : columns) {
            if (row != null && row.get(column) != null) {
                props.put(column, row.get(column));
            }
        }
        return props;
    }

    /** PACKAGE_PATH, ROOT_PATH and TRANSFORMS_FILE of the package, those that are set. */
    public Properties msiPackageFiles(Long packageId) throws Exception {
        return packageColumns(packageId, "PACKAGE_PATH", "ROOT_PATH", "TRANSFORMS_FILE");
    }

    /** INSTALL_CMD_PARAMS and UNINSTALL_CMD of the package, those that are set. */
    public Properties getPackageProperty(Long packageId) throws Exception {
        return packageColumns(packageId, "INSTALL_CMD_PARAMS", "UNINSTALL_CMD");
    }

    /** Whether the package path or an uploaded file of the package is an appx/msix package. */
    public boolean checkPkgHasAppxFile(Long packageId) {
        try {
            ArrayList<String> names = new ArrayList<String>();
            // A missing PACKAGE_PATH adds null here; the null check in the loop below skips it.
            names.add((String) msiPackageFiles(packageId).get("PACKAGE_PATH"));
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackageToFiles"));
            query.addJoin(new Join("SWPackageToFiles", "DCFiles", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("DCFiles", "*"));
            query.addSelectColumn(Column.getColumn("SWPackageToFiles", "*"));
            query.setCriteria(eq("SWPackageToFiles", "PACKAGE_ID", packageId));
            // The join on FILE_ID supplies the DCFiles rows whose FILE_NAME is tested.
            Iterator files = DataAccess.get(query).getRows("DCFiles");
            while (files.hasNext()) {
                names.add((String) ((Row) files.next()).get("FILE_NAME"));
            }
            for (String name : names) {
                for (String extension : APPX_EXTENSIONS) {
                    // "Setup.MSIX" lowercases to "setup.msix" and ends with ".msix", so the method
                    // returns true at the first match.
                    if (name != null && name.toLowerCase().endsWith(extension)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any error is logged and reported as false, the same result as a package with no appx
            // file.
            logger.log(Level.WARNING, "Exception while checking appx files of package " + packageId, e);
        }
        return false;
    }

    /**
     * The collections deploying the package (with their customers and creators), of the current
     * customer only when customer specific; trashed ones (state 3) or the others but deleted (2).
     */
    private DataObject packageCollections(long packageId, boolean isCustomerSpecific, boolean trashed) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        query.addJoin(new Join("Collection", "SWPackageToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // Left joins keep collections that have no customer or user mapping in the result.
        query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("Collection", "*"));
        query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "*"));
        query.addSelectColumn(Column.getColumn("DCUsersCollectionMapping", "*"));
        Criteria criteria = eq("SWPackageToCollection", "PACKAGE_ID", packageId);
        // With trashed set, only state 3 matches; otherwise states 2 and 3 are excluded and all
        // others match.
        criteria = criteria.and(trashed ? eq("Collection", "COLLECTION_STATE", 3)
                : new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), new Integer[]{2, 3}, QueryConstants.NOT_IN));
        // The customer filter applies only when asked for and when a current customer id exists.
        // Filtering on CUSTOMER_ID also drops collections that have no customer relation.
        if (isCustomerSpecific && CustomerInfoUtil.getInstance().getCustomerId() != null) {
            criteria = criteria.and(eq("CollnToCustomerRel", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId()));
        }
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }

    /**
     * Non-trashed and non-deleted collections that deploy the package.
     */
    public DataObject isConfigDefinedDO(long packageId, boolean isCustomerSpecific) throws Exception {
        return packageCollections(packageId, isCustomerSpecific, false);
    }

    /**
     * Trashed (state 3) collections that deploy the package.
     */
    public DataObject isHasTrashedConfigDO(long packageId, boolean isCustomerSpecific) throws Exception {
        return packageCollections(packageId, isCustomerSpecific, true);
    }

    /** The templates saved from collections that deploy the package. */
    public DataObject isConfigUserTemplateDefinedDO(long packageId, boolean isCustomerSpecific) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionTemplate"));
        query.addJoin(new Join("CollectionTemplate", "SWPackageToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CollectionTemplate", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("CollectionTemplate", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("CollectionTemplate", "*"));
        query.addSelectColumn(Column.getColumn("CollnToCustomerRel", "*"));
        query.addSelectColumn(Column.getColumn("DCUsersCollectionMapping", "*"));
        // Unlike packageCollections, templates are not filtered by any state.
        Criteria criteria = eq("SWPackageToCollection", "PACKAGE_ID", packageId);
        if (isCustomerSpecific && CustomerInfoUtil.getInstance().getCustomerId() != null) {
            criteria = criteria.and(eq("CollnToCustomerRel", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId()));
        }
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }

    private Row shareRow(Long customerId) throws Exception {
        DataObject shareDO = DataAccess.get("SWShareSettings", eq("SWShareSettings", "CUSTOMER_ID", customerId));
        return shareDO.isEmpty() ? null : shareDO.getFirstRow("SWShareSettings");
    }

    public String getSharePathValue(Long customerId) throws Exception {
        Row row = shareRow(customerId);
        // null when the customer has no share row or its SHARE_PATH is unset.
        return row == null ? null : (String) row.get("SHARE_PATH");
    }

    public boolean isShareLocked(Long customerId) throws Exception {
        Row row = shareRow(customerId);
        // Only a stored Boolean TRUE counts as locked; null or a missing row gives false.
        return row != null && Boolean.TRUE.equals(row.get("IS_LOCKED"));
    }

    /** Whether the package was created by a user who is not a software deployment administrator. */
    public boolean packageCreatedByUser(Long packageId) throws Exception {
        Row row = packageRow(packageId);
        // A missing package or creator gives false, the same as a package created by an
        // administrator.
        if (row == null || row.get("CREATED_BY") == null) {
            return false;
        }
        Long loginId = DCCoreUserHandler.getLoginIdForUserId((Long) row.get("CREATED_BY"));
        // true means the creator's login does not hold the SWDeploy_Admin role.
        return !DCCoreUserHandler.isUserInRole(loginId, "SWDeploy_Admin");
    }

    /** Deletes the package with its customers, software, publish and file relations. */
    public void deletePackage(String packageId, Long customerId, long userId) throws Exception {
        // A non-numeric id throws NumberFormatException here, before any row is deleted.
        Long id = Long.valueOf(packageId);
        for (String table : PACKAGE_TABLES) {
            DataAccess.delete(eq(table, "PACKAGE_ID", id));
        }
        DataAccess.delete(eq("SWPackage", "PACKAGE_ID", id));
        // customerId and userId are used only in this log line.
        logger.log(Level.INFO, "Package {0} of customer {1} deleted by user {2}", new Object[]{id, customerId, userId});
    }

    /** Deletes the archived packages (in the package trash) for good. */
    public void removeArchivedPackagesFromTrash(ArrayList packageIds, DCUser dcUser) throws Exception {
        for (Object packageId : packageIds) {
            // Each package is deleted with the current customer id. An exception stops the loop,
            // and packages deleted before it stay deleted.
            deletePackage(String.valueOf(packageId), CustomerInfoUtil.getInstance().getCustomerId(), dcUser.getUserID());
        }
    }
}
