/*
 * Wraps one named preference store, "music_preference", as a lazily built process-wide singleton
 * with typed getters and setters for player, lyric, library-sort, lock-screen and language
 * settings. Each accessor pairs a key, mostly from a private helper method, with a
 * getInt/putInt-style call on the inherited store. Each getter supplies the value returned while
 * its key is absent. A few getters derive that default from other keys, so their lookup order
 * matters. Sort order and sort style fall back through shared keys before a per-list key is read,
 * and the search-queue flag depends on the recorded install version.
 */
package app.dialog.builder;

import preference.Preferences;
import util.FeatureUtils;

public class MusicPreferences extends Preferences {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully set-up object,
     * including the install_version write done before publication.
     */
    private static volatile MusicPreferences instance;

    /**
     * Private, so getInstance is the only way to obtain an instance; the string names the backing
     * store that every accessor below reads and writes.
     */
    private MusicPreferences() {
        super("music_preference");
    }

    /**
     * Double-checked locking. The object is built and given its install_version, and only then
     * assigned to instance, so no caller can see it before initPreferences has run.
     */
    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    MusicPreferences preferences = new MusicPreferences();
                    preferences.initPreferences();
                    instance = preferences;
                }
            }
        }
        return instance;
    }

    /**
     * Writes 538 only when the key is missing, so the first value ever stored survives later
     * constructions; an existing value is never overwritten here.
     */
    private void initPreferences() {
        if (!contains("install_version")) {
            putInt("install_version", 538);
        }
    }

    /**
     * Key helpers like this one return fixed strings. Renaming any of them would leave the value
     * saved under the old key unread, and the getter would fall back to its default.
     */
    private String tabKey() {
        return "preference_tab";
    }

    private String tabIdKey() {
        return "preference_tab_id";
    }

    private String loopModeKey() {
        return "preference_loop_mode";
    }

    private String pageEffectIndexKey() {
        return "preference_page_effect_index";
    }

    private String randomModeKey() {
        return "preference_random_mode";
    }

    private String playPitchKey() {
        return "preference_play_pitch";
    }

    private String playSpeedKey() {
        return "preference_play_speed";
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    private String showDesktopLyricsKey() {
        // Unlike most keys here, this one and desk_lrc_position lack the preference_ prefix; they
        // must stay as written to keep reading values already saved.
        return "show_desktop_lyrics";
    }

    private String deskLrcPositionKey() {
        return "desk_lrc_position";
    }

    private String deskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    private String deskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    private String deskLrcPresetColorPositionKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    private String deskLrcCustomCurrentColorPositionKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    private String deskLrcCustomNormalColorPositionKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    private String firstStartKey() {
        return "preference_first_start";
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    private String glVisualizerKey() {
        return "preference_gl_visualizer";
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    private String themeSelectDialogEnableKey() {
        return "preference_theme_select_dialog_enable";
    }

    private String effectEnableKey() {
        return "preference_effect_enable";
    }

    private String effectTypeKey() {
        return "preference_effect_type";
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    /**
     * Appends the id after an underscore, so id 3 gives "preference_gide_3" and each id keeps its
     * own flag.
     */
    private String gideKey(int id) {
        return "preference_gide_" + id;
    }

    /**
     * There is no separator before the id: id 12 gives "preference_view_as12" and id -5 gives
     * "preference_view_as-5".
     */
    private String viewAsKey(int id) {
        return "preference_view_as" + id;
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    /**
     * With select true, every id shares one key and the id is ignored. Otherwise the id is
     * appended, so id 7 gives "pref_sort_reverse7".
     */
    private String sortReverseKey(int id, boolean select) {
        if (select) {
            return "pref_select_sort_reverse";
        } else {
            return "pref_sort_reverse" + id;
        }
    }

    /**
     * Same split as sortReverseKey: folder true means one shared key for all ids. The per-id form
     * "pref_sort_style" + id is a different key from the bare "pref_sort_style" fallback read in
     * getMusicSelectSortStyle.
     */
    private String musicSelectSortStyleKey(int id, boolean folder) {
        if (folder) {
            return "pref_music_select_sort_style";
        }
        return "pref_sort_style" + id;
    }

    private String selectFolderSortStyleKey() {
        return "pref_select_folder_sort_style";
    }

    /**
     * Two fixed keys chosen by the flag alone; unlike the music sort keys, no id is involved.
     */
    private String folderSortReverseKey(boolean folder) {
        if (folder) {
            return "pref_select_folder_sort_reverse";
        } else {
            return "pref_folder_sort_reverse";
        }

    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    private String shortcutPermissionKey() {
        return "preference_shortcut_permission";
    }

    private String clickAddQueueKey() {
        return "preference_click_add_queue";
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    private String ignore60secondsMusicKey() {
        return "pref_ignore_60seconds_music";
    }

    private String ignore50KMusicKey() {
        return "pref_ignore_50K_music";
    }

    private String ignoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    /**
     * Public so callers can refer to the key itself, not only its stored value.
     */
    public String getRequestRecordPermissionKey() {
        return "preference_request_record_permission";
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    private String lockPermissionKey() {
        return "preference_lock_permission";
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    /**
     * The default of 100 applies only while install_version is absent. getInstance stores 538
     * first whenever the key is missing, so a fresh store reads 538.
     */
    public int getInstallVersion() {
        return getInt("install_version", 100);
    }

    public int getTabId() {
        return getInt(tabIdKey(), 0);
    }

    public void setTabId(int id) {
        putInt(tabIdKey(), id);
    }

    /** The last tab of the other library screen (ActivityLocal), by its own tab ids. */
    public int getLocalTabId() {
        return getInt("local_tab_id", 0);
    }

    public void setLocalTabId(int id) {
        putInt("local_tab_id", id);
    }

    public int getLoopMode() {
        // Loop and random mode both default to 1; what each int means is decided by the callers
        // that store it.
        return getInt(loopModeKey(), 1);
    }

    public void setLoopMode(int mode) {
        putInt(loopModeKey(), mode);
    }

    public int getRandomMode() {
        return getInt(randomModeKey(), 1);
    }

    public void setRandomMode(int mode) {
        putInt(randomModeKey(), mode);
    }

    public int getPageEffectIndex() {
        return getInt(pageEffectIndexKey(), 0);
    }

    public void setPageEffectIndex(int index) {
        putInt(pageEffectIndexKey(), index);
    }

    public void setPlayPitch(float pitch) {
        putFloat(playPitchKey(), pitch);
    }

    public float getPlayPitch() {
        // Pitch and speed are floats that both default to 1 until a setter stores another value.
        return getFloat(playPitchKey(), 1);
    }

    public void setPlaySpeed(float speed) {
        putFloat(playSpeedKey(), speed);
    }

    public float getPlaySpeed() {
        return getFloat(playSpeedKey(), 1);
    }

    public void setShakeLevel(float level) {
        putFloat(shakeLevelKey(), level);
    }

    public float getShakeLevel() {
        // Defaults to 0.5f while no level has been saved.
        return getFloat(shakeLevelKey(), 0.5f);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }
    public boolean isRequestRecordPermission() {
        return getBoolean(getRequestRecordPermissionKey(), true);
    }
    public void setRequestRecordPermission(boolean enable) {
        putBoolean(getRequestRecordPermissionKey(), enable);
    }


    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    public void setVolumeFade(boolean volumeFade) {
        putBoolean(volumeFadeKey(), volumeFade);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(showDesktopLyricsKey(), false);
    }

    public void setShowDesktopLyrics(boolean showDesktopLyrics) {
        putBoolean(showDesktopLyricsKey(), showDesktopLyrics);
    }

    /**
     * The caller passes the value to return while nothing is saved, so that default can be
     * computed at runtime instead of fixed here.
     */
    public int getDeskLrcPosition(int unset) {
        return getInt(deskLrcPositionKey(), unset);
    }

    public void setDeskLrcPosition(int position) {
        putInt(deskLrcPositionKey(), position);
    }

    public void setDeskLrcAlpha(float alpha) {
        putFloat(deskLrcAlphaKey(), alpha);
    }

    public float getDeskLrcAlpha() {
        return getFloat(deskLrcAlphaKey(), 1);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    public void setDeskLrcLock(boolean lock) {
        putBoolean(deskLrcLockKey(), lock);
    }

    public int getDeskLrcSize() {
        return getInt(deskLrcSizeKey(), 16);
    }

    public void setDeskLrcSize(int size) {
        putInt(deskLrcSizeKey(), size);
    }

    public int getDeskLrcPresetColorPosition() {
        return getInt(deskLrcPresetColorPositionKey(), 0);
    }

    public void setDeskLrcPresetColorPosition(int position) {
        putInt(deskLrcPresetColorPositionKey(), position);
    }

    public int getDeskLrcCustomCurrentColorPosition() {
        return getInt(deskLrcCustomCurrentColorPositionKey(), 0);
    }

    public void setDeskLrcCustomCurrentColorPosition(int idColor) {
        putInt(deskLrcCustomCurrentColorPositionKey(), idColor);
    }

    public int getDeskLrcCustomNormalColorPosition() {
        return getInt(deskLrcCustomNormalColorPositionKey(), 0);
    }

    public void setDeskLrcCustomNormalColorPosition(int idColor) {
        putInt(deskLrcCustomNormalColorPositionKey(), idColor);
    }

    /**
     * Reads true until setFirstStart(false) stores otherwise.
     */
    public boolean isFirstStart() {
        return getBoolean(firstStartKey(), true);
    }

    public void setFirstStart(boolean setStart) {
        putBoolean(firstStartKey(), setStart);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    public void setTimerAfterPlay(boolean timer) {
        putBoolean(timerAfterPlayKey(), timer);
    }

    public int getAfterTimerOperation() {
        return getInt(afterTimerOperationKey(), 1);
    }

    public void setAfterTimerOperation(int operation) {
        putInt(afterTimerOperationKey(), operation);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(headsetOutStopKey(), true);
    }

    public int getGlVisualizer() {
        return getInt(glVisualizerKey(), 7);
    }

    public void setGlVisualizer(int glVisualizer) {
        putInt(glVisualizerKey(), glVisualizer);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    public boolean isDriveWarning() {
        return getBoolean(driveWarningKey(), true);
    }

    public void setDriveWarning(boolean driveWarning) {
        putBoolean(driveWarningKey(), driveWarning);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(slidingSwitchKey(), true);
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(slidingSwitchKey(), slidingSwitch);
    }

    public boolean isThemeSelectDialogEnabled() {
        return getBoolean(themeSelectDialogEnableKey(), true);
    }

    public void setThemeSelectDialogEnabled(boolean enable) {
        putBoolean(themeSelectDialogEnableKey(), enable);
    }

    public boolean isEffectEnabled() {
        return getBoolean(effectEnableKey(), true);
    }

    public void setEffectEnabled(boolean enabled) {
        putBoolean(effectEnableKey(), enabled);
    }

    public int getEffectType() {
        return getInt(effectTypeKey(), 1);
    }

    public void setEffectType(int effectType) {
        putInt(effectTypeKey(), effectType);
    }

    /**
     * Stored as a packed int; the hex literal is only what is returned before setLyricColor is
     * first called.
     */
    public int getLyricColor() {
        return getInt(lyricColorKey(), 0xffffdb65);
    }

    public void setLyricColor(int lrcColor) {
        putInt(lyricColorKey(), lrcColor);
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }

    public void setLyricTextSize(int lyricTextSize) {
        putInt(lyricTextSizeKey(), lyricTextSize);
    }

    public int getPlaylistAddPosition() {
        return getInt(playlistAddPositionKey(), 0);
    }

    public void setPlaylistAddPosition(int playlistAddPosition) {
        putInt(playlistAddPositionKey(), playlistAddPosition);
    }

    /**
     * Unlike the other numeric settings this one is a long; it reads 0 while unset.
     */
    public long getMaxPlaylistTime() {
        return getLong(maxPlaylistTimeKey(), 0L);
    }

    public void setMaxPlaylistTime(long time) {
        putLong(maxPlaylistTimeKey(), time);
    }

    /**
     * Any id not yet written reads true, so each id starts as shown until setGideShown(id, false)
     * is stored.
     */
    public boolean isGideShown(int id) {
        return getBoolean(gideKey(id), true);
    }

    public void setGideShown(int id, boolean show) {
        putBoolean(gideKey(id), show);
    }

    public int getViewAs(int id) {
        return getInt(viewAsKey(id), 0);
    }

    public void setViewAs(int id, int viewAs) {
        putInt(viewAsKey(id), viewAs);
    }

    public void setTab(String tab) {
        putString(tabKey(), tab);
    }

    public String getTab() {
        // Returns null while no tab has been saved, so callers must handle null.
        return getString(tabKey(), null);
    }

    /**
     * Parses the "count&progress" string written by setMusicProgress. It returns {-1, 0} when
     * nothing is saved or when splitting on & does not give exactly two parts. For example,
     * "12&34500" gives {12, 34500}, while "12" alone gives {-1, 0}. A part that is not an integer
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int[] getMusicProgress() {
        String progress = getString(musicProgressKey(), null);
        int[] result = {-1, 0};
        if (progress != null) {
            String[] progresses = progress.split("&");
            if (progresses.length == 2) {
                result[0] = Integer.parseInt(progresses[0]);
                result[1] = Integer.parseInt(progresses[1]);
            }
        }
        return result;
    }

    public void setMusicProgress(int count, int progress) {
        // Joins the two ints with & so getMusicProgress can split them back; for example, (3,
        // 9000) stores "3&9000".
        putString(musicProgressKey(), count + "&" + progress);
    }

    /**
     * Uses the per-id key, not the shared selection key.
     */
    public boolean isSortReverse(int id) {
        return isSortReverse(id, false);
    }

    /**
     * Builds a default before reading the real key. For id -3, pref_sort_recent_add_reverse is
     * used if present, defaulting true. Otherwise pref_sort_reverse is used if present, and
     * failing both the default is false. This class never writes either fallback key. A value
     * under the sortReverseKey key then wins. For example, id -3 with only the recent key stored
     * as false gives false.
     */
    public boolean isSortReverse(int id, boolean folder) {
        boolean recent = id == -3;
        boolean defaultValue;
        if (recent && contains("pref_sort_recent_add_reverse")) {
            defaultValue = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            defaultValue = getBoolean("pref_sort_reverse", false);
        } else {
            defaultValue = false;
        }
        return getBoolean(sortReverseKey(id, folder), defaultValue);
    }

    public void setSortReverse(int id, boolean reverse, boolean folder) {
        putBoolean(sortReverseKey(id, folder), reverse);
    }

    public String getMusicSelectSortStyle(int id) {
        return getMusicSelectSortStyle(id, false);
    }

    public void setMusicSelectSortStyle(int id, String style) {
        setMusicSelectSortStyle(id, style, false);
    }

    /**
     * The default is chosen in this order. Id -3 with pref_sort_recent_add_style present uses it.
     * Otherwise a stored bare pref_sort_style applies to every id. Otherwise id -5 gets "track",
     * any id other than -3 gets "title", and -3 keeps "date". The musicSelectSortStyleKey value
     * overrides all of these. On an empty store, id -5 gives "track", -3 gives "date" and 2 gives
     * "title".
     */
    public String getMusicSelectSortStyle(int id, boolean folder) {
        String defaultValue = "date";
        if (id == -3 && contains("pref_sort_recent_add_style")) {
            defaultValue = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            // Id -3 also reaches this branch when its own fallback key is missing, so a stored
            // pref_sort_style replaces the "date" default there as well.
            defaultValue = getString("pref_sort_style", "title");
        } else if (id == -5) {
            defaultValue = "track";
        } else if (id != -3) {
            defaultValue = "title";
        }
        return getString(musicSelectSortStyleKey(id, folder), defaultValue);
    }

    public void setMusicSelectSortStyle(int id, String style, boolean folder) {
        putString(musicSelectSortStyleKey(id, folder), style);
    }

    public boolean isFolderSortReverse() {
        return isFolderSortReverse(false);
    }

    public boolean isFolderSortReverse(boolean folder) {
        return getBoolean(folderSortReverseKey(folder), false);
    }

    public void setFolderSortReverse(boolean reverse, boolean folder) {
        putBoolean(folderSortReverseKey(folder), reverse);
    }

    public String getFolderSortStyle(boolean folder) {
        // Both keys default to "name"; the flag only picks which key is read.
        return folder ? getString(selectFolderSortStyleKey(), "name") : getString(folderSortStyleKey(), "name");
    }

    public void setFolderSortStyle(String style, boolean folder) {
        putString(folder ? selectFolderSortStyleKey() : folderSortStyleKey(), style);
    }

    /**
     * Removes both per-id keys and both shared selection keys. The shared ones serve every id, so
     * resetting one id also resets the selection sort for all ids. Each id then falls back through
     * the default chains above.
     */
    public void resetSort(int id) {
        remove(musicSelectSortStyleKey(id, true), musicSelectSortStyleKey(id, false),
                sortReverseKey(id, true), sortReverseKey(id, false));
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }

    public void setArtistSortStyle(String artistSortStyle) {
        putString(artistSortStyleKey(), artistSortStyle);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean(artistSortReverseKey(), reverse);
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }

    public void setAlbumSortStyle(String albumSortStyle) {
        putString(albumSortStyleKey(), albumSortStyle);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean(albumSortReverseKey(), reverse);
    }

    /**
     * A stored queue_for_searching overrides this version-based default; with the 538 written by
     * initPreferences, the default is 1.
     */
    public int getQueueForSearching() {
        // 安装版本不高于 320 时默认为 0
        return getInt("queue_for_searching", getInstallVersion() > 320 ? 1 : 0);
    }

    public boolean isLockPermission() {
        return getBoolean(lockPermissionKey(), true);
    }

    public void setLockPermission(boolean permission) {
        putBoolean(lockPermissionKey(), permission);
    }

    public boolean isLockScreen() {
        // While the key is unset, the default is the opposite of
        // FeatureUtils.isLockScreenDisabledByDefault() and is evaluated again on each read.
        return getBoolean(lockScreenKey(), !FeatureUtils.isLockScreenDisabledByDefault());
    }

    public void setLockScreen(boolean lock) {
        putBoolean(lockScreenKey(), lock);
    }

    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey(), 2);
    }

    public void setLockTimeFormat(int format) {
        putInt(lockTimeFormatKey(), format);
    }

    public boolean isShortcutPermission() {
        return getBoolean(shortcutPermissionKey(), true);
    }

    public void setShortcutPermission(boolean permission) {
        putBoolean(shortcutPermissionKey(), permission);
    }

    public boolean isClickAddQueue() {
        return getBoolean(clickAddQueueKey(), false);
    }

    public int getExcludeMusicSize() {
        // Defaults to 50 * 1024, which is 51200, and is read independently of the isIgnore50KMusic
        // flag.
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    public void setExcludeMusicSize(int size) {
        putInt(excludeMusicSizeKey(), size);
    }

    public int getExcludeMusicDuration() {
        // Defaults to 60 * 1000, which is 60000.
        return getInt(excludeMusicDurationKey(), 60 * 1000);
    }

    public void setExcludeMusicDuration(int duration) {
        putInt(excludeMusicDurationKey(), duration);
    }

    public boolean isIgnore60secondsMusic() {
        return getBoolean(ignore60secondsMusicKey(), false);
    }

    public void setIgnore60secondsMusic(boolean ignore60secondsMusic) {
        putBoolean(ignore60secondsMusicKey(), ignore60secondsMusic);
    }

    public boolean isIgnore50KMusic() {
        // Unlike the 60-second flag, this one defaults to true.
        return getBoolean(ignore50KMusicKey(), true);
    }

    public void setIgnore50KMusic(boolean ignore50KMusic) {
        putBoolean(ignore50KMusicKey(), ignore50KMusic);
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(ignoreRingtoneKey(), false);
    }

    public void setIgnoreRingtone(boolean ignoreRingtone) {
        putBoolean(ignoreRingtoneKey(), ignoreRingtone);
    }

    public void setUseEnglish(boolean useEnglis) {
        putBoolean("preference_use_english", useEnglis);
    }

    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    public void setLocalLanguage(String language) {
        putString("preference_local_language", language);
    }

    public String getLocalLanguage() {
        return getString("preference_local_language", "");
    }

    public void setLocalCountry(String country) {
        putString("preference_local_country", country);
    }

    public String getLocalCountry() {
        return getString("preference_local_country", "");
    }

    /**
     * True until the first run has stored its default language (see AppLifecycle's locale
     * provider).
     */
    public boolean isDefaultLanguagePending() {
        return getBoolean("preference_default_language_pending", true);
    }

    public void setDefaultLanguagePending(boolean pending) {
        putBoolean("preference_default_language_pending", pending);
    }

    /**
     * Set when the library must be scanned again once storage access is granted; BMusicActivity
     * clears it after starting the rescan.
     */
    public boolean isRescanPending() {
        return getBoolean("preference_rescan_pending", false);
    }

    public void setRescanPending(boolean pending) {
        putBoolean("preference_rescan_pending", pending);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    /**
     * Public key accessor, like getRequestRecordPermissionKey, so callers can name the key
     * directly.
     */
    public String getTrackClickOperationKey() {
        return "preference_track_click_operation";
    }

    public boolean isTrackClickOperation() {
        return getBoolean(getTrackClickOperationKey(), false);
    }

    /**
     * Returns a constant 0 without touching any stored value.
     */
    public int getFallbackValue() {
        return 0;
    }

}
