/*
 * Runs the whole server once for the class and checks the rows several sym-server table views
 * return for given request parameters, and what the view export API gives. Rows are seeded with
 * TestRows.add directly into the shared database. Tests therefore use distinct resource ids and
 * check membership where other tests' computers could appear. shown builds a request and reads one
 * column from the view's table model, and computer seeds a computer into three tables. signIn sets
 * the current user for views scoped to it, and signOut clears that user after each test so it does
 * not carry into the next.
 */
package com.adventnet.sym.webclient;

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

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.uri.UriComponent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sym-server views as the web client renders them: the view's configuration names its controller. */
class SymServerViewsTest {

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server take any free port, and a fresh temporary server home keeps this
        // run apart from earlier ones.
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /** The values of a column in the rows the view shows for the request parameters. */
    private static List<Object> shown(String name, String column, String... parameters) throws Exception {
        HttpReqWrapper request = new HttpReqWrapper("/");
        // Parameters are read as name and value pairs, so an odd count fails on the missing value.
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        ViewContext view = new ViewContext(name, request);
        // The view's configured controller is cast to TableViewController, and the rows come from
        // the TableModel object of its JSON.
        JSONObject model = ((TableViewController) view.getModel().getController()).getModelAsJSON(view).getJSONObject("TableModel");
        // Columns are matched by full name, such as ManagedComputer.RESOURCE_ID. A name missing
        // from the model gives index -1 and the get below fails, while an empty list means the
        // view returned no rows.
        int index = model.getJSONArray("columns").toList().indexOf(column);
        List<Object> values = new ArrayList<>();
        for (Object row : model.getJSONArray("rows")) {
            values.add(((JSONArray) row).get(index));
        }
        return values;
    }

    private static void computer(long id, int managedStatus) throws Exception {
        // Every computer gets RESOURCE_TYPE 121 and customer 1; only managedStatus varies, and the
        // tests use 61 and 60 to tell included computers from excluded ones.
        add("Resource", "RESOURCE_ID", id, "NAME", "pc-" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 121);
        add("ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", managedStatus);
        add("Computer", "RESOURCE_ID", id);
    }

    private static void signIn(String login) throws Exception {
        Long loginId = DMUserHandler.getLoginIdForUser(login, null);
        // The User is built from the login's user id and login id with local authentication; views
        // scoped by user read it.
        AuthUtilAccessAPIImpl.setCurrentUser(new User(DMUserHandler.getUserID(loginId), loginId, login, "-", "localAuthentication", null));
    }

    @AfterEach
    void signOut() {
        AuthUtilAccessAPIImpl.setCurrentUser(null);
    }

    @Test
    void addonResourcesAreTheManagedComputersOfTheChosenGroup() throws Exception {
        computer(8101, 61);
        computer(8102, 61);
        computer(8103, 60);
        add("CustomGroupMemberRel", "GROUP_RESOURCE_ID", 8200L, "MEMBER_RESOURCE_ID", 8102L);

        // With customGroup all, 8101 and 8102 at status 61 appear and 8103 at status 60 does not;
        // contains is used because other tests' computers may show as well. A group id limits rows
        // to that group's members, and group 8201, which has none, gives an empty list.
        List<Object> all = shown("addonResourceView", "ManagedComputer.RESOURCE_ID", "customGroup", "all");
        assertEquals(List.of(true, true, false), List.of(all.contains(8101L), all.contains(8102L), all.contains(8103L)));
        assertEquals(List.of(8102L), shown("addonResourceView", "ManagedComputer.RESOURCE_ID", "customGroup", "8200"));
        assertEquals(List.of(), shown("addonResourceView", "ManagedComputer.RESOURCE_ID", "customGroup", "8201"));
    }

    @Test
    void customerSummaryCountsManagedComputersAndTheScopesMisconfigurations() throws Exception {
        // The count is read first because other tests add managed computers too, and a JSON null
        // counts as 0. Adding 8111 and 8112 at status 61 and 8113 at status 60 is expected to
        // raise the count by 2.
        Object before = shown("CustomerPatchSummaryEmber", "MANAGED_COMPUTERS_COUNT").get(0);
        computer(8111, 61);
        computer(8112, 61);
        computer(8113, 60);
        Long scopeId = com.adventnet.sym.server.patch.util.PatchUtil.getInstance().getSummaryScopeIdForCustomer(1L);
        // Two misconfiguration rows on the customer's summary scope are expected to give
        // TOTAL_MISCON_COUNT 2.
        add("ScopeMCDetails", "SUMMARY_SCOPE_ID", scopeId, "MISCONFIGID", 1L);
        add("ScopeMCDetails", "SUMMARY_SCOPE_ID", scopeId, "MISCONFIGID", 2L);

        int managedBefore = before == JSONObject.NULL ? 0 : (Integer) before;
        assertEquals(List.of(managedBefore + 2), shown("CustomerPatchSummaryEmber", "MANAGED_COMPUTERS_COUNT"));
        assertEquals(List.of(2), shown("CustomerPatchSummaryEmber", "TOTAL_MISCON_COUNT"));
        // A search matching no customer name leaves no rows at all.
        assertEquals(List.of(), shown("CustomerPatchSummaryEmber", "TOTAL_MISCON_COUNT", "SEARCH_COLUMN", "CustomerInfo.CUSTOMER_NAME", "SEARCH_VALUE", "no such customer"));
    }

