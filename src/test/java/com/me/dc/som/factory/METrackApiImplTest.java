/*
 * Increments "SoMTestCount" by one and then by four through the METrack API, and expects the
 * stored property to read "5" as a string.
 */
package com.me.dc.som.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.dc.server.factory.METrackApi;
import com.me.dc.server.factory.SoMApiFactoryProvider;

import org.junit.jupiter.api.Test;

class METrackApiImplTest {

    @Test
    void somModuleCountsUsageThroughTheRegistry() {
        METrackApi api = SoMApiFactoryProvider.getMETrackApi();
        api.incrementMETrackParams("SoMTestCount");
        api.incrementMETrackParams("SoMTestCount", 4);
        assertEquals("5", api.getMETrackParams("SoMTestCount").getProperty("SoMTestCount"));
    }
}
