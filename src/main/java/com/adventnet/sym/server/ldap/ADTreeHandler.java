package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;

/**
 * Plain stand-in for the directory tree, which is not in the build: which directory object
 * (OU or container) a managed computer sits in (ManagedComputerToDirObject).
 */
public class ADTreeHandler {

    public void addManagedComputerAdObjectRel(Long resourceId, Long objectId, Long customerId) throws DataAccessException {
        DataObject dataObject = DataAccess.get("ManagedComputerToDirObject", new Criteria(Column.getColumn("ManagedComputerToDirObject", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        Row row = dataObject.isEmpty() ? new Row("ManagedComputerToDirObject") : dataObject.getFirstRow("ManagedComputerToDirObject");
        row.set("RESOURCE_ID", resourceId);
        row.set("OBJECT_ID", objectId);
        row.set("CUSTOMER_ID", customerId);
        DBUtil.addOrUpdateRow(dataObject, row);
    }
}
