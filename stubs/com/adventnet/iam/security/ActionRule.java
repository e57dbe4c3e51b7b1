package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the platform web security layer's URL rule (com.adventnet.iam.security): the rule
 * configured for a request path, with its custom attributes (e.g. "auth-handler"). No rules are
 * configured here, so a rule carries only the attributes given to it.
 */
public class ActionRule {

    private final String path;
    private final Map<String, String> customAttributes;

    public ActionRule(String path, Map<String, String> customAttributes) {
        this.path = path;
        this.customAttributes = customAttributes == null ? new HashMap<>() : customAttributes;
    }

    public String getPath() {
        return path;
    }

    public String getCustomAttribute(String name) {
        return customAttributes.get(name);
    }
}
