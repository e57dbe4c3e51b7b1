package com.adventnet.sym.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.server.factory.SyMUtilApi;
import org.junit.jupiter.api.Test;

class SyMUtilApiImplTest {

    @Test
    void natUrlIsGivenOnlyOnceNatIsConfigured() throws Exception {
        SyMUtilApi api = SoMApiFactoryProvider.getSyMUtilApi();
        assertNull(api.getServerNATURL());

        Row nat = new Row("NATSettings");
        nat.set("NAT_ADDRESS", "server.example.test");
        nat.set("NAT_HTTPS_PORT", 8383);
        WritableDataObject natDO = new WritableDataObject();
        natDO.addRow(nat);
        DataAccess.add(natDO);

        assertEquals("https://server.example.test:8383", api.getServerNATURL());
    }
}
