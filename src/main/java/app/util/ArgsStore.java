package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too big or not parcelable for an Intent/Bundle from one screen or dialog to the
 * next, by key, within the process.
 */
public class ArgsStore {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    /**
     * The value stored under key, removed from the store when remove is set; null when none.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }

    public static Object take(String key, boolean remove) {
        return get(key, remove);
    }
}
