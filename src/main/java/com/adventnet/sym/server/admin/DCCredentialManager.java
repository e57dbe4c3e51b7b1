/*
 * Reads Credential rows. The general reader passes criteria straight through, and the domain
 * reader adds CREDENTIAL_TYPE Domain. The per-user method uses the domain reader for the
 * credentials a login created and groups copies of a few columns by domain name.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stored credentials; domain-type credentials (CREDENTIAL_TYPE Domain) belong to a domain.
 */
public class DCCredentialManager {
    /**
     * Only these columns are copied into the returned Properties; every other Credential column
     * stays out.
     */
    private static final String[] SHOWN_COLUMNS = {"CREDENTIAL_ID", "CREDENTIAL_NAME", "DOMAIN_NAME"};

    public DataObject getCredentialDO(Criteria criteria) throws DataAccessException {
        return DataAccess.get("Credential", criteria);
    }

    public DataObject getDomainTypeCredentialDO(Criteria domainNameCriteria) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("Credential", "CREDENTIAL_TYPE"), "Domain", QueryConstants.EQUAL);
        // Null extra criteria returns every domain-type credential; otherwise both conditions must
        // hold.
        return DataAccess.get("Credential", domainNameCriteria == null ? criteria : criteria.and(domainNameCriteria));
    }

    /**
     * The domain credentials that the user created, by domain name; each credential as its id,
     * name and domain (the secret stays out).
     */
    public Map<String, List<Properties>> getDomainTypeCredentialForUser(Long loginId) throws DataAccessException {
        Map<String, List<Properties>> credentials = new HashMap<String, List<Properties>>();
        DataObject dataObject = getDomainTypeCredentialDO(new Criteria(Column.getColumn("Credential", "CREATED_BY"), loginId, QueryConstants.EQUAL));
        for (Iterator it = dataObject.getRows("Credential"); it.hasNext();) {
            Row row = (Row) it.next();
            Properties credential = new Properties();
            for (String column : SHOWN_COLUMNS) {
                // Null columns are skipped because Properties, being a Hashtable, throws on null
                // values.
                if (row.get(column) != null) {
                    credential.setProperty(column, String.valueOf(row.get(column)));
                }
            }
            // String.valueOf turns a null domain into the key "null", so all such credentials are
            // grouped together. Example: two credentials for CORP give {CORP=[c1, c2]}.
            String domainName = String.valueOf(row.get("DOMAIN_NAME"));
            if (!credentials.containsKey(domainName)) {
                credentials.put(domainName, new ArrayList<Properties>());
            }
            credentials.get(domainName).add(credential);
        }
        return credentials;
    }
}
