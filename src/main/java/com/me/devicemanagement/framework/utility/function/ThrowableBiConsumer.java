package com.me.devicemanagement.framework.utility.function;

/**
 * An action on two values that may throw the checked exception Z.
 */
@FunctionalInterface
public interface ThrowableBiConsumer<A, B, Z extends Exception> {
    void accept(A a, B b) throws Z;
}
