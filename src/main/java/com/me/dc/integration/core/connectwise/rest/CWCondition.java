package com.me.dc.integration.core.connectwise.rest;

/**
 * Operators of the conditions query parameter of the ConnectWise Manage REST API.
 */
public enum CWCondition {
    EQUALS("="), NOT_EQUALS("!="), IN(" in "), NOT_IN(" not in ");

    private final String operator;

    CWCondition(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
