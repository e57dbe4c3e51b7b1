/*
 * Tests how CustomerInfoUtil resolves customers with and without the msp.mode system property.
 * Outside MSP mode, the default customer is named DefaultCustomer and is the current customer. In
 * MSP mode, a new customer and a login mapping are written through the persistence API. There the
 * current customer is null until a thread-local customer ID is set. The AfterEach hook clears both
 * the property and the thread-local, so one test's mode does not carry into the next.
 */
package com.me.devicemanagement.framework.server.customer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CustomerInfoUtilTest {

    @AfterEach
    void reset() {
        System.clearProperty("msp.mode");
        CustomerInfoThreadLocal.setCustomerId(null);
    }

    @Test
    void serverThatIsNotMspWorksForTheDefaultCustomer() {
        Long defaultCustomer = CustomerInfoUtil.getInstance().getDefaultCustomer();
        assertEquals("DefaultCustomer", CustomerInfoUtil.getInstance().getCustomerNameFromID(defaultCustomer));
        assertEquals(defaultCustomer, CustomerInfoUtil.getInstance().getCustomerId());
    }

    @Test
    void mspTechnicianSeesOnlyMappedCustomers() throws Exception {
        System.setProperty("msp.mode", "true");
        DataObject dobj = new WritableDataObject();
        Row customer = new Row("CustomerInfo");
        customer.set("CUSTOMER_NAME", "Acme");
        dobj.addRow(customer);
        SyMUtil.getPersistence().add(dobj);
        // The new customer's ID is taken as the last element of getCustomerIdsFromDB, which
        // assumes that array lists the newest customer last.
        Long[] all = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        Long acme = all[all.length - 1];
        Row mapping = new Row("LoginUserCustomerMapping");
        // Maps DC user 900 to the new customer only, so the lookup for 900 returns just that ID.
        mapping.set("DC_USER_ID", 900L);
        mapping.set("CUSTOMER_ID", acme);
        DataObject mappingDO = new WritableDataObject();
        mappingDO.addRow(mapping);
        SyMUtil.getPersistence().add(mappingDO);

        assertEquals(Arrays.asList(acme), CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(900L));
        // getCxIdsWithMspFilter(0) is expected to return the same array as getCustomerIdsFromDB.
        assertArrayEquals(all, CustomerInfoUtil.getInstance().getCxIdsWithMspFilter(0));
        // With no thread-local customer in MSP mode the result is null; after acme's ID is set as
        // a string, the same ID comes back as a Long.
        assertNull(CustomerInfoUtil.getInstance().getCustomerId());
        CustomerInfoThreadLocal.setCustomerId(String.valueOf(acme));
        assertEquals(acme, CustomerInfoUtil.getInstance().getCustomerId());

        // The mapping is deleted before the customer row it refers to.
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), 900L, QueryConstants.EQUAL));
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), acme, QueryConstants.EQUAL));
    }
}
