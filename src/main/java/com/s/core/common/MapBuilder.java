/*
 * Fluent map builder over a HashMap: the constructor copies the given entries, treating null as
 * none, and a put overwrites an existing key. build returns the builder's own map, not a copy.
 */
package com.s.core.common;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder<K, V> {
    private final Map<K, V> map = new HashMap<K, V>();

    public MapBuilder() {
    }

    public MapBuilder(Map<K, V> data) {
        if (data != null) {
            map.putAll(data);
        }
    }

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        return map;
    }
}
