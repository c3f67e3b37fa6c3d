/*
 * Stand-in for the cache factory of an outside cache library that cannot be had here: one
 * in-memory cache for the whole JVM.
 */
package com.al.crm.nosql.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory INSTANCE = new CacheFactory();

    private final ICache cache = new ICache() {
        private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

        @Override
        public Object get(String key) {
            return entries.get(key);
        }

        @Override
        public void put(String key, Object value) {
            entries.put(key, value);
        }
    };

    public static CacheFactory getInstance() {
        return INSTANCE;
    }

    public ICache getCache() {
        return cache;
    }
}
