/*
 * Loads a customer's renewal settings for one kind of PKI server into value objects, one per
 * ScepRenewalSetting row that matches both CUSTOMER_ID and the enum's SERVER_TYPE code.
 */
package com.adventnet.sym.server.mdm.certificates.scep.renewal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.scepserver.PkiServerType;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The SCEP renewal settings of the customers (ScepRenewalSetting, by SCEP configuration).
 */
public class ScepRenewalSettingDAO {

    /** The customer's renewal settings of SCEP configurations served by that kind of server. */
    public static Set<ScepRenewalSetting> getAllScepRenewalSettings(Long customerId, PkiServerType pkiServerType) throws DataAccessException {
        // The enum's type field supplies the stored code; for example, ADCS matches SERVER_TYPE 3.
        Criteria criteria = new Criteria(Column.getColumn("ScepRenewalSetting", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ScepRenewalSetting", "SERVER_TYPE"), pkiServerType.type, QueryConstants.EQUAL));
        Set<ScepRenewalSetting> settings = new HashSet<>();
        // No matching rows gives an empty set.
        Iterator rows = SyMUtil.getPersistence().get("ScepRenewalSetting", criteria).getRows("ScepRenewalSetting");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // The columns are cast to Long, Integer and Long; a null value fails when unboxed into
            // the constructor's long and int parameters.
            settings.add(new ScepRenewalSetting((Long) row.get("SCEP_CONFIG_ID"), (Integer) row.get("DAYS_PRIOR_TO_EXPIRY"), (Long) row.get("USER_ID")));
        }
        return settings;
    }
}
