package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * Lookups that inventory posts need while they are stored.
 */
public class InvQueueData {

    /**
     * Manufacturers of hardware and software (InvManufacturer).
     */
    public static class InvManufacturerUtil {

        public static DataObject getManufacturerDO(Criteria criteria) throws DataAccessException {
            return DataAccess.get("InvManufacturer", criteria);
        }
    }
}
