/*
 * Answers the shared utility interface for the on-premise server from local sources: product
 * loader properties, the ComponentDetails, AgentSettings and ManagedComputer tables, server
 * parameters, agent package files and conf/install.conf. Most database lookups catch their
 * failures, log them and return an empty or default result, while the non-upgraded agent count
 * throws instead. The two agent version methods share one version list, built from the distinct
 * agent versions of the computers matching managedCriteria and sorted newest first.
 */
package com.me.dconpremise.server.util;

import com.adventnet.sym.server.util.DCUtilAccessAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.Properties;

/**
 * DCUtilAccessAPI of the on-premise server.
 */
public class DCUtilAccessAPIImpl implements DCUtilAccessAPI {

    /**
     * The facts of this installation sent as form data with each repository download (install
     * id, licence and product type, language, build number).
     */
    public Properties getTrackingProps() {
        Properties trackingProps = new Properties();
        for (Map.Entry<String, String> entry : SyMUtil.getProductLoaderProperties().entrySet()) {
            // Properties is a Hashtable and rejects null values, so loader entries without a value
            // are left out rather than making setProperty throw.
            if (entry.getValue() != null) {
                trackingProps.setProperty(entry.getKey(), entry.getValue());
            }
        }
        return trackingProps;
    }

    /** The on-premise server manages its own licence, so its licence tabs are shown. */
    public boolean isLicenseTabsApplicable() {
        return true;
    }

    /** Offers are shown until a registered licence is installed. */
    public boolean isTabApplicableToDisplay() {
        return !LicenseProvider.getGeneralLicenseAPI().isRegisteredLicense();
    }

