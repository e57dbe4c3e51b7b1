/*
 * Reads user objects of a domain from its directory over LDAP, and narrows a list of computer ids
 * to those mapped to one technician's login. getUserAdObjects takes the domain's stored
 * properties, builds the search base from the parts of the domain name, and connects through
 * DirectoryUtil. It turns each match into Properties that hold only the asked attributes that have
 * a value. filterUserMappedResources reads the UserResourceMapping rows of one login among the
 * given ids.
 */
package com.me.dc.uac.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.idps.core.crud.DMDomainDataHandler;
import com.me.idps.core.util.DirectoryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * User helpers: user objects of an Active Directory domain (read over LDAP from its domain
 * controller, DMDomain.DC_NAME and PORT_NO, with the domain's credential), and the computers a
 * technician manages (UserResourceMapping).
 */
public class DCCoreUserUtil {

    /** Users of the domain whose account name starts with the filter, each with the asked properties. */
    public static List getUserAdObjects(String domainName, List<String> propList, String filterString) throws Exception {
        Properties domain = DMDomainDataHandler.getInstance().getDomainProps(domainName, CustomerInfoUtil.getInstance().getCustomerId(), null);
        // When the domain is not stored for this customer, the connection gets only the domain's
        // name to work from.
        if (domain == null) {
            domain = new Properties();
            domain.setProperty("NAME", domainName);
        }
        StringBuilder base = new StringBuilder();
        for (String part : domainName.split("\\.")) {
            // Each dotted part becomes a DC component, so "sales.local" gives the base
            // "DC=sales,DC=local".
            base.append(base.length() == 0 ? "" : ",").append("DC=").append(part);
        }
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(propList.toArray(new String[0]));
        // Parentheses, asterisks and backslashes are stripped so the value cannot change the
        // filter, then a wildcard is appended: "jo(hn" becomes "john*". A null or empty filter
        // matches every user.
        String name = filterString == null || filterString.isEmpty() ? "*" : filterString.replaceAll("[()*\\\\]", "") + "*";
        List objects = new ArrayList();
        DirContext context = DirectoryUtil.getInstance().connect(domain);
        try {
            NamingEnumeration<SearchResult> results = context.search(base.toString(), "(&(objectClass=user)(sAMAccountName=" + name + "))", controls);
            while (results.hasMore()) {
                Attributes attributes = results.next().getAttributes();
                Properties props = new Properties();
                for (String prop : propList) {
                    Attribute attribute = attributes.get(prop);
                    // Attribute.get() returns only the first value of a multi-valued attribute.
                    // Attributes the user lacks are left out of that user's Properties.
                    if (attribute != null && attribute.get() != null) {
                        props.setProperty(prop, String.valueOf(attribute.get()));
                    }
                }
                objects.add(props);
            }
        } finally {
            // The context is closed even when the search or the reading of results throws.
            context.close();
        }
        return objects;
    }

    /**
     * Returns those of the given resource ids that have a mapping row for the login, in the order
     * the rows come back.
     */
    public static List<Long> filterUserMappedResources(List<Long> resources, Long loginId) {
        List<Long> mapped = new ArrayList<>();
        Criteria crit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("UserResourceMapping", "RESOURCE_ID"), resources.toArray(), QueryConstants.IN));
        try {
            Iterator rows = DataAccess.get("UserResourceMapping", crit).getRows("UserResourceMapping");
            while (rows.hasNext()) {
                mapped.add((Long) ((Row) rows.next()).get("RESOURCE_ID"));
            }
        } catch (Exception e) {
            // Any failure of the read is reported to the API caller as an internal error.
            throw new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return mapped;
    }
}
