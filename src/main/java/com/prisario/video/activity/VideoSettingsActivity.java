/*
 * Builds a settings screen for video playback on top of VideoBaseActivity, which supplies the
 * layout id, calls initView once, and runs the loadData/onDataLoaded cycle. Every switch and
 * summary text starts from AppSettings.getInstance(). Each toggle click negates the stored
 * boolean, writes it back and re-marks its switch, and some toggles also post an EventBus event.
 * Rows with several choices open dialogs through VideoActionHelper or DisplayInPlaybackDialog. The
 * public update*Text methods turn a stored index into a label from a string array. onResume
 * refreshes the orientation label and reloads the count of deleted videos.
 */
package com.prisario.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bus.EventBus;

import dialog.DialogHelper;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.SettingScrollView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;

import event.RecentPlayOnPageEvent;
import event.ResumeStatusEvent;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

import loader.MediaLoader;

import window.WindowUtils;

import skin.SkinAttributes;
import skin.SkinAwareItem;
import app.theme.ThemeManager;

import settings.AppSettings;

import util.ClickGuard;
import util.DensityUtils;
import util.StatusBarUtil;
import util.ViewUtil;

import event.EventMessage;

import app.video.DisplayInPlaybackDialog;
import app.video.VideoActionHelper;

public class VideoSettingsActivity extends VideoBaseActivity implements OnClickListener, SkinAwareItem {

    public ImageView showLastSwitch;
    public ImageView saveBrightnessSwitch;
    public ImageView markLastMediaSwitch;
    public ImageView scrollLastMediaSwitch;
    public ImageView rememberSubtitleSettingsSwitch;
    public ImageView rememberAspectRatioSwitch;
    public ImageView showSuffixSwitch;
    public ImageView doubleTapSwitch;
    public ImageView autoPlaySwitch;
    public ImageView resumeStatusSwitch;
    public ImageView recentPlayOnPageSwitch;
    private TextView screenSelectText;
    private TextView videoSizeSelectText;
    private TextView resumePlaySelectText;
    private TextView deletedVideosText;
    private TextView backgroundSelectText;
    private SettingScrollView scrollView;
    /**
     * Private and assigned only here, so it always holds 0 and the scrollTo call in initViews
     * always shows the top of the list.
     */
    private int scrollY = 0;

