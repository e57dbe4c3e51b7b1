/*
 * Tests the shared iPad user command generators by parsing each generated plist and checking its
 * CommandUUID, RequestType and request fields. The second test seeds AppleDeleteUserRequest and
 * AppleSharedDeviceConfig rows for resource 8801, from which the DeleteUser and Settings payloads
 * are built. It then checks that the shared iPad listener is named in conf/listeners.properties
 * and that a DEVICE_REGISTERED event queues two commands for the device.
 */
package com.me.mdm.server.apple.command.querygenerator;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import com.me.mdm.server.apple.listeners.manageddevice.AppleSharediPadConfigurationManagedDeviceListener;

class AppleUserCommandGeneratorTest {

    private static NSDictionary parse(String plist) throws Exception {
        // The plist is read as UTF-8 bytes; the cast throws if the root is not a dictionary.
        return (NSDictionary) PropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void sharedIpadUserCommandsAreMdmCommandPlists() throws Exception {
        DeviceCommand logout = new DeviceCommand();
        logout.commandUUID = "LogOutUser;Collection=5";
        // The ";Collection=5" suffix is copied unchanged into CommandUUID, while RequestType is
        // only LogOutUser.
        NSDictionary logoutPlist = parse(new AppleLogoutUserCommandGenerator().createCmdQuery(logout, "UDID-1", 1L, new HashMap()));
        assertEquals("LogOutUser;Collection=5", logoutPlist.objectForKey("CommandUUID").toString());
        assertEquals("LogOutUser", ((NSDictionary) logoutPlist.objectForKey("Command")).objectForKey("RequestType").toString());

        // Given the logout command, the UserList generator still writes "UserList" as the
        // CommandUUID.
        NSDictionary userList = parse(new AppleUserListCommandGenerator().createCmdQuery(logout, "UDID-1", 1L, new HashMap()));
        assertEquals("UserList", userList.objectForKey("CommandUUID").toString());
        assertEquals("UserList", ((NSDictionary) userList.objectForKey("Command")).objectForKey("RequestType").toString());
    }

    @Test
    void deleteUserAndSharedDeviceSettingsCarryTheDevicesRequest() throws Exception {
        // Both rows use RESOURCE_ID 8801, the id later passed to createCmdQuery.
        add("AppleDeleteUserRequest", "RESOURCE_ID", 8801L, "USER_NAME", "student1", "DELETE_ALL_USERS", false, "FORCE_DELETION", true);
        add("AppleSharedDeviceConfig", "RESOURCE_ID", 8801L, "IS_SHARED_IPAD", true, "QUOTA_SIZE", 4096, "RESIDENT_USERS", 8);
        DeviceCommand command = new DeviceCommand();
        command.commandUUID = "DeleteUser";
        NSDictionary delete = (NSDictionary) parse(new AppleDeleteUserCommandGenerator().createCmdQuery(command, "UDID-8801", 8801L, new HashMap())).objectForKey("Command");
        assertEquals("DeleteUser", delete.objectForKey("RequestType").toString());
        assertEquals("student1", delete.objectForKey("UserName").toString());
        // The boolean FORCE_DELETION column becomes a plist value whose text is "true".
        assertEquals("true", delete.objectForKey("ForceDeletion").toString());

        command.commandUUID = "SharedDeviceConfiguration";
        NSDictionary settings = (NSDictionary) parse(new AppleSharedDeviceConfigurationCommandGenerator().createCmdQuery(command, "UDID-8801", 8801L, new HashMap())).objectForKey("Command");
        // The request type is Settings, not the command's name; the payload sits in the first item
        // of the Settings array.
        assertEquals("Settings", settings.objectForKey("RequestType").toString());
        NSDictionary item = (NSDictionary) ((NSArray) settings.objectForKey("Settings")).objectAtIndex(0);
        assertEquals("SharedDeviceConfiguration", item.objectForKey("Item").toString());
        // RESIDENT_USERS 8 from the seeded row becomes ResidentUsers.
        assertEquals("8", item.objectForKey("ResidentUsers").toString());

        DeviceEvent event = new DeviceEvent(8801L, 1L);
        event.platformType = 1;
        event.udid = "UDID-8801";
        // Registered as conf/listeners.properties names it, then told as a device registers.
        Properties listeners = new Properties();
        // The file comes from the classpath; if it is missing, the stream is null and
        // Properties.load throws NullPointerException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/listeners.properties")) {
            listeners.load(in);
        }
        // The key is the listener's class name, and the value names ManagedDeviceHandler's
        // addManagedDeviceListener method.
        assertEquals(ManagedDeviceHandler.class.getName() + ".addManagedDeviceListener", listeners.getProperty(AppleSharediPadConfigurationManagedDeviceListener.class.getName()));
        // Registered directly here, matching that entry, before the event is sent.
        ManagedDeviceHandler.getInstance().addManagedDeviceListener(new AppleSharediPadConfigurationManagedDeviceListener());
        ManagedDeviceHandler.getInstance().invokeDeviceListeners(event, ManagedDeviceHandler.DEVICE_REGISTERED);
        DataObject queued = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), 8801L, QueryConstants.EQUAL));
        // Counts every command row for 8801, so any other command queued for this resource would
        // change the expected two.
        assertEquals(2, queued.size("MdCommandsToDevice"));
    }
}
