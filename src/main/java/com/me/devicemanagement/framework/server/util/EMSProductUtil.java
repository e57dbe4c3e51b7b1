package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import java.util.ArrayList;
import java.util.List;

/**
 * The product codes this server runs as (setting product.list, else its product.code).
 */
public class EMSProductUtil {

    public static List<String> getEMSProductCode() {
        return new ArrayList<String>(ApiFactoryProvider.getUtilAccessAPI().getProductList());
    }

    /** Rows of the table whose product-code column names one of the server's products. */
    public static Criteria constructProductCodeCriteria(String tableName, String columnName) {
        return new Criteria(Column.getColumn(tableName, columnName), getEMSProductCode().toArray(), QueryConstants.IN);
    }
}
