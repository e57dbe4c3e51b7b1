package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import java.util.Arrays;
import java.util.List;

/**
 * Status handler for OS update policies (3, 7): the profile types getInstance maps to it.
 */
public class ApiOSUpdateProfileDataHandler extends ApiStatusDataHandler {

    @Override
    protected List<Integer> getProfileType() {
        return Arrays.asList(3, 7);
    }
}
