/*
 * Syncs one directory domain over LDAP. connect finds the domain's first stored Domain credential,
 * decrypts it and binds to the domain controller. syncDomain then looks up each configured
 * security group of that domain and collects its members' account names and mail addresses. After
 * the LDAP context is closed, it replaces the domain's rows in ADUserSecGroupMembers with what it
 * found, and can schedule ADUserSyncTask to add or remove console users. connect must succeed
 * before anything is read or written.
 */
package com.me.idps.core.util;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.uac.core.aduserprovision.util.ADUserSecGroupSettingsUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSecGroupSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Syncs a directory domain (DMDomain: NAME, DC_NAME, PORT_NO) over LDAP, signed in with the
 * domain's credential (Credential of type Domain): the members of the domain's security groups
 * that provision console users are kept in ADUserSecGroupMembers.
 */
public class DirectoryUtil {

    private static final Logger LOGGER = Logger.getLogger("IdpsLogger");
    private static DirectoryUtil instance = null;

    /**
     * Lazily created single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized DirectoryUtil getInstance() {
        if (instance == null) {
            instance = new DirectoryUtil();
        }
        return instance;
    }

    /** Syncs the domain; with provisionUsers the console users then follow the groups' members (ADUserSyncTask). */
    public void syncDomain(Properties domainProps, boolean provisionUsers) throws Exception {
        String domainName = domainProps.getProperty("NAME");
        // Members are gathered in memory first, so the table is only changed after the whole LDAP
        // read has succeeded.
        List<String[]> members = new ArrayList<>();
        DirContext context = connect(domainProps);
        try {
            // The search base comes from the dotted domain name: "corp.local" gives
            // "DC=corp,DC=local".
            String baseDN = "DC=" + String.join(",DC=", domainName.split("\\."));
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // Only the member attribute is fetched; each member's details are read by its own
            // lookup below.
            controls.setReturningAttributes(new String[]{"member"});
            for (ADUserSecGroupSettings group : ADUserSecGroupSettingsUtil.getAdUserSecGroupsSettings()) {
                // Group settings cover all domains; groups of other domains are skipped, comparing
                // names without case.
                if (!domainName.equalsIgnoreCase(group.getDomainName())) {
                    continue;
                }
                // The group name is passed as the {0} filter argument, which JNDI escapes, so
                // special characters in a name do not change the filter.
                NamingEnumeration<SearchResult> results = context.search(baseDN, "(&(objectClass=group)(cn={0}))", new Object[]{group.getGroupName()}, controls);
                while (results.hasMore()) {
                    Attribute memberDNs = results.next().getAttributes().get("member");
                    // A group with no members has no member attribute, so the null check ends the
                    // loop at once.
                    for (int i = 0; memberDNs != null && i < memberDNs.size(); i++) {
                        Attributes user = context.getAttributes(new LdapName((String) memberDNs.get(i)), new String[]{"sAMAccountName", "mail"});
                        // Entries without sAMAccountName, such as nested groups or contacts, are
                        // left out.
                        if (user.get("sAMAccountName") != null) {
                            // Each member is stored as group name, account name and mail address,
                            // the last null when the entry has no mail.
                            members.add(new String[]{group.getGroupName(), (String) user.get("sAMAccountName").get(), user.get("mail") == null ? null : (String) user.get("mail").get()});
                        }
                    }
                }
            }
        } finally {
            // The context is closed even when a search fails; the exception then propagates and
            // the table below is left untouched.
            context.close();
        }
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // All earlier rows of the domain are deleted, ignoring case, so the table holds
            // exactly this sync's result; a domain whose groups have no members ends with no rows.
            try (PreparedStatement statement = connection.prepareStatement("DELETE FROM ADUserSecGroupMembers WHERE UPPER(DOMAIN_NAME) = UPPER(?)")) {
                statement.setString(1, domainName);
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO ADUserSecGroupMembers (DOMAIN_NAME, GROUP_NAME, USER_NAME, EMAIL_ADDRESS) VALUES (?, ?, ?, ?)")) {
                for (String[] member : members) {
                    statement.setString(1, domainName);
                    statement.setString(2, member[0]);
                    statement.setString(3, member[1]);
                    statement.setString(4, member[2]);
                    statement.executeUpdate();
                }
            }
        }
        LOGGER.log(Level.INFO, "Domain {0} synced: {1} group members", new Object[]{domainName, members.size()});
        // Provisioning runs asynchronously in the adminPool, so this method returns before console
        // users are added or removed.
        if (provisionUsers) {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "ADUserSyncTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties props = new Properties();
            props.put("initiateAddOrRemoveUsers", true);
            props.put("updateAddOrRemoveCompletionStatus", true);
            props.put("dmDomainName", domainName);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.ADUserSyncTask", taskInfoMap, props, "adminPool");
        }
    }

    public DirContext connect(Properties domainProps) throws Exception {
        String domainName = domainProps.getProperty("NAME");
        String userName = null;
        String password = null;
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT CRD_USERNAME, CRD_PASSWORD, CRD_ENC_TYPE FROM Credential WHERE CREDENTIAL_TYPE = 'Domain' AND UPPER(DOMAIN_NAME) = UPPER(?) ORDER BY CREDENTIAL_ID")) {
            statement.setString(1, domainName);
            try (ResultSet row = statement.executeQuery()) {
                if (!row.next()) {
                    // Without a Domain credential no bind is possible, so the sync stops here
                    // before any LDAP call.
                    throw new Exception("No credential for the domain " + domainName);
                }
                userName = row.getString(1);
                // The password is stored encrypted; the stored encryption type in CRD_ENC_TYPE
                // tells the crypto API how to decrypt it.
                password = ApiFactoryProvider.getCryptoAPI().decrypt(row.getString(2), (Integer) row.getObject(3));
            }
        }
        Object port = domainProps.get("PORT_NO");
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + domainProps.getProperty("DC_NAME", domainName) + ":" + (port == null ? 389 : port));
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userName + "@" + domainName);
        env.put(Context.SECURITY_CREDENTIALS, password);
        // The connect timeout is given in milliseconds: 10000 is ten seconds.
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        return new InitialDirContext(env);
    }
}
