/*
 * Runs a directory sync for every domain of one customer. Rows of DMDomain for the customer are
 * read, each re-read as Properties, and then skipped, logged as unreachable or handed to
 * DirectoryUtil.syncDomain without user provisioning. Errors are logged per domain, so one bad
 * domain does not stop the rest.
 */
package com.me.idps.core.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.idps.core.IDPSlogger;
import com.me.idps.core.crud.DMDomainDataHandler;
import com.me.idps.core.factory.IdpsFactoryProvider;
import com.me.idps.core.util.DirectoryUtil;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * The directory module's entry for the APIs. syncAllDomain syncs each directory domain of the
 * request's customer (msg_header.filters.customer_id): an Active Directory domain (CLIENT_ID 2)
 * whose domain controller answers is read over LDAP (DirectoryUtil.syncDomain); a cloud
 * directory, whose sync service is not run here, is left as it is.
 */
public class DirectoryAPIFacade {

    private static DirectoryAPIFacade instance = null;

    /**
     * Lazily created single instance; synchronized so two first callers cannot both create one.
     */
    public static synchronized DirectoryAPIFacade getInstance() {
        if (instance == null) {
            instance = new DirectoryAPIFacade();
        }
        return instance;
    }

    public void syncAllDomain(JSONObject request) {
        // The customer ID is read before the try, so a request missing msg_header, filters or
        // customer_id throws a JSONException to the caller rather than being logged.
        Long customerId = request.getJSONObject("msg_header").getJSONObject("filters").getLong("customer_id");
        try {
            Iterator<Row> domains = DataAccess.get("DMDomain", new Criteria(Column.getColumn("DMDomain", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).getRows("DMDomain");
            while (domains.hasNext()) {
                // Each row is re-read by DOMAIN_ID through DMDomainDataHandler to get all its
                // non-null columns as Properties.
                Properties domainProps = DMDomainDataHandler.getInstance().getDomainById((Long) domains.next().get("DOMAIN_ID"));
                String domainName = domainProps.getProperty("NAME");
                try {
                    // CLIENT_ID is compared as an Integer; a domain with no CLIENT_ID, or one
                    // stored as another type, takes this cloud branch.
                    if (!Integer.valueOf(IdpsFactoryProvider.ACTIVE_DIRECTORY).equals(domainProps.get("CLIENT_ID"))) {
                        IDPSlogger.ERR.log(Level.INFO, "Domain {0} is a cloud directory: not synced here", domainName);
                    } else if (!IdpsFactoryProvider.getIdpsAccessAPI(IdpsFactoryProvider.ACTIVE_DIRECTORY).isADDomainReachable(domainProps)) {
                        IDPSlogger.ERR.log(Level.WARNING, "Domain {0} not reachable: not synced", domainName);
                    } else {
                        // false: only the group members are refreshed; no user provisioning task
                        // is scheduled.
                        DirectoryUtil.getInstance().syncDomain(domainProps, false);
                    }
                } catch (Exception ex) {
                    // Caught per domain, so the loop moves on to the next domain.
                    IDPSlogger.ERR.log(Level.SEVERE, "Exception while syncing the domain " + domainName, ex);
                }
            }
        } catch (Exception ex) {
            // Reached only when the list of domains itself cannot be read.
            IDPSlogger.ERR.log(Level.SEVERE, "Exception while reading the domains of customer " + customerId, ex);
        }
    }
}
