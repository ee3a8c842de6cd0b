/*
 * Owns every preference controller of the settings screen and forwards lifecycle, theme and event
 * calls to each one in the order they were added. Each controller looks up its own views in its
 * constructor, so the activity's layout must already be in place when this is built. onDestroy
 * forwards to each controller's onPause, and onRestart forwards to onStart.
 */
package app.preferences;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import skin.SkinAttributes;

public class SettingsPages {
    private final List<BasePreferenceController> pages = new ArrayList<>();

    public SettingsPages(BaseActivity activity) {
        // The construction order here sets the order of every later broadcast.
        pages.add(new PlaybackPreferenceController(activity));
        pages.add(new FadePrefs(activity));
        pages.add(new StatusBarLyricsPreferenceController(activity));
        pages.add(new ReplayGainPrefs(activity));
        pages.add(new TenBandsPreferenceController(activity));
        pages.add(new FolderPreferenceController(activity));
        pages.add(new LockScreenPreferenceController(activity));
        pages.add(new NotificationPrefs(activity));
        pages.add(new MorePrefs(activity));
        pages.add(new PlaylistPrefs(activity));
        pages.add(new AppearancePreferenceController(activity));
    }

    public void onSettingChanged(Object event) {
        for (BasePreferenceController page : pages) {
            // Every controller gets every event and filters it itself, as PlaylistPrefs does for
            // TrackLimit.Event.
            page.onEvent(event);
        }
    }

    public void onDestroy() {
        for (BasePreferenceController page : pages) {
            // Pausing is the teardown step here; for example, MorePrefs removes its gift-wall
            // listener in onPause.
            page.onPause();
        }
    }

    public void onRestart() {
        for (BasePreferenceController page : pages) {
            page.onStart();
        }
    }

    public void onResume() {
        for (BasePreferenceController page : pages) {
            page.onResume();
        }
    }

    public void applyTheme(SkinAttributes attributes) {
        for (BasePreferenceController page : pages) {
            page.onThemeChanged(attributes);
        }
    }
}
