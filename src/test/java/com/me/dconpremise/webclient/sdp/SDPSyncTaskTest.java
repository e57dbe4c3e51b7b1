/*
 * Runs SDPSyncTask in two ways: through the scheduler with a list of help desk sites, and directly
 * with mapping or unmapping properties in MSP mode. The first test waits for the
 * ServiceDeskStandIn to receive a summary log. It then checks the customers, branch offices,
 * default office, root certificate and integrated mappings that were created. The second test
 * checks whose LoginUserCustomerMapping rows are added and removed. Both rely on SdpSyncInProgress
 * being set back to "false" when a run ends.
 */
package com.me.dconpremise.webclient.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.servicedesk.ServiceDeskStandIn;

/** The help desk's accounts and sites taken as customers and remote offices, run by the scheduler. */
class SDPSyncTaskTest {

    /**
     * Statements not starting exactly with "SELECT" run as updates and return null. A query
     * returns the first column of its first row, or null when there are no rows.
     */
    private static Object value(String sql, Object... values) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            if (!sql.startsWith("SELECT")) {
                statement.executeUpdate();
                return null;
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getObject(1) : null;
            }
        }
    }

    @Test
    void accountsAndSitesBecomeCustomersAndOfficesAndTheSummaryIsPosted() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        ServiceDeskStandIn serviceDesk = new ServiceDeskStandIn("tech-key", 14000);
        int port = serviceDesk.start(0);
        try {
            value("INSERT INTO ApplnServerSettings (APPNAME, SERVER, PORT, PROTOCOL, AUTHENDICATION_KEY, IS_ENABLED) VALUES ('HelpDesk', '127.0.0.1', ?, 'http', ?, TRUE)",
                    String.valueOf(port), Encoder.convertToBase("tech-key"));
            // Reads the id of an Integrations row named SDP, which must already exist.
            Long productId = (Long) value("SELECT INTEGRATION_ID FROM Integrations WHERE INTEGRATION_NAME = 'SDP'");
            Long oldCustomer = CustomerInfoUtil.getInstance().addCustomer("Initech", new Properties());
            // Initech is mapped, active, to help desk customer 900 but is not among the sites sent
            // below, so the full sync should deactivate this mapping.
            value("INSERT INTO IntegratedProductCustomerMapping (CUSTOMER_ID, INTEGRATED_CUSTOMER_ID, INTEGRATION_ID, INTEGRATED_CUSTOMER_NAME, IS_ACTIVE) VALUES (?, 900, ?, 'Initech', TRUE)", oldCustomer, productId);

            // Acme/Chennai is the default site with no integrated ids. Globex/Austin carries
            // customer 501 and office 601 as strings, for product SDP, with isBulkSync set.
            JSONArray sites = new JSONArray()
                    .put(new JSONObject().put("accountName", "Acme").put("remoteOfficeName", "Chennai").put("defaultSite", true))
                    .put(new JSONObject().put("accountName", "Globex").put("remoteOfficeName", "Austin").put("integratedCustomerId", "501")
                            .put("integratedROId", "601").put("productName", "SDP").put("isBulkSync", "true"));
            Properties taskProps = new Properties();
            taskProps.put("sitesJson", sites);
            taskProps.put("loginName", "admin");
            // The call returns before the task finishes, so results are awaited by polling.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(SDPSyncTask.class.getName(), null, taskProps);
            // Polls at most 600 times at 100 ms, about 60 seconds. If no log arrives, the size
            // check below fails with 0.
            for (int i = 0; i < 600 && serviceDesk.systemLogs().isEmpty(); i++) {
                Thread.sleep(100);
            }

            assertEquals(1, serviceDesk.systemLogs().size());
            JSONObject summary = new JSONObject(serviceDesk.systemLogs().get(0));
            assertEquals(2, summary.getInt("accounts"));
            assertEquals(2, summary.getInt("sites"));
            assertEquals(0, summary.getInt("failedAccounts") + summary.getInt("failedSites"));

            Long acme = CustomerInfoUtil.getInstance().getCustomerId("Acme");
            Long chennai = BranchOfficeUtil.getBranchOfficeID("Chennai", acme);
            // -1L is what this test treats as an office not being found.
            assertNotEquals(-1L, chennai);
            assertEquals(chennai, value("SELECT BRANCH_OFFICE_ID FROM DefaultBranchOffice WHERE CUSTOMER_ID = ?", acme));
            assertTrue(SecurityUtil.getCustomerRootCertAndKey(acme).get("DMRootCA.crt").startsWith("-----BEGIN CERTIFICATE-----"));

            Long globex = CustomerInfoUtil.getInstance().getCustomerId("Globex");
            // The ids were sent as strings but are read back as Longs, 501 here and 601 below.
            assertEquals(501L, value("SELECT INTEGRATED_CUSTOMER_ID FROM IntegratedProductCustomerMapping WHERE CUSTOMER_ID = ? AND IS_ACTIVE = TRUE", globex));
            assertEquals(601L, value("SELECT INTEGRATED_RO_ID FROM IntegratedProductRemoteOfficeMapping WHERE BRANCH_OFFICE_ID = ?", BranchOfficeUtil.getBranchOfficeID("Austin", globex)));
            // a full sync leaves the account the help desk no longer sends unmapped
            assertFalse((Boolean) value("SELECT IS_ACTIVE FROM IntegratedProductCustomerMapping WHERE CUSTOMER_ID = ?", oldCustomer));
            // The flag may change after the summary is posted, so it is polled again, up to 50
            // times at 100 ms.
            for (int i = 0; i < 50 && !"false".equals(value("SELECT PARAM_VALUE FROM IntegrationParams WHERE PARAM_NAME = 'SdpSyncInProgress'")); i++) {
                Thread.sleep(100);
            }
            assertEquals("false", value("SELECT PARAM_VALUE FROM IntegrationParams WHERE PARAM_NAME = 'SdpSyncInProgress'"));
        } finally {
            serviceDesk.stop();
        }
    }

    @Test
    void onAnMspServerMappedAccountsGoToTheHelpDeskAdminsAndUnmappedOnesLeaveTheHiddenUsers() throws Exception {
        // Cleared in the finally block, so later tests in this JVM run without MSP mode.
        System.setProperty("msp.mode", "true");
        try {
            // MERGE writes the row whether or not it already exists.
            value("MERGE INTO IntegrationParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('SDPOD_BUNDLED_INTEGRATION', 'true')");
            value("INSERT INTO UMRole (UM_ROLE_NAME) VALUES ('HelpDesk Admin')");
            value("INSERT INTO IntegratedApplication (APPLICATION_NAME, STATUS) VALUES ('HelpDesk', 1)");
            // Both users are ACTIVE. Only the roles and links added below set deskadmin and hidden
            // apart.
            for (String user : new String[]{"deskadmin", "hidden"}) {
                value("INSERT INTO AaaUser (FIRST_NAME, STATUS) VALUES (?, 'ACTIVE')", user);
                value("INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, ?, '-' FROM AaaUser WHERE FIRST_NAME = ?", user, user);
            }
            value("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) SELECT l.LOGIN_ID, r.UM_ROLE_ID FROM AaaLogin l, UMRole r WHERE l.NAME = 'deskadmin' AND r.UM_ROLE_NAME = 'HelpDesk Admin'");
            // There is no filter on application name, so 'hidden' is linked with STATUS 1 to every
            // IntegratedApplication row.
            value("INSERT INTO IntegratedApplicationUsers (LOGIN_ID, APPLICATION_ID, STATUS) SELECT l.LOGIN_ID, a.APPLICATION_ID, 1 FROM AaaLogin l, IntegratedApplication a WHERE l.NAME = 'hidden'");
            Long customer = CustomerInfoUtil.getInstance().addCustomer("Umbrella", new Properties());
            Long hiddenUser = (Long) value("SELECT USER_ID FROM AaaLogin WHERE NAME = 'hidden'");
            Long adminUser = (Long) value("SELECT USER_ID FROM AaaLogin WHERE NAME = 'deskadmin'");
            // At the start, only the hidden user is mapped to Umbrella.
            value("INSERT INTO LoginUserCustomerMapping (DC_USER_ID, CUSTOMER_ID) VALUES (?, ?)", hiddenUser, customer);

            Properties mapping = new Properties();
            mapping.put("mappingIntegratedCustomer", "true");
            mapping.put("customerIDs", java.util.Arrays.asList(customer));
            // Setting the flag to 'true' first makes the later "false" check prove that this run
            // reset it.
            value("MERGE INTO IntegrationParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('SdpSyncInProgress', 'true')");
            // Called directly, the task finishes before the assertions run, so no polling is
            // needed.
            SDPSyncTask.getInstance().executeTask(mapping);
            assertEquals(customer, value("SELECT CUSTOMER_ID FROM LoginUserCustomerMapping WHERE DC_USER_ID = ?", adminUser));
            assertEquals("false", value("SELECT PARAM_VALUE FROM IntegrationParams WHERE PARAM_NAME = 'SdpSyncInProgress'"));

            Properties unmapping = new Properties();
            unmapping.put("unMappingIntegratedCustomer", "true");
            unmapping.put("customerIDs", java.util.Arrays.asList(customer));
            // Unmapping drops the hidden user's Umbrella row but leaves the row the mapping run
            // gave deskadmin.
            SDPSyncTask.getInstance().executeTask(unmapping);
            assertEquals(null, value("SELECT CUSTOMER_ID FROM LoginUserCustomerMapping WHERE DC_USER_ID = ?", hiddenUser));
            assertEquals(customer, value("SELECT CUSTOMER_ID FROM LoginUserCustomerMapping WHERE DC_USER_ID = ?", adminUser));
        } finally {
            System.clearProperty("msp.mode");
        }
    }
}
