package com.lb.library;

/**
 * Null-safe array helpers.
 */
public class ArrayUtil {

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The first position of value in the array, or -1.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int length(int[] array) {
        return array == null ? 0 : array.length;
    }
}
