/*
 * Stand-in for the cache client of an outside cache library that cannot be had here: only the
 * members this project calls.
 */
package com.al.crm.nosql.cache;

public interface ICache {

    Object get(String key);

    void put(String key, Object value);
}
