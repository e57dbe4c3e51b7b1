package com.me.devicemanagement.framework.som;

/**
 * Keys of the details an agent request is logged with for troubleshooting (AgentTroubleshootHandler).
 */
public enum RequestConstants {
    REQUEST_FROM("requestFrom"),
    FROM_TOMCAT("tomcat"),
    REQUEST_TYPE("requestType"),
    COMPUTER_NAME("computerName"),
    DOMAIN_NAME("domainName"),
    CUSTOMER_ID("customerId"),
    UNIQUE_VALUE("uniqueValue"),
    BRANCH_NAME("branchName");

    private final String commonKey;

    RequestConstants(String commonKey) {
        this.commonKey = commonKey;
    }

    public String getCommonKey() {
        return commonKey;
    }

    /** Request types of the agent auth props servlet. */
    public enum AuthProp {
        URI_TYPE("agentAuthProps");

        private final String key;

        AuthProp(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
