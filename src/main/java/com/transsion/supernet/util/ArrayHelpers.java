/*
 * Shared empty arrays, plus a binary search over the first size elements of a sorted int array.
 */
package com.transsion.supernet.util;

class ArrayHelpers {

    static final Object[] EMPTY_OBJECTS = new Object[0];
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];

    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // A miss returns the complement of the insertion point, which is always negative.
        // Searching 6 in {2, 5, 9} ends with lo 2 and returns ~2, which is -3, and size 0 returns
        // -1.
        return ~lo;
    }

}
