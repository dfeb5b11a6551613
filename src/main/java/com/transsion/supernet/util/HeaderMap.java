/*
 * Extends ArrayMap without adding behaviour, and the second constructor passes its starting
 * capacity straight through to ArrayMap.
 */
package com.transsion.supernet.util;

/**
 * Header name to value map of the client and its config.
 */
public class HeaderMap<K, V> extends ArrayMap<K, V> {
    public HeaderMap() {
    }

    public HeaderMap(int capacity) {
        super(capacity);
    }
}
