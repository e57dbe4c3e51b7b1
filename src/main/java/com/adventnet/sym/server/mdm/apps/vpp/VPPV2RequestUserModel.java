package com.adventnet.sym.server.mdm.apps.vpp;

/**
 * A user of the Apps and Books service as a users request names it: the id the server gives the
 * user there and the user's email address.
 */
public class VPPV2RequestUserModel {

    private final String clientUserId;
    private final String email;

    public VPPV2RequestUserModel(String clientUserId, String email) {
        this.clientUserId = clientUserId;
        this.email = email;
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public String getEmail() {
        return email;
    }
}
