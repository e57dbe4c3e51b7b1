/*
 * Immutable value holder for a computer as an agent reports it. The constructor sets all five
 * fields once and the getters only return them; there are no checks, so any field may be null.
 */
package com.me.dc.som.core;

/**
 * A computer as an agent names it: name, domain, customer, the agent's unique value and OS platform.
 */
public class Computer {

    private final String name;
    private final String domainName;
    private final Long customerId;
    private final String uniqueValue;
    /**
     * A boxed Integer, so the platform may be null and getOsPlatform returns it unchanged.
     */
    private final Integer osPlatform;

    public Computer(String name, String domainName, Long customerId, String uniqueValue, Integer osPlatform) {
        this.name = name;
        this.domainName = domainName;
        this.customerId = customerId;
        this.uniqueValue = uniqueValue;
        this.osPlatform = osPlatform;
    }

    public String getName() {
        return name;
    }

    public String getDomainName() {
        return domainName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public Integer getOsPlatform() {
        return osPlatform;
    }
}
