/*
 * Drives PackageService against the database through manual MSI packages for the current customer
 * and a login created for the class. add() inserts one row and returns the written DataObject so
 * generated ids can be read back; request() builds an add request from a name, and names()
 * collects PACKAGE_NAME from what getPackageNames returns for windows and Tool. collection() ties
 * a package to a collection in a given state, owned by that login, which is how the tests make a
 * package in use or only in the trash. The tests cover the add, list, modify and delete round
 * trip, what a deletion keeps, and the refusals for an archived package.
 */
package com.me.dc.softwaredeployment.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PackageServiceTest {

    private static Long customer;
    private static DCUser admin;

    private static DataObject add(Row row) throws Exception {
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        // DataAccess.add returns the DataObject as written, which is how LOGIN_ID and
        // COLLECTION_ID, generated on insert, are read back.
        return DataAccess.add(dataObject);
    }

    @BeforeAll
    static void user() throws Exception {
        // An AaaLogin row is created for user 9101 so the DCUser carries a login id that exists;
        // collections made later record it as CREATED_BY.
        Row login = new Row("AaaLogin");
        login.set("USER_ID", 9101L);
        login.set("NAME", "pkgadmin");
        Long loginId = (Long) add(login).getFirstValue("AaaLogin", "LOGIN_ID");
        admin = new DCUser(9101L, loginId, "pkgadmin", "-", "local", "Administrator", null);
        // The current customer id is read once and used for every service call and every
        // collection link.
        customer = CustomerInfoUtil.getInstance().getCustomerId();
    }

    private static Map request(String name) {
        Map request = new HashMap();
        request.put("packageName", name);
        request.put("packageType", PackageService.MSI_PACKAGE);
        request.put("licenseType", "commercial");
        // The escapes yield a path of two backslashes followed by srv\share\pkgs\ and the name
        // plus .msi; for ToolA this is the path checked after the update.
        request.put("packagePath", "\\\\srv\\share\\pkgs\\" + name + ".msi");
        return request;
    }

    private static List names(PackageService service) throws Exception {
        List names = new ArrayList();
        // Each entry is a map; only PACKAGE_NAME is kept, so the tests compare names alone.
        for (Object pkg : service.getPackageNames(List.of("windows"), customer, 0, 30, "Tool", "", "", "")) {
            names.add(((Map) pkg).get("PACKAGE_NAME"));
        }
        return names;
    }

    /** A collection of the package in the given state (1 alive, 3 trashed), made by the admin. */
    private static Long collection(Long packageId, int state) throws Exception {
        Row row = new Row("Collection");
        row.set("COLLECTION_NAME", "Install " + packageId);
        row.set("COLLECTION_STATE", state);
        row.set("CREATED_BY", admin.getLoginID());
        Long collectionId = (Long) add(row).getFirstValue("Collection", "COLLECTION_ID");
        // Besides the collection row, a customer link and a package link are written, so the
        // collection belongs to the current customer and uses this package.
        Row customerRel = new Row("CollnToCustomerRel");
        customerRel.set("COLLECTION_ID", collectionId);
        customerRel.set("CUSTOMER_ID", customer);
        add(customerRel);
        Row rel = new Row("SWPackageToCollection");
        rel.set("PACKAGE_ID", packageId);
        rel.set("COLLECTION_ID", collectionId);
        add(rel);
        return collectionId;
    }

    @Test
    void packagesAreAddedListedModifiedAndDeleted() throws Exception {
        PackageService service = new PackageService();
        Long toolA = (Long) service.addManualPackage(request("ToolA"), admin, customer).get("packageId");
        Long toolB = (Long) service.addManualPackage(request("ToolB"), admin, customer).get("packageId");
        assertTrue(names(service).containsAll(List.of("ToolA", "ToolB")));

        Map change = new HashMap();
        change.put("packageName", "ToolA 2");
        change.put("installCmdParams", "/qn");
        // Only the name and install parameters change; the path is expected to stay as first
        // added.
        service.updatePackage(toolA, change, admin, customer);
        Map details = service.populatePackageDetails(toolA, admin, customer);
        assertEquals("ToolA 2", details.get("packageName"));
        assertEquals("/qn", details.get("installCmdParams"));
        assertEquals("\\\\srv\\share\\pkgs\\ToolA.msi", details.get("packagePath"));

        // After deletion the details map is empty rather than null, and neither name, including
        // the renamed ToolA 2, is listed any more.
        assertEquals("success", service.deleteMultiplePackages(new ArrayList(List.of(toolA, toolB)), customer, admin).get("status"));
        assertTrue(service.populatePackageDetails(toolA, admin, customer).isEmpty());
        assertTrue(names(service).stream().noneMatch(name -> String.valueOf(name).startsWith("ToolA") || "ToolB".equals(name)));
    }

    @Test
    void aPackageInUseIsKeptAndATrashedConfigurationGoesWithItsPackage() throws Exception {
        PackageService service = new PackageService();
        Long used = (Long) service.addManualPackage(request("ToolUsed"), admin, customer).get("packageId");
        Long trashedOnly = (Long) service.addManualPackage(request("ToolTrashed"), admin, customer).get("packageId");
        // ToolUsed gets a live configuration and ToolTrashed only a trashed one, so the associated
        // details report configDefined and trashAvailable respectively.
        collection(used, 1);
        Long trashed = collection(trashedOnly, 3);
        assertEquals("yes", service.getPackageAssociatedDetails(used, admin, customer).get("configDefined"));
        assertEquals("yes", service.getPackageAssociatedDetails(trashedOnly, admin, customer).get("trashAvailable"));

        // Both are deleted in one call: the package in use is expected to stay, while the
        // trashed-only package goes together with its trashed collection row.
        service.deleteMultiplePackages(new ArrayList(List.of(used, trashedOnly)), customer, admin);

        assertEquals("ToolUsed", service.populatePackageDetails(used, admin, customer).get("packageName"));
        assertTrue(service.populatePackageDetails(trashedOnly, admin, customer).isEmpty());
        assertTrue(DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), trashed, QueryConstants.EQUAL)).isEmpty());
    }

    @Test
    void deletingOnlyAPackageInUseKeepsItWithoutAnError() throws Exception {
        PackageService service = new PackageService();
        Long used = (Long) service.addManualPackage(request("ToolBusy"), admin, customer).get("packageId");
        collection(used, 1);
        // Even when every requested package is kept, the call is expected to report success.
        assertEquals("success", service.deleteMultiplePackages(new ArrayList(List.of(used)), customer, admin).get("status"));
        assertEquals("ToolBusy", service.populatePackageDetails(used, admin, customer).get("packageName"));
    }

    @Test
    void anArchivedPackageIsNotModified() throws Exception {
        PackageService service = new PackageService();
        Long archived = (Long) service.addManualPackage(request("ToolOld"), admin, customer).get("packageId");
        DataObject packageDO = DataAccess.get("SWPackage", new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), archived, QueryConstants.EQUAL));
        Row row = packageDO.getFirstRow("SWPackage");
        // PACKAGE_STATE is set to 1 directly in the table, the state this test treats as archived.
        row.set("PACKAGE_STATE", 1);
        packageDO.updateRow(row);
        DataAccess.update(packageDO);

        Map change = new HashMap();
        change.put("packageName", "ToolNew");
        // The refused update answers with a statusMsg key instead of throwing, and the name stays
        // ToolOld.
        assertTrue(service.updatePackage(archived, change, admin, customer).containsKey("statusMsg"));
        assertEquals("ToolOld", service.populatePackageDetails(archived, admin, customer).get("packageName"));
        // Copying from the archived package through sourcePackageId is also expected to give no
        // packageId; Map.of makes the request map immutable, so any put on it would throw
        // UnsupportedOperationException.
        assertNull(service.addManualPackage(Map.of("packageName", "Copy", "sourcePackageId", archived), admin, customer).get("packageId"));
    }
}
