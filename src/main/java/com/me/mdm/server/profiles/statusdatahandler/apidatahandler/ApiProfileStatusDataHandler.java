package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import java.util.Arrays;
import java.util.List;

/**
 * Status handler for configuration profiles (1) and their templates (10): the profile types getInstance maps to it.
 */
public class ApiProfileStatusDataHandler extends ApiStatusDataHandler {

    @Override
    protected List<Integer> getProfileType() {
        return Arrays.asList(1, 10);
    }
}
