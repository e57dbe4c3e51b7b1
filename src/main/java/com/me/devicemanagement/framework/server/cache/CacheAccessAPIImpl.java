package com.me.devicemanagement.framework.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's caches, held in this process (one server here, so every cache type is the same
 * in-memory store).
 */
public class CacheAccessAPIImpl implements CacheAccessAPI {
    static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

    @Override
    public Object getCache(String cacheName) {
        return CACHE.get(cacheName);
    }

    @Override
    public Object getCache(String cacheName, int cacheType) {
        return getCache(cacheName);
    }

    @Override
    public void putCache(String cacheName, Object value) {
        if (value == null) {
            CACHE.remove(cacheName);
        } else {
            CACHE.put(cacheName, value);
        }
    }

    @Override
    public void putCache(String cacheName, Object value, int cacheType) {
        putCache(cacheName, value);
    }

    /**
     * Caches a value read from the given tables; this in-process cache keeps it until it is
     * replaced or removed.
     */
    @Override
    public void putCache(String cacheName, Object value, java.util.List tableNames) {
        putCache(cacheName, value);
    }

    @Override
    public void removeCache(String cacheName) {
        CACHE.remove(cacheName);
    }

    @Override
    public void removeCache(String cacheName, int cacheType) {
        removeCache(cacheName);
    }

    @Override
    public Object getFromHashMap(String mapName, Object key, int cacheType) {
        Object map = CACHE.get(mapName);
        return map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void putIntoHashMap(String mapName, Object key, Object value, int cacheType) {
        Map<Object, Object> map = (Map<Object, Object>) CACHE.computeIfAbsent(mapName, name -> new ConcurrentHashMap<Object, Object>());
        map.put(key, value);
    }
}
