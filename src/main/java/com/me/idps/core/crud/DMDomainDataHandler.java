package com.me.idps.core.crud;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;

/**
 * Directory domains known to the server (DMDomain: DOMAIN_ID, NAME, CUSTOMER_ID, CLIENT_ID the
 * directory type, TENANT_ID, DC_NAME the domain controller), read as Properties by column name.
 */
public class DMDomainDataHandler {

    private static DMDomainDataHandler instance = null;

    public static synchronized DMDomainDataHandler getInstance() {
        if (instance == null) {
            instance = new DMDomainDataHandler();
        }
        return instance;
    }

    private Properties toProperties(DataObject domainDO) throws Exception {
        if (domainDO.isEmpty()) {
            return null;
        }
        Row row = domainDO.getFirstRow("DMDomain");
        Properties props = new Properties();
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                props.put(column, row.get(column));
            }
        }
        return props;
    }

    public Properties getDomainById(long domainId) throws Exception {
        return toProperties(DataAccess.get("DMDomain", new Criteria(Column.getColumn("DMDomain", "DOMAIN_ID"), domainId, QueryConstants.EQUAL)));
    }

    /** The customer's domain of that name, or null; a client type narrows to that directory type. */
    public Properties getDomainProps(String domainName, Long customerId, Integer clientType) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("DMDomain", "NAME"), domainName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("DMDomain", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        if (clientType != null) {
            crit = crit.and(new Criteria(Column.getColumn("DMDomain", "CLIENT_ID"), new Object[]{clientType, -1}, QueryConstants.IN));
        }
        return toProperties(DataAccess.get("DMDomain", crit));
    }
}
