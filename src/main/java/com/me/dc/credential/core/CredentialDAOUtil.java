/*
 * Reads the Credential table one customer at a time, and each query starts from the criteria built
 * by customer(). getAllCredentials lists the credentials a login may pick. isValidCredential
 * checks one credential id under the same own-or-shared rule, and isCredentialActive checks
 * whether an active credential exists for a domain. The two checks log any database error and
 * return false instead of throwing.
 */
package com.me.dc.credential.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stored credentials of a customer (Credential: CREDENTIAL_ID, CREDENTIAL_NAME, CUSTOMER_ID,
 * DOMAIN_NAME, CREATED_BY the login that stored it, IS_SHARED, IS_ACTIVE).
 */
public class CredentialDAOUtil {

    private static final Logger LOGGER = Logger.getLogger("CredentialLogger");

    private static Criteria customer(Long customerId) {
        return new Criteria(Column.getColumn("Credential", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
    }

    /** The credentials of the customer the login may use: its own and shared ones, of one type when given. */
    public List<Map> getAllCredentials(Long customerId, Long loginId, String credentialType) throws Exception {
        // The grouping is customer AND (created by this login OR shared): the or is built inside
        // the argument to and, so a shared credential of another customer never matches.
        Criteria crit = customer(customerId).and(new Criteria(Column.getColumn("Credential", "CREATED_BY"), loginId, QueryConstants.EQUAL)
                .or(new Criteria(Column.getColumn("Credential", "IS_SHARED"), true, QueryConstants.EQUAL)));
        // A null type returns credentials of every type.
        if (credentialType != null) {
            crit = crit.and(new Criteria(Column.getColumn("Credential", "CREDENTIAL_TYPE"), credentialType, QueryConstants.EQUAL));
        }
        List<Map> credentials = new ArrayList<>();
        Iterator rows = DataAccess.get("Credential", crit).getRows("Credential");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // Only the id, name and domain are copied out, so the list never carries other
            // Credential columns.
            Map credential = new HashMap();
            credential.put("credentialId", row.get("CREDENTIAL_ID"));
            credential.put("credentialName", row.get("CREDENTIAL_NAME"));
            credential.put("domainName", row.get("DOMAIN_NAME"));
            credentials.add(credential);
        }
        return credentials;
    }

    /** The credential belongs to the customer and the user stored it or it is shared. */
    public Boolean isValidCredential(Long loggedUserId, String userAuthToken, Long customerId, Long credentialId) {
        try {
            Criteria crit = customer(customerId).and(new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credentialId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("Credential", "CREATED_BY"), loggedUserId, QueryConstants.EQUAL)
                            .or(new Criteria(Column.getColumn("Credential", "IS_SHARED"), true, QueryConstants.EQUAL)));
            // One matching row is enough; an empty result or an error means the credential cannot
            // be used.
            return !DataAccess.get("Credential", crit).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while validating credential " + credentialId, e);
            return false;
        }
    }

    public boolean isCredentialActive(Long customerId, String domainName) {
        try {
            // Only active rows count, so a domain whose credentials are all inactive gives false.
            Criteria crit = customer(customerId).and(new Criteria(Column.getColumn("Credential", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false))
                    .and(new Criteria(Column.getColumn("Credential", "IS_ACTIVE"), true, QueryConstants.EQUAL));
            return !DataAccess.get("Credential", crit).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking the credential of domain " + domainName, e);
            return false;
        }
    }
}
