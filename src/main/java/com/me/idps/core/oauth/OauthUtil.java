package com.me.idps.core.oauth;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.idps.core.IDPSlogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * The OAuth grants of directory domains: the scopes the directory granted when the administrator
 * signed a domain in (table DMDomainOauthScopes, per domain and directory client type).
 */
public class OauthUtil {

    private static OauthUtil oauthUtil;

    public static OauthUtil getInstance() {
        if (oauthUtil == null) {
            oauthUtil = new OauthUtil();
        }
        return oauthUtil;
    }

    /** Whether every given scope was granted to the domain for that directory client type. */
    public boolean areScopesAvailable(Long domainId, int clientType, List<String> scopes) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("DMDomainOauthScopes", "DOMAIN_ID"), domainId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("DMDomainOauthScopes", "CLIENT_ID"), clientType, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get("DMDomainOauthScopes", criteria);
            Set<String> granted = new HashSet<>();
            Iterator rows = dataObject.getRows("DMDomainOauthScopes");
            while (rows.hasNext()) {
                granted.add((String) ((Row) rows.next()).get("SCOPE"));
            }
            return granted.containsAll(scopes);
        } catch (Exception ex) {
            IDPSlogger.ERR.log(Level.SEVERE, "Exception while reading the OAuth scopes of domain " + domainId, ex);
            return false;
        }
    }
}