    /**
     * Looks up every view, registers this activity as the one click listener for rows and
     * switches, and then copies the stored values into them. The update calls and setSelected
     * calls must come after the findViewById lookups, because they write into those fields.
     */
    private void initViews() {
        StatusBarUtil.setupStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon acts the same as the system back action.
                onBackPressed();
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        scrollView.scrollTo(0, scrollY);
        screenSelectText = findViewById(R.id.tv_settings_screen_select);
        videoSizeSelectText = findViewById(R.id.tv_settings_video_size_select);
        resumePlaySelectText = findViewById(R.id.tv_settings_resume_play_select);
        deletedVideosText = findViewById(R.id.tv_deleted_videos);
        backgroundSelectText = findViewById(R.id.tv_background_select);
        findViewById(R.id.layout_settings_screen).setOnClickListener(this);
        findViewById(R.id.layout_background_options).setOnClickListener(this);
        findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
        findViewById(R.id.layout_settings_display_in_playback).setOnClickListener(this);
        findViewById(R.id.layout_settings_filter_duplicate).setOnClickListener(this);
        findViewById(R.id.layout_resume_play_videos).setOnClickListener(this);
        findViewById(R.id.layout_settings_find_delete_videos).setOnClickListener(this);
        showLastSwitch = findViewById(R.id.show_last_switch);
        saveBrightnessSwitch = findViewById(R.id.save_brightness_switch);
        markLastMediaSwitch = findViewById(R.id.mark_last_media_switch);
        scrollLastMediaSwitch = findViewById(R.id.scroll_last_media_switch);
        rememberSubtitleSettingsSwitch = findViewById(R.id.remember_subtitle_settings_switch);
        rememberAspectRatioSwitch = findViewById(R.id.remember_aspect_ratio_switch);
        showSuffixSwitch = findViewById(R.id.show_suffix_switch);
        doubleTapSwitch = findViewById(R.id.double_tap_switch);
        showLastSwitch.setOnClickListener(this);
        saveBrightnessSwitch.setOnClickListener(this);
        markLastMediaSwitch.setOnClickListener(this);
        scrollLastMediaSwitch.setOnClickListener(this);
        rememberSubtitleSettingsSwitch.setOnClickListener(this);
        rememberAspectRatioSwitch.setOnClickListener(this);
        showSuffixSwitch.setOnClickListener(this);
        doubleTapSwitch.setOnClickListener(this);
        autoPlaySwitch = findViewById(R.id.auto_play_switch);
        autoPlaySwitch.setOnClickListener(this);
        resumeStatusSwitch = findViewById(R.id.resume_status_switch);
        resumeStatusSwitch.setOnClickListener(this);
        recentPlayOnPageSwitch = findViewById(R.id.recent_play_on_page_switch);
        recentPlayOnPageSwitch.setOnClickListener(this);
        // Passing true refreshes only the label and skips the EventBus post, so just opening the
        // screen sends no change message.
        updateVideoSizeText(true);
        updateResumePlayText();
        updateBackgroundText();
        // Each switch's selected state mirrors the stored boolean; clicks change it later in
        // onClick.
        ViewUtil.setSelected(showLastSwitch, AppSettings.getInstance().isShowLast());
        ViewUtil.setSelected(saveBrightnessSwitch, AppSettings.getInstance().isSaveBrightness());
        ViewUtil.setSelected(markLastMediaSwitch, AppSettings.getInstance().isMarkLastMedia());
        ViewUtil.setSelected(scrollLastMediaSwitch, AppSettings.getInstance().isScrollToLastMedia());
        ViewUtil.setSelected(rememberSubtitleSettingsSwitch, AppSettings.getInstance().isRememberSubtitleSettings());
        ViewUtil.setSelected(rememberAspectRatioSwitch, AppSettings.getInstance().isRememberAspectRatio());
        ViewUtil.setSelected(showSuffixSwitch, AppSettings.getInstance().isShowSuffix());
        ViewUtil.setSelected(doubleTapSwitch, AppSettings.getInstance().isDoubleTapEnabled());
        ViewUtil.setSelected(autoPlaySwitch, AppSettings.getInstance().isAutoPlay());
        ViewUtil.setSelected(resumeStatusSwitch, AppSettings.getInstance().isResumeStatus());
        ViewUtil.setSelected(recentPlayOnPageSwitch, AppSettings.getInstance().isRecentPlayOnPage());
        // Theming runs last so that it covers views already filled with their values.
        ThemeManager.getInstance().applyTheme(this.getRootView());
    }

