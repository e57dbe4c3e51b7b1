package com.adventnet.sym.server.mdm.ios.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.ios.payload.IOSPayload;

/**
 * Turns the stored settings of one kind of configuration into the payloads of an Apple
 * configuration profile.
 */
public interface DO2Payload {

    IOSPayload[] createPayload(DataObject dataObject);
}
