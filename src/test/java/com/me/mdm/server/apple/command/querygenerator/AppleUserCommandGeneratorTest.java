package com.me.mdm.server.apple.command.querygenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class AppleUserCommandGeneratorTest {

    private static NSDictionary parse(String plist) throws Exception {
        return (NSDictionary) PropertyListParser.parse(plist.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void sharedIpadUserCommandsAreMdmCommandPlists() throws Exception {
        DeviceCommand logout = new DeviceCommand();
        logout.commandUUID = "LogOutUser;Collection=5";
        NSDictionary logoutPlist = parse(new AppleLogoutUserCommandGenerator().createCmdQuery(logout, "UDID-1", 1L, new HashMap()));
        assertEquals("LogOutUser;Collection=5", logoutPlist.objectForKey("CommandUUID").toString());
        assertEquals("LogOutUser", ((NSDictionary) logoutPlist.objectForKey("Command")).objectForKey("RequestType").toString());

        NSDictionary userList = parse(new AppleUserListCommandGenerator().createCmdQuery(logout, "UDID-1", 1L, new HashMap()));
        assertEquals("UserList", userList.objectForKey("CommandUUID").toString());
        assertEquals("UserList", ((NSDictionary) userList.objectForKey("Command")).objectForKey("RequestType").toString());
    }
}
