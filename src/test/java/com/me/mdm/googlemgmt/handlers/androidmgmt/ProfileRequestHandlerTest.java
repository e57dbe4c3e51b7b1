package com.me.mdm.googlemgmt.handlers.androidmgmt;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.task.android.GoogleAgentCollectionCommandTask;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessorTest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.AndroidManagementStandIn;

class ProfileRequestHandlerTest {

    static final AndroidManagementStandIn GOOGLE = new AndroidManagementStandIn();
    static final Long CUSTOMER = 6L;
    static final String POLICY = "enterprises/LC06/policies/AMDPC_g691";

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.resolve("server-home").toString());
        String url = GOOGLE.start(0);
        System.setProperty("google.androidmanagement.url", url);
        AndroidMgmtRequestProcessorTest.configureEnterprise(dir, CUSTOMER, url + "token");
        DCQueueHandler.startQueues();
    }

    @AfterAll
    static void stop() {
        GOOGLE.stop();
    }

    private static Properties task(String commandName) {
        Properties props = new Properties();
        props.put("commandName", commandName);
        props.put("resourceList", new ArrayList<>(List.of(691L)));
        props.put("collectionList", new ArrayList<>(List.of(6910L)));
        props.put("customerId", CUSTOMER);
        props.put("collectionToApplicableResource", new HashMap<>(Map.of(6910L, new ArrayList<>(List.of(691L)))));
        props.put("collectionIdsBasedOnScope", new HashMap<>(Map.of(3, List.of(6910L))));
        return props;
    }

    private static JSONObject passwordRequirementsAfter(String commandName, String before) throws Exception {
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(GoogleAgentCollectionCommandTask.class.getName(), null, task(commandName));
        for (int i = 0; i < 400 && GOOGLE.getPolicy(POLICY).getJSONObject("passwordRequirements").toString().equals(before); i++) {
            Thread.sleep(50);
        }
        return GOOGLE.getPolicy(POLICY).getJSONObject("passwordRequirements");
    }

    @Test
    void theGoogleAgentsProfileConfigurationsArePatchedIntoTheDevicePolicyAndResetOnRemoval() throws Exception {
        add("Resource", "RESOURCE_ID", 691L, "CUSTOMER_ID", CUSTOMER);
        add("ManagedDevice", "RESOURCE_ID", 691L, "UDID", "g691", "MANAGED_STATUS", 2, "AGENT_TYPE", 9, "PLATFORM_TYPE", 2);
        Row config = add("ConfigData", "CONFIG_ID", 185, "LABEL", "Passcode");
        add("CfgDataToCollection", "CONFIG_DATA_ID", config.get("CONFIG_DATA_ID"), "COLLECTION_ID", 6910L);
        Row item = add("ConfigDataItem", "CONFIG_DATA_ID", config.get("CONFIG_DATA_ID"));
        add("AndroidPasscodePolicy", "CONFIG_DATA_ITEM_ID", item.get("CONFIG_DATA_ITEM_ID"), "PASSWORD_QUALITY", "ALPHANUMERIC", "MIN_PASSWORD_LENGTH", 8, "MAX_FAILED_ATTEMPTS", 5);
        PolicyRequest existing = new PolicyRequest();
        existing.setPolicyIDs(List.of("AMDPC_g691"));
        existing.setPolicyIDToPolicy(new HashMap<>(Map.of("AMDPC_g691", new Policy().setCameraDisabled(true)
                .setPasswordRequirements(new com.google.api.services.androidmanagement.v1.model.PasswordRequirements().setPasswordQuality("SOMETHING")))));
        new AndroidMgmtRequestProcessor(CUSTOMER).updatePolicies(existing);

        JSONObject installed = passwordRequirementsAfter("InstallProfile", "{\"passwordQuality\":\"SOMETHING\"}");
        assertEquals("ALPHANUMERIC 8 5", installed.getString("passwordQuality") + " " + installed.getInt("passwordMinimumLength") + " " + installed.getInt("maximumFailedPasswordsForWipe"));
        assertEquals(true, GOOGLE.getPolicy(POLICY).getBoolean("cameraDisabled"), "fields of other configurations stay");

        JSONObject removed = passwordRequirementsAfter("RemoveProfile", installed.toString());
        assertEquals("{\"passwordQuality\":\"PASSWORD_QUALITY_UNSPECIFIED\"}", removed.toString());
    }
}
