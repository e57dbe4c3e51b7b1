/*
 * Exercises RebrandService on a server started once for the class, saving, reading back and
 * resetting branding through the same service object. The first test stores console contact fields
 * and a customer's brand text, then expects getRebrandDetails to return the fields as flat keys
 * and the customer's branding inside customerList. The second uploads a tiny PNG as the agent logo
 * and expects it back as GIF bytes until the agent reset, after which the image lookup throws. The
 * third expects a save with neither text nor logo to be refused.
 */
package com.me.dc.rebrand.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.UploadedFileItem;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dconpremise.start.DCStarter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rebranding: the console's contact details and the customers' agent branding, through the registry's RebrandSaveAPI. */
class RebrandServiceTest {

    @BeforeAll
    static void start() throws Exception {
        // The properties are set before startServer so they are in place when it runs, and each
        // class run gets a fresh temporary server home.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    @Test
    void savedBrandingIsReadBackAndResetClearsIt() throws Exception {
        RebrandService service = new RebrandService();
        Map details = new HashMap();
        details.put("customerID", 1L);
        details.put("street", "Main Street");
        details.put("city", "Springfield");
        details.put("brandText", "Acme Agent");
        assertTrue(service.saveEnterprise(details));

        Map saved = service.getRebrandDetails();
        assertEquals("Main Street", saved.get("street"));
        assertEquals("Springfield", saved.get("city"));
        // Only keys that were saved come back; doorNo was never put, so the map must not hold it
        // at all, not even with a null value.
        assertFalse(saved.containsKey("doorNo"));
        // customerList holds one map per customer; entry 0 is expected to be customer 1, named
        // DefaultCustomer, carrying the brandText saved above.
        Map customer = (Map) ((List) saved.get("customerList")).get(0);
        assertEquals("DefaultCustomer", customer.get("customerName"));
        assertEquals("Acme Agent", customer.get("brandText"));

        Map reset = new HashMap();
        reset.put("loginName", "admin");
        assertTrue(service.resetRebrandWebconsole(reset));
        assertNull(service.getRebrandDetails().get("street"));
    }

    @Test
    void theAgentLogoIsServedAsGifUntilReset() throws Exception {
        File png = File.createTempFile("logo", ".png");
        // A 4 by 4 RGB image, all black as created, is enough to make a valid PNG file for the
        // upload.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        RebrandService service = new RebrandService();
        Map details = new HashMap();
        details.put("customerID", 1L);
        details.put("agentLogo", new UploadedFileItem("agentLogo", "logo.png", "image/png", png));
        assertTrue(service.saveAgentMsp(details));

        byte[] image = (byte[]) service.getRebrandAgentImage(1L).getEntity();
        // GIF files begin with the ASCII bytes GIF8, so the first four bytes show that the
        // uploaded PNG is served converted.
        assertEquals("GIF8", new String(image, 0, 4, "US-ASCII"));

        Map reset = new HashMap();
        reset.put("customerID", 1L);
        reset.put("loginName", "admin");
        assertTrue(service.resetRebrandAgent(null, reset));
        // After the agent reset, customer 1 has no logo left and the lookup is expected to throw
        // instead of returning an entity.
        assertThrows(DCAPIException.class, () -> service.getRebrandAgentImage(1L));
    }

    @Test
    void agentBrandingWithoutTextOrLogoIsNotSaved() throws Exception {
        Map details = new HashMap();
        details.put("customerID", 1L);
        assertFalse(new RebrandService().saveAgentMsp(details));
    }
}
