package com.me.devicemanagement.framework.utility.collections;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Insertion-ordered set where adding an element already present fails instead of being ignored.
 */
public class StrictSet<E> extends LinkedHashSet<E> {
    public StrictSet(Collection<? extends E> values) {
        super(values);
    }

    @Override
    public boolean add(E element) {
        if (contains(element)) {
            throw new IllegalArgumentException("Element already present : " + element); // No I18N
        }
        return super.add(element);
    }
}
