package com.me.devicemanagement.framework.server.cache;

/**
 * Named caches of the server; cacheType tells how widely a cache is shared.
 */
public interface CacheAccessAPI {
    Object getCache(String cacheName);

    Object getCache(String cacheName, int cacheType);

    void putCache(String cacheName, Object value);

    void putCache(String cacheName, Object value, int cacheType);

    void putCache(String cacheName, Object value, java.util.List tableNames);

    void removeCache(String cacheName);

    void removeCache(String cacheName, int cacheType);

    Object getFromHashMap(String mapName, Object key, int cacheType);

    void putIntoHashMap(String mapName, Object key, Object value, int cacheType);
}
