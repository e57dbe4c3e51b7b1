/*
 * getNATPortDetails renames NATHandler's form keys to API names through the NAMES table.
 * checkPortAvailability goes the other way for a submitted setting: it validates the four NAT
 * ports and returns a map keyed as saveNATsettings expects.
 */
package com.me.devicemanagement.onpremise.server.settings.nat;

import com.me.ems.framework.common.api.utils.APIException;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * NAT settings of the on-premise server: NATHandler's column names (NAT_HTTPS_PORT ...) are the
 * API's camel-case names (natHttpsPort ...); each NAT port must be a port number (1 to 65535).
 */
public class NATSettingsAPIImpl implements NATSettingsAPI {

    private static final String[][] NAMES = {
        {"NAT_ADDRESS", "natAddress"}, {"NAT_HTTPS_PORT", "natHttpsPort"}, {"NAT_CHAT_PORT", "natChatPort"},
        {"NAT_NS_PORT", "natNsPort"}, {"NAT_RDS_HTTPS_PORT", "natRdsHttpsPort"}, {"SERVER_ADDRESS", "serverAddress"},
        {"HTTPS_PORT", "httpsPort"}, {"CHAT_PORT", "chatPort"}, {"NS_PORT", "nsPort"}, {"RDS_PORT", "rdsPort"}};

    @Override
    public Map getNATPortDetails(HashMap natPortDetails) {
        HashMap details = new HashMap();
        for (String[] name : NAMES) {
            // A key missing from the input comes out mapped to null.
            details.put(name[1], natPortDetails.get(name[0]));
        }
        return details;
    }

    @Override
    public Map checkPortAvailability(Map natDetails) throws APIException {
        HashMap natPorts = new HashMap();
        natPorts.put("NAT_ADDRESS", natDetails.get("natAddress"));
        for (String[] name : NAMES) {
            // Only the four NAT port pairs are validated; natAddress is copied without a check.
            if (name[0].startsWith("NAT_") && name[0].endsWith("_PORT")) {
                Object port = natDetails.get(name[1]);
                // The port must arrive as an Integer. A string "443", a Long or a missing key
                // fails just as 0 or 70000 does, and the first bad field in table order raises
                // BAD_REQUEST.
                if (!(port instanceof Integer) || (Integer) port < 1 || (Integer) port > 65535) {
                    throw new APIException(Response.Status.BAD_REQUEST, "NAT70802", "dc.admin.server.nat.port.invalid", name[1]);
                }
                natPorts.put(name[0], port);
            }
        }
        return natPorts;
    }
}
