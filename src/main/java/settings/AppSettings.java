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
}
