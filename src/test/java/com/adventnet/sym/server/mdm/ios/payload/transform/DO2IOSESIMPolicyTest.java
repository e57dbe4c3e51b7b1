/*
 * Checks how DO2IOSESIMPolicy turns an IOSESIMPolicy row into an iOS payload. A built row goes
 * through createPayload, and the first payload's text is parsed back as a property list so its
 * keys can be read. Empty input or an unset switch is expected to yield a one-slot array holding
 * null.
 */
package com.adventnet.sym.server.mdm.ios.payload.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.ios.payload.IOSPayload;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class DO2IOSESIMPolicyTest {

    private static DataObject policy(Boolean allow) throws Exception {
        Row row = new Row("IOSESIMPolicy");
        row.set("CONFIG_DATA_ITEM_ID", 1L);
        // allow may be null; the second test uses this to model an unset switch.
        row.set("ALLOW_ESIM_MODIFICATION", allow);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        return dataObject;
    }

    @Test
    void policyBecomesARestrictionsPayloadWithTheEsimSwitch() throws Exception {
        IOSPayload[] payloads = new DO2IOSESIMPolicy().createPayload(policy(false));
        // The payload's toString is parsed with dd-plist, so the assertions read keys instead of
        // matching raw text.
        NSDictionary dict = (NSDictionary) PropertyListParser.parse(payloads[0].toString().getBytes(StandardCharsets.UTF_8));
        assertEquals("com.apple.applicationaccess", dict.objectForKey("PayloadType").toString());
        assertEquals("com.mdm.esim.restrictions", dict.objectForKey("PayloadIdentifier").toString());
        assertEquals(false, ((NSNumber) dict.objectForKey("allowESIMModification")).boolValue());
    }

    @Test
    void missingOrUnsetPolicyLeavesTheSlotEmpty() throws Exception {
        // An empty DataObject still yields an array of length 1, so callers must check the slot
        // for null instead of the length.
        assertEquals(1, new DO2IOSESIMPolicy().createPayload(new WritableDataObject()).length);
        assertNull(new DO2IOSESIMPolicy().createPayload(new WritableDataObject())[0]);
        assertNull(new DO2IOSESIMPolicy().createPayload(policy(null))[0]);
    }
}
