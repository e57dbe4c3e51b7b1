package com.adventnet.sym.server.mdm.ios.payload;

/**
 * A restrictions payload (com.apple.applicationaccess).
 */
public class RestrictionsPayload extends IOSPayload {

    public RestrictionsPayload(int payloadVersion, String payloadOrganization, String payloadIdentifier, String payloadDisplayName) {
        super(payloadVersion, "com.apple.applicationaccess", payloadOrganization, payloadIdentifier, payloadDisplayName);
    }

    /** Whether the user may add, remove or change eSIM cellular plans. */
    public void setAllowEsimModification(boolean allowEsimModification) {
        payloadDict.put("allowESIMModification", allowEsimModification);
    }
}