    /** The details stored for the component in ComponentDetails (detail name to value). */
    public HashMap<String, String> getComponentDetails(String componentName) {
        HashMap<String, String> details = new HashMap<String, String>();
        try {
            // Rows are read one by one into the map. When a later row repeats a DETAIL_NAME, its
            // value replaces the earlier one. A failure part way through returns the details read
            // so far.
            Iterator rows = DBUtil.getRowsFromDB("ComponentDetails", "COMPONENT_NAME", componentName);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                details.put((String) row.get("DETAIL_NAME"), (String) row.get("DETAIL_VALUE"));
            }
        } catch (Exception ex) {
            Logger.getLogger("ComponentUpgradeLogger").log(Level.WARNING, "Exception while getting the details of " + componentName, ex);
        }
        return details;
    }

    /** The checksum of the agent package file (server.home/agent); null when it can't be read. */
    public String getComponentChecksum(String fileName, String checksumType) {
        String filePath = SyMUtil.getInstallationDir() + File.separator + "agent" + File.separator + fileName;
        try {
            // MD5 is matched case-insensitively, and any other type name, null included, gives
            // SHA-256; for example, md5 gives MD5 and SHA1 gives SHA-256.
            ChecksumProvider.ChecksumType type = "MD5".equalsIgnoreCase(checksumType) ? ChecksumProvider.ChecksumType.MD5 : ChecksumProvider.ChecksumType.SHA_256;
            return ChecksumProvider.getInstance().GetFileCheckSum(filePath, type);
        } catch (Exception ex) {
            Logger.getLogger("ComponentUpgradeLogger").log(Level.WARNING, "Exception while getting the checksum of " + filePath, ex);
            return null;
        }
    }

    /** The setting component.cdn.url. */
    public String getLatestCDNURL() {
        return SyMUtil.getProductSettingsProperty("component.cdn.url", null);
    }

    /** The server parameter SERVER_HASH_TIME: the time it was first asked for. */
    public String getServerHashTimeValue() {
        // The parameter is written only on the first call, with the current time in milliseconds;
        // every later call returns that stored value.
        String hashTime = SyMUtil.getSyMParameter("SERVER_HASH_TIME");
        if (hashTime == null) {
            hashTime = String.valueOf(System.currentTimeMillis());
            SyMUtil.updateSyMParameter("SERVER_HASH_TIME", hashTime);
        }
        return hashTime;
    }

    public int getNioWebServerPort() {
        return com.me.devicemanagement.onpremise.server.util.SyMUtil.getNioWebServerPort();
    }

    public int getNonUpgradedAgentsCount() throws Exception {
        java.util.List<String> versions = getManagedAgentVersions();
        int count = 0;
        // Reads each computer matching the same criteria that the version list uses, so the count
        // is taken against the newest version among those same computers.
        java.util.Iterator rows = com.adventnet.persistence.DataAccess.get("ManagedComputer", managedCriteria()).getRows("ManagedComputer");
        while (rows.hasNext()) {
            Object version = ((Row) rows.next()).get("AGENT_VERSION");
            // A computer counts when its version is set and differs from the first, newest entry;
            // with 11.10.0 and 11.2.1 present, only computers on 11.2.1 count. An empty version
            // list counts nothing.
            if (version != null && !versions.isEmpty() && !versions.get(0).equals(version)) {
                count++;
            }
        }
        return count;
    }

    public String getAgentVersionsToDisplay() {
        try {
            // Versions are joined newest first with a comma and a space, for example 11.10.0,
            // 11.2.1. No versions, or a failed read, give an empty string.
            return String.join(", ", getManagedAgentVersions());
        } catch (Exception ex) {
            Logger.getLogger("SoMLogger").log(Level.WARNING, "Exception while reading the agent versions", ex);
            return "";
        }
    }

    private static com.adventnet.ds.query.Criteria managedCriteria() {
        // Shared by both version readers, so the version list and the computer count cover the
        // same computers.
        return new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
    }

    /** The managed computers' agent versions, newest first (compared number by number). */
    private static java.util.List<String> getManagedAgentVersions() throws Exception {
        java.util.List<String> versions = new java.util.ArrayList<>();
        for (Object version : DBUtil.getDistinctColumnValue("ManagedComputer", "AGENT_VERSION", managedCriteria())) {
            if (version != null) {
                versions.add(String.valueOf(version));
            }
        }
        // Sorts in descending numeric order by dot-separated parts. The comparator compares b's
        // part with a's, so larger numbers come first. A missing part counts as 0, which makes
        // 11.2 and 11.2.0 equal. Plain string order would put 11.2 ahead of 11.10.
        versions.sort((a, b) -> {
            String[] x = a.split("\\."), y = b.split("\\.");
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int cmp = Long.compare(i < y.length ? parse(y[i]) : 0, i < x.length ? parse(x[i]) : 0);
                if (cmp != 0) {
                    return cmp;
                }
            }
            return 0;
        });
        return versions;
    }

    private static long parse(String part) {
        try {
            // A part that isn't a whole number, such as 1-beta, counts as 0 instead of failing the
            // sort.
            return Long.parseLong(part.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The agent settings (AgentSettings) of the default customer, whose computers are in no branch office. */
    public Properties getGeneralAgentROPropsMst() {
        Properties props = new Properties();
        try {
            Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getDefaultCustomer();
            Iterator rows = DBUtil.getRowsFromDB("AgentSettings", "CUSTOMER_ID", customerId);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Rows without a value are skipped because setProperty rejects null. A read
                // failure returns the settings collected so far.
                if (row.get("PARAM_VALUE") != null) {
                    props.setProperty((String) row.get("PARAM_NAME"), (String) row.get("PARAM_VALUE"));
                }
            }
        } catch (Exception ex) {
            Logger.getLogger("SoMLogger").log(Level.WARNING, "Exception while reading the general agent settings", ex);
        }
        return props;
    }

    public Boolean isClientCertificateAuthenticationEnabled() {
        return com.me.devicemanagement.onpremise.server.certificate.client.ClientCertAuthBean.getInstance().getIsClientCertificateAuthenticationEnabled();
    }

    public boolean listRO(boolean checkForMobiles) {
        try {
            // Any branch office row makes the answer true without looking at devices. The mobile
            // device count is read only when checkForMobiles is set, and a failure in either count
            // gives false.
            if (DBUtil.getRecordActualCount("BranchOfficeDetails", "BRANCH_OFFICE_ID", null) > 0) {
                return true;
            }
            return checkForMobiles && DBUtil.getRecordActualCount("ManagedDevice", "RESOURCE_ID",
                    new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, 0)) > 0;
        } catch (Exception ex) {
            Logger.getLogger("SoMLogger").log(Level.WARNING, "Exception while counting the branch offices", ex);
            return false;
        }
    }

    /** Each key of the details as a usage-tracking parameter (METrackParams). */
    public void updateProductUsageDetails(org.json.JSONObject jsEntity) {
        // Each value is stored as its String.valueOf text, so a nested object or array is kept as
        // its JSON text.
        for (String key : jsEntity.keySet()) {
            SyMUtil.updateParameter("METrackParams", key, String.valueOf(jsEntity.get(key)));
        }
    }

    public void writeInstallProps(Properties prop) {
        File installConf = new File(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "install.conf");
        Properties installProps = new Properties();
        try {
            // Existing settings are loaded first, so the file is rewritten with them plus the
            // given ones, and a given key replaces the old value. Comments in the old file aren't
            // kept, because Properties.store writes only the entries.
            if (installConf.isFile()) {
                try (java.io.InputStream in = new java.io.FileInputStream(installConf)) {
                    installProps.load(in);
                }
            }
            installProps.putAll(prop);
            installConf.getParentFile().mkdirs();
            try (java.io.OutputStream out = new java.io.FileOutputStream(installConf)) {
                installProps.store(out, null);
            }
        } catch (Exception ex) {
            Logger.getLogger("SoMLogger").log(Level.WARNING, "Exception while writing " + installConf, ex);
        }
    }

    public void addROCountJoinSelectQuery(com.adventnet.ds.query.SelectQuery query) {
        // The left join keeps branch offices that have no member computers. Counting the member
        // RESOURCE_ID, which is null for those offices, gives 0, and grouping by branch office
        // yields one COMPUTER_COUNT per office. The query passed in must already read from
        // BranchOfficeDetails.
        query.addJoin(new com.adventnet.ds.query.Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, com.adventnet.ds.query.Join.LEFT_JOIN));
        com.adventnet.ds.query.Column count = com.adventnet.ds.query.Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID").count();
        count.setColumnAlias("COMPUTER_COUNT");
        query.addSelectColumn(count);
        query.addGroupByColumn(com.adventnet.ds.query.Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
    }
}
