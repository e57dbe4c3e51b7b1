/*
 * Records an application's product and vendor in the application control repository and returns
 * the ids a rule uses. addOrUpdateRuleData resolves the product name, then the vendor name, then
 * their pairing through one find-or-add helper. Each step reuses an existing row or adds one, and
 * the three ids are wrapped in a RuleData JSON. Products and vendors are matched by name, so
 * repeated calls with the same names return the same ids.
 */
package com.me.smp.applicationcontrol.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;

import org.json.JSONObject;

/**
 * The application control repository's products and vendors (ACPProductDetails, ACPVendorDetails)
 * and their pairs (ACPProductVendorRel), which the application rules name.
 */
public class AppRepoPopulationService {

    private static AppRepoPopulationService instance = null;

    public static synchronized AppRepoPopulationService getInstance() {
        if (instance == null) {
            instance = new AppRepoPopulationService();
        }
        return instance;
    }

    /** The rule data saved: its product-vendor pair. */
    public static class RuleData {
        /**
         * Holds productID, vendorID and productVendorID; fetchAsJSON returns a new object parsed
         * from this one's text, so changes to it do not reach the stored details.
         */
        private final JSONObject ruleDetails;

        RuleData(JSONObject ruleDetails) {
            this.ruleDetails = ruleDetails;
        }

        public JSONObject fetchAsJSON() {
            return new JSONObject(ruleDetails.toString());
        }

        public String getRuleDetails() {
            return ruleDetails.toString();
        }
    }

    /** The id of the row whose column has the value, added when there is none. */
    private Long findOrAdd(String table, String idColumn, String[] columns, Object[] values) throws Exception {
        // One equality is ANDed per column, e.g. PRODUCT_ID = p AND VENDOR_ID = v for the pair
        // table; columns and values are read by the same index, so they must line up.
        Criteria criteria = null;
        for (int i = 0; i < columns.length; i++) {
            Criteria one = new Criteria(Column.getColumn(table, columns[i]), values[i], QueryConstants.EQUAL);
            criteria = criteria == null ? one : criteria.and(one);
        }
        DataObject dataObject = DataAccess.get(table, criteria);
        // When no row matches, a row holding just these columns is added and the table is queried
        // again with the same criteria, so the id column filled on insert is read back.
        if (dataObject.isEmpty()) {
            Row row = new Row(table);
            for (int i = 0; i < columns.length; i++) {
                row.set(columns[i], values[i]);
            }
            DBUtil.addOrUpdateRow(dataObject, row);
            dataObject = DataAccess.get(table, criteria);
        }
        // Returns the id of the first matching row, cast to Long, so the id column must hold long
        // values.
        return (Long) dataObject.getFirstRow(table).get(idColumn);
    }

    /** Adds the application's product (productName) and vendor (vendorName) to the repository when new. */
    public RuleData addOrUpdateRuleData(Long customerId, Long techId, JSONObject appData) throws Exception {
        // Order matters, because the product and vendor ids must exist before their pair can be
        // found or added. A missing productName makes getString throw before any row is added,
        // whereas a missing vendorName throws after the product is already stored.
        Long productId = findOrAdd("ACPProductDetails", "PRODUCT_ID", new String[]{"PRODUCT_NAME"}, new Object[]{appData.getString("productName")});
        Long vendorId = findOrAdd("ACPVendorDetails", "VENDOR_ID", new String[]{"VENDOR_NAME"}, new Object[]{appData.getString("vendorName")});
        // Worked example: a new product X from a known vendor Y adds one ACPProductDetails row,
        // reuses Y's vendor id, then adds the X-Y pair row.
        Long productVendorId = findOrAdd("ACPProductVendorRel", "PRODUCT_VENDOR_ID", new String[]{"PRODUCT_ID", "VENDOR_ID"}, new Object[]{productId, vendorId});
        JSONObject ruleDetails = new JSONObject();
        ruleDetails.put("productID", productId);
        ruleDetails.put("vendorID", vendorId);
        ruleDetails.put("productVendorID", productVendorId);
        return new RuleData(ruleDetails);
    }
}
