package com.lb.library;

import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtil {

    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
