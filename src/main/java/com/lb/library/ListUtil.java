package com.lb.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtil {

    /**
     * Accepts or rejects one element.
     */
    public interface Filter<T> {
        boolean accept(T item);
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int getSize(Collection<?> list) {
        return size(list);
    }

    public static boolean isEmpty(Collection<?> list) {
        return size(list) == 0;
    }

    /**
     * True when index is not a position of the list (or the list is null).
     */
    public static boolean isOutOfRange(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    public static boolean isOutOfBounds(List<?> list, int index) {
        return isOutOfRange(list, index);
    }

    public static boolean isInvalidIndex(List<?> list, int index) {
        return isOutOfRange(list, index);
    }

    /**
     * The position of the first element the filter accepts, or -1.
     */
    public static <T> int findIndex(List<T> list, Filter<? super T> filter) {
        for (int i = 0; i < size(list); i++) {
            if (filter.accept(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the elements the filter accepts; returns how many were removed.
     */
    public static <T> int removeIf(Collection<T> list, Filter<? super T> filter) {
        int removed = 0;
        if (list == null) {
            return 0;
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * A new list of each element mapped (empty for a null list).
     */
    public static <T, R> List<R> map(List<T> list, java.util.function.Function<T, R> mapper) {
        List<R> result = new ArrayList<>(size(list));
        for (int i = 0; i < size(list); i++) {
            result.add(mapper.apply(list.get(i)));
        }
        return result;
    }

    /**
     * The first element the filter accepts, or null (also for a null list).
     */
    public static <T> T find(List<T> list, java.util.function.Predicate<T> filter) {
        if (list == null) {
            return null;
        }
        for (T item : list) {
            if (filter.test(item)) {
                return item;
            }
        }
        return null;
    }
}
