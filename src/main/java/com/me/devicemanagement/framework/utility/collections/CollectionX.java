package com.me.devicemanagement.framework.utility.collections;

import java.util.Collection;

/**
 * A collection handed out as a copy of another's values.
 */
public interface CollectionX<E> extends Collection<E> {
}
