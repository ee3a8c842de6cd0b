package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppManager;

/** The video part's settings, kept in their own shared preferences. */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();
    private SharedPreferences prefs;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = AppManager.getInstance().getApplication().getSharedPreferences("video_settings", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /** How the videos are shown: 4 as a list, 7 as a grid. */
    public int getVideoStyle() {
        return prefs().getInt("video_style", 4);
    }

    public void setVideoStyle(int style) {
        prefs().edit().putInt("video_style", style).apply();
    }

    /** The row of a video in lists: 0 grid thumbnail, 1 with date and size, 2 full name. */
    public int getVideoViewType() {
        return prefs().getInt("video_view_type", 1);
    }

    public int getViewType() {
        return getVideoViewType();
    }

    /** Whether rows show how far each video was watched. */
    public boolean isShowPlayProgress() {
        return prefs().getBoolean("show_play_progress", true);
    }

    public boolean isShowProgress() {
        return isShowPlayProgress();
    }

    /** Whether lists show the last played video's title in the highlight colour. */
    public boolean isHighlightPlayed() {
        return isMarkLastMedia();
    }

    /** Where playback of the video at path last stopped (ms). */
    public int getPlayPosition(String path) {
        return prefs().getInt("position_" + path, 0);
    }

    public void setPlayPosition(String path, int position) {
        prefs().edit().putInt("position_" + path, position).apply();
    }

    /** The subtitle file chosen for the video at path; null for none. */
    public String getSubtitle(String path) {
        return prefs().getString("subtitle_" + path, null);
    }

    public void setSubtitle(String path, String subtitle) {
        prefs().edit().putString("subtitle_" + path, subtitle).apply();
    }

    /** Videos are sorted by video_name, video_size, video_duration or video_date. */
    public String getVideoSortStyle() {
        return prefs().getString("video_sort", "video_name");
    }

    public void setVideoSortStyle(String style) {
        prefs().edit().putString("video_sort", style).apply();
    }

    public boolean isVideoSortReverse() {
        return prefs().getBoolean("video_sort_reverse", false);
    }

    public void setVideoSortReverse(boolean reverse) {
        prefs().edit().putBoolean("video_sort_reverse", reverse).apply();
    }

    /** Folders are sorted by video_folder_name, video_folder_date or video_folder_amount. */
    public String getVideoFolderSort() {
        return prefs().getString("video_folder_sort", "video_folder_name");
    }

    public void setVideoFolderSort(String sort) {
        prefs().edit().putString("video_folder_sort", sort).apply();
    }

    public boolean isVideoFolderSortReverse() {
        return prefs().getBoolean("video_folder_sort_reverse", false);
    }

    public void setVideoFolderSortReverse(boolean reverse) {
        prefs().edit().putBoolean("video_folder_sort_reverse", reverse).apply();
    }

    /** The switches of the video settings screen (VideoSettingsActivity). */
    private boolean flag(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private void setFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Whether the last played video is offered again when the videos open. */
    public boolean isShowLast() {
        return flag("show_last", true);
    }

    public void setShowLast(boolean enable) {
        setFlag("show_last", enable);
    }

    /** Whether the player keeps the brightness set by a swipe for the next video. */
    public boolean isSaveBrightness() {
        return flag("save_brightness", false);
    }

    public void setSaveBrightness(boolean enable) {
        setFlag("save_brightness", enable);
    }

    /** Whether lists mark the video played last. */
    public boolean isMarkLastMedia() {
        return flag("mark_last_media", true);
    }

    public void setMarkLastMedia(boolean enable) {
        setFlag("mark_last_media", enable);
    }

    /** Whether lists scroll to the video played last. */
    public boolean isScrollToLastMedia() {
        return flag("scroll_last_media", false);
    }

    public void setScrollToLastMedia(boolean enable) {
        setFlag("scroll_last_media", enable);
    }

    /** Whether subtitle size and colour chosen in the player are kept. */
    public boolean isRememberSubtitleSettings() {
        return flag("remember_subtitle_settings", true);
    }

    public void setRememberSubtitleSettings(boolean enable) {
        setFlag("remember_subtitle_settings", enable);
    }

    /** Whether the player keeps the display mode (aspect ratio) chosen last. */
    public boolean isRememberAspectRatio() {
        return flag("remember_aspect_ratio", false);
    }

    public void setRememberAspectRatio(boolean enable) {
        setFlag("remember_aspect_ratio", enable);
    }

    /** Whether video names are shown with their file extension. */
    public boolean isShowSuffix() {
        return flag("show_suffix", false);
    }

    public void setShowSuffix(boolean enable) {
        setFlag("show_suffix", enable);
    }

    /** Whether a double tap in the player pauses or plays. */
    public boolean isDoubleTapEnabled() {
        return flag("double_tap", true);
    }

    public void setDoubleTapEnabled(boolean enable) {
        setFlag("double_tap", enable);
    }

    /** Whether the next video plays when one ends. */
    public boolean isAutoPlay() {
        return flag("auto_play", true);
    }

    public void setAutoPlay(boolean enable) {
        setFlag("auto_play", enable);
    }

    /** Whether a video resumes playing or paused as it was left. */
    public boolean isResumeStatus() {
        return flag("resume_status", true);
    }

    public void setResumeStatus(boolean enable) {
        setFlag("resume_status", enable);
    }

    /** Whether the videos page shows the recently played ones. */
    public boolean isRecentPlayOnPage() {
        return flag("recent_play_on_page", true);
    }

    public void setRecentPlayOnPage(boolean enable) {
        setFlag("recent_play_on_page", enable);
    }

    /** Whether the player shows subtitles (the display-in-playback dialog). */
    public boolean isSubtitleVisible() {
        return flag("subtitle_visible", true);
    }

    public void setSubtitleVisible(boolean visible) {
        setFlag("subtitle_visible", visible);
    }

    /** Index into video_setting_screen_orientation: 0 auto, 1 portrait, 2 landscape, 3 by the video. */
    public int getScreenOrientation() {
        return prefs().getInt("screen_orientation", 0);
    }

    public void setScreenOrientation(int orientation) {
        prefs().edit().putInt("screen_orientation", orientation).apply();
    }

    /** Index into video_size_limit: videos smaller than VIDEO_SIZE_LIMITS[index] are not listed. */
    public int getVideoSizeLimit() {
        return prefs().getInt("video_size_limit", 0);
    }

    public void setVideoSizeLimit(int index) {
        prefs().edit().putInt("video_size_limit", index).apply();
    }

    /** The smallest size (bytes) a listed video has, per video_size_limit entry. */
    public static final long[] VIDEO_SIZE_LIMITS = {0, 100 * 1024, 500 * 1024, 1024 * 1024, 10 * 1024 * 1024};

    /** Index into video_seting_resume_play: 0 ask, 1 always resume, 2 always from the start. */
    public int getResumePlayMode() {
        return prefs().getInt("resume_play_mode", 0);
    }

    public void setResumePlayMode(int mode) {
        prefs().edit().putInt("resume_play_mode", mode).apply();
    }

    /** Leaving the player: 0 stops, 1 floating window, 2 plays on as sound. */
    public int getBackgroundPlayMode() {
        return prefs().getInt("background_play_mode", 0);
    }

    public void setBackgroundPlayMode(int mode) {
        prefs().edit().putInt("background_play_mode", mode).apply();
    }

    /** The player screen's settings (VideoPlayActivity). */
    public boolean isSaveDisplayMode() {
        return isRememberAspectRatio();
    }

    /** The display mode (0 best fit .. 7 fit vertically) kept for the next video. */
    public int getDisplayMode() {
        return prefs().getInt("display_mode", 0);
    }

    public void setDisplayMode(int mode) {
        prefs().edit().putInt("display_mode", mode).apply();
    }

    /** Whether a brightness set by a swipe is kept (and the setting asks for that). */
    public boolean hasSavedBrightness() {
        return isSaveBrightness() && prefs().contains("brightness");
    }

    public float getSavedBrightness() {
        return prefs().getFloat("brightness", -1f);
    }

    public void setSavedBrightness(float brightness) {
        prefs().edit().putFloat("brightness", brightness).apply();
    }

    /** True until the player screen has been opened once. */
    public boolean isFirstLaunch() {
        return prefs().getBoolean("first_launch", true);
    }

    public void setFirstLaunched() {
        prefs().edit().putBoolean("first_launch", false).apply();
    }

    /** Whether a subtitle colour has been stored (the defaults are written on first use). */
    public boolean isSubtitleStyleInitialized() {
        return prefs().contains("subtitle_text_color");
    }

    public int getSubtitleTextColor() {
        return prefs().getInt("subtitle_text_color", -1);
    }

    public void setSubtitleTextColor(int color) {
        prefs().edit().putInt("subtitle_text_color", color).apply();
    }

    /** In sp. */
    public int getSubtitleTextSize() {
        return prefs().getInt("subtitle_text_size", 18);
    }

    public void setSubtitleTextSize(int size) {
        prefs().edit().putInt("subtitle_text_size", size).apply();
    }

    /** Set while the floating window waits for the overlay permission. */
    public boolean isFloatingPending() {
        return prefs().getBoolean("floating_pending", false);
    }

    public void setFloatingPending(boolean pending) {
        prefs().edit().putBoolean("floating_pending", pending).apply();
    }

    /** The paths of the player's queue, in order (the set -9). */
    public String getQueuePaths() {
        return prefs().getString("queue_paths", "");
    }

    public void setQueuePaths(String paths) {
        prefs().edit().putString("queue_paths", paths).apply();
    }
}
