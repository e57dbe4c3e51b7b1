package com.adventnet.sym.server.mdm.certificates.scep.renewal;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.scepserver.PkiServerType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class ScepCertRenewalHandlerTest {

    private static final long DAY = 86400000L;

    private static List<Object> queued(Long resourceId) throws Exception {
        List<Object> commands = new ArrayList<>();
        Iterator<Row> rows = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).getRows("MdCommandsToDevice");
        while (rows.hasNext()) {
            commands.add(DataAccess.get("MdCommands", rows.next().get("COMMAND_ID")).getFirstValue("MdCommands", "COMMAND_UUID"));
        }
        return commands;
    }

    @Test
    void profilesWithTheScepPayloadAreReinstalledOnDevicesWhoseCertificateExpiresSoon() throws Exception {
        long now = System.currentTimeMillis();
        Long profileId = (Long) add("Profile", "PROFILE_NAME", "Wi-Fi").get("PROFILE_ID");
        Long collectionId = (Long) add("Collection", "COLLECTION_NAME", "Wi-Fi v1").get("COLLECTION_ID");
        add("ProfileToCollection", "PROFILE_ID", profileId, "COLLECTION_ID", collectionId);
        add("CollnToCustomerRel", "COLLECTION_ID", collectionId, "CUSTOMER_ID", 3301L);
        Long configDataId = (Long) add("ConfigData", "CONFIG_ID", 522).get("CONFIG_DATA_ID");
        add("CfgDataToCollection", "CONFIG_DATA_ID", configDataId, "COLLECTION_ID", collectionId);
        Long itemId = (Long) add("ConfigDataItem", "CONFIG_DATA_ID", configDataId).get("CONFIG_DATA_ITEM_ID");
        add("ScepPolicy", "CONFIG_DATA_ITEM_ID", itemId, "SCEP_CONFIG_ID", 77L);
        add("ScepRenewalSetting", "SCEP_CONFIG_ID", 77L, "CUSTOMER_ID", 3301L, "SERVER_TYPE", PkiServerType.ADCS.type, "DAYS_PRIOR_TO_EXPIRY", 10, "USER_ID", 1L);
        for (long device = 3311L; device <= 3313L; device++) {
            add("RecentProfileForResource", "RESOURCE_ID", device, "PROFILE_ID", profileId, "COLLECTION_ID", collectionId);
        }
        add("PkiCertRenewal", "RESOURCE_ID", 3311L, "COLLECTION_ID", collectionId, "EXPIRY", now + 5 * DAY);
        add("PkiCertRenewal", "RESOURCE_ID", 3312L, "COLLECTION_ID", collectionId, "EXPIRY", now + 40 * DAY);

        ScepCertRenewalHandler.handleAutoRenewalForCustomer(3301L, PkiServerType.DIGICERT);
        assertEquals(List.of(), queued(3311L));

        ScepCertRenewalHandler.handleAutoRenewalForCustomer(3301L, PkiServerType.ADCS);
        assertEquals(List.of("InstallProfile;Collection=" + collectionId), queued(3311L));
        assertEquals(List.of(), queued(3312L));
        assertEquals(List.of(), queued(3313L));
        DataObject history = DataAccess.get("ResourceToProfileHistory", new Criteria(Column.getColumn("ResourceToProfileHistory", "RESOURCE_ID"), 3311L, QueryConstants.EQUAL));
        assertEquals(1L, history.getFirstValue("ResourceToProfileHistory", "ASSOCIATED_BY"));
    }
}
