/*
 * Runs an action over each entry of the wrapped map in its entry-set order. The controller forms
 * give every call in one loop the same ForEachController and check it after each entry.
 */
package com.me.devicemanagement.framework.utility.collections.map;

import com.me.devicemanagement.framework.utility.function.ThrowableBiConsumer;
import com.me.devicemanagement.framework.utility.function.ThrowableTriConsumer;
import com.me.devicemanagement.framework.utility.function.TriConsumer;

import java.util.Map;

/**
 * For-each loops over a map's entries, in its order, whose steps may throw checked exceptions or
 * stop the loop.
 */
public class EnhancedForEach<M extends Map<K, V>, K, V> {
    private final M map;

    public EnhancedForEach(M map) {
        this.map = map;
    }

    /**
     * An exception Z from the action ends the loop and reaches the caller.
     */
    public <Z extends Exception> void forEachx(ThrowableBiConsumer<K, V, Z> action) throws Z {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            action.accept(entry.getKey(), entry.getValue());
        }
    }

    public void enhancedForEach(TriConsumer<K, V, ForEachController> action) {
        ForEachController controller = new ForEachController();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            action.accept(entry.getKey(), entry.getValue(), controller);
            // Checked after the action, so the entry that calls breakLoop is still fully handled
            // and only later entries are skipped.
            if (controller.isStopped()) {
                return;
            }
        }
    }

    /**
     * Same stop check as enhancedForEach, with the action free to throw Z.
     */
    public <Z extends Exception> void enhancedForEachx(ThrowableTriConsumer<K, V, ForEachController, Z> action) throws Z {
        ForEachController controller = new ForEachController();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            action.accept(entry.getKey(), entry.getValue(), controller);
            if (controller.isStopped()) {
                return;
            }
        }
    }
}
