package preference;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * A small wrapper over one SharedPreferences file. Reads return the given default when the key is
 * absent; writes are applied at once (kept in memory and written to disk in the background), so
 * they survive a restart of the app.
 */
public class Preferences {
    private final DefaultPreferenceProvider provider;

    /** The preferences file of the given name. */
    public Preferences(String name) {
        this(new DefaultPreferenceProvider(name));
    }

    public Preferences(DefaultPreferenceProvider provider) {
        this.provider = provider;
    }

    protected SharedPreferences getSharedPreferences() {
        return provider.getSharedPreferences();
    }

    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        getSharedPreferences().edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /** Removes every given key in one write. */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Writes every entry in one edit, each by the type of its value (Integer, Long, Float,
     * Boolean, String or a String set). A null value removes the key.
     */
    public void putAll(Map<String, ?> data) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        putValues(editor, data);
        editor.apply();
    }

    /**
     * Writes the entries and removes the given keys in the same edit, so a converted legacy value
     * and its old key never exist side by side.
     */
    public void putAllAndRemove(Map<String, ?> data, String... removeKeys) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        for (String key : removeKeys) {
            editor.remove(key);
        }
        putValues(editor, data);
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    private static void putValues(SharedPreferences.Editor editor, Map<String, ?> data) {
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else {
                editor.putString(key, value.toString());
            }
        }
    }
}
