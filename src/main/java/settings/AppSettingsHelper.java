/*
 * Holds the private-video lock values in the "video_lock" shared preferences, separate from the
 * other video settings, behind one shared instance. Setters write with apply(), so later reads see
 * the value at once while the disk write happens in the background.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppManager;

/**
 * The private videos' lock settings: lock style (pattern or number), both passwords, the security
 * question and answer, and when the lock comes back (0 immediately, 1 later; see LockState).
 */
public class AppSettingsHelper {
    private static final AppSettingsHelper INSTANCE = new AppSettingsHelper();

    public static AppSettingsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched through the application on every call, not cached in a field.
     */
    private SharedPreferences prefs() {
        return AppManager.getInstance().getApplication().getSharedPreferences("video_lock", Context.MODE_PRIVATE);
    }

    /** Stores value under key; null removes it. */
    private void put(String key, String value) {
        // Removing the key, rather than storing null, makes the getters fall back to their null
        // default, so a cleared password or question reads as never set.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public boolean isPatternLock() {
        return prefs().getBoolean("pattern_lock", true);
    }

    public void setPatternLock(boolean pattern) {
        prefs().edit().putBoolean("pattern_lock", pattern).apply();
    }

    /**
     * Reads and writes the same flag as isPatternLock; it is true (pattern) until set otherwise.
     */
    public boolean isPatternMode() {
        return isPatternLock();
    }

    public void setPatternMode(boolean pattern) {
        setPatternLock(pattern);
    }

    public String getPatternPassword() {
        return prefs().getString("pattern_password", null);
    }

    public void setPatternPassword(String password) {
        put("pattern_password", password);
    }

    public String getNumberPassword() {
        return prefs().getString("number_password", null);
    }

    public void setNumberPassword(String password) {
        put("number_password", password);
    }

    public String getQuestion() {
        return prefs().getString("question", null);
    }

    public void setQuestion(String question) {
        put("question", question);
    }

    public String getAnswer() {
        return prefs().getString("answer", null);
    }

    public void setAnswer(String answer) {
        put("answer", answer);
    }

    /**
     * Returns 0 until a lock time has been stored.
     */
    public int getLockTime() {
        return prefs().getInt("lock_time", 0);
    }

    public void setLockTime(int time) {
        prefs().edit().putInt("lock_time", time).apply();
    }
}
