package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.HashSet;

/**
 * Certificate stores a customer keeps in or out of the inventory (InvCertificateStoreSettings;
 * a store without a row is kept).
 */
public class InvCertificateUtils {

    private static InvCertificateUtils invCertificateUtils = null;

    public static InvCertificateUtils getInstance() {
        if (invCertificateUtils == null) {
            invCertificateUtils = new InvCertificateUtils();
        }
        return invCertificateUtils;
    }

    /**
     * The stores of the customer whose setting is isEnabled.
     */
    public HashSet<Integer> getStoresForCustomer(Long customerId, boolean isEnabled) {
        Criteria criteria = new Criteria(Column.getColumn("InvCertificateStoreSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvCertificateStoreSettings", "IS_ENABLED"), isEnabled, QueryConstants.EQUAL));
        HashSet<Integer> stores = new HashSet<Integer>();
        for (Object storeId : InvDBUtil.getValues("InvCertificateStoreSettings", criteria, "CERTIFICATE_STORE_ID")) {
            stores.add((Integer) storeId);
        }
        return stores;
    }
}
