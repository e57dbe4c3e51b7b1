package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import java.util.Arrays;
import java.util.List;

/**
 * Status handler for app blocklist policies (4): the profile types getInstance maps to it.
 */
public class ApiAppBlacklistProfileDataHandler extends ApiStatusDataHandler {

    @Override
    protected List<Integer> getProfileType() {
        return Arrays.asList(4);
    }
}
