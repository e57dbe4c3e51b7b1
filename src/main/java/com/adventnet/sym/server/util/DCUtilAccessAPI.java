package com.adventnet.sym.server.util;

/**
 * General server helpers, handed out by DCApiFactoryProvider.getDCUtilAccessAPI().
 */
public interface DCUtilAccessAPI {
    java.util.Properties getTrackingProps();

    /** Whether the web console shows the licence tabs. */
    boolean isLicenseTabsApplicable();

    /** Whether the web console shows the offer tab. */
    boolean isTabApplicableToDisplay();

    /** The details stored for the agent component (componentVersion, componentChecksum ...). */
    java.util.HashMap<String, String> getComponentDetails(String componentName);

    /** The checksum ("SHA": SHA-256, else MD5) of the agent package file of that name. */
    String getComponentChecksum(String fileName, String checksumType);

    /** The download site the agents fetch the latest components from. */
    String getLatestCDNURL();

    /** A time value the server keeps for hashing (made once). */
    String getServerHashTimeValue();

    int getNioWebServerPort();

    /** Managed computers whose agent is older than the newest agent among them. */
    int getNonUpgradedAgentsCount() throws Exception;

    /** The agent versions of the managed computers, newest first. */
    String getAgentVersionsToDisplay();

    /** The agent settings of computers in no branch office. */
    java.util.Properties getGeneralAgentROPropsMst();

    Boolean isClientCertificateAuthenticationEnabled();

    /** Whether branch offices are listed (any exists; with checkForMobiles, or any mobile device is managed). */
    boolean listRO(boolean checkForMobiles);

    /** Keeps the product usage details (usage-tracking parameters). */
    void updateProductUsageDetails(org.json.JSONObject jsEntity);

    /** Adds the properties to conf/install.conf. */
    void writeInstallProps(java.util.Properties prop);

    /** Adds to a branch-office query the number of computers of each branch office (its column COMPUTER_COUNT). */
    void addROCountJoinSelectQuery(com.adventnet.ds.query.SelectQuery query);
}
