/*
 * Runs the appearance and help part of a settings screen. The constructor finds the rows in the
 * host activity and makes this controller their click listener, and onClick sends each row id to a
 * dialog, a theme switch or another activity. The dark-mode row is not flipped on click:
 * onThemeChanged re-selects it from the skin that is actually applied. The status-bar-lyrics
 * summary is re-read from LyricConfigManager on every onResume.
 */
package app.preferences;

import android.view.View;

import app.lyric.LyricConfig;
import app.lyric.LyricConfigManager;

import com.prisario.music.activity.ActivityBillingPurchase;
import com.prisario.music.activity.ActivityFaq;
import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.ActivitySubscriptionManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import skin.SkinManager;

import app.dialog.AccentColorDialog;
import app.dialog.LibraryOrderDialog;
import app.dialog.PageEffectDialog;
import app.theme.NightTheme;
import app.theme.ThemeManager;
import app.ui.MainTabHelper;

import util.ClickGuard;

public class AppearancePreferenceController extends BasePreferenceController implements View.OnClickListener {
    /**
     * Only this row's tips and summary are set here; this controller attaches no listener to it.
     */
    private final PreferenceItemView statusBarLyrics;
    private PreferenceItemView darkMode;

    public AppearancePreferenceController(BaseActivity activity) {
        super(activity);
        statusBarLyrics = activity.findViewById(R.id.preference_status_bar_lyrics);
        darkMode = activity.findViewById(R.id.preference_dark_mode);
        darkMode.setOnClickListener(this);
        PreferenceItemView libraryOrder = activity.findViewById(R.id.preference_library_order);
        // The summary is computed once here, from the tab names MainTabHelper reports when the
        // controller is built.
        libraryOrder.setSummeryOn(libraryOrderTip());
        libraryOrder.setOnClickListener(this);
        activity.findViewById(R.id.preference_go_premium).setOnClickListener(this);
        activity.findViewById(R.id.preference_page_effect).setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);
        activity.findViewById(R.id.preference_manage_subscription).setOnClickListener(this);
        activity.findViewById(R.id.preference_faq).setOnClickListener(this);
    }

    private String libraryOrderTip() {
        return activity.getString(R.string.library_order_custom_tip, MainTabHelper.getTabNamesSummary());
    }

    @Override
    public void onResume() {
        super.onResume();
        LyricConfig config = LyricConfigManager.getInstance().getConfig();
        // The tips text is cleared before the summary is set to the opened or closed text, chosen
        // by the lyric config's enabled flag.
        statusBarLyrics.setTips("");
        statusBarLyrics.setSummeryOn(activity.getString(config.isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed));
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        // The row is selected only when the applied attributes are a NightTheme instance; any
        // other skin deselects it.
        darkMode.setSelected(skinAttributes instanceof NightTheme);
    }

    @Override
    public void onClick(View view) {
        // Rows that open dialogs go through ClickGuard.canClick, so a rapid double tap shows only
        // one dialog; the dark-mode toggle and the activity launches are not guarded.
        if (view.getId() == R.id.preference_library_order) {
            if (ClickGuard.canClick()) {
                LibraryOrderDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_page_effect) {
            if (ClickGuard.canClick()) {
                PageEffectDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_dark_mode) {
            // Night mode is set on when the current type is not 99 and off otherwise. The row
            // itself is updated later through onThemeChanged.
            ThemeManager themeManager = ThemeManager.getInstance();
            themeManager.setNightMode(!(themeManager.getCurrentTheme().getType() == 99));
        } else if (view.getId() == R.id.preference_accent_color) {
            if (ClickGuard.canClick()) {
                new AccentColorDialog().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_feedback) {
            ActivityFeedback.launch(activity);
        } else if (view.getId() == R.id.preference_go_premium) {
            ActivityBillingPurchase.start(activity);
        } else if (view.getId() == R.id.preference_manage_subscription) {
            ActivitySubscriptionManager.start(activity);
        } else {
            // An id that matches none of the rows does nothing.
            if (view.getId() == R.id.preference_faq) {
                ActivityFaq.launch(activity);
            }
        }
    }
}
