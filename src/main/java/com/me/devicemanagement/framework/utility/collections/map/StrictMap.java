/*
 * Insertion-ordered map whose put refuses a key that is already present and whose update refuses a
 * key that is absent, so adding and replacing are separate steps. Both go through one private
 * write path that stores the entry and then notifies every registered put listener in registration
 * order. Iteration helpers are forwarded to an EnhancedForEach built over this map. valuesX and
 * keys wrap the current values and key set in the library's own collection types.
 */
package com.me.devicemanagement.framework.utility.collections.map;

import com.me.devicemanagement.framework.utility.collections.CollectionX;
import com.me.devicemanagement.framework.utility.collections.LinkedListX;
import com.me.devicemanagement.framework.utility.collections.StrictSet;
import com.me.devicemanagement.framework.utility.function.ThrowableBiConsumer;
import com.me.devicemanagement.framework.utility.function.ThrowableTriConsumer;
import com.me.devicemanagement.framework.utility.function.TriConsumer;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class StrictMap<K, V> extends LinkedHashMap<K, V> {

    private final EnhancedForEach<StrictMap<K, V>, K, V> enhancedForEach;
    /**
     * Called after each accepted put or update with the key and the new value. The LinkedList
     * keeps them in the order they were registered.
     */
    private final List<BiConsumer<K, V>> listeners;

    public StrictMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        enhancedForEach = new EnhancedForEach<StrictMap<K, V>, K, V>(this);
        listeners = new LinkedList<>();
    }

    public StrictMap(int initialCapacity) {
        super(initialCapacity);
        enhancedForEach = new EnhancedForEach<StrictMap<K, V>, K, V>(this);
        listeners = new LinkedList<>();
    }

    public StrictMap() {
        enhancedForEach = new EnhancedForEach<StrictMap<K, V>, K, V>(this);
        listeners = new LinkedList<>();
    }

    public StrictMap(Map<? extends K, ? extends V> m) {
        super(m);
        enhancedForEach = new EnhancedForEach<StrictMap<K, V>, K, V>(this);
        listeners = new LinkedList<>();
    }

    public StrictMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        enhancedForEach = new EnhancedForEach<StrictMap<K, V>, K, V>(this);
        listeners = new LinkedList<>();
    }

    /**
     * Shared write path for put and update. The value is stored before listeners run, so a
     * listener that reads the map already sees the new value.
     */
    private V forcePut(K key, V value) {
        V oldValue = super.put(key, value);
        eventOccurred(key, value);
        return oldValue;
    }

    @Override
    public V put(K key, V value) {
        // A repeated key fails even with an equal value. For example, put("a",1) twice throws on
        // the second call, and listeners are not notified.
        if (super.containsKey(key)) {
            throw new IllegalArgumentException("Key already present : " + key); // No I18N
        }
        return forcePut(key, value);
    }

    public V update(K key, V value) {
        // The mirror of put: update("b",2) on a map without "b" throws and stores nothing.
        if (!super.containsKey(key)) {
            throw new IllegalArgumentException("Key not present : " + key); // No I18N
        }
        return forcePut(key, value);
    }

    /**
     * The supplier is called only when the key is absent, so no value is built for a key already
     * there. In that case the method returns null and leaves the map unchanged. When the key is
     * absent, put also returns null because there was no previous value.
     */
    public V putIfAbsent(K key, Supplier<V> value) {
        if (!containsKey(key)) {
            return put(key, value.get());
        }
        return null;
    }

    public <Z extends Exception> void forEachx(ThrowableBiConsumer<K, V, Z> action) throws Z {
        enhancedForEach.forEachx(action);
    }

    public void enhancedForEach(TriConsumer<K, V, ForEachController> action) {
        enhancedForEach.enhancedForEach(action);
    }

    public <Z extends Exception> void enhancedForEachx(ThrowableTriConsumer<K, V, ForEachController, Z> action) throws Z {
        enhancedForEach.enhancedForEachx(action);
    }

    /**
     * Runs the consumer on this map itself rather than on a copy.
     */
    public void as(Consumer<StrictMap<K, V>> consumer) {
        consumer.accept(this);
    }

    public void onPut(BiConsumer<K, V> listener) {
        this.listeners.add(listener);
    }

    /**
     * The value-only listener is wrapped in a new BiConsumer and only the wrapper is stored, so
     * passing the original listener to removeListener finds no match.
     */
    public void onPut(Consumer<V> listener) {
        this.listeners.add((key, value) -> {
            listener.accept(value);
        });
    }

    public void removeListener(BiConsumer<K, V> listener) {
        // Removes the first registered listener equal to the given one. An unknown listener is
        // ignored.
        listeners.remove(listener);
    }

    private void eventOccurred(K key, V value) {
        listeners.forEach((listener) -> listener.accept(key, value));
    }

    public CollectionX<V> valuesX() {
        return new LinkedListX<>(super.values());
    }

    public StrictSet<K> keys() {
        return new StrictSet<K>(super.keySet());
    }
}
