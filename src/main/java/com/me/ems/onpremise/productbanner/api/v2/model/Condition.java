/*
 * Describes one rule as a key, a comparator and a generic value, all bound from JSON through the
 * constructor parameters. Key and Comparator turn JSON strings into constants through @JsonCreator
 * factories that match each constant's propertyName ignoring case. Unknown strings make these
 * factories throw IllegalArgumentException.
 */
package com.me.ems.onpremise.productbanner.api.v2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class Condition<T> {
    private final Key key;
    private final Comparator comparator;
    private final T value;

    public Condition(@JsonProperty("key") Key key, @JsonProperty("comparator") Comparator comparator, @JsonProperty("value") T value) {
        this.key = key;
        this.comparator = comparator;
        this.value = value;
    }

    public Key getKey() {
        return key;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public T getValue() {
        return value;
    }

    public enum Key {
        LICENSE_TYPE("licenseType"),
        PRODUCT_TYPE("productType"),
        PRODUCT_CODE("productCode"),
        COMPUTER_COUNT("computerCount"),
        MOBILE_DEVICE_COUNT("mobileDeviceCount");

        /**
         * The JSON spelling of the constant, matched without regard to case.
         */
        private final String propertyName;

        Key(String propertyName) {
            this.propertyName = propertyName;
        }

        @JsonCreator
        public static Key fromValue(String value) {
            // Linear search over all constants comparing whole strings. "COMPUTERCOUNT" matches
            // COMPUTER_COUNT, while "computer_count" throws because of the underscore. A null
            // value also throws, since equalsIgnoreCase(null) is false.
            return Arrays.stream(Key.values())
                    .filter(k -> k.propertyName.equalsIgnoreCase(value))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Invalid value: " + value));
        }

        public String getPropertyName() {
            return propertyName;
        }
    }

    public enum Comparator {
        EQUALS("equals"),
        NOT_EQUALS("notEquals"),
        GREATER_THAN("greaterThan"),
        LESS_THAN("lessThan"),
        GREATER_THAN_EQUALS("greaterThanEquals"),
        LESS_THAN_EQUALS("lessThanEquals"),
        IN("in"),
        NOT_IN("notIn");

        private final String propertyName;

        Comparator(String propertyName) {
            this.propertyName = propertyName;
        }

        @JsonCreator
        public static Comparator fromValue(String value) {
            // Same whole-string matching as Key: "GREATERTHANEQUALS" gives GREATER_THAN_EQUALS,
            // and "greaterThan" gives only GREATER_THAN.
            return Arrays.stream(Comparator.values())
                    .filter(c -> c.propertyName.equalsIgnoreCase(value))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Invalid value: " + value));
        }

        public String getPropertyName() {
            return propertyName;
        }
    }
}
