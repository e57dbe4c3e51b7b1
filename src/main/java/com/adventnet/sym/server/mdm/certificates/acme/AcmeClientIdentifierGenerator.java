/*
 * For one ACME configuration, gives each listed device a random UUID client identifier, but only
 * where that pair has none yet. Existing identifiers are kept, so calling again for the same
 * devices adds nothing.
 */
package com.adventnet.sym.server.mdm.certificates.acme;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;
import java.util.UUID;

/**
 * The client identifier each device presents to the ACME server of an ACME configuration
 * (AcmeClientIdentifier): generated once per device and configuration, then kept.
 */
public class AcmeClientIdentifierGenerator {

    public static void generateClientIdentifiers(Long acmeConfigId, long customerId, List resourceList) throws Exception {
        DataObject newIdentifiers = new WritableDataObject();
        for (Object resourceId : resourceList) {
            // One lookup per device; the ACME configuration id is matched and stored in the
            // SCEP_CONFIG_ID column.
            Criteria criteria = new Criteria(Column.getColumn("AcmeClientIdentifier", "SCEP_CONFIG_ID"), acmeConfigId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("AcmeClientIdentifier", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (MDMUtil.getPersistence().get("AcmeClientIdentifier", criteria).isEmpty()) {
                Row row = new Row("AcmeClientIdentifier");
                row.set("SCEP_CONFIG_ID", acmeConfigId);
                row.set("RESOURCE_ID", resourceId);
                row.set("CUSTOMER_ID", customerId);
                // A random UUID in its 36-character text form.
                row.set("CLIENT_IDENTIFIER", UUID.randomUUID().toString());
                newIdentifiers.addRow(row);
            }
        }
        // New rows are collected and written in one add; nothing is written when every device
        // already had an identifier.
        if (!newIdentifiers.isEmpty()) {
            MDMUtil.getPersistence().add(newIdentifiers);
        }
    }
}
