/*
 * Checks PatchMsgHandler on two messages: the console message built from force sync parameters,
 * and the scan details message for a computer without scan data. show builds the message row and a
 * query map carrying resourceId, and passes both to the handler.
 */
package com.adventnet.sym.webclient.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.Row;
import com.me.dc.server.factory.DCApiFactoryProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.ws.rs.core.MultivaluedHashMap;
import org.junit.jupiter.api.Test;

class PatchMsgHandlerTest {

    /**
     * The stored title and content are resource keys; the handler's result is the map the console
     * shows.
     */
    private static Map show(String name, String resourceId) throws Exception {
        Row message = new Row("MsgContent");
        message.set("MSG_NAME", name);
        message.set("MSG_TITLE", "dc.patch.msg.title");
        message.set("MSG_CONTENT", "dc.patch.msg.content");
        MultivaluedHashMap<String, String> query = new MultivaluedHashMap<>();
        query.add("resourceId", resourceId);
        return new PatchMsgHandler().modifyMessageContent(message, 1L, new ArrayList<>(List.of(1L)), query);
    }

    @Test
    void forcedSyncNoticeIsShownWithItsLink() throws Exception {
        // as DBSyncUtil.initiateUpdate leaves it after the repository forced a sync
        DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("console_state", "3");
        // The content shown comes from these parameters instead of the stored content key.
        DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("console_message", "The patch database is synchronized again.");
        DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("console_url", "https://kb.example/sync");

        Map shown = show("CONSOLE_MSG", "1");
        // The message text is followed directly by a LINK_0 placeholder, whose url is the
        // console_url parameter.
        assertEquals("The patch database is synchronized again.#{LINK_0}", shown.get("content"));
        assertEquals("https://kb.example/sync", ((Map) ((Map) shown.get("messageAttributes")).get("LINK_0")).get("url"));
    }

    @Test
    void scanDetailsOfAComputerNeverScannedKeepTheStoredContent() throws Exception {
        // Resource 4711 has no scan data here, so the content stays the stored key.
        Map shown = show("PATCH_SCAN_DETAILS", "4711");
        assertEquals("dc.patch.msg.content", shown.get("content"));
    }
}
