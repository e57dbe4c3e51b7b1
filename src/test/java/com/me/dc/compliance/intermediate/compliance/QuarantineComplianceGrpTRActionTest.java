/*
 * Checks the quarantine compliance table views against rows inserted directly: a custom group tied
 * to a quarantine collection, and two computers with different policy statuses. shown reads a
 * view's table model through its TableViewController and returns one column's values sorted.
 * APIViewJSONUtil.fetchJSON gives the rendered export with display values. The server is started
 * once, and admin is made the current user for every test.
 */
package com.me.dc.compliance.intermediate.compliance;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.components.table.web.TableViewController;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.uems.viewapi.util.APIViewJSONUtil;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The quarantine compliance views as the web client renders them, from their configuration in the schema. */
class QuarantineComplianceGrpTRActionTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
        // The current user is static state, set once for all tests and cleared in stop before the
        // server goes down.
        Long loginId = DMUserHandler.getLoginIdForUser("admin", null);
        AuthUtilAccessAPIImpl.setCurrentUser(new User(DMUserHandler.getUserID(loginId), loginId, "admin", "-", "localAuthentication", null));
    }

    @AfterAll
    static void stop() {
        AuthUtilAccessAPIImpl.setCurrentUser(null);
        DCStarter.stopServer();
    }

    /** The values of a column in the rows the view shows for the request parameters. */
    private static List<Object> shown(String name, String column, String... parameters) throws Exception {
        HttpReqWrapper request = new HttpReqWrapper("/");
        // parameters holds name/value pairs, so an odd count runs past the end of the array.
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        ViewContext view = new ViewContext(name, request);
        JSONObject model = ((TableViewController) view.getModel().getController()).getModelAsJSON(view).getJSONObject("TableModel");
        // indexOf gives -1 for a column the model lacks, and any row then makes get fail.
        int index = model.getJSONArray("columns").toList().indexOf(column);
        List<Object> values = new ArrayList<>();
        for (Object row : model.getJSONArray("rows")) {
            values.add(((JSONArray) row).get(index));
        }
        // Natural ordering makes the result independent of the view's row order; the values must
        // be mutually comparable, as the Long ids are.
        values.sort(null);
        return values;
    }

    @Test
    void aQuarantineGroupsComputersByTheirComplianceAndQuarantine() throws Exception {
        // Group 8700 is bound to collection 8800, whose policy action 2 the export is expected to
        // show as Quarantine.
        add("Resource", "RESOURCE_ID", 8700L, "NAME", "quarantined group", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 101);
        add("CustomGroup", "RESOURCE_ID", 8700L, "GROUP_TYPE", 1);
        add("QuarantineCustomGrp", "COLLECTION_ID", 8800L, "GROUP_RESOURCE_ID", 8700L);
        add("QuarantinePolicyActions", "COLLECTION_ID", 8800L, "ACTION", 2);
        for (long id : new long[]{8701, 8702}) {
            add("Resource", "RESOURCE_ID", id, "NAME", "pc-" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 121);
            add("ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
            add("Computer", "RESOURCE_ID", id, "OS_PLATFORM", 1);
            add("SecurityManagedResource", "RESOURCE_ID", id);
        }
        // 8701 has status 24, a TO_BE_ISOLATED_TIME, remarks and a QuarantineResourceStatus row;
        // 8702 has only status 6.
        add("QuarantinePolicyStatus", "RESOURCE_ID", 8701L, "COLLECTION_ID", 8800L, "COMPLIANCE_STATUS", 24, "TO_BE_ISOLATED_TIME", 100L, "REMARKS", "firewall off");
        add("QuarantinePolicyStatus", "RESOURCE_ID", 8702L, "COLLECTION_ID", 8800L, "COMPLIANCE_STATUS", 6);
        add("QuarantineResourceStatus", "RESOURCE_ID", 8701L, "QUARANTINE_STATUS", 26);

        // the group with its computers' count, exported through the view API
        JSONArray groups = new JSONObject(APIViewJSONUtil.fetchJSON("QuarantineCGView", null, null, null, 25, 1, null, new HashMap<>(), null)).getJSONArray("messageResponse");
        assertEquals(1, groups.length());
        assertEquals("quarantined group", groups.getJSONObject(0).get("GroupName"));
        // Systems is expected to equal the two computers added.
        assertEquals(2, groups.getJSONObject(0).get("Systems"));
        assertEquals("Quarantine", groups.getJSONObject(0).get("PolicyAction"));
        // With actionType 1 the group view shows no row.
        assertEquals(List.of(), shown("QuarantineCGView", "QuarantineCustomGrp.GROUP_RESOURCE_ID", "actionType", "1"));

        String group = "8700";
        assertEquals(List.of(8701L, 8702L), shown("QuarantineExecutionStatusView", "Resource.RESOURCE_ID", "groupResourceId", group));
        // compliantStatus 24 narrows the execution view to 8701, the only computer with that
        // status.
        assertEquals(List.of(8701L), shown("QuarantineExecutionStatusView", "Resource.RESOURCE_ID", "groupResourceId", group, "compliantStatus", "24"));
        // The quarantined and to-be-quarantined views list only 8701, and the exclusion view lists
        // neither computer.
        assertEquals(List.of(8701L), shown("QuarantineResourceView", "Resource.RESOURCE_ID", "groupResourceId", group));
        assertEquals(List.of(8701L), shown("ToBeQuarantineResourceView", "Resource.RESOURCE_ID", "groupResourceId", group));
        assertEquals(List.of(), shown("ExcludeFromQuarantineResView", "Resource.RESOURCE_ID", "groupResourceId", group));

        // The same view exported with groupResourceId as a parameter; rows are expected with 8701
        // first, showing its remarks, and 8702 second.
        HashMap<String, Object> parameters = new HashMap<>(Map.of("groupResourceId", group));
        JSONArray computers = new JSONObject(APIViewJSONUtil.fetchJSON("QuarantineExecutionStatusView", null, null, null, 25, 1, null, parameters, null)).getJSONArray("messageResponse");
        assertEquals("Non-compliant", computers.getJSONObject(0).get("ComplianceStatus"));
        assertEquals("firewall off", computers.getJSONObject(0).get("Remarks"));
        assertEquals("Compliant", computers.getJSONObject(1).get("ComplianceStatus"));
    }
}
