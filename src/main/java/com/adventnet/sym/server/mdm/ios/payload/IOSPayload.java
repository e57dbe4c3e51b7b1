package com.adventnet.sym.server.mdm.ios.payload;

import com.dd.plist.NSDictionary;

import java.util.UUID;

/**
 * One payload of an Apple configuration profile: a dictionary with the payload's type, version,
 * identifier, UUID, organization and display name, and the keys of its type. Its text is the
 * payload as an XML property list.
 */
public class IOSPayload {

    protected NSDictionary payloadDict = new NSDictionary();

    public IOSPayload(int payloadVersion, String payloadType, String payloadOrganization, String payloadIdentifier, String payloadDisplayName) {
        payloadDict.put("PayloadVersion", payloadVersion);
        payloadDict.put("PayloadType", payloadType);
        payloadDict.put("PayloadOrganization", payloadOrganization);
        payloadDict.put("PayloadIdentifier", payloadIdentifier);
        payloadDict.put("PayloadUUID", UUID.randomUUID().toString().toUpperCase());
        payloadDict.put("PayloadDisplayName", payloadDisplayName);
    }

    @Override
    public String toString() {
        return payloadDict.toXMLPropertyList();
    }
}
