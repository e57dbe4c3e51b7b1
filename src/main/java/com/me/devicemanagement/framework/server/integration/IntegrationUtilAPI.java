package com.me.devicemanagement.framework.server.integration;

public interface IntegrationUtilAPI
{
    /**
     * @return whether the given product is integrated
     */
    public default boolean isProductIntegrated(String product) {
        // By default no product counts as integrated.
        return false;
    }

    /**
     * @return html content of the https enforcement message of all integrated products
     */
    public default String getHttpsEnforcementMailContentOfIntegratedProducts() {
        // The default returns a single space when no product overrides this.
        return " ";
    }
}
