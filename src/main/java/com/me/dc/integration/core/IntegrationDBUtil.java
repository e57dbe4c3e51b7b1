/*
 * Reads and writes integration data through DataAccess. It builds equality criteria with eq and
 * with the and helper, which skips null values, so the mapping lookups act as optional filters.
 * The mapping writes and the product-name lookups reuse those lookups and turn an integration id
 * into its name through Integrations. OS compatibility is judged by OS type code or by words in
 * the OS name. Consents and the Jira and ServiceNow settings are stored or read with errors logged
 * rather than thrown. Outbound connections use a fixed HTTP proxy or, for proxy type 4, one
 * resolved for each URL.
 */
package com.me.dc.integration.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.zoho.security.api.wrapper.URLWrapper;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Integrations with other products: the integrated products (Integrations), which of our
 * customers and remote offices map to which of theirs (IntegratedProductCustomerMapping,
 * IntegratedProductRemoteOfficeMapping), consents given for an integration (IntegrationConsent), the Jira and
 * ServiceNow settings (IntegrationParams, ServiceNowParams) and the proxy used to reach the products
 * (the download manager's proxy settings; proxy type 4 is a script-based proxy, resolved by URL).
 */
public class IntegrationDBUtil {

    private static final Logger LOGGER = Logger.getLogger("IntegrationLogger");
    /**
     * Created lazily by getInstance; the synchronized accessor keeps concurrent first calls from
     * creating two instances.
     */
    private static IntegrationDBUtil instance = null;

    public static synchronized IntegrationDBUtil getInstance() {
        if (instance == null) {
            instance = new IntegrationDBUtil();
        }
        return instance;
    }

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /**
     * A null value leaves the criteria unchanged, and a null criteria is replaced by the new
     * condition rather than joined, so a chain can start from null.
     */
    private static Criteria and(Criteria criteria, String table, String column, Object value) {
        if (value == null) {
            return criteria;
        }
        Criteria next = eq(table, column, value);
        return criteria == null ? next : criteria.and(next);
    }

    public static Long getIntegrationIdOfIntegrationName(String integrationName) throws Exception {
        // Returns the id from the first matching row, or null when no integration has that name.
        DataObject productDO = DataAccess.get("Integrations", eq("Integrations", "INTEGRATION_NAME", integrationName));
        return productDO.isEmpty() ? null : (Long) productDO.getFirstRow("Integrations").get("INTEGRATION_ID");
    }

    private static String productName(Long integrationId) throws Exception {
        DataObject productDO = DataAccess.get("Integrations", eq("Integrations", "INTEGRATION_ID", integrationId));
        return productDO.isEmpty() ? null : (String) productDO.getFirstRow("Integrations").get("INTEGRATION_NAME");
    }

    /** Mappings matching the given values; null values are not compared. */
    public static DataObject getCustomerProductDataMapping(Long customerId, Long integratedCustomerId, Long integrationId, Boolean isActive, String integratedCustomerName) throws Exception {
        // For example, customerId 5 and integrationId 7 with the rest null give CUSTOMER_ID = 5
        // AND INTEGRATION_ID = 7; with every argument null the criteria stays null.
        Criteria crit = and(null, "IntegratedProductCustomerMapping", "CUSTOMER_ID", customerId);
        crit = and(crit, "IntegratedProductCustomerMapping", "INTEGRATED_CUSTOMER_ID", integratedCustomerId);
        crit = and(crit, "IntegratedProductCustomerMapping", "INTEGRATION_ID", integrationId);
        crit = and(crit, "IntegratedProductCustomerMapping", "IS_ACTIVE", isActive);
        crit = and(crit, "IntegratedProductCustomerMapping", "INTEGRATED_CUSTOMER_NAME", integratedCustomerName);
        return DataAccess.get("IntegratedProductCustomerMapping", crit);
    }

    public static DataObject getROProductDataMapping(Long officeId, Long integratedROId, Long integrationId, Boolean isActive, String integratedROName) throws Exception {
        Criteria crit = and(null, "IntegratedProductRemoteOfficeMapping", "BRANCH_OFFICE_ID", officeId);
        crit = and(crit, "IntegratedProductRemoteOfficeMapping", "INTEGRATED_RO_ID", integratedROId);
        // In this table the integration id is stored in INTEGRATED_PRODUCT_ID.
        crit = and(crit, "IntegratedProductRemoteOfficeMapping", "INTEGRATED_PRODUCT_ID", integrationId);
        crit = and(crit, "IntegratedProductRemoteOfficeMapping", "IS_ACTIVE", isActive);
        crit = and(crit, "IntegratedProductRemoteOfficeMapping", "INTEGRATED_RO_NAME", integratedROName);
        return DataAccess.get("IntegratedProductRemoteOfficeMapping", crit);
    }

    public static void addROProductDataMapping(Long officeId, Long integratedROId, Long integrationId, String integratedROName, Boolean isActive) throws Exception {
        // The existing mapping is found by office and integration alone, so a second call for the
        // same pair overwrites the first row's RO id, name and active flag instead of adding a
        // row.
        DataObject mappingDO = getROProductDataMapping(officeId, null, integrationId, null, null);
        Row row = mappingDO.isEmpty() ? new Row("IntegratedProductRemoteOfficeMapping") : mappingDO.getFirstRow("IntegratedProductRemoteOfficeMapping");
        row.set("BRANCH_OFFICE_ID", officeId);
        row.set("INTEGRATED_RO_ID", integratedROId);
        row.set("INTEGRATED_PRODUCT_ID", integrationId);
        row.set("INTEGRATED_RO_NAME", integratedROName);
        row.set("IS_ACTIVE", isActive);
        // The emptiness test still holds after the row is filled, because the row has not yet been
        // added to mappingDO.
        if (mappingDO.isEmpty()) {
            mappingDO.addRow(row);
            DataAccess.add(mappingDO);
        } else {
            mappingDO.updateRow(row);
            DataAccess.update(mappingDO);
        }
    }

    public static String getIntegratedProductNameOfRO(Long officeId) throws Exception {
        // Only an active mapping counts. When several exist, the first row decides; null comes
        // back when there is none or the integration row is gone.
        DataObject mappingDO = getROProductDataMapping(officeId, null, null, true, null);
        return mappingDO.isEmpty() ? null : productName((Long) mappingDO.getFirstRow("IntegratedProductRemoteOfficeMapping").get("INTEGRATED_PRODUCT_ID"));
    }

    public static String getIntegratedProductNameOfCustomer(Long customerId) throws Exception {
        // Uses the same rule as for remote offices, applied to the customer mapping.
        DataObject mappingDO = getCustomerProductDataMapping(customerId, null, null, true, null);
        return mappingDO.isEmpty() ? null : productName((Long) mappingDO.getFirstRow("IntegratedProductCustomerMapping").get("INTEGRATION_ID"));
    }

    /** The integrations work with Windows, Mac and Linux computers (OS types 1, 2, 3). */
    public boolean isOsCompatible(int osType) {
        return osType == 1 || osType == 2 || osType == 3;
    }

    public boolean isOsCompatible(String osType) {
        // Matching looks for words in the lowercased name, e.g. "Mac OS X" and "Ubuntu Linux" pass
        // while "FreeBSD" does not; null is treated as an empty name and fails.
        String os = osType == null ? "" : osType.toLowerCase();
        return os.contains("windows") || os.contains("mac") || os.contains("linux");
    }

    /** Computers (Computer.OS_NAME) of no compatible OS, within the given criteria. */
    public Criteria getIncompatibleOsCriteria(Criteria osNameCriteria) {
        // All three conditions must hold, so any name containing windows, mac or linux is
        // excluded; when the caller's criteria is given, it is joined with and.
        Criteria incompatible = new Criteria(Column.getColumn("Computer", "OS_NAME"), "windows", QueryConstants.NOT_CONTAINS, false)
                .and(new Criteria(Column.getColumn("Computer", "OS_NAME"), "mac", QueryConstants.NOT_CONTAINS, false))
                .and(new Criteria(Column.getColumn("Computer", "OS_NAME"), "linux", QueryConstants.NOT_CONTAINS, false));
        return osNameCriteria == null ? incompatible : osNameCriteria.and(incompatible);
    }

    /** Stores the consent; returns "success" or the reason it failed. */
    public String saveConsents(String consentDetails, String loginUserName, Long userId, Long customerId) {
        try {
            Row row = new Row("IntegrationConsent");
            row.set("CONSENT_DETAILS", consentDetails);
            row.set("USER_NAME", loginUserName);
            row.set("USER_ID", userId);
            row.set("CUSTOMER_ID", customerId);
            // Stamped in milliseconds since the epoch at the time of saving.
            row.set("CONSENT_TIME", System.currentTimeMillis());
            DataObject consentDO = DataAccess.constructDataObject();
            consentDO.addRow(row);
            DataAccess.add(consentDO);
            return "success";
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while saving consent", e);
            // The caller gets the exception message, which can be null for an exception built
            // without one.
            return e.getMessage();
        }
    }

    /** "server" or "cloud" as configured for Jira (IntegrationParams JIRA_INSTALLATION_TYPE), else empty. */
    public String getJiraInstallationType() {
        try {
            DataObject paramDO = DataAccess.get("IntegrationParams", eq("IntegrationParams", "PARAM_NAME", "JIRA_INSTALLATION_TYPE"));
            // The first matching row is used; a missing row or a read error gives an empty string.
            return paramDO.isEmpty() ? "" : String.valueOf(paramDO.getFirstRow("IntegrationParams").get("PARAM_VALUE"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the Jira settings", e);
            return "";
        }
    }

    /** The ServiceNow parameters by name, IS_ENABLED as a boolean. */
    public Properties getServiceNowCredentials() {
        Properties props = new Properties();
        try {
            Iterator rows = DataAccess.get("ServiceNowParams", (Criteria) null).getRows("ServiceNowParams");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Object value = row.get("PARAM_VALUE");
                // Null values are skipped, because Properties, being a Hashtable, rejects null
                // values.
                if (value != null) {
                    // IS_ENABLED becomes true only for text equal to "true", ignoring case; other
                    // parameters keep their stored objects.
                    props.put(row.get("PARAM_NAME"), "IS_ENABLED".equals(row.get("PARAM_NAME")) ? (Object) Boolean.valueOf(value.toString()) : value);
                }
            }
        } catch (Exception e) {
            // On a read failure, the properties gathered so far are still returned.
            LOGGER.log(Level.WARNING, "Exception while reading the ServiceNow settings", e);
        }
        return props;
    }

    public static Proxy getProxy() {
        Properties proxy = DownloadManager.getInstance().getProxyConfiguration();
        String host = proxy.getProperty("proxyHost");
        String port = proxy.getProperty("proxyPort");
        // Without a host or a port, no proxy is used and the caller connects directly.
        if (host == null || host.trim().isEmpty() || port == null) {
            return null;
        }
        // A non-numeric port throws NumberFormatException to the caller.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.trim(), Integer.parseInt(port.trim())));
    }

    public static Proxy getScriptProxy(String url) {
        try {
            // Uses the JVM's default ProxySelector and returns the first non-direct proxy it
            // offers for the URL; a malformed URL or an all-direct list gives null.
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            for (Proxy proxy : proxies) {
                if (proxy.type() != Proxy.Type.DIRECT) {
                    return proxy;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while resolving the proxy of " + url, e);
        }
        return null;
    }

    /** Opens the request through the configured proxy (script-based for proxy type 4), else directly. */
    public static HttpURLConnection getConnectionWithProxy(URLWrapper requestURLWrapper) throws Exception {
        // DownloadManager.proxyType is read at call time, so a changed setting applies to the next
        // connection.
        Proxy proxy = DownloadManager.proxyType == 4 ? getScriptProxy(requestURLWrapper.getURL()) : getProxy();
        // A null proxy from either lookup means a direct connection.
        return proxy != null ? requestURLWrapper.openURLConnection(proxy) : requestURLWrapper.openURLConnection();
    }
}
