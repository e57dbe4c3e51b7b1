package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

/**
 * Scripts of the script repository: a script stored without a customer (ScriptRepository
 * CUSTOMER_ID empty) is created for all customers.
 */
public class ScriptRepoUtil {

    public static boolean isCreatedForAllCustomer(Long scriptId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ScriptRepository", "SCRIPT_ID"), scriptId, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getCachedPersistence().get("ScriptRepository", criteria);
        return !dataObject.isEmpty() && dataObject.getFirstValue("ScriptRepository", "CUSTOMER_ID") == null;
    }
}
