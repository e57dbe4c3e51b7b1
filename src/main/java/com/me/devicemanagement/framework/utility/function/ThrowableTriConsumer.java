package com.me.devicemanagement.framework.utility.function;

/**
 * An action on three values that may throw the checked exception Z.
 */
@FunctionalInterface
public interface ThrowableTriConsumer<A, B, C, Z extends Exception> {
    void accept(A a, B b, C c) throws Z;
}
