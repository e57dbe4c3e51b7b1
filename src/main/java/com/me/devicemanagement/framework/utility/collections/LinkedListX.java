/*
 * A LinkedList holding the given collection's elements in that collection's order, typed as
 * CollectionX.
 */
package com.me.devicemanagement.framework.utility.collections;

import java.util.Collection;
import java.util.LinkedList;

public class LinkedListX<E> extends LinkedList<E> implements CollectionX<E> {
    public LinkedListX(Collection<? extends E> values) {
        super(values);
    }
}
