package com.me.devicemanagement.framework.utility.function;

/**
 * An action on three values.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
    void accept(A a, B b, C c);
}
