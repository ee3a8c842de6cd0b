/*
 * Wires the "more" section of settings: language selection, share, rating, feedback, a hot-app
 * entry with a count badge, and the update-reminder and update-check items. onClick dispatches
 * each click by view id to the matching screen or helper. The hot-app entry exists only when
 * UiHelper.enabled is true. In that case this object listens to GiftWallManager for count changes,
 * removing itself on pause and registering again on resume. It also registers with UpdateManager
 * and keeps the check-update item's select box shown as a marker until an update result reports
 * that the version is the latest.
 */
package app.preferences;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.ActivitySelectLanguage;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import free.mediaplayer.mp3.audio.music.R;

import app.billing.UiHelper;
import language.LanguageUtil;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.PermissionHelper;

import java.util.Locale;

import app.update.UpdateInfo;
import app.update.UpdateListener;
import app.update.UpdateManager;

import app.gift.GiftData;

import app.giftwall.GiftWallManager;

import util.ClickGuard;
import app.util.ShareUtils;
import util.ViewUtil;

public class MorePrefs extends BasePreferenceController implements View.OnClickListener, GiftData.OnDataChangedListener, UpdateListener {
    private PreferenceItemView languageItem;
    private TextView hotAppCountView;
    private PreferenceItemView hideUpdateItem;
    private PreferenceItemView checkUpdateItem;

    public MorePrefs(BaseActivity activity) {
        super(activity);
        languageItem = (PreferenceItemView) activity.findViewById(R.id.preference_select_language);
        languageItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);
        hotAppCountView = (TextView) activity.findViewById(R.id.preference_hot_app_count);
        // The count badge gets a red oval background that is built in code rather than taken from
        // a resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        ViewUtil.setBackground(hotAppCountView, drawable);
        if (UiHelper.enabled) {
            activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
            GiftWallManager.getInstance().addListener(this);
            // Fills the badge right away instead of waiting for the first data change.
            onDataChanged();
        } else {
            // With the feature off, the entry is hidden. The divider is null-checked because the
            // layout might not contain it.
            activity.findViewById(R.id.preference_hot_app).setVisibility(View.GONE);
            View hotAppDivider = activity.findViewById(R.id.preference_hot_app_divider);
            if (hotAppDivider != null) {
                hotAppDivider.setVisibility(View.GONE);
            }
        }
        hideUpdateItem = (PreferenceItemView) activity.findViewById(R.id.preference_hide_update_reminder);
        hideUpdateItem.setSelected(UpdateManager.getInstance().isHideUpdateReminder());
        hideUpdateItem.setOnClickListener(this);
        checkUpdateItem = (PreferenceItemView) activity.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        checkUpdateItem.getSelectBox().setTag(null);
        // The select box starts out visible; onUpdateInfo hides it once the installed version is
        // reported as the latest.
        ViewUtil.setVisible(checkUpdateItem.getSelectBox(), true);
        UpdateManager.getInstance().register(activity, this);
    }

    @Override
    public void onUpdateInfo(UpdateInfo info) {
        // Hidden when the version is the latest, shown otherwise.
        ViewUtil.setVisible(checkUpdateItem.getSelectBox(), !info.isLatest());
    }

    @Override
    public void onPause() {
        if (UiHelper.enabled) {
            GiftWallManager.getInstance().removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UiHelper.enabled) {
            // Removing before adding means that repeated resumes without a pause still leave at
            // most one registration of this listener.
            GiftWallManager.getInstance().removeListener(this);
            GiftWallManager.getInstance().addListener(this);
            // Refreshes the badge, since the count may have changed while the listener was
            // removed.
            onDataChanged();
        }
        String language = MusicPreferences.getInstance().getLocalLanguage();
        String country = MusicPreferences.getInstance().getLocalCountry();
        // An empty or null stored language is shown as the display name of Locale.ROOT; otherwise
        // the stored language and country form the locale.
        if (TextUtils.isEmpty(language)) {
            languageItem.setSummeryOn(LanguageUtil.getDisplayName(Locale.ROOT));
        } else {
            languageItem.setSummeryOn(LanguageUtil.getDisplayName(new Locale(language, country)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            GiftWallManager.getInstance().openHotApp(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            PermissionHelper.openRating(activity);
        } else if (v.getId() == R.id.preference_share) {
            // ClickGuard.allowClick drops taps that come too quickly, so a double tap does not
            // open two share sheets.
            if (ClickGuard.allowClick()) {
                ShareUtils.share(activity);
            }
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // The new state is the inverse of the item's current selection, and it is both shown
            // and stored through UpdateManager.
            boolean select = !hideUpdateItem.isSelected();
            hideUpdateItem.setSelected(select);
            UpdateManager.getInstance().setHideUpdateReminder(select);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateManager.getInstance().checkUpdate(activity);
        } else if (v.getId() == R.id.preference_feedback) {
            ActivityFeedback.launch(activity);
        } else if (v.getId() == R.id.preference_select_language) {
            // The chosen language is not read from a result here; onResume shows it when this
            // screen comes back.
            ActivitySelectLanguage.startForResult(activity, 0);
        }
    }

    @Override
    public void onDataChanged() {
        int count = GiftWallManager.getInstance().getCount();
        hotAppCountView.setText(String.valueOf(count));
        // A count of zero hides the badge, while the text is still set.
        ViewUtil.setHidden(hotAppCountView, count == 0);
    }
}
