/*
 * Checks that InvTempMsgHandler rewrites the email alerts message into English text with a link
 * placeholder pointing at the inventory alert settings page, and returns null for any other
 * message name.
 */
package com.adventnet.sym.webclient.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.Test;

class InvTempMsgHandlerTest {

    /**
     * A message row whose title and content are stored as resource keys, as the handler receives
     * them.
     */
    private static Row message(String name) {
        Row row = new Row("MsgContent");
        row.set("MSG_NAME", name);
        row.set("MSG_TITLE", "dc.inv.msg.email_not_enabled.content2");
        row.set("MSG_CONTENT", "dc.inv.msg.email_not_enabled.content1");
        return row;
    }

    @Test
    void unlicensedInstallIsLinkedToTheAlertSettings() throws Exception {
        ArrayList<Long> customers = new ArrayList<Long>(Arrays.asList(1L));
        Map shown = new InvTempMsgHandler().modifyMessageContent(message(CommonMsgConstants.ENABLE_EMAIL_ALERTS_WRITE), 1L, customers, null);

        // The content keeps a LINK_0 placeholder, and the link's details sit under the same key in
        // messageAttributes.
        assertEquals("Email alerts for inventory are not enabled. #{LINK_0} ", shown.get("content"));
        Map link = (Map) ((Map) shown.get("messageAttributes")).get("LINK_0");
        assertEquals("/webclient#/uems/inventory/configure-alerts", link.get("url"));

        // A name the handler does not handle yields null, not the unchanged message.
        assertNull(new InvTempMsgHandler().modifyMessageContent(message("SOME_OTHER_MESSAGE"), 1L, customers, null));
    }
}
