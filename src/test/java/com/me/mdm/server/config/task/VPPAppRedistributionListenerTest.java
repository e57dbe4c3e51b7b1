/*
 * Sets up a store app whose collection was applied to three devices and checks where
 * VPPAppRedistributionListener installs it again. The listener refuses to run until the
 * AllowVPPRedistribution feature param is on. Once it runs, only the iPhone applied at the earlier
 * time gets the InstallApplication command. The iPod, a model the app does not support, and the
 * device applied later are skipped. Rows are added through the shared test data helpers.
 */
package com.me.mdm.server.config.task;

import static com.me.mdm.server.apps.appupdatepolicy.AppUpdatePolicyTestData.*;
import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.mdm.server.util.MDMFeatureParamsHandler;
import org.junit.jupiter.api.Test;

class VPPAppRedistributionListenerTest {

    /** An iPhone (model type 1) or iPad (2) that got the app's collection applied at the time. */
    private static Long vppDevice(String name, int modelType, Long profile, long collection, long appliedTime, Long user) throws Exception {
        Long device = device(name, 1);
        Long model = id(add("MdModelInfo", "MODEL_NAME", name, "MODEL_TYPE", modelType), "MODEL_ID");
        add("MdDeviceInfo", "RESOURCE_ID", device, "MODEL_ID", model);
        add("RecentProfileForResource", "RESOURCE_ID", device, "PROFILE_ID", profile, "COLLECTION_ID", collection);
        // STATUS 8 and APPLIED_TIME are given per device. The applied time is the only thing that
        // differs between the phone and the late device.
        add("CollnToResources", "RESOURCE_ID", device, "COLLECTION_ID", collection, "STATUS", 8, "APPLIED_TIME", appliedTime);
        add("ResourceToProfileHistory", "RESOURCE_ID", device, "PROFILE_ID", profile, "COLLECTION_ID", collection, "ASSOCIATED_BY", user);
        // Every device points at deployment config 61, which the test links to a policy forcing
        // installation.
        add("MDMResourceToDeploymentConfigs", "RESOURCE_ID", device, "PROFILE_ID", profile, "DEPLOYMENT_CONFIG_ID", 61L);
        return device;
    }

    @Test
    void iosStoreAppsAppliedInTheWindowAreInstalledAgainOnDevicesTheAppSupports() throws Exception {
        Long[] app = app("Books", 1, false, 9501L, 8501L);
        // Config 61 leads through policy 62 to FORCE_APP_INSTALL true.
        add("DeploymentPolicy", "DEPLOYMENT_CONFIG_ID", 61L, "DEPLOYMENT_POLICY_ID", 62L);
        add("AppDeploymentPolicy", "DEPLOYMENT_POLICY_ID", 62L, "FORCE_APP_INSTALL", true);
        Long user = id(add("AaaUser", "FIRST_NAME", "ann"), "USER_ID");
        // SUPPORTED_DEVICES 3: iPad (1) and iPhone (2); an iPod (0, bit 4) is not supported.
        Long phone = vppDevice("vpp-phone", 1, app[2], 8502L, 1695200000000L, user);
        vppDevice("vpp-ipod", 0, app[2], 8502L, 1695200000000L, user);
        // This device has the same model type as the phone but a later applied time, so it is left
        // out by time, not by model.
        vppDevice("vpp-late", 1, app[2], 8502L, 1695500000000L, user);

        VPPAppRedistributionListener listener = new VPPAppRedistributionListener();
        // The listener reports it cannot execute while the feature param is unset.
        assertFalse(listener.canExecute());
        MDMFeatureParamsHandler.updateMDMFeatureParameter("AllowVPPRedistribution", true);
        assertEquals(true, listener.canExecute());
        // execute runs on the object returned by getInstance, not on the listener itself.
        listener.getInstance().execute();
        // After the run, the phone's recent collection for the app is still 8502.
        assertEquals(8502L, recentCollection("RecentProfileForResource", "RESOURCE_ID", phone, app[2]));
        Object command = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), "InstallApplication;Collection=8502", QueryConstants.EQUAL)).getFirstValue("MdCommands", "COMMAND_ID");
        DataObject queued = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), command, QueryConstants.EQUAL));
        assertEquals(phone, queued.getFirstValue("MdCommandsToDevice", "RESOURCE_ID"));
        // Exactly one device is queued, so both the iPod and the late device were left out.
        assertEquals(1, queued.size("MdCommandsToDevice"));
    }
}
