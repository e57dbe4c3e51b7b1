package com.me.devicemanagement.framework.webclient.message;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class MessageProviderTest {

    private static Map<Long, Boolean> statusByCustomer(String msgName) throws Exception {
        Map<Long, Boolean> status = new TreeMap<>();
        Iterator<Row> rows = DataAccess.get("MsgStatus", new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), msgName, QueryConstants.EQUAL)).getRows("MsgStatus");
        while (rows.hasNext()) {
            Row row = rows.next();
            status.put((Long) row.get("CUSTOMER_ID"), (Boolean) row.get("IS_HIDDEN"));
        }
        return status;
    }

    @Test
    void aStatusForEveryCustomerOverridesEachCustomersOwn() throws Exception {
        MessageProvider provider = MessageProvider.getInstance();
        provider.unhideMessage("VUL_DB_NOT_UPTODATE");
        provider.hideMessage("VUL_DB_NOT_UPTODATE", 5L);
        assertEquals(Map.of(-1L, false, 5L, true), statusByCustomer("VUL_DB_NOT_UPTODATE"));

        provider.unhideMessage("VUL_DB_NOT_UPTODATE", 5L);
        provider.hideMessage("VUL_DB_NOT_UPTODATE");
        assertEquals(Map.of(-1L, true, 5L, true), statusByCustomer("VUL_DB_NOT_UPTODATE"));
    }
}
