/*
 * Implements RebrandSaveAPI by splitting a request map into a web console logo, saved through
 * RebrandDAOUtil, and contact details, saved through RebrandUtil, then raising the global
 * rebranding flags when either is saved. getRebrandDetails reads the contact details back under
 * their column names and lists every customer's agent branding together with the customer's name.
 * COMM_KEYS links each request key to its column and drives both the save and the read.
 */
package com.me.dc.rebrand.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.rebrand.core.RebrandUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's rebranding (DC_REBRANDSAVE_API_CLASS_NAME): logos and agent branding through
 * RebrandDAOUtil, the contact details through RebrandUtil.
 */
public class RebrandSaveAPIImpl implements RebrandSaveAPI {
    /**
     * Pairs of request key and RebrandCommDetails column name.
     */
    private static final String[][] COMM_KEYS = {{"doorNo", "DOOR_NO"}, {"street", "STREET"}, {"landmark", "LANDMARK"},
        {"city", "CITY"}, {"postalCode", "POSTALCODE"}, {"state", "STATE"}, {"country", "COUNTRY"}, {"landline", "LANDLINE"},
        {"fax", "FAX"}, {"email", "EMAIL"}};

    @Override
    public boolean save(Map rebrandDetails) throws Exception {
        // Copied so that the default customer can be filled in without changing the caller's map.
        Map details = new HashMap(rebrandDetails);
        if (details.get("customerID") == null) {
            details.put("customerID", CustomerInfoUtil.getInstance().getDefaultCustomer());
        }
        // saveWebconsoleLogo returns false when there is no dcLogo, so a request with only contact
        // details still goes on.
        boolean logoSaved = new RebrandDAOUtil().saveWebconsoleLogo(details);
        Map commDetails = new HashMap();
        for (String[] key : COMM_KEYS) {
            // Keys with null values are left out, so only supplied fields are passed on; for
            // example {city: X, email: null} gives {CITY: X}.
            if (details.get(key[0]) != null) {
                commDetails.put(key[1], details.get(key[0]));
            }
        }
        // With no contact keys the && stops before RebrandUtil is called, and commSaved is false.
        boolean commSaved = !commDetails.isEmpty() && RebrandUtil.setRebrandCommDetails(commDetails);
        if (logoSaved || commSaved) {
            SyMUtil.updateSyMParameter("IS_REBRANDED", "true");
        }
        // IS_DEFAULT_LOGO changes only when a new logo is saved; contact details alone leave it as
        // it was.
        if (logoSaved) {
            SyMUtil.updateSyMParameter("IS_DEFAULT_LOGO", "false");
        }
        return logoSaved || commSaved;
    }

    @Override
    public Map getRebrandDetails() throws Exception {
        Map rebrandDetails = new HashMap();
        DataObject commDO = DataAccess.get("RebrandCommDetails", (Criteria) null);
        // Without a contact row the result holds no column keys at all, rather than keys with null
        // values.
        if (!commDO.isEmpty()) {
            Row row = commDO.getFirstRow("RebrandCommDetails");
            for (String[] key : COMM_KEYS) {
                rebrandDetails.put(key[1], row.get(key[1]));
            }
        }
        List customerList = new ArrayList();
        Iterator rows = DataAccess.get("AgentRebranding", (Criteria) null).getRows("AgentRebranding");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Map customer = new HashMap();
            for (String column : new String[]{"CUSTOMER_ID", "BRAND_TEXT", "ICON_PATH", "IS_REBRANDED", "MODIFIEDTIME"}) {
                customer.put(column, row.get(column));
            }
            // Each customer's name is looked up once per agent row.
            customer.put("CUSTOMER_NAME", CustomerInfoUtil.getInstance().getCustomerName((Long) row.get("CUSTOMER_ID")));
            customerList.add(customer);
        }
        rebrandDetails.put("customerList", customerList);
        return rebrandDetails;
    }

    @Override
    public boolean saveWebconsoleMSP(Map rebrandDetails) throws Exception {
        // Unlike save, customerID is not defaulted here, and IS_DEFAULT_LOGO is left as it is.
        boolean logoSaved = new RebrandDAOUtil().saveWebconsoleLogo(rebrandDetails);
        if (logoSaved) {
            SyMUtil.updateSyMParameter("IS_REBRANDED", "true");
        }
        return logoSaved;
    }
}