    @Test
    void appliedPolicyStatusIsFilteredByFailedOrSucceeded() throws Exception {
        computer(8121, 61);
        computer(8122, 61);
        add("CfgDataToCollection", "CONFIG_DATA_ID", 8301L, "COLLECTION_ID", 8401L);
        add("CollnToCustomerRel", "COLLECTION_ID", 8401L, "CUSTOMER_ID", 1L);
        add("AppliedConfigHistory", "RESOURCE_ID", 8121L, "CONFIG_DATA_ID", 8301L, "STATUS", 0);
        add("AppliedConfigHistory", "RESOURCE_ID", 8122L, "CONFIG_DATA_ID", 8301L, "STATUS", 2);

        // For policy 8301, status default lists both computers, 0 selects the one stored with
        // STATUS 0, and 1 selects the one stored with STATUS 2. Policy 8399 has no history and
        // gives an empty list.
        assertEquals(List.of(8121L, 8122L), shown("AppliedConfigStatus", "AppliedConfigHistory.RESOURCE_ID", "policyID", "8301", "status", "default"));
        assertEquals(List.of(8121L), shown("AppliedConfigStatus", "AppliedConfigHistory.RESOURCE_ID", "policyID", "8301", "status", "0"));
        assertEquals(List.of(8122L), shown("AppliedConfigStatus", "AppliedConfigHistory.RESOURCE_ID", "policyID", "8301", "status", "1"));
        assertEquals(List.of(), shown("AppliedConfigStatus", "AppliedConfigHistory.RESOURCE_ID", "policyID", "8399", "status", "default"));

        // the customer's block policies, and the executables each blocks
        add("ConfigData", "CONFIG_DATA_ID", 8301L, "CONFIG_ID", 1902, "LABEL", "block");
        add("ConfigData", "CONFIG_DATA_ID", 8302L, "CONFIG_ID", 1902, "LABEL", "other customer's");
        add("CfgDataToCollection", "CONFIG_DATA_ID", 8302L, "COLLECTION_ID", 8402L);
        add("CollnToCustomerRel", "COLLECTION_ID", 8402L, "CUSTOMER_ID", 2L);
        // Policy 8302's collection belongs to customer 2, so only customer 1's policy 8301 is
        // listed.
        assertEquals(List.of(8301L), shown("BlockPolicyView", "ConfigData.CONFIG_DATA_ID"));
        // add returns the stored row, so the EXECUTABLE_ID given to the new row can be read back.
        Long game = (Long) add("InvBlockExecutable", "EXECUTABLE_NAME", "game.exe").get("EXECUTABLE_ID");
        Long chat = (Long) add("InvBlockExecutable", "EXECUTABLE_NAME", "chat.exe").get("EXECUTABLE_ID");
        for (Long executable : List.of(game, chat)) {
            add("ApplicationToCustomerRel", "APPLICATION_ID", executable, "CUSTOMER_ID", 1L);
        }
        add("PolicyToApplicationRel", "POLICY_ID", 8301L, "APPLICATION_ID", game);
        add("PolicyToApplicationRel", "POLICY_ID", 8302L, "APPLICATION_ID", chat);
        // Policy 8301 lists game.exe. Policy 8302, the other customer's, lists nothing even though
        // chat.exe is linked to it.
        assertEquals(List.of("game.exe"), shown("AppDetailsView", "InvBlockExecutable.EXECUTABLE_NAME", "policyID", "8301"));
        assertEquals(List.of(), shown("AppDetailsView", "InvBlockExecutable.EXECUTABLE_NAME", "policyID", "8302"));
    }

