package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last loaded result of one config list (by its id) for the life of the process.
 */
public class FileCache {
    private static final Map<Integer, Object> VALUES = new HashMap<>();
    private final int id;

    public FileCache(int id) {
        this.id = id;
    }

    public Object get() {
        synchronized (VALUES) {
            return VALUES.get(id);
        }
    }

    public void put(Object value) {
        synchronized (VALUES) {
            if (value == null) {
                VALUES.remove(id);
            } else {
                VALUES.put(id, value);
            }
        }
    }
}
