package com.adventnet.sym.webclient.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * Values the web console's target browser sends as one comma-separated text.
 */
public class BrowserUtil {

    /** "a, b" gives [a, b]: each value trimmed, in order (so the n-th value matches the n-th of a list sent beside it); null gives []. */
    public static List getCommaSeparatedValues(String values) {
        List result = new ArrayList();
        if (values != null) {
            for (String value : values.split(",")) {
                result.add(value.trim());
            }
        }
        return result;
    }
}