    @Test
    void fileManagerListsTheSessionsFilesWithTheirSizes() throws Exception {
        add("RemoteFileDetails", "RESOURCE_ID", 8131L, "SESSION_ID", 1L, "FILE_NAME", "..", "DIRECTORY_PATH", "C:\\", "FILE_SIZE_LONG", 0L);
        add("RemoteFileDetails", "RESOURCE_ID", 8131L, "SESSION_ID", 1L, "FILE_NAME", "a.txt", "DIRECTORY_PATH", "C:\\", "FILE_SIZE_LONG", 12L);
        add("RemoteFileDetails", "RESOURCE_ID", 8131L, "SESSION_ID", 2L, "FILE_NAME", "b.txt", "DIRECTORY_PATH", "C:\\", "FILE_SIZE_LONG", 0L);
        add("RemoteFileDetails", "RESOURCE_ID", 8132L, "SESSION_ID", 1L, "FILE_NAME", "c.txt", "DIRECTORY_PATH", "C:\\", "FILE_SIZE_LONG", 3L);

        // exported through the view API, the sizes as the file manager's transformer renders them
        HashMap<String, Object> session = new HashMap<>(Map.of("resourceID", "8131", "sessionID", "1"));
        // The export reads resourceID and sessionID from the map and pages 25 rows from page 1.
        // Only a.txt is expected: the .. entry, session 2 and resource 8132 are left out.
        JSONArray rows = new JSONObject(APIViewJSONUtil.fetchJSON("showFilesList", null, null, null, 25, 1, null, session, null)).getJSONArray("messageResponse");
        assertEquals(1, rows.length());
        assertEquals("a.txt", rows.getJSONObject(0).get("Name"));
        // FILE_SIZE_LONG 12 is rendered as 12KB by the view's transformer.
        assertEquals("12KB", rows.getJSONObject(0).get("Size"));
        // Session 3 has no files, so this export has no rows.
        session.put("sessionID", "3");
        assertEquals(0, new JSONObject(APIViewJSONUtil.fetchJSON("showFilesList", null, null, null, 25, 1, null, session, null)).getJSONArray("messageResponse").length());
    }

    @Test
    void systemsByVulnerabilityAreTheUsersComputersAffectedByIt() throws Exception {
        computer(8141, 61);
        computer(8142, 61);
        add("ResourceToVulnerability", "RESOURCE_ID", 8141L, "VULNERABILITY_ID", 77L, "CUSTOMER_ID", 1L);
        add("UserResourceMapping", "LOGIN_ID", DMUserHandler.getLoginIdForUser("DC-SYSTEM-USER", null), "RESOURCE_ID", 8142L);

        signIn("admin");
        // Signed in as admin, vulnerabilityId limits rows to the computers listed for it in
        // ResourceToVulnerability: 8141 for 77, none for 78.
        assertEquals(List.of(8141L), shown("SystemVulnMgmtViewTable", "ManagedComputer.RESOURCE_ID", "vulnerabilityId", "77"));
        assertEquals(List.of(), shown("SystemVulnMgmtViewTable", "ManagedComputer.RESOURCE_ID", "vulnerabilityId", "78"));
        // exported through the view API: the customer column only on an MSP server
        JSONArray rows = new JSONObject(APIViewJSONUtil.fetchJSON("SystemVulnMgmtViewTable", "Resource.NAME", "pc-814", null, 25, 1, null, new HashMap<>(), null)).getJSONArray("messageResponse");
        // Searching Resource.NAME for pc-814 matches both computers, and each exported row holds
        // only ComputerName.
        assertEquals("[{\"ComputerName\":\"pc-8141\"},{\"ComputerName\":\"pc-8142\"}]", rows.toString());

        signIn("DC-SYSTEM-USER");
        // DC-SYSTEM-USER is mapped to 8142 through UserResourceMapping and, with no vulnerability
        // filter, sees only that computer.
        assertEquals(List.of(8142L), shown("SystemVulnMgmtViewTable", "ManagedComputer.RESOURCE_ID"));
    }

    @Test
    void pageLinksResendTheQueryParametersAsTheyWereEncoded() throws Exception {
        computer(8151, 61);
        computer(8152, 61);
        signIn("admin");
        URI request = URI.create("http://localhost/dcapi/patch/reports/systems?searchValue=pc-815%20%26%20more&page=1&pageLimit=1");
        // The proxy answers getAbsolutePath with the path without its query. Every other call
        // decodes the request's query; the boolean argument chooses decoded or raw values, and a
        // call without arguments gets decoded values.
        UriInfo uriInfo = (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[]{UriInfo.class}, (proxy, method, args) ->
                method.getName().equals("getAbsolutePath") ? URI.create("http://localhost/dcapi/patch/reports/systems")
                        : UriComponent.decodeQuery(request, args == null || (Boolean) args[0]));
        // With one row per page and two matching computers, a next link is expected.
        JSONObject links = new JSONObject(APIViewJSONUtil.fetchJSON("SystemVulnMgmtViewTable", "Resource.NAME", "pc-815", null, 1, 1, null, new HashMap<>(), uriInfo)).getJSONObject("Links");
        // The next link repeats searchValue in its original %20%26%20 form and moves page to 2. A
        // decoded value would turn the & into a field separator.
        assertEquals("/dcapi/patch/reports/systems?searchValue=pc-815%20%26%20more&page=2&pageLimit=1", links.getString("next"));
    }
}
