/*
 * Creates and edits hand-made software packages through one key-to-column table. savePackage
 * copies the request keys present into an SWPackage row, converting some through columnValue. On
 * creation it also records the creator and links the customer, and on any save it may replace the
 * linked files. populatePackageDetails reads the same columns back under the same keys, but in
 * their stored forms, not the request forms. Other helpers look packages up one id at a time to
 * list the archived ones, to split ids into deletable and in-use through the handler checks, and
 * to report deletion progress. One stores a workflow's mail settings.
 */
package com.me.dc.softwaredeployment.api.v1.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Software package helpers: packages made by hand (SWPackage with their customer and files), their
 * details, the checks before deleting them, and the template notification address.
 */
public class PackageUtil {
    private static Logger logger = Logger.getLogger("SWDeploymentLogger");

    /** Request keys of a package and the SWPackage columns they fill. */
    private static final String[][] REQUEST_COLUMNS = {
        {"packageName", "PACKAGE_NAME"}, {"packageType", "PACKAGE_TYPE"}, {"packagePath", "PACKAGE_PATH"},
        {"rootPath", "ROOT_PATH"}, {"transformsFile", "TRANSFORMS_FILE"}, {"installCmdParams", "INSTALL_CMD_PARAMS"},
        {"uninstallCmd", "UNINSTALL_CMD"}, {"httpUrlOption", "HTTP_URL_OPTION"}, {"licenseType", "LICENSE_TYPE"},
        {"operation", "PACKAGE_MODE"}, {"totalSize", "FILE_SIZE"}};

