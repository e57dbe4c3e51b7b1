package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Profiles (Profile: PROFILE_TYPE 1 configuration, 2 app, 12 app update policy ...; PLATFORM_TYPE).
 */
public class ProfileUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");
    private static ProfileUtil profileUtil = null;

    public static ProfileUtil getInstance() {
        if (profileUtil == null) {
            profileUtil = new ProfileUtil();
        }
        return profileUtil;
    }

    /** The command that installs (operation 1) or removes (2) a profile of the type: apps (2) install as applications, the others as profiles. */
    public String getProfileCommand(int profileType, int operation) {
        if (profileType == 2) {
            return operation == 1 ? "InstallApplication" : "RemoveApplication";
        }
        return operation == 1 ? "InstallProfile" : "RemoveProfile";
    }

    /** The profile's platform; null when there is no such profile. */
    public Integer getPlatformType(Long profileId) {
        try {
            DataObject profile = DataAccess.get("Profile", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileId, QueryConstants.EQUAL));
            return profile.isEmpty() ? null : (Integer) profile.getFirstValue("Profile", "PLATFORM_TYPE");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the platform of profile " + profileId, ex);
            return null;
        }
    }
}
