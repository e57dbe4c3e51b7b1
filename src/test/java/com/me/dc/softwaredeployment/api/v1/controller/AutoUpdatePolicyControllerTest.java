/*
 * Exercises the auto-update policy and software controllers together. request() builds a
 * ContainerRequestContext proxy whose getSecurityContext returns a SecurityContext proxy whose
 * getUserPrincipal returns ADMIN; every other call on either proxy returns null. One test moves
 * software between policies through default changes and a deletion, the other checks the 400, 409
 * and 404 refusals.
 */
package com.me.dc.softwaredeployment.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.softwaredeployment.api.v1.model.AutoUpdatePolicy;
import com.me.dc.uac.api.v1.model.DCUser;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.SecurityContext;
import org.junit.jupiter.api.Test;

class AutoUpdatePolicyControllerTest {

    /**
     * The administrator that every proxied request reports as its user.
     */
    private static final DCUser ADMIN = new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null);

    private static ContainerRequestContext request() {
        // If the controller calls a method with a primitive return type here, such as
        // isUserInRole, the handler's null makes that call throw a NullPointerException.
        SecurityContext security = (SecurityContext) Proxy.newProxyInstance(SecurityContext.class.getClassLoader(),
                new Class<?>[]{SecurityContext.class}, (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? ADMIN : null);
        return (ContainerRequestContext) Proxy.newProxyInstance(ContainerRequestContext.class.getClassLoader(),
                new Class<?>[]{ContainerRequestContext.class}, (proxy, method, args) -> method.getName().equals("getSecurityContext") ? security : null);
    }

    private static AutoUpdatePolicy policy(String name) {
        AutoUpdatePolicy policy = new AutoUpdatePolicy();
        policy.setPolicyName(name);
        return policy;
    }

    @Test
    void softwareOfADeletedPolicyFallsBackToTheDefaultPolicy() throws Exception {
        AutoUpdatePolicyController policies = new AutoUpdatePolicyController();
        AutoUpdateController software = new AutoUpdateController();
        Long weekly = (Long) policies.addAutoUpdatePolicy(policy("Weekly"), request()).get("policyId");
        policies.changeDefaultPolicy(weekly);
        // Both request arguments get the same kind of proxy; software 701 and 702 are then counted
        // under Weekly, the default at that moment.
        software.enableSWAutoUpdate(new ArrayList<>(List.of(701, 702)), request(), request());
        assertEquals(2, policies.getAutoUpdatePolicyDetails(weekly).get("softwareCount"));

        Long nightly = (Long) policies.addAutoUpdatePolicy(policy("Nightly"), request()).get("policyId");
        // Nightly is made the default before Weekly is deleted, since deleting the default is
        // refused, as the second test shows; the two programs are then expected under Nightly.
        policies.changeDefaultPolicy(nightly);
        policies.deleteAutoUpdatePolicy(weekly, request());

        assertEquals(2, policies.getAutoUpdatePolicyDetails(nightly).get("softwareCount"));
        // The enabled list is expected to hold Long ids although Integer ids were sent.
        assertEquals(List.of(701L, 702L), software.getAutoUpdateEnabledSWList().get("softwareIds"));
        software.disableSWAutoUpdate(Map.of("softwareIds", List.of(701)), request(), request());
        assertEquals(false, software.checkAutoUpdateEnabled(701L).get("isAutoUpdateEnabled"));
    }

    @Test
    void theDefaultPolicyAndATakenNameAreRefused() throws Exception {
        AutoUpdatePolicyController policies = new AutoUpdatePolicyController();
        Long daily = (Long) policies.addAutoUpdatePolicy(policy("Daily"), request()).get("policyId");
        policies.changeDefaultPolicy(daily);
        assertEquals(400, assertThrows(DCAPIException.class, () -> policies.deleteAutoUpdatePolicy(daily, request())).getResponse().getStatus());
        // A name differing only in case and surrounding spaces still counts as taken and gives
        // 409; the unknown id 999 gives 404.
        assertEquals(409, assertThrows(DCAPIException.class, () -> policies.addAutoUpdatePolicy(policy(" daily "), request())).getResponse().getStatus());
        assertEquals(404, assertThrows(DCAPIException.class, () -> policies.getAutoUpdatePolicyDetails(999L)).getResponse().getStatus());
    }
}
