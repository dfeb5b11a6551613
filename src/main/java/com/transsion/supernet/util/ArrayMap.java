/*
 * Map kept in two parallel arrays: key hashes sorted ascending, and keys and values interleaved,
 * with key i at 2i and its value at 2i+1. Look-ups binary-search the hashes and then compare keys
 * among equal hashes; inserts shift later entries right. Index order is hash order, not insertion
 * order. No method is synchronized.
 */
package com.transsion.supernet.util;

import java.util.Objects;

/**
 * Small map kept in two arrays: key hashes sorted for binary search, and keys/values side by side.
 * Iterate with {@link #keyAt(int)} / {@link #valueAt(int)} over {@link #size()}.
 */
public class ArrayMap<K, V> {
    private int[] hashes;
    private Object[] array;
    private int size;

    public ArrayMap() {
        hashes = ArrayHelpers.EMPTY_INTS;
        array = ArrayHelpers.EMPTY_OBJECTS;
    }

    public ArrayMap(int capacity) {
        hashes = new int[capacity];
        // Two object slots per entry, one for the key and one for the value.
        array = new Object[capacity << 1];
    }

    private int indexOf(Object key) {
        // A null key is stored under hash 0 and matched with Objects.equals.
        final int hash = key == null ? 0 : key.hashCode();
        int index = ArrayHelpers.binarySearch(hashes, size, hash);
        if (index < 0) {
            return index;
        }
        // A hash match alone is not enough, because other keys may share the hash.
        if (Objects.equals(key, array[index << 1])) {
            return index;
        }
        int end;
        // Scans forward through the run of equal hashes, leaving end just past it.
        for (end = index + 1; end < size && hashes[end] == hash; end++) {
            if (Objects.equals(key, array[end << 1])) return end;
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (Objects.equals(key, array[i << 1])) return i;
        }
        // A negative result is the complement of the insertion slot; put turns it back with ~ and
        // inserts after the run of equal hashes.
        return ~end;
    }

    public V put(K key, V value) {
        int index = indexOf(key);
        if (index >= 0) {
            // An existing key keeps its slot; only the value is replaced, and the old one is
            // returned.
            index = (index << 1) + 1;
            @SuppressWarnings("unchecked") V old = (V) array[index];
            array[index] = value;
            return old;
        }
        index = ~index;
        if (size >= hashes.length) {
            // Growth: sizes 0 to 3 grow to 4, otherwise by half, so 8 becomes 12 and 12 becomes
            // 18.
            int n = size < 4 ? 4 : size + (size >> 1);
            int[] newHashes = new int[n];
            Object[] newArray = new Object[n << 1];
            System.arraycopy(hashes, 0, newHashes, 0, size);
            System.arraycopy(array, 0, newArray, 0, size << 1);
            hashes = newHashes;
            array = newArray;
        }
        if (index < size) {
            System.arraycopy(hashes, index, hashes, index + 1, size - index);
            // Opens a gap at index in both arrays, so the hashes stay sorted.
            System.arraycopy(array, index << 1, array, (index + 1) << 1, (size - index) << 1);
        }
        hashes[index] = key == null ? 0 : key.hashCode();
        array[index << 1] = key;
        array[(index << 1) + 1] = value;
        size++;
        return null;
    }

    public void putAll(ArrayMap<? extends K, ? extends V> map) {
        for (int i = 0; i < map.size(); i++) {
            put(map.keyAt(i), map.valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int index = indexOf(key);
        return index >= 0 ? (V) array[(index << 1) + 1] : null;
    }

    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    @SuppressWarnings("unchecked")
    public K keyAt(int index) {
        // Valid for indexes 0 to size - 1.
        return (K) array[index << 1];
    }

    @SuppressWarnings("unchecked")
    public V valueAt(int index) {
        return (V) array[(index << 1) + 1];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size <= 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            if (i > 0) sb.append(", ");
            sb.append(keyAt(i)).append('=').append(valueAt(i));
        }
        return sb.append('}').toString();
    }
}