    /**
     * Returns true when this method handled the view itself: "dividerLine" views are removed from
     * layout (GONE), and "settingArrow" views are hidden but kept in layout (INVISIBLE) with a
     * fixed width. Any other tag falls through to the superclass.
     */
    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("dividerLine".equals(tag)) {
            view.setVisibility(View.GONE);
            return true;
        } else if ("settingArrow".equals(tag)) {
            view.setVisibility(View.INVISIBLE);
            // The arrow keeps a width of 16 dp, converted to pixels, so the rows stay aligned even
            // though the arrow is not drawn.
            ViewUtil.setViewWidth(view, DensityUtils.dp2px(view.getContext(), 16.0f));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from being added twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.video_menu_video_settings, menu);
        AppWallAnimLayout animLayout = ((FrameLayout) menu.findItem(R.id.menu_appwall)
                .getActionView()).findViewById(R.id.appwall_anim_layout);
        View child1 = animLayout.getChildAt(0).findViewById(R.id.setting_appwall_ad);
        View child2 = animLayout.getChildAt(1).findViewById(R.id.setting_appwall_ad);
        // Both found views must be ImageViews before the casts below; if either lookup finds
        // nothing or another type, the icons are left as they are.
        if (child1 instanceof ImageView && child2 instanceof ImageView) {
            // Dark skins get the white icon variant so it stays visible on a dark toolbar.
            if (ThemeManager.getInstance().getCurrentSkin().isDarkTheme()) {
                ((ImageView) child1).setImageResource(R.drawable.video_item_ad_white);
                ((ImageView) child2).setImageResource(R.drawable.video_item_ad_white);
            } else {
                ((ImageView) child1).setImageResource(R.drawable.item_ad);
                ((ImageView) child2).setImageResource(R.drawable.item_ad);
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Dialog rows open only while ClickGuard.isClickAllowed() returns true; the
            // duplicate-filter row and the deleted-videos row below start their screens without
            // this check.
            case R.id.layout_settings_screen:
                if (ClickGuard.isClickAllowed()) {
                    VideoActionHelper.showScreenOrientationDialog(this);
                }
                break;

            case R.id.layout_background_options:
                if (ClickGuard.isClickAllowed()) {
                    VideoActionHelper.showBackgroundPlayDialog(this);
                }
                break;

            case R.id.layout_settings_video_size:
                if (ClickGuard.isClickAllowed()) {
                    VideoActionHelper.showVideoSizeDialog(this);
                }
                break;

            case R.id.layout_settings_display_in_playback:
                if (ClickGuard.isClickAllowed()) {
                    new DisplayInPlaybackDialog().show(this.getSupportFragmentManager(), null);
                }
                break;

            case R.id.layout_settings_filter_duplicate:
                VideoActivityFilterDuplicate.start(this);
                break;

            case R.id.layout_resume_play_videos:
                if (ClickGuard.isClickAllowed()) {
                    VideoActionHelper.showResumePlayDialog(this);
                }
                break;

            case R.id.layout_settings_find_delete_videos:
                AndroidUtil.start(this, ActivityRecoverVideo.class);
                break;

            // Each toggle follows the same steps: read the current value, negate it, store it, and
            // re-mark its switch. Whether the switch or the setting is updated first varies, but
            // both happen in the same call.
            case R.id.show_last_switch: {
                boolean enable = !AppSettings.getInstance().isShowLast();
                ViewUtil.setSelected(showLastSwitch, enable);
                AppSettings.getInstance().setShowLast(enable);
                // EventMessage.obtain(1, -1) is posted only after the new value is stored, so
                // subscribers read the updated setting. The show-last, mark-last, scroll-last and
                // show-suffix toggles post it; the brightness, subtitle, aspect-ratio, double-tap
                // and auto-play toggles post nothing.
                EventBus.getDefault().post(EventMessage.obtain(1, -1));
            }
            break;

            case R.id.save_brightness_switch: {
                boolean enable = !AppSettings.getInstance().isSaveBrightness();
                AppSettings.getInstance().setSaveBrightness(enable);
                ViewUtil.setSelected(saveBrightnessSwitch, enable);
            }
            break;

            case R.id.mark_last_media_switch: {
                boolean enable = !AppSettings.getInstance().isMarkLastMedia();
                ViewUtil.setSelected(markLastMediaSwitch, enable);
                AppSettings.getInstance().setMarkLastMedia(enable);
                EventBus.getDefault().post(EventMessage.obtain(1, -1));
            }
            break;

            case R.id.scroll_last_media_switch: {
                boolean enable = !AppSettings.getInstance().isScrollToLastMedia();
                ViewUtil.setSelected(scrollLastMediaSwitch, enable);
                AppSettings.getInstance().setScrollToLastMedia(enable);
                EventBus.getDefault().post(EventMessage.obtain(1, -1));
            }
            break;

            case R.id.remember_subtitle_settings_switch: {
                boolean enable = !AppSettings.getInstance().isRememberSubtitleSettings();
                ViewUtil.setSelected(rememberSubtitleSettingsSwitch, enable);
                AppSettings.getInstance().setRememberSubtitleSettings(enable);
            }
            break;

            case R.id.remember_aspect_ratio_switch: {
                boolean enable = !AppSettings.getInstance().isRememberAspectRatio();
                ViewUtil.setSelected(rememberAspectRatioSwitch, enable);
                AppSettings.getInstance().setRememberAspectRatio(enable);
            }
            break;

            case R.id.show_suffix_switch: {
                boolean enable = !AppSettings.getInstance().isShowSuffix();
                ViewUtil.setSelected(showSuffixSwitch, enable);
                AppSettings.getInstance().setShowSuffix(enable);
                EventBus.getDefault().post(EventMessage.obtain(1, -1));
            }
            break;

            case R.id.auto_play_switch: {
                boolean enable = !AppSettings.getInstance().isAutoPlay();
                AppSettings.getInstance().setAutoPlay(enable);
                ViewUtil.setSelected(autoPlaySwitch, enable);
            }
            break;

            case R.id.resume_status_switch: {
                boolean enable = !AppSettings.getInstance().isResumeStatus();
                AppSettings.getInstance().setResumeStatus(enable);
                ViewUtil.setSelected(resumeStatusSwitch, enable);
                // Posted after setResumeStatus, so any subscriber sees the new value.
                EventBus.getDefault().post(new ResumeStatusEvent());
            }
            break;

            case R.id.double_tap_switch: {
                boolean enable = !AppSettings.getInstance().isDoubleTapEnabled();
                ViewUtil.setSelected(doubleTapSwitch, enable);
                AppSettings.getInstance().setDoubleTapEnabled(enable);
            }
            break;

            case R.id.recent_play_on_page_switch: {
                boolean enable = !AppSettings.getInstance().isRecentPlayOnPage();
                AppSettings.getInstance().setRecentPlayOnPage(enable);
                ViewUtil.setSelected(recentPlayOnPageSwitch, enable);
                // Like the resume-status case, this posts its own event type rather than
                // EventMessage, and only after the setting is stored.
                EventBus.getDefault().post(new RecentPlayOnPageEvent());
            }
            break;

        }
    }

