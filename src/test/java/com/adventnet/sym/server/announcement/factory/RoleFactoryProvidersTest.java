/*
 * Checks that on a standalone server each role factory provider returns an implementation from a
 * standalone package. For the announcement provider only, it also checks that repeated calls
 * return the same instance.
 */
package com.adventnet.sym.server.announcement.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.adventnet.sym.server.mesolutions.factory.IntegFactoryProvider;
import com.adventnet.sym.server.tools.factory.ToolsActionFactory;
import com.adventnet.sym.webclient.chat.factory.ChatFactoryProvider;
import com.adventnet.sym.webclient.tools.factory.ToolsFactoryProvider;
import org.junit.jupiter.api.Test;

class RoleFactoryProvidersTest {

    /**
     * The regex turns a class name into "standalone" only when it is com.adventnet.sym.server or
     * webclient, then one lowercase segment, then a standalone package. For example,
     * com.adventnet.sym.server.tools.standalone.X matches, but a name with two segments before
     * standalone does not match, because [a-z]+ cannot cross a dot. Any non-matching name is
     * returned unchanged, so a failed assert shows the real class.
     */
    private static String standalone(Object impl) {
        return impl.getClass().getName().replaceAll("^com\\.adventnet\\.sym\\.(server|webclient)\\.[a-z]+\\.standalone\\..*", "standalone");
    }

    @Test
    void standaloneServerGetsTheStandaloneImplementationOnce() {
        assertEquals("standalone", standalone(AnnouncementFactoryProvider.getDCAPIAnnouncementImpl()));
        // Only this provider is checked with assertSame; the other providers are checked for their
        // package alone.
        assertSame(AnnouncementFactoryProvider.getDCAPIAnnouncementImpl(), AnnouncementFactoryProvider.getDCAPIAnnouncementImpl());
        assertEquals("standalone", standalone(IntegFactoryProvider.getSDPAPIIntegUtilObject()));
        assertEquals("standalone", standalone(IntegFactoryProvider.getNotificationUtilObj()));
        assertEquals("standalone", standalone(ToolsActionFactory.getRDSShadowUserSesHandlerImpl()));
        assertEquals("standalone", standalone(ToolsActionFactory.getRDSViewerListenerImpl()));
        assertEquals("standalone", standalone(ToolsActionFactory.getLiveConnectImpl()));
        assertEquals("standalone", standalone(ToolsActionFactory.getRemoteRegistryImpl()));
        assertEquals("standalone", standalone(ToolsFactoryProvider.getRdsScrRecTransformerImpl()));
        assertEquals("standalone", standalone(ToolsFactoryProvider.getRemoteDesktopImpl()));
        assertEquals("standalone", standalone(ChatFactoryProvider.getChatImpl()));
    }
}
