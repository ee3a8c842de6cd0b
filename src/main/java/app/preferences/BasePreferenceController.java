/*
 * Holds the activity shared by the preference controllers and gives them empty lifecycle, theme
 * and event hooks, which subclasses override only as needed.
 */
package app.preferences;

import com.prisario.music.activity.base.BaseActivity;

import skin.SkinAttributes;

public abstract class BasePreferenceController {
    protected final BaseActivity activity;

    public BasePreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onThemeChanged(SkinAttributes skinAttributes) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onEvent(Object event) {
    }
}
