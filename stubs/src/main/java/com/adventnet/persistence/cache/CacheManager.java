// Stand-in for the host framework's cache: a process-wide map of named values.
package com.adventnet.persistence.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheRepository REPOSITORY = new CacheRepository();

    public static CacheRepository getCacheRepository() {
        return REPOSITORY;
    }

    public static class CacheRepository {
        private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

        public void addToCache(String key, Object value) {
            cache.put(key, value);
        }
    }
}
