package com.me.ems.framework.uac.api.v1.model;

import com.adventnet.persistence.Row;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The user account policy, policy key to value, as the UserAccountPolicy rows hold it and as the
 * REST body carries it (a plain JSON object).
 */
public class UserAccountPolicy {
    public static final String IS_SESSION_EXPIRY_CONFIGURABLE = "IS_SESSION_EXPIRY_CONFIGURABLE";

    private final Map<String, Object> notificationEventDetailsMap = new HashMap<>();

    @JsonCreator
    public UserAccountPolicy(Map<String, Object> policies) {
        if (policies != null) {
            notificationEventDetailsMap.putAll(policies);
        }
    }

    public UserAccountPolicy(Iterator<Row> policyRows) {
        while (policyRows.hasNext()) {
            Row row = policyRows.next();
            notificationEventDetailsMap.put((String) row.get("POLICY_KEY"), row.get("POLICY_VALUE"));
        }
    }

    @JsonValue
    public Map<String, Object> getNotificationEventDetailsMap() {
        return notificationEventDetailsMap;
    }

    /** Whether users may set their own session expiry (policy IS_SESSION_EXPIRY_CONFIGURABLE). */
    public boolean getIsSessionExpiryConfigurable() {
        return Boolean.parseBoolean(String.valueOf(notificationEventDetailsMap.get(IS_SESSION_EXPIRY_CONFIGURABLE)));
    }
}
