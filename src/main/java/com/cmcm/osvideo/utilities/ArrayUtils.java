package com.cmcm.osvideo.utilities;

/**
 * Helper for dealing with array
 *
 */
public final class ArrayUtils {
    /** Empty array of ints.  Don't change.*/
    public static final int[] EMPTY_INTS = new int[0];
    /** Empty array of objects.  Don't change.*/
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches the first size elements, which must be sorted ascending. Returns the index of
     * value, or ~insertion point when absent: for {1, 3, 5} and 4 it returns ~2 = -3.
     */
    public static int binarySearch(final int[] array, final int size, final int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];
            if (midVal < value) lo = mid + 1;
            else if (midVal > value) hi = mid - 1;
            else return mid;
        }
        return ~lo;
    }

}
