/*
 * Checks that SdpRequestImpl reads asset states from the help desk named in ApplnServerSettings,
 * and answers lookups by name from what it read. Here that help desk is a ServiceDeskStandIn on a
 * free local port holding two states. Once that server is stopped, a new read reports false.
 */
package com.me.dconpremise.webclient.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.sdp.SdpRequestImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.servicedesk.ServiceDeskStandIn;

/** The help desk's asset states, read through the help desk requests into this server. */
class SDPAssetStateTest {

    @Test
    void theHelpDesksAssetStatesAreReadAndLookedUpByName() throws Exception {
        // The same key goes to the server here and, converted by Encoder.convertToBase, into the
        // AUTHENDICATION_KEY column below.
        ServiceDeskStandIn serviceDesk = new ServiceDeskStandIn("tech-key", 14000);
        serviceDesk.add("asset_states", new JSONObject().put("id", "1").put("name", "In Use"));
        serviceDesk.add("asset_states", new JSONObject().put("id", "2").put("name", "In Store"));
        // start(0) returns the port actually bound, and that port is stored as a string in the
        // settings row.
        int port = serviceDesk.start(0);
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "INSERT INTO ApplnServerSettings (APPNAME, SERVER, PORT, PROTOCOL, AUTHENDICATION_KEY, IS_ENABLED) VALUES ('HelpDesk', '127.0.0.1', ?, 'http', ?, TRUE)")) {
            statement.setString(1, String.valueOf(port));
            statement.setString(2, Encoder.convertToBase("tech-key"));
            statement.executeUpdate();
        }
        try {
            assertTrue(SdpRequestImpl.getInstance().getSDPAssetStates());
            // The lookup is lowercase yet finds "In Use". Its id, sent as the string "1", comes
            // back as the Long 1L.
            Hashtable inUse = SdpRequestImpl.getInstance().isAssetStateActive("in use");
            assertEquals(true, inUse.get("isActive"));
            assertEquals(1L, inUse.get("ASSET_STATE_ID"));
            // "Disposed" is not among the served states, so isActive is false.
            assertEquals(false, SdpRequestImpl.getInstance().isAssetStateActive("Disposed").get("isActive"));
            // Both served names begin with "In", and both come back.
            assertEquals(2, SdpRequestImpl.getInstance().getAssetState("In", "0", "10").size());
        } finally {
            // Runs even when an assertion fails, so the server is always stopped before the final
            // read.
            serviceDesk.stop();
        }
        // the help desk gone: nothing read
        assertFalse(SdpRequestImpl.getInstance().getSDPAssetStates());
    }
}
