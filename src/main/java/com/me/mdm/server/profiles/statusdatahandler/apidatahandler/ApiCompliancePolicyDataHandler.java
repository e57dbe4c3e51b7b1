package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import java.util.Arrays;
import java.util.List;

/**
 * Status handler for compliance policies (5): the profile types getInstance maps to it.
 */
public class ApiCompliancePolicyDataHandler extends ApiStatusDataHandler {

    @Override
    protected List<Integer> getProfileType() {
        return Arrays.asList(5);
    }
}
