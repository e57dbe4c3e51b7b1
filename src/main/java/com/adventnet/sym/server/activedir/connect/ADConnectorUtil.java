package com.adventnet.sym.server.activedir.connect;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * The server's connections to the directory: the managed domains (ManagedDomain).
 */
public class ADConnectorUtil {

    public static DataObject getADConnectorDO(Criteria criteria) throws Exception {
        return DataAccess.get("ManagedDomain", criteria);
    }
}
