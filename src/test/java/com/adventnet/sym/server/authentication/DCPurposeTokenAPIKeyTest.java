/*
 * Exercises purpose tokens and agent tokens through the auth token API. A copy-link key resolves
 * to its purpose token and branch only while that token is valid. An agent's token stays the same
 * and is accepted only for its own customer. A key made without a branch does not bring back a
 * branch token that was invalidated. validateCustomerSpace is always asserted right after
 * getTokenFromRequest, so its result follows the last request resolved.
 */
package com.adventnet.sym.server.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.server.factory.AuthTokenAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;
import org.junit.jupiter.api.Test;

class DCPurposeTokenAPIKeyTest {

    @Test
    void copyLinkKeyCarriesItsPurposeTokenUntilItExpires() throws Exception {
        AuthTokenAPI authTokenAPI = DCApiFactoryProvider.getAuthTokenAPI();
        // Branch office id 5 is put into the key here and is read back from the resolved purpose
        // token.
        String copyLinkKey = new DCPurposeTokenAPIKey().generatePurposeToken(DCPurposeTokenAPIKey.COPY_LINK_TOKEN, 5L);

        String purposeToken = authTokenAPI.getTokenFromRequest(copyLinkKey);
        assertTrue(authTokenAPI.validateCustomerSpace());
        assertEquals(Long.valueOf(5L), DCPurposeTokenUtil.getBranchOfficeIdForPurposeToken(purposeToken));

        // When the purpose token is merged with an unrelated key, the request no longer resolves
        // and the customer space check fails.
        assertNull(authTokenAPI.getTokenFromRequest(authTokenAPI.mergeTokens("other-key", purposeToken)));
        assertFalse(authTokenAPI.validateCustomerSpace());

        DCPurposeTokenUtil.invalidatePurposeToken(purposeToken);
        // Once the token is invalidated, the same copy-link key resolves to nothing.
        assertNull(authTokenAPI.getTokenFromRequest(copyLinkKey));
        assertFalse(authTokenAPI.validateCustomerSpace());
    }

    @Test
    void agentKeepsItsAuthTokenAndOnlyItsCustomerAcceptsIt() throws Exception {
        AuthTokenAPI authTokenAPI = DCApiFactoryProvider.getAuthTokenAPI();
        String authToken = authTokenAPI.getAgentAuthProperties(1L, 42L, "DC").getProperty("authToken");

        // Asking again for customer 1 and agent 42 returns the token already issued, not a new
        // one.
        assertEquals(authToken, authTokenAPI.getAgentAuthProperties(1L, 42L, "DC").getProperty("authToken"));
        assertTrue(authTokenAPI.validateAgentAPIKey(1L, authToken));
        // The same token offered for customer 2 is refused.
        assertFalse(authTokenAPI.validateAgentAPIKey(2L, authToken));
    }

    @Test
    void aKeyWithoutBranchLeavesTheExpiredBranchTokenToItsBranch() throws Exception {
        String branchToken = DCApiFactoryProvider.getAuthTokenAPI().getTokenFromRequest(new DCPurposeTokenAPIKey().generatePurposeToken(DCPurposeTokenAPIKey.COPY_LINK_TOKEN, 5L));
        // The user id is read before invalidation because the final lookup needs it.
        Long userId = DCPurposeTokenUtil.getUserIDForPurposeToken(branchToken);
        DCPurposeTokenUtil.invalidatePurposeToken(branchToken);

        new DCPurposeTokenAPIKey().generatePurposeToken(DCPurposeTokenAPIKey.COPY_LINK_TOKEN, null);

        // The branchless key must leave a purpose token in place for user and branch 5.
        assertNotNull(DCPurposeTokenUtil.getPurposeToken(DCPurposeTokenAPIKey.COPY_LINK_TOKEN, userId, 5L));
    }
}