    /**
     * Whether package creation is restricted to users holding SW_PackageCreate (SyM parameter
     * SW_PACKAGE_CREATION_RESTRICTED "true"); off when the parameter is missing.
     */
    public static boolean getRestriction() {
        // Boolean.parseBoolean accepts only "true" in any case, so values such as "yes" or "1"
        // also leave the restriction off.
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("SW_PACKAGE_CREATION_RESTRICTED"));
    }

    private static Criteria eq(String table, String column, Object value) {
        // An Object[] value becomes an IN match on its elements; anything else, including every
        // Long this class passes, becomes an equality match.
        return new Criteria(Column.getColumn(table, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    private static Row packageRow(Long packageId) throws Exception {
        DataObject packageDO = DataAccess.get("SWPackage", eq("SWPackage", "PACKAGE_ID", packageId));
        // Null when no package has the id; otherwise only the first row is used.
        return packageDO.isEmpty() ? null : packageDO.getFirstRow("SWPackage");
    }

    private static Object columnValue(String column, Object value) {
        // Each branch reads the value through String.valueOf, so 5 and "5" convert alike.
        if (column.equals("LICENSE_TYPE")) {
            // "nonCommercial" in any case stores 2; any other value, a misspelling included,
            // stores 1.
            return "nonCommercial".equalsIgnoreCase(String.valueOf(value)) ? 2 : 1;
        } else if (column.equals("PACKAGE_MODE")) {
            return SWPackageUtil.getInstance().getPackageModeIntegerValue(String.valueOf(value));
        } else if (column.equals("HTTP_URL_OPTION")) {
            // Only "true" in any case stores 1; anything else stores 0.
            return Boolean.parseBoolean(String.valueOf(value)) ? 1 : 0;
        } else if (column.equals("PACKAGE_TYPE")) {
            // Non-numeric text throws NumberFormatException and ends the save; "1.5" fails for
            // FILE_SIZE as well.
            return Integer.valueOf(String.valueOf(value));
        } else if (column.equals("FILE_SIZE")) {
            return Long.valueOf(String.valueOf(value));
        }
        return value;
    }

    /** Sets the columns of the keys the request carries and relates the uploaded files. */
    private static Long savePackage(Long packageId, Map packageMap, DCUser dcUser, Long customerId) throws Exception {
        // A null id starts a new row in an empty object; otherwise the stored row is edited.
        // modifyPackage checks that the id exists before calling here.
        DataObject packageDO = packageId == null ? new WritableDataObject() : DataAccess.get("SWPackage", eq("SWPackage", "PACKAGE_ID", packageId));
        Row row = packageId == null ? new Row("SWPackage") : packageDO.getFirstRow("SWPackage");
        for (String[] keyColumn : REQUEST_COLUMNS) {
            // This tests containsKey, not null: a key left out keeps its column, while a key sent
            // as null clears it.
            if (packageMap.containsKey(keyColumn[0])) {
                row.set(keyColumn[1], packageMap.get(keyColumn[0]) == null ? null : columnValue(keyColumn[1], packageMap.get(keyColumn[0])));
            }
        }
        // Stamped on every save, whether it adds or changes a package.
        row.set("MODIFIED_TIME", System.currentTimeMillis());
        if (packageId == null) {
            // The creator is set only on creation, and later edits don't change it.
            row.set("CREATED_BY", dcUser.getUserID());
            packageDO.addRow(row);
            // The id is read back from the object DataAccess.add returns, so the customer link and
            // file rows below use the stored id.
            packageId = (Long) DataAccess.add(packageDO).getFirstValue("SWPackage", "PACKAGE_ID");
            // The customer link is written only for new packages; on a change, customerId is not
            // used.
            DataObject relDO = new WritableDataObject();
            Row relRow = new Row("SWPkgToCustomerRel");
            relRow.set("PACKAGE_ID", packageId);
            relRow.set("CUSTOMER_ID", customerId);
            relDO.addRow(relRow);
            DataAccess.add(relDO);
        } else {
            packageDO.updateRow(row);
            DataAccess.update(packageDO);
        }
        // An absent or null uploadedFile leaves the file links alone. A list replaces them all, so
        // an empty list removes every link.
        List files = (List) packageMap.get("uploadedFile");
        if (files != null) {
            DataAccess.delete(eq("SWPackageToFiles", "PACKAGE_ID", packageId));
            DataObject filesDO = new WritableDataObject();
            for (Object file : files) {
                Row fileRow = new Row("SWPackageToFiles");
                fileRow.set("PACKAGE_ID", packageId);
                // Each entry must be a Map whose fileID converts to a Long, such as 42 or "42";
                // anything else throws.
                fileRow.set("FILE_ID", Long.valueOf(String.valueOf(((Map) file).get("fileID"))));
                filesDO.addRow(fileRow);
            }
            // An empty list leaves nothing to add after the delete.
            if (!filesDO.isEmpty()) {
                DataAccess.add(filesDO);
            }
        }
        return packageId;
    }

    /** Adds the package of the request for the customer; the package name is required. */
    public static HashMap addManualPackage(Map packageMap, DCUser dcUser, Long customerId) throws Exception {
        Object name = packageMap.get("packageName");
        // Null or whitespace-only names are refused before anything is written.
        if (name == null || name.toString().trim().isEmpty()) {
            throw new DCAPIException(DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.config.errormsg.input_missing");
        }
        Long packageId = savePackage(null, packageMap, dcUser, customerId);
        logger.log(Level.INFO, "Package {0} added with id {1}", new Object[]{name, packageId});
        HashMap result = new HashMap();
        result.put("packageId", packageId);
        // Failures leave by exception, so a returned map always carries status 0.
        result.put("status", 0);
        return result;
    }

    /** Changes the columns of the keys the request carries; an unknown package is refused. */
    public static HashMap modifyPackage(Long packageId, Map packageMap, DCUser dcUser, Long customerId) throws Exception {
        // Only existence is checked, and an unknown id is refused before any write.
        if (packageRow(packageId) == null) {
            throw new DCAPIException(DCAPIErrorCodes.INVALID_ARGUMENT, "dc.config.errormsg.input_missing");
        }
        savePackage(packageId, packageMap, dcUser, customerId);
        HashMap result = new HashMap();
        result.put("packageId", packageId);
        result.put("status", 0);
        return result;
    }

    /** The package's values under the request keys, with its uploaded file ids. */
    public static HashMap populatePackageDetails(Long packageId, DCUser dcUser, Long customerId) throws Exception {
        HashMap details = new HashMap();
        Row row = packageRow(packageId);
        if (row == null) {
            // An unknown id gives an empty map rather than an error.
            return details;
        }
        details.put("packageId", packageId);
        for (String[] keyColumn : REQUEST_COLUMNS) {
            // Values come back as stored, for example licenseType 2 and httpUrlOption 1. Sent back
            // through modifyPackage, columnValue would turn them into 1 and 0, so a round trip
            // does not keep them.
            details.put(keyColumn[0], row.get(keyColumn[1]));
        }
        ArrayList files = new ArrayList();
        Iterator rows = DataAccess.get("SWPackageToFiles", eq("SWPackageToFiles", "PACKAGE_ID", packageId)).getRows("SWPackageToFiles");
        while (rows.hasNext()) {
            HashMap file = new HashMap();
            file.put("fileID", ((Row) rows.next()).get("FILE_ID"));
            files.add(file);
        }
        // The same key and fileID entry shape that savePackage reads.
        details.put("uploadedFile", files);
        return details;
    }

    /** Name, type, install file and commands of each of the comma separated packages, by id. */
    public static HashMap installPackageDetails(String packageIds) throws Exception {
        HashMap details = new HashMap();
        // Ids are trimmed, so "5, 7" works, and split drops trailing empty pieces. An inner empty
        // piece, as in "5,,7", throws NumberFormatException, and unknown ids are skipped.
        for (String id : packageIds.split(",")) {
            Row row = packageRow(Long.valueOf(id.trim()));
            if (row != null) {
                HashMap packageDetails = new HashMap();
                for (String column : new String[]{"PACKAGE_NAME", "PACKAGE_TYPE", "PACKAGE_PATH", "INSTALL_CMD_PARAMS", "UNINSTALL_CMD"}) {
                    packageDetails.put(column, row.get(column));
                }
                // Keyed by the stored id, not the input text.
                details.put(row.get("PACKAGE_ID"), packageDetails);
            }
        }
        return details;
    }

    /** The patch a template is made from: its name, description, size and product. */
    public static HashMap packageDetails(long patchId) throws DCAPIException {
        HashMap details = new HashMap();
        try {
            // Leaves the map empty when no patch has the id.
            DataObject patchDO = DataAccess.get("PatchDetails", eq("PatchDetails", "PATCHID", patchId));
            if (!patchDO.isEmpty()) {
                Row row = patchDO.getFirstRow("PatchDetails");
                details.put("patchId", patchId);
                details.put("patchName", row.get("PATCHNAME"));
                details.put("description", row.get("DESCRIPTION"));
                details.put("size", row.get("PATCH_SIZE"));
                details.put("productId", row.get("PRODUCTID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting template details of patch " + patchId, e);
            // Every failure is reported as SW_INTERNAL_ERROR, and its cause appears only in the
            // log.
            throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
        return details;
    }

    /** Stores whether the workflow's mails go out and to whom (EMailAddr, read when they are sent). */
    public static void addOrUpdateSWEmailAddr(String workflowName, boolean isEnabled, String email, String userName) throws Exception {
        // Written with the full class name because the imported SyMUtil is a different class with
        // the same simple name; userName only reaches the log.
        com.adventnet.sym.server.util.SyMUtil.addOrUpdateEmailAddr(workflowName, isEnabled, email);
        logger.log(Level.INFO, "{0} mail settings changed by {1}", new Object[]{workflowName, userName});
    }

    /** Ids of the templates in the object; with onlyOwn, only those of collections the user created. */
    public static HashMap getAssociatedTemplateIds(DataObject templateDO, boolean onlyOwn, DCUser dcUser) throws Exception {
        List<Long> templateIds = new ArrayList<Long>();
        // Order follows the CollectionTemplate rows, and a template in several rows is added again
        // each time.
        Iterator rows = templateDO.getRows("CollectionTemplate");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // The mapping is looked up in the same object, so templateDO must carry the
            // DCUsersCollectionMapping rows. With onlyOwn, a template whose collection has no
            // mapping row is left out.
            Row userRow = templateDO.getRow("DCUsersCollectionMapping", eq("DCUsersCollectionMapping", "COLLECTION_ID", row.get("COLLECTION_ID")));
            if (!onlyOwn || (userRow != null && dcUser.getUserID().equals(userRow.get("DC_USER_ID")))) {
                templateIds.add((Long) row.get("TEMPLATE_ID"));
            }
        }
        HashMap result = new HashMap();
        result.put("templateIds", templateIds);
        return result;
    }

    /** "true" when another user created one of the configurations, trashed ones or templates. */
    public static String isAssociatedWithOtherUsers(DataObject configDO, DataObject trashDO, DataObject publishDO, DataObject templateDO, DCUser dcUser) throws Exception {
        // Returns at the first mapping row with a different user; empty objects, or only the
        // caller's own rows, give "false".
        for (DataObject dataObject : new DataObject[]{configDO, trashDO, templateDO}) {
            Iterator rows = dataObject.getRows("DCUsersCollectionMapping");
            while (rows.hasNext()) {
                if (!dcUser.getUserID().equals(((Row) rows.next()).get("DC_USER_ID"))) {
                    return "true";
                }
            }
        }
        return "false";
    }

    /** The ids of the listed packages that are archived (PACKAGE_STATE 1). */
    public static ArrayList getArchivedPackages(ArrayList packageIds) throws Exception {
        ArrayList archived = new ArrayList();
        for (Object id : packageIds) {
            // Any id whose text is a number works, and unknown ids are skipped. Archived means
            // PACKAGE_STATE equals the Integer 1.
            Row row = packageRow(Long.valueOf(String.valueOf(id)));
            if (row != null && Integer.valueOf(1).equals(row.get("PACKAGE_STATE"))) {
                archived.add(row.get("PACKAGE_ID"));
            }
        }
        return archived;
    }

    /**
     * Splits the existing packages into those no configuration, template or publishing uses
     * (pkgIdToDelete) and the others (pkgIdInUse); trashed configurations don't keep a package.
     */
    public static HashMap checkPackageIdsForDeletion(ArrayList packageIds, Long customerId, DCUser dcUser) throws Exception {
        ArrayList toDelete = new ArrayList();
        ArrayList inUse = new ArrayList();
        SWPackageHandler handler = SWPackageHandler.getInstance();
        for (Object id : packageIds) {
            Long packageId = Long.valueOf(String.valueOf(id));
            // Ids with no package row end up in neither list.
            if (packageRow(packageId) == null) {
                continue;
            }
            // The checks short-circuit, so the later queries run only when the earlier ones find
            // nothing; rows from any one check mark the package in use.
            if (handler.isConfigDefinedDO(packageId, false).isEmpty() && handler.isConfigUserTemplateDefinedDO(packageId, false).isEmpty()
                    && new SWPublishPkgHandler().isPackagePublished(packageId, false).isEmpty()) {
                toDelete.add(packageId);
            } else {
                inUse.add(packageId);
            }
        }
        HashMap result = new HashMap();
        result.put("pkgIdToDelete", toDelete);
        result.put("pkgIdInUse", inUse);
        return result;
    }

    /** Deletion of all tasks of the package is in progress while any configuration, trashed one or template still uses it. */
    public static HashMap getDeletionStatus(long packageId) throws Exception {
        SWPackageHandler handler = SWPackageHandler.getInstance();
        HashMap status = new HashMap();
        // Unlike checkPackageIdsForDeletion, trashed configurations count here and publishing does
        // not.
        status.put("isDeletionInProgress", !(handler.isConfigDefinedDO(packageId, false).isEmpty() && handler.isHasTrashedConfigDO(packageId, false).isEmpty()
                && handler.isConfigUserTemplateDefinedDO(packageId, false).isEmpty()));
        return status;
    }

    public static List getPackageIdsList() throws Exception {
        List ids = new ArrayList();
        // With null criteria, this reads every SWPackage row, across all customers and states.
        Iterator rows = DataAccess.get("SWPackage", (Criteria) null).getRows("SWPackage");
        while (rows.hasNext()) {
            ids.add(((Row) rows.next()).get("PACKAGE_ID"));
        }
        return ids;
    }

    /** Marks true each listed package that exists and is not archived; actionType 1 install, 3 uninstall. */
    public static void updateValidPackages(Hashtable result, List packageIds, int actionType) {
        // Only valid ids get an entry, so any value the caller set earlier for the other ids
        // stays.
        for (Object id : packageIds) {
            // Each id has its own try, so one bad id such as "abc" is logged and the rest are
            // still checked.
            try {
                Long packageId = Long.valueOf(String.valueOf(id));
                Row row = packageRow(packageId);
                // Valid means the package exists and its PACKAGE_STATE is not the Integer 1;
                // actionType only reaches the log.
                if (row != null && !Integer.valueOf(1).equals(row.get("PACKAGE_STATE"))) {
                    result.put(packageId, true);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while validating package " + id + " for action " + actionType, e);
            }
        }
    }
}
