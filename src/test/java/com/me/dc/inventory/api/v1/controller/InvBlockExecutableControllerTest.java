/*
 * Drives the block-executable controller and service against a database with four custom groups,
 * one per test, since a group may hold only one policy. Requests are proxies that give the user
 * principal and customer id 1. The tests cover adding, reading, searching and deleting a policy,
 * CSV import with its success and failure counts, and refusing a technician.
 */
package com.me.dc.inventory.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.inventory.api.v1.service.InvBlockExecutableService;
import com.me.dc.uac.api.v1.model.DCUser;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InvBlockExecutableControllerTest {

    private static final DCUser ADMIN = new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null);

    @BeforeAll
    static void groups() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Raw inserts give customer 1 four custom groups, 9301 to 9304, so no test's policy
            // trips another's duplicate check.
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (9301, 'Kiosks', 1), (9302, 'Lab', 1), (9303, 'Desks', 1), (9304, 'Hall', 1)");
            statement.executeUpdate("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE) VALUES (9301, 1), (9302, 1), (9303, 1), (9304, 1)");
        }
    }

    private static ContainerRequestContext request() {
        return request(ADMIN);
    }

    private static ContainerRequestContext request(DCUser user) {
        // The SecurityContext proxy returns the user for getUserPrincipal. The request proxy
        // returns that context for getSecurityContext, "1" for the X-Customer property and null
        // for every other call.
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? user : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security
                        : method.getName().equals("getProperty") && "X-Customer".equals(args[0]) ? "1" : null);
    }

    /**
     * Builds a policy body with the group id and a one-application list, in the raw map form the
     * controller takes.
     */
    private static HashMap policy(long groupId, Map<String, Object> application) {
        HashMap policy = new HashMap();
        policy.put("customGroupID", groupId);
        policy.put("applications", List.of(application));
        return policy;
    }

    @Test
    void aGroupGetsOnePolicyThatBlocksItsExecutablesUntilDeleted() throws Exception {
        InvBlockExecutableController controller = new InvBlockExecutableController();
        // The response carries the new policy's id under policyID.
        Long policyId = (Long) controller.addBlockPolicy(request(), null, policy(9301L, Map.of("applicationName", "Tor Browser", "executableName", "tor.exe", "blockRule", "FILE_NAME"))).get("policyID");

        Hashtable details = controller.getPolicyDetails(policyId, request());
        // The details resolve the group id to its name.
        assertEquals("Kiosks", details.get("customGroupName"));
        assertEquals("tor.exe", ((Map) ((List) details.get("applications")).get(0)).get("executableName"));
        assertEquals(true, controller.checkIfPolicyExists(9301L, request()).get("status"));
        // The application name in lower case still matches the stored one.
        assertEquals(true, controller.checkIfExecutableExists(Map.of("applicationName", "tor browser"), request()).get("isExecutablePresent"));
        DCAPIException second = assertThrows(DCAPIException.class,
                () -> controller.addBlockPolicy(request(), null, policy(9301L, Map.of("applicationName", "Other", "executableName", "o.exe"))));
        // A second policy for a group that already has one is refused with 412.
        assertEquals(412, second.getResponse().getStatus());

        controller.deleteBlockPolicy(request(), policyId);
        assertEquals(false, controller.checkIfPolicyExists(9301L, request()).get("status"));
    }

    @Test
    void importedRecordsJoinTheGroupsPolicyAndUnknownGroupsAreCountedAsFailed() throws Exception {
        File csv = Files.createTempFile("block", ".csv").toFile();
        // Two rows name group Lab, one with the HASH rule and hashes and one by file name, and the
        // third names a group that does not exist.
        Files.writeString(csv.toPath(), "Custom Group Name,Application Name,Block Rule,Executable Name,MD5 Hash,SHA-256 Hash,File Size (Bytes)\n"
                + "Lab,Miner,HASH,miner.exe,d41d8cd98f00b204e9800998ecf8427e,,1024\n"
                + "Lab,Torrent,FILE_NAME,torrent.exe,,,\n"
                + "Nowhere,Game,FILE_NAME,game.exe,,,\n");
        HashMap result = new InvBlockExecutableService().importBlockExePolicies(1L, ADMIN, csv);
        // Each row is counted on its own, so two succeed and the unknown group's row fails.
        assertEquals(2, result.get("successCount"));
        assertEquals(1, result.get("failedCount"));
        // Both Lab rows land in the one policy of group 9302, found through checkIfPolicyExists.
        Long policyId = (Long) new InvBlockExecutableController().checkIfPolicyExists(9302L, request()).get("policyID");
        assertEquals(2, ((List) new InvBlockExecutableController().getPolicyDetails(policyId, request()).get("applications")).size());
        // Searching min with the HASH rule finds only the hash-ruled entry.
        assertTrue(new InvBlockExecutableController().getSavedExecutables("min", "HASH", 0, 10, request()).size() == 1);
    }

    @Test
    void aUserWithoutBlockPolicyRightsGetsNoPolicyDetails() throws Exception {
        InvBlockExecutableController controller = new InvBlockExecutableController();
        Long policyId = (Long) controller.addBlockPolicy(request(), null, policy(9303L, Map.of("applicationName", "Poker", "executableName", "poker.exe", "blockRule", "FILE_NAME"))).get("policyID");
        // The admin could read this policy, but reading it as a Technician is refused with 401.
        DCUser technician = new DCUser(2L, 2L, "tech", "-", "local", "Technician", null);
        assertEquals(401, assertThrows(DCAPIException.class, () -> controller.getPolicyDetails(policyId, request(technician))).getResponse().getStatus());
    }

    @Test
    void reimportingAnApplicationOfTheGroupsPolicySucceeds() throws Exception {
        File csv = Files.createTempFile("block", ".csv").toFile();
        Files.writeString(csv.toPath(), "Custom Group Name,Application Name,Block Rule,Executable Name,MD5 Hash,SHA-256 Hash,File Size (Bytes)\n"
                + "Hall,Chat,FILE_NAME,chat.exe,,,\n"
                + "Hall,Chat,FILE_NAME,chat.exe,,,\n");
        HashMap result = new InvBlockExecutableService().importBlockExePolicies(1L, ADMIN, csv);
        // A row that repeats an application already in the group's policy still counts as a
        // success.
        assertEquals(2, result.get("successCount"));
        assertEquals(0, result.get("failedCount"));
    }
}
