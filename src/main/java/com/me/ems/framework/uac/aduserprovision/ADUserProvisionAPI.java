package com.me.ems.framework.uac.aduserprovision;

import com.me.ems.framework.uac.aduserprovision.model.ADUserSecGroupSettings;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSyncSettings;

import java.util.List;
import java.util.Optional;

/**
 * Console users provisioned from the members of Active Directory security groups.
 */
public interface ADUserProvisionAPI {

    /** The sync settings; empty when none are saved. */
    Optional<ADUserSyncSettings> getAdUserSyncSettings() throws Exception;

    /** The security groups whose members become console users; empty when none is configured. */
    Optional<List<ADUserSecGroupSettings>> getAdUserSecGroupsSettings() throws Exception;

    /** Adds the groups' members of the domain as console users, and removes the domain's users no group has, as the settings allow. */
    void addOrRemoveUsers(ADUserSyncSettings adUserSyncSettings, List<ADUserSecGroupSettings> adUserSecGroupSettingsList, Long dmDomainID) throws Exception;
}
