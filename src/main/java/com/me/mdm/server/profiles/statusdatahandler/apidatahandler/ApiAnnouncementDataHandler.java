package com.me.mdm.server.profiles.statusdatahandler.apidatahandler;

import java.util.Arrays;
import java.util.List;

/**
 * Status handler for announcements (9): the profile types getInstance maps to it.
 */
public class ApiAnnouncementDataHandler extends ApiStatusDataHandler {

    @Override
    protected List<Integer> getProfileType() {
        return Arrays.asList(9);
    }
}
