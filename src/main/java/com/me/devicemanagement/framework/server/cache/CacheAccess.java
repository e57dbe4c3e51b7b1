/*
 * Gives typed handles onto the single in-process map CacheAccessAPIImpl.CACHE: a shared
 * CacheAccess per value type exposes OrgCache and StaticCache, whose key method returns an Entry
 * naming one cache key. Entry reads with an unchecked cast and writes straight into the map, and
 * put and removeCache treat the cached value as a map of its own.
 */
package com.me.devicemanagement.framework.server.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Typed access to the server's caches: OrgCache for values of the organisation, StaticCache for
 * values of the server; an on-premise server is one organisation, so both reach the same store.
 */
public class CacheAccess<T> {
    /**
     * Two separate objects, yet their entries read and write the same CACHE keys, so
     * OrgCache.key("x") and StaticCache.key("x") hold one value.
     */
    public final Cache<T> OrgCache = new Cache<T>();
    public final Cache<T> StaticCache = new Cache<T>();

    /**
     * The type parameter is checked only where the result is used: storing a String under a key
     * and reading it through getIntegerImpl throws ClassCastException at the caller's assignment,
     * not in get.
     */
    private static final CacheAccess<Boolean> BOOLEAN_IMPL = new CacheAccess<Boolean>();
    private static final CacheAccess<Integer> INTEGER_IMPL = new CacheAccess<Integer>();
    private static final CacheAccess<String> STRING_IMPL = new CacheAccess<String>();
    private static final CacheAccess<List> LIST_IMPL = new CacheAccess<List>();
    private static final CacheAccess<Set> SET_IMPL = new CacheAccess<Set>();
    private static final CacheAccess<Map> MAP_IMPL = new CacheAccess<Map>();

    public static CacheAccess<Boolean> getBooleanImpl() {
        return BOOLEAN_IMPL;
    }

    public static CacheAccess<Integer> getIntegerImpl() {
        return INTEGER_IMPL;
    }

    public static CacheAccess<String> getStringImpl() {
        return STRING_IMPL;
    }

    public static CacheAccess<List> getListImpl() {
        return LIST_IMPL;
    }

    public static CacheAccess<Set> getSetImpl() {
        return SET_IMPL;
    }

    public static CacheAccess<Map> getMapImpl() {
        return MAP_IMPL;
    }

    public static class Cache<T> {
        public Entry<T> key(String key) {
            // A new handle on each call that holds only the name; nothing is read until get is
            // called.
            return new Entry<T>(key);
        }
    }

    public static class Entry<T> {
        private final String name;

        Entry(String name) {
            this.name = name;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) CacheAccessAPIImpl.CACHE.get(name);
        }

        public void set(T value) {
            // ConcurrentHashMap rejects null values, so setting null removes the key instead.
            if (value == null) {
                CacheAccessAPIImpl.CACHE.remove(name);
            } else {
                CacheAccessAPIImpl.CACHE.put(name, value);
            }
        }

        public void remove() {
            CacheAccessAPIImpl.CACHE.remove(name);
        }

        /** Puts a key into the cached map, creating the map when absent. */
        @SuppressWarnings("unchecked")
        public void put(Object key, Object value) {
            // computeIfAbsent creates the inner map at most once even when threads race; a non-map
            // value already stored under the name makes the cast throw ClassCastException.
            Map<Object, Object> map = (Map<Object, Object>) CacheAccessAPIImpl.CACHE.computeIfAbsent(name, n -> new java.util.concurrent.ConcurrentHashMap<Object, Object>());
            map.put(key, value);
        }

        /** Removes a key from the cached map. */
        public void removeCache(Object key) {
            Object map = CacheAccessAPIImpl.CACHE.get(name);
            // When nothing, or something other than a map, is stored under the name, nothing is
            // removed.
            if (map instanceof Map) {
                ((Map<?, ?>) map).remove(key);
            }
        }
    }
}
