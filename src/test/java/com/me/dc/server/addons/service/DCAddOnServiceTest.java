/*
 * Runs the security add-on's server-side code on a server started once for the class and checks
 * the effects in tables, SyM parameters and files. Three helpers insert a row setting one column,
 * count a table's rows for a RESOURCE_ID, and read an add-on's ADDON_STATUS by name. The tests
 * cover what the start leaves behind, how deleting a custom group takes it and its members out of
 * the add-on, how a licence change on an unlicensed install switches the Security add-on off, and
 * that no trial file or free-edition computer is granted.
 */
package com.me.dc.server.addons.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.admin.CustomGroupFactory;
import com.me.dc.server.addons.SecurityAddonHandler;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.license.listener.SecurityAddonLicenseListener;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DCAddOnServiceTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Inserts one row that sets only the given column.
     */
    private static void addRow(String table, String column, Long value) throws Exception {
        DataObject dataObject = new WritableDataObject();
        Row row = new Row(table);
        row.set(column, value);
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    private static int count(String table, Long resourceId) throws Exception {
        // size(table) counts that table's rows in the fetched DataObject, so 0 means no row with
        // this RESOURCE_ID is left.
        return DataAccess.get(table, new Criteria(Column.getColumn(table, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).size(table);
    }

    private static Object addonStatus(String name) throws Exception {
        // getFirstValue reads the first matching row, so an add-on name is expected to match a
        // single AddOns row.
        return DataAccess.get("AddOns", new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), name, QueryConstants.EQUAL)).getFirstValue("AddOns", "ADDON_STATUS");
    }

    @Test
    void theStartPopulatesTheAddOnStatusAndWritesEachCustomersAddOnMeta() {
        // Both checks rely only on the server start in @BeforeAll: the populated flag, and the
        // add-on meta file under customer 1's client-data folder.
        assertEquals("Yes", SyMUtil.getSyMParameter("ADDON_STATUS_POPULATED"));
        assertTrue(new File(SyMUtil.getInstallationDir(), "client-data/1/addons-meta.json").isFile());
    }

    @Test
    void deletingACustomGroupTheAddOnManagesTakesItAndItsMembersOutOfTheAddOn() throws Exception {
        CustomGroupDetails details = new CustomGroupDetails();
        details.customerId = 1L;
        details.groupName = "secured computers";
        details.domainName = "MULTIDOMAIN";
        details.groupType = 1;
        details.isEditable = true;
        details.resourceIds = new Long[]{9101L, 9102L};
        Long groupId = CustomGroupFactory.getCGObject().addGroup(details);
        // The group itself is registered as a managed entity, and its two members plus computer
        // 9103, which is outside the group, as managed resources; 9103 is the control row that
        // must survive the deletion.
        addRow("SecurityManagedEntity", "RESOURCE_ID", groupId);
        addRow("SecurityManagedResource", "RESOURCE_ID", 9101L);
        addRow("SecurityManagedResource", "RESOURCE_ID", 9102L);
        addRow("SecurityManagedResource", "RESOURCE_ID", 9103L);

        CustomGroupFactory.getCGObject().deleteGroup(new Long[]{groupId});

        assertEquals(0, count("SecurityManagedEntity", groupId));
        assertEquals(0, count("SecurityManagedResource", 9101L) + count("SecurityManagedResource", 9102L));
        assertEquals(1, count("SecurityManagedResource", 9103L));
        assertEquals(0, count("CustomGroup", groupId));
    }

    @Test
    void aLicenceChangeOnTheUnlicensedInstallTurnsTheSecurityAddOnOff() throws Exception {
        UpdateQuery enable = new UpdateQueryImpl("AddOns");
        enable.setCriteria(new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "Security", QueryConstants.EQUAL));
        enable.setUpdateColumn("ADDON_STATUS", 1);
        // update returns the number of rows changed; when no Security row exists yet, one is
        // inserted with status 1, so the add-on starts enabled either way.
        if (DataAccess.update(enable) == 0) {
            DataObject dataObject = new WritableDataObject();
            Row row = new Row("AddOns");
            row.set("ADD_ON_NAME", "Security");
            row.set("ADDON_STATUS", 1);
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        }

        // The same string is passed as both event arguments; the listener is still expected to set
        // the add-on to 0 and report licence type F.
        SecurityAddonLicenseListener.getInstance().licenseChanged(new LicenseEvent("T", "T"));

        assertEquals(0, addonStatus("Security"));
        assertEquals("F", SecurityLicenseFacade.getSecurityLicenseImpl().getLicenseType());
    }

    @Test
    void noAddOnTrialIsGrantedAndNoFreeEditionComputerIsLicensed() throws Exception {
        // The trial setting is switched on first, so the absent trial file and the disabled trial
        // flag come from the handler and not from the setting being off.
        SyMUtil.updateSyMParameter("ENABLE_ADDON_TRIAL", "Yes");
        new SecurityAddonHandler().generateTrialConfFile("Security");
        assertFalse(new File(System.getProperty("server.home"), "conf/AddOns/addonsTrial.conf").exists());
        assertFalse(SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security"));

        // Licensing computer 9201 as a free one is expected to be turned down with a message
        // giving a free count of 0, and no free-edition parameter is written.
        String answer = new SecurityLicenseFacade().movedToLicensed(new JSONArray().put(9201L));
        assertEquals("free computers exceeds its count - 0", answer);
        assertEquals(null, SyMUtil.getSyMParameter("security_free_edition_computer_defined"));
    }
}