    /**
     * The four option-array helpers are indexed directly by stored settings in the update methods.
     * A stored index must lie from 0 to the array length minus 1, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public String[] screenOrientationOptions() {
        return getResources().getStringArray(R.array.video_setting_screen_orientation);
    }

    public String[] videoSizeOptions() {
        return getResources().getStringArray(R.array.video_size_limit);
    }

    public String[] resumePlayOptions() {
        return getResources().getStringArray(R.array.video_seting_resume_play);
    }

    public String[] backgroundPlayOptions() {
        return getResources().getStringArray(R.array.video_setting_background_play_simple);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_settings;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        this.initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the overlay permission is checked again directly. If it is
        // granted, the open dialog is dismissed, background play mode 1 is stored and its label is
        // refreshed. If it is not granted, nothing changes.
        if (requestCode == 10119) {
            if (WindowUtils.canDrawOverlays(this)) {
                DialogHelper.dismiss();
                AppSettings.getInstance().setBackgroundPlayMode(1);
                this.updateBackgroundText();
            }
        }
    }

    @Override
    protected Object loadData(Object tag) {
        // The returned list reaches onDataLoaded as its data argument.
        return MediaLoader.getRecycledMedia(1);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        // The result is treated as a List and only its size is used.
        updateDeletedVideosCount(ListUtil.size((List<?>) data));
    }

    /**
     * A count of 0 hides the label. A count of 1 shows "1 video", and for example 3 shows "3
     * videos". The null check skips the update when the text view has not been looked up yet.
     */
    public void updateDeletedVideosCount(int count) {
        if (deletedVideosText != null) {
            deletedVideosText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            if (count == 1) {
                deletedVideosText.setText(count + " video");
            } else {
                deletedVideosText.setText(count + " videos");
            }
        }
    }

    public void updateScreenText() {
        // Not called from initViews; onResume calls it, so the label is also set on first display.
        screenSelectText.setText(screenOrientationOptions()[AppSettings.getInstance().getScreenOrientation()]);
    }

    /**
     * Passing false also posts EventMessage.obtain(1, -1), the same message the list-related
     * toggles send. Passing true, as initViews does, only updates the label.
     */
    public void updateVideoSizeText(boolean b) {
        videoSizeSelectText.setText(videoSizeOptions()[AppSettings.getInstance().getVideoSizeLimit()]);
        if (!b) {
            EventBus.getDefault().post(EventMessage.obtain(1, -1));
        }
    }

    public void updateResumePlayText() {
        resumePlaySelectText.setText(resumePlayOptions()[AppSettings.getInstance().getResumePlayMode()]);
    }

    public void updateBackgroundText() {
        // Also called from onActivityResult after the mode is set to 1, so the label then shows
        // the entry at index 1.
        backgroundSelectText.setText(backgroundPlayOptions()[AppSettings.getInstance().getBackgroundPlayMode()]);
    }

    public void requestSystemSettingsPermission() {
        // Calls WindowUtils.requestOverlayPermission with true; the stored mode changes only in
        // onActivityResult, once canDrawOverlays reports that the permission is held.
        WindowUtils.requestOverlayPermission(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the orientation label and the deleted-video count are re-read
        // each time the screen comes back to the front.
        this.updateScreenText();
        loadData();
    }

}
