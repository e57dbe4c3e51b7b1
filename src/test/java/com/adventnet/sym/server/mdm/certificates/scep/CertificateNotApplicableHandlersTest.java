package com.adventnet.sym.server.mdm.certificates.scep;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.acme.AcmeNotApplicableHandler;
import java.util.List;
import org.junit.jupiter.api.Test;

class CertificateNotApplicableHandlersTest {

    /** A collection whose one payload item names a new certificate configuration of the type, issued by a server at the URL. */
    private static Long collectionWithCertificate(int certificateType, String serverUrl) throws Exception {
        Long collectionId = (Long) add("Collection", "COLLECTION_NAME", "certs").get("COLLECTION_ID");
        Long configDataId = (Long) add("ConfigData", "CONFIG_ID", 515).get("CONFIG_DATA_ID");
        add("CfgDataToCollection", "CONFIG_DATA_ID", configDataId, "COLLECTION_ID", collectionId);
        Long itemId = (Long) add("ConfigDataItem", "CONFIG_DATA_ID", configDataId).get("CONFIG_DATA_ITEM_ID");
        Long serverId = (Long) add("ScepServers", "SERVER_URL", serverUrl).get("SERVER_ID");
        Long configId = (Long) add("ScepConfigurations", "CERTIFICATE_TYPE", certificateType, "SERVER_ID", serverId).get("SCEP_CONFIG_ID");
        add("ScepPolicy", "CONFIG_DATA_ITEM_ID", itemId, "SCEP_CONFIG_ID", configId);
        return collectionId;
    }

    private static Row collectionStatus(Long collectionId, Long resourceId) throws Exception {
        return DataAccess.get("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL))).getRow("CollnToResources");
    }

    @Test
    void androidDevicesCannotUseAScepServerReachedOverPlainHttp() throws Exception {
        add("ManagedDevice", "RESOURCE_ID", 1101L, "UDID", "A-1101", "PLATFORM_TYPE", 2, "MANAGED_STATUS", 2);
        add("ManagedDevice", "RESOURCE_ID", 1102L, "UDID", "I-1102", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2);
        AndroidScepNotApplicableHandler handler = new AndroidScepNotApplicableHandler();

        Long plain = collectionWithCertificate(5, "http://scep.example/certsrv");
        assertEquals(List.of(1101L), handler.getNotApplicableDeviceList(List.of(1101L, 1102L), plain, null, 1L));
        handler.setNotApplicableStatus(List.of(1101L), plain);
        assertEquals(8, collectionStatus(plain, 1101L).get("STATUS"));
        assertEquals("mdm.scep.http_not_allowed_for_android", collectionStatus(plain, 1101L).get("REMARKS"));

        Long secure = collectionWithCertificate(5, "https://scep.example/certsrv");
        assertEquals(List.of(), handler.getNotApplicableDeviceList(List.of(1101L, 1102L), secure, null, 1L));
        Long acmeOnly = collectionWithCertificate(7, "http://acme.example/directory");
        assertEquals(List.of(), handler.getNotApplicableDeviceList(List.of(1101L, 1102L), acmeOnly, null, 1L));
    }

    @Test
    void acmeCollectionsGiveEachDeviceOneClientIdentifierAndExcludeNone() throws Exception {
        Long collectionId = collectionWithCertificate(7, "https://acme.example/directory");
        AcmeNotApplicableHandler handler = new AcmeNotApplicableHandler();
        assertTrue(handler.getNotApplicableDeviceList(List.of(1201L, 1202L), collectionId, null, 1L).isEmpty());
        DataObject identifiers = DataAccess.get("AcmeClientIdentifier", new Criteria(Column.getColumn("AcmeClientIdentifier", "RESOURCE_ID"), new Long[]{1201L, 1202L}, QueryConstants.IN));
        assertEquals(2, identifiers.size("AcmeClientIdentifier"));
        Object first = identifiers.getFirstValue("AcmeClientIdentifier", "CLIENT_IDENTIFIER");
        handler.getNotApplicableDeviceList(List.of(1201L), collectionId, null, 1L);
        assertEquals(first, DataAccess.get("AcmeClientIdentifier", new Criteria(Column.getColumn("AcmeClientIdentifier", "RESOURCE_ID"), identifiers.getFirstValue("AcmeClientIdentifier", "RESOURCE_ID"), QueryConstants.EQUAL)).getFirstValue("AcmeClientIdentifier", "CLIENT_IDENTIFIER"));

        handler.setNotApplicableStatus(List.of(1201L), collectionId);
        assertEquals("mdm.scep.unexpected_error", collectionStatus(collectionId, 1201L).get("REMARKS"));
    }
}
