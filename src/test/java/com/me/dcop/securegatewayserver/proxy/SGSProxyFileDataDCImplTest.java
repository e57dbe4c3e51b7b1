/*
 * Checks how SGSProxyFileDataDCImpl builds the proxy configuration by joining template files. Each
 * template under conf/sgs holds only a bracketed marker, so the returned string shows which blocks
 * were added and in what order.
 */
package com.me.dcop.securegatewayserver.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SGSProxyFileDataDCImplTest {

    @Test
    void theProxyFileHasTheBlocksOfWhatIsInUse() throws Exception {
        // The templates go under server.home, or under the working folder when that property is
        // unset.
        Path templates = Path.of(System.getProperty("server.home", "."), "conf", "sgs");
        Files.createDirectories(templates.resolve("dynamicmodules"));
        Files.writeString(templates.resolve("nginx-proxy.conf.template"), "[server]");
        Files.writeString(templates.resolve("dynamicmodules/nginx-proxy-mobile-app.conf.template"), "[mobile apps]");
        Files.writeString(templates.resolve("dynamicmodules/nginx-proxy-tray-icon.conf.template"), "[tray icon]");
        Files.writeString(templates.resolve("dynamicmodules/nginx-proxy-osd.conf.template"), "[osd]");
        Files.writeString(templates.resolve("dynamicmodules/nginx-proxy-bitlocker.conf.template"), "[bitlocker]");

        // With no mobile app login stored, only the main template and the tray icon block appear;
        // the osd and bitlocker blocks stay out.
        assertEquals("[server][tray icon]", new SGSProxyFileDataDCImpl().getProxyFileData());

        // Storing a MobileAppAPILoginExtn row with ANDROID_APP true for login 1 adds the mobile
        // apps block, which lands between the server and tray icon blocks.
        Row login = new Row("MobileAppAPILoginExtn");
        login.set("LOGIN_ID", 1L);
        login.set("ANDROID_APP", true);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(login);
        DataAccess.add(dataObject);
        // no add-on is licensed and OS deployment is not in use
        assertEquals("[server][mobile apps][tray icon]", new SGSProxyFileDataDCImpl().getProxyFileData());
    }
}
